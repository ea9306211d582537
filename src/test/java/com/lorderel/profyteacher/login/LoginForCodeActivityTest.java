/*
 * Robolectric tests of the SMS code login screen. They cover the country code dialog, the captcha
 * page in the screen's WebView driven through its JavaScript bridge, the per-second resend
 * countdown, the input checks that stop before any request, the consent dialog, and the debug
 * switch between the normal and test server URLs. Codes and sessions come from the test server
 * started by server(). tearDown clears RetrofitUtils so a base URL chosen in one test does not
 * carry into the next.
 */
package com.lorderel.profyteacher.login;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.network.RetrofitUtils;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.server;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code login (country picker, captcha page, SMS code, consent) and the debug server switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginForCodeActivityTest {

    /** The code login screen, started by LoginForCodeActivity.start from a screen of the app's task. */
    static LoginForCodeActivity open() {
        // LoginForPasswordActivityTest also uses this to reach its screen, so both login screens
        // start from the same path.
        return startFrom(LoginForCodeActivity::start, LoginForCodeActivity.class).get();
    }

    /** Plays the captcha page: it finishes loading, then signals through the bridge the screen registered. */
    private static void captcha(LoginForCodeActivity screen, String signal, String data) {
        WebView page = screen.findViewById(R.id.login_code_verify_wv);
        // The code button must already have shown the page before a signal is played.
        assertEquals(View.VISIBLE, page.getVisibility());
        // The page-load callbacks fire first, as for a page that has finished loading, and the
        // bridge is called only after them.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        LoginForCodeActivity.VaptchaInterface bridge =
                (LoginForCodeActivity.VaptchaInterface) shadowOf(page).getJavascriptInterface("vaptchaInterface");
        // The signal goes in as a JSON string with signal and data fields. The bridge therefore
        // runs the screen's own handler exactly as the page would.
        bridge.signal(new JSONObject().fluentPut("signal", signal).fluentPut("data", data).toJSONString());
    }

    private static void pickCountry(LoginForCodeActivity screen, int index) {
        click(screen.getWindow().getDecorView(), R.id.country_code_tv);
        // Index 1 gives +852 in the first test. Index 0 switches back to the country code under
        // which the account is registered.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(index);
    }

    @After
    public void tearDown() {
        RetrofitUtils.clear();
    }

    @Test
    public void codeLoginOpensMain() {
        String phone = "13800000001";
        server();
        LoginForCodeActivity screen = open();
        View root = screen.getWindow().getDecorView();
        // Starting on +852 makes the first login attempt fail, and that attempt is checked further
        // down.
        pickCountry(screen, 1);
        assertEquals("+852", text(root, R.id.country_code_tv));

        ((EditText) screen.findViewById(R.id.phone_et)).setText(phone);
        click(root, R.id.code_tv);
        // A passed captcha with a server and token sends the code request, hides the page and
        // disables the code button.
        captcha(screen, LoginForCodeActivity.PASS, "{\"server\":\"https://captcha.example\",\"token\":\"t-1\"}");
        TextView codeTv = screen.findViewById(R.id.code_tv);
        waitFor(() -> !codeTv.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.login_code_verify_wv).getVisibility());
        // The countdown reads 59s right after the send and drops by one for each second of idle
        // time, so 1000 ms later it reads 58s.
        assertEquals("59s", codeTv.getText().toString());
        idleFor(1000);
        assertEquals("58s", codeTv.getText().toString());

        // The code is read back from the test server, which records the last code for each phone
        // number.
        String code = server().lastCode(phone);
        assertNotNull(code);
        ((EditText) screen.findViewById(R.id.code_et)).setText(code);
        ((CheckBox) screen.findViewById(R.id.agree_cb)).setChecked(true);
        click(root, R.id.login_code_login_tv);
        // The consent dialog appears after the login click, and its OK stores the agreement before
        // the request is sent.
        click(latestDialog().getWindow().getDecorView(), R.id.first_hint_private_ok_2_tv);
        assertTrue(SPUtils.isAgreedProtocol());
        // the account's number is a +86 one: the server refuses +852
        waitFor(() -> "该手机号未注册".equals(latestToast()));
        assertFalse(screen.isFinishing());

        // With the country back at index 0, the same login succeeds, finishes the screen and
        // stores the phone and token.
        pickCountry(screen, 0);
        click(root, R.id.login_code_login_tv);
        waitFor(screen::isFinishing);
        assertEquals(phone, SPUtils.getPersonInfo().getPhone());
        assertFalse(SPUtils.getPersonInfo().getAccessToken().isEmpty());
        // The next started activity must be the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksAndCaptchaSignalsSendNothing() {
        String phone = "13700000077";
        server();
        LoginForCodeActivity screen = open();
        View root = screen.getWindow().getDecorView();
        View page = screen.findViewById(R.id.login_code_verify_wv);

        // Without a phone number the code button only shows a toast and never shows the captcha
        // page.
        click(root, R.id.code_tv);
        assertEquals("\u8bf7\u8f93\u5165\u624b\u673a\u53f7", latestToast());
        assertEquals(View.GONE, page.getVisibility());

        ((EditText) screen.findViewById(R.id.phone_et)).setText(phone);
        click(root, R.id.code_tv);
        // Cancel and error signals each hide the page and show a toast with the signal's data
        // appended.
        captcha(screen, LoginForCodeActivity.CANCEL, "closed");
        assertEquals("\u9a8c\u8bc1\u53d6\u6d88:closed", latestToast());
        assertEquals(View.GONE, page.getVisibility());
        click(root, R.id.code_tv);
        captcha(screen, LoginForCodeActivity.ERROR, "timeout");
        assertEquals("\u9a8c\u8bc1\u9519\u8bef\uff1atimeout", latestToast());
        assertEquals(View.GONE, page.getVisibility());
        assertFalse(latestDialog().isShowing());
        // After a second of idle time no code is recorded for the phone, and the button stays
        // enabled because no countdown started.
        idleFor(1000);
        assertNull(server().lastCode(phone));
        assertTrue(screen.findViewById(R.id.code_tv).isEnabled());

        EditText codeEt = screen.findViewById(R.id.code_et);
        // The login checks run in order: an empty code, a code shorter than six digits (five
        // here), and then the unchecked agreement box. Each stops with its toast and shows no
        // consent dialog.
        click(root, R.id.login_code_login_tv);
        assertEquals("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", latestToast());
        codeEt.setText("12345");
        click(root, R.id.login_code_login_tv);
        assertEquals("\u8bf7\u8f93\u51656\u4f4d\u6570\u9a8c\u8bc1\u7801", latestToast());
        codeEt.setText("123456");
        click(root, R.id.login_code_login_tv);
        assertEquals("\u8bf7\u52fe\u9009\u534f\u8bae", latestToast());
        assertFalse(latestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    /** With APP_DBG the hint on either login screen swaps the server and drops the cached clients. */
    @Test
    public void debugSwitchOnBothLoginScreens() {
        Application app = RuntimeEnvironment.getApplication();
        LoginForCodeActivity code = open();
        // Cleared after the screen opens so that the next getInstance builds its client from the
        // current setting, which starts on base_url. Retrofit reports the base URL with a trailing
        // slash.
        RetrofitUtils.clear();
        assertEquals(app.getString(R.string.base_url) + "/", RetrofitUtils.getInstance().baseUrl().toString());

        // One click on the hint turns the test environment on. Both clients are rebuilt for the
        // test URLs.
        click(code.getWindow().getDecorView(), R.id.login_hint_tv);
        assertTrue(SPUtils.isTestEnvironment());
        assertEquals(app.getString(R.string.test_base_url) + "/", RetrofitUtils.getInstance().baseUrl().toString());
        assertEquals(app.getString(R.string.test_new_base_url) + "/", RetrofitUtils.getNewInstance().baseUrl().toString());

        // The switch to the password screen goes through the started activity, and a click on that
        // screen's hint turns the same stored flag back off.
        click(code.getWindow().getDecorView(), R.id.login_code_change_tv);
        LoginForPasswordActivity password = follow(code, LoginForPasswordActivity.class);
        click(password.getWindow().getDecorView(), R.id.login_hint_tv);
        assertFalse(SPUtils.isTestEnvironment());
        assertEquals(app.getString(R.string.base_url) + "/", RetrofitUtils.getInstance().baseUrl().toString());
    }
}
