/*
 * Robolectric tests of the password login screen, which is reached by clicking the switch on the
 * code login screen and following the activity it starts. One test logs in against the test
 * server, first with a wrong password and then with the right one, choosing cancel in the consent
 * dialog both times. The other checks the field checks that stop before any dialog appears.
 */
package com.lorderel.profyteacher.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.follow;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.server;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Password login, reached from the code login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginForPasswordActivityTest {

    private static LoginForPasswordActivity open() {
        LoginForCodeActivity code = LoginForCodeActivityTest.open();
        click(code.getWindow().getDecorView(), R.id.login_code_change_tv);
        // The password screen is the activity that the code screen started next.
        return follow(code, LoginForPasswordActivity.class);
    }

    /** Login through the consent dialog's cancel, which still logs in but stores no consent. */
    private static void login(LoginForPasswordActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        // The consent dialog appears only after the login click. Its cancel is chosen, so the
        // request is still sent but no agreement is stored.
        click(screen.getWindow().getDecorView(), R.id.login_password_login_tv);
        click(latestDialog().getWindow().getDecorView(), R.id.first_hint_private_cancel_tv);
    }

    @Test
    public void passwordLoginOpensMain() {
        server();
        LoginForPasswordActivity screen = open();
        ((EditText) screen.findViewById(R.id.phone_et)).setText(" teacher01 ");
        ((CheckBox) screen.findViewById(R.id.agree_cb)).setChecked(true);

        // The account was typed with spaces around it, and the stored account at the end is
        // teacher01, so the screen trims the input.
        login(screen, "654321");
        // A wrong password only shows the server's error toast and leaves the screen open, so the
        // same screen can try again.
        waitFor(() -> "账号或密码错误".equals(latestToast()));
        assertFalse(screen.isFinishing());

        login(screen, "123456");
        waitFor(screen::isFinishing);
        // Going through cancel logs in without storing consent.
        assertFalse(SPUtils.isAgreedProtocol());
        assertEquals("teacher01", SPUtils.getPersonInfo().getAccount());
        assertFalse(SPUtils.getPersonInfo().getAccessToken().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksStopBeforeLogin() {
        LoginForPasswordActivity screen = open();
        View root = screen.getWindow().getDecorView();
        EditText account = screen.findViewById(R.id.phone_et);
        EditText password = screen.findViewById(R.id.password_et);

        // An account of spaces only counts as empty.
        account.setText("   ");
        click(root, R.id.login_password_login_tv);
        assertEquals("\u8bf7\u8f93\u5165\u8d26\u53f7", latestToast());
        account.setText("teacher01");
        click(root, R.id.login_password_login_tv);
        assertEquals("\u8bf7\u8f93\u5165\u5bc6\u7801", latestToast());
        password.setText("123456");
        click(root, R.id.login_password_login_tv);
        assertEquals("\u8bf7\u52fe\u9009\u534f\u8bae", latestToast());
        // No dialog was created at all, so the checks stop before the consent step.
        assertNull(latestDialog());
        assertFalse(screen.isFinishing());
    }
}
