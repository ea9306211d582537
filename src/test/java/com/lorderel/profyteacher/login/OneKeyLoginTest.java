/*
 * A single Robolectric test. With a line number on the telephony service and consent already
 * stored, the splash screen's enter button logs in without any typing and opens the main screen as
 * teacher02. The test server starts first so the login request gets an answer.
 */
package com.lorderel.profyteacher.login;

import android.telephony.TelephonyManager;
import android.view.View;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.server;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With a phone number on the device, the splash's enter button logs in with one key. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    @Test
    public void oneKeyLoginOpensMain() {
        server();
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The number is given in formatted form with country code, spaces and dashes, and the
        // login that follows ends on teacher02's account.
        shadowOf(phone).setLine1Number("+86 138-0000-0002");
        // Consent is stored before the splash starts, which is the state the consent dialog's OK
        // leaves behind.
        SPUtils.setAgreedProtocol();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // 600 ms of idle time lets the splash run its delayed start before the enter button is
        // awaited.
        idleFor(600);

        View enter = splash.findViewById(R.id.enter_tv);
        waitFor(() -> enter.getVisibility() == View.VISIBLE);
        enter.performClick();
        // A non-empty access token marks the end of the one-key login, which runs off the click.
        waitFor(() -> !SPUtils.getPersonInfo().getAccessToken().isEmpty());
        assertEquals("teacher02", SPUtils.getPersonInfo().getAccount());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The controller is destroyed here because the test keeps no field for a teardown.
        controller.destroy();
    }
}
