/*
 * Robolectric tests of the launcher screen in three starting states: first start with consent
 * agreed, first start with consent cancelled, and a stored session. Each test builds the activity
 * and idles 600 ms for its delayed start before checking SPUtils and the activity started next.
 */
package com.lorderel.profyteacher.login;

import android.app.Dialog;
import android.view.View;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, its consent dialog, the login SDK's start and the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAgreeStartsLoginSdkAndShowsEnterButton() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(600);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // OK in the consent dialog stores the agreement. The checks after this come from that
        // choice.
        click(dialog.getWindow().getDecorView(), R.id.first_hint_private_ok_2_tv);

        assertTrue(SPUtils.isAgreedProtocol());
        // the SDK's init broadcast reaches GYReceiver, whose event starts pre-login; with no phone
        // number on this device pre-login fails and the enter button shows
        View enter = splash.findViewById(R.id.enter_tv);
        waitFor(() -> enter.getVisibility() == View.VISIBLE);
        // No session is stored, so enter leads to the code login screen.
        enter.performClick();
        assertEquals(LoginForCodeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartCancelShowsEnterButtonWithoutConsent() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(600);
        // Cancel stores no agreement.
        click(latestDialog().getWindow().getDecorView(), R.id.first_hint_private_cancel_tv);

        assertFalse(SPUtils.isAgreedProtocol());
        // The enter button is already visible after cancel, so no wait is needed.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.enter_tv).getVisibility());
    }

    @Test
    public void storedSessionOpensMain() {
        SPUtils.setAgreedProtocol();
        // A stored person with only an access token counts as a session: the splash opens the main
        // screen and finishes itself.
        PersonInfo person = new PersonInfo();
        person.setAccessToken("token-1");
        SPUtils.savePersonInfo(person.toString());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(600);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
