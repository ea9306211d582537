/*
 * Covers the Mine tab of MainActivity and the screens it opens, talking to the server through
 * AppTestSupport. Screens are reached in two ways: openMine and launchMine go through
 * MainActivityTest.launchMain and select the Mine tab, while start builds a screen directly and
 * open builds the one an earlier screen last started. Every screen made by start or open goes into
 * OPENED, and closeAll destroys them newest first after each test, then hands the splash and main
 * screens to MainActivityTest.destroyStarted. Tests that change the account on the server put it
 * back in finally blocks.
 */
package com.lorderel.profyteacher.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.VIPActivity;
import com.lorderel.profyteacher.login.SplashActivity;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.main.MainActivityTest;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.loginAsVip;
import static com.lorderel.profyteacher.AppTestSupport.post;
import static com.lorderel.profyteacher.AppTestSupport.started;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, my information, settings, change password, about us and find us. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** Screens started by a test; destroyed afterwards so that none stays on EventBus. */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // Newest first, so a screen is torn down before the one that opened it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
        // The splash and main screens are held in MainActivityTest's list, not in OPENED.
        MainActivityTest.destroyStarted();
    }

    /** Logs in, starts the app from its launcher and opens the Mine tab of the main screen. */
    static MainActivity openMine(String account, String password) {
        login(account, password);
        return launchMine();
    }

    private static MainActivity launchMine() {
        MainActivity main = MainActivityTest.launchMain();
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_view)).setSelectedItemId(R.id.navigation_mine);
        return main;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the screen through create, start and resume, so it is ready to be clicked
        // when returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Starts the screen that {@code from} started last, as Android would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        ActivityController<T> controller = started(from, cls);
        OPENED.add(controller);
        return controller.get();
    }

    static String nextStarted(Activity from) {
        // getNextStartedActivity consumes the intent, so two calls check two different starts;
        // when nothing was started it returns null and getComponent throws NullPointerException.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void mineTabShowsNameAndVipMarkAndOpensItsScreens() {
        loginAsVip("teacher02", "654321");
        MainActivity main = launchMine();
        ImageView vip = main.findViewById(R.id.mine_account_vip_iv);
        // The VIP mark appears once the account info has loaded, so the test waits until the image
        // comes from mine_vip_icon_h.
        waitFor(() -> shadowOf(vip.getDrawable()).getCreatedFromResId() == R.drawable.mine_vip_icon_h);
        assertEquals("周老师", text(root(main), R.id.mine_account_name_tv));
        // With a name present the point mark is hidden; the next test shows it when the name is
        // empty.
        assertEquals(View.GONE, main.findViewById(R.id.mine_account_point_iv).getVisibility());

        // The two arrays pair by index: each entry's click must start the screen at the same
        // position, and nextStarted consumes that start before the next click.
        int[] entries = {R.id.mine_account_cv, R.id.mine_account_vip_iv, R.id.mine_setting_cv,
                R.id.mine_find_us_cv, R.id.mine_about_us_cv};
        Class<?>[] screens = {MyInformationActivity.class, VIPActivity.class, SettingActivity.class,
                FindUsActivity.class, AboutUsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(root(main), entries[i]);
            assertEquals(screens[i].getName(), nextStarted(main));
        }
    }

    @Test
    public void namelessAccountGetsANameInMyInformationAndTheTabShowsIt() {
        JSONObject person = login("teacher01", "123456");
        // nanoTime % 1000 gives a suffix from 0 to 999, e.g. "林417", so the saved name differs
        // from the one restored in finally.
        String name = "林" + System.nanoTime() % 1000;
        try {
            // Only the locally saved copy loses its name; the tab then shows the account instead
            // and makes the point mark visible.
            person.put("name", "");
            SPUtils.savePersonInfo(person.toJSONString());
            MainActivity main = launchMine();
            assertEquals("teacher01", text(root(main), R.id.mine_account_name_tv));
            assertEquals(View.VISIBLE, main.findViewById(R.id.mine_account_point_iv).getVisibility());

            click(root(main), R.id.mine_account_cv);
            MyInformationActivity info = open(main, MyInformationActivity.class);
            assertEquals("teacher01@example.com", text(root(info), R.id.my_information_email_et));
            // The form opens filled from the account's data: email, age 32 and the woman button
            // checked.
            assertEquals("32", text(root(info), R.id.my_information_age_et));
            assertTrue(((RadioButton) info.findViewById(R.id.my_information_sex_woman_rb)).isChecked());
            ((EditText) info.findViewById(R.id.my_information_name_et)).setText(name);
            click(root(info), R.id.my_information_save_tv);
            // The screen finishing marks the end of the save, after which the saved info, the
            // server and the tab must all carry the new name.
            waitFor(info::isFinishing);

            assertEquals(name, SPUtils.getPersonInfo().getName());
            assertEquals(name, login("teacher01", "123456").getString("name"));
            // The main screen, still open, shows the new name without being relaunched.
            assertEquals(name, text(root(main), R.id.mine_account_name_tv));
            assertEquals(View.GONE, main.findViewById(R.id.mine_account_point_iv).getVisibility());
        } finally {
            // Puts the server name back whether or not the test passed, with a fresh token from a
            // new login.
            post(R.string.base_url, "user/update", null, "accessToken", login("teacher01", "123456").getString("accessToken"),
                    "id", "1001", "fields", "name", "name", "林老师");
        }
    }

    @Test
    public void myInformationChecksNameAndEmail() {
        login("teacher01", "123456");
        MyInformationActivity info = start(MyInformationActivity.class, null);
        EditText name = info.findViewById(R.id.my_information_name_et);
        EditText email = info.findViewById(R.id.my_information_email_et);

        // Spaces alone count as no name.
        name.setText("  ");
        click(root(info), R.id.my_information_save_tv);
        assertEquals("请输入昵称", latestToast());

        name.setText("林老师");
        // An address without @ is refused, and neither refusal closes the screen.
        email.setText("teacher01.example.com");
        click(root(info), R.id.my_information_save_tv);
        assertEquals("邮箱地址需包含@", latestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void settingsSwitchPagesVersionCancellationAndLogout() {
        MainActivity main = openMine("teacher01", "123456");
        click(root(main), R.id.mine_setting_cv);
        SettingActivity setting = open(main, SettingActivity.class);

        Switch mobileData = setting.findViewById(R.id.setting_switch);
        // The switch starts off, like the saved mobile-data setting, and each click flips that
        // setting.
        assertFalse(mobileData.isChecked());
        mobileData.performClick();
        assertTrue(SPUtils.isCan4GPlay());
        mobileData.performClick();
        assertFalse(SPUtils.isCan4GPlay());

        click(root(setting), R.id.setting_agreement_rl);
        // Agreement and policy both open with KEY_TEXT_TYPE, 1 and 2; the getter's default of 0
        // would show that the extra was missing.
        assertEquals(1, shadowOf(setting).getNextStartedActivity().getIntExtra("KEY_TEXT_TYPE", 0));
        click(root(setting), R.id.setting_policy_rl);
        Intent policy = shadowOf(setting).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(2, policy.getIntExtra("KEY_TEXT_TYPE", 0));

        click(root(setting), R.id.setting_version_rl);
        // The version row reports the version as a toast.
        assertEquals("1", latestToast());

        click(root(setting), R.id.setting_account_cancel_rl);
        // The cancellation request goes through the server, so its toast is waited for.
        waitFor(() -> "已申请，7-14个工作日内会完成注销工作".equals(latestToast()));

        click(root(setting), R.id.setting_logout_bt);
        // Logout empties the saved token, starts the splash with isLoginOut set and finishes the
        // settings screen.
        assertEquals("", SPUtils.getPersonInfo().getAccessToken());
        Intent splash = shadowOf(setting).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("isLoginOut", false));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void changedPasswordLogsIn() {
        MainActivity main = openMine("teacher01", "123456");
        click(root(main), R.id.mine_setting_cv);
        SettingActivity setting = open(main, SettingActivity.class);
        click(root(setting), R.id.setting_change_password_rl);
        ChangePasswordActivity change = open(setting, ChangePasswordActivity.class);
        try {
            ((EditText) change.findViewById(R.id.setting_pw_et_1)).setText("abc123");
            ((EditText) change.findViewById(R.id.setting_pw_et_2)).setText("abc123");
            click(root(change), R.id.setting_save_bt);
            waitFor(change::isFinishing);
            assertEquals("修改成功", latestToast());

            // After the change the server accepts the new password with code 1 and refuses the old
            // one with a negative code.
            assertEquals(1, post(R.string.base_url, "user/login/account", null, "account", "teacher01", "password", "abc123")
                    .getIntValue("code"));
            assertTrue(post(R.string.base_url, "user/login/account", null, "account", "teacher01", "password", "123456")
                    .getIntValue("code") < 0);
        } finally {
            // Runs even on failure: if abc123 still logs in, the password is changed back to
            // 123456 with that session's token, so later logins as teacher01 keep working.
            JSONObject back = post(R.string.base_url, "user/login/account", null, "account", "teacher01", "password", "abc123");
            if (back.getIntValue("code") == 1) {
                post(R.string.base_url, "user/changePassword", null, "password", "123456",
                        "accessToken", back.getJSONObject("data").getString("accessToken"));
            }
        }
    }

    @Test
    public void changePasswordChecksBothFields() {
        login("teacher01", "123456");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
        EditText first = change.findViewById(R.id.setting_pw_et_1);
        EditText second = change.findViewById(R.id.setting_pw_et_2);
        // Each row is the first field, the second field and the expected toast, and each fails one
        // rule: empty first, empty second (a single space counts), fewer than 6 characters, then a
        // mismatch.
        String[][] cases = {
                {"", "123456", "请输入新密码"},
                {"123456", " ", "请再次输入新密码"},
                {"12345", "12345", "密码最少需要6位"},
                {"123456", "1234567", "两次输入密码不一致"},
        };
        for (String[] c : cases) {
            first.setText(c[0]);
            second.setText(c[1]);
            click(root(change), R.id.setting_save_bt);
            assertEquals(c[2], latestToast());
        }
        // None of the rejected saves closes the screen.
        assertFalse(change.isFinishing());
    }

    @Test
    public void aboutUsShowsAndFindUsCopiesTheWeChatNumber() {
        MainActivity main = openMine("teacher01", "123456");
        click(root(main), R.id.mine_about_us_cv);
        AboutUsActivity about = open(main, AboutUsActivity.class);
        assertEquals("关于我们", text(root(about), R.id.title_tv));
        // The back arrow in the title bar finishes the About us screen.
        click(root(about), R.id.title_back_iv);
        assertTrue(about.isFinishing());

        click(root(main), R.id.mine_find_us_cv);
        FindUsActivity findUs = open(main, FindUsActivity.class);
        ClipboardManager clipboard = (ClipboardManager) findUs.getSystemService(Context.CLIPBOARD_SERVICE);
        String number = findUs.getString(R.string.find_us_wechat_number);

        click(root(findUs), R.id.find_us_code_iv);
        // A click puts the WeChat number string resource on the clipboard as the first item of the
        // primary clip.
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已复制", latestToast());

        // Cleared first, so the check below proves that a long click copies the number as well.
        clipboard.clearPrimaryClip();
        findUs.findViewById(R.id.find_us_code_iv).performLongClick();
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
