/*
 * Opens MainActivity the way a launch does, through SplashActivity started from the package's
 * launcher intent, and checks its three-page pager against the bottom navigation. launchMain
 * records both controllers in STARTED and destroyStarted tears them down after each test; MineTest
 * calls both as well, so the list is shared between the two test classes. swipe feeds a synthetic
 * drag to the pager and then pumps its scrolling, and ShowCounter counts the ClassroomShowAction
 * posts made while tabs change.
 */
package com.lorderel.profyteacher.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorderel.profyteacher.AppTestSupport;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.eventbus.ClassroomShowAction;
import com.lorderel.profyteacher.login.SplashActivity;
import com.lorderel.profyteacher.score.SearchResultFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's three tabs, by bottom navigation and by swipe, opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Screens started by a test, destroyed after it so that their EventBus subscriptions end. */
    static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Counts the ClassroomShowAction events posted while registered. */
    public static class ShowCounter {
        /**
         * Incremented on the thread that posts the event and read directly by the test after each
         * swipe.
         */
        int count;

        @Subscribe
        public void onAction(ClassroomShowAction action) {
            count++;
        }
    }

    /** Logs in, launches the app from its launcher intent and opens MainActivity as the splash does. */
    static MainActivity openMain(String account, String password) {
        // The login comes before the splash is built, so the splash starts with the account
        // already logged in.
        AppTestSupport.login(account, password);
        return launchMain();
    }

    /** Launches the app from its launcher intent (after a login) and opens MainActivity as the splash does. */
    public static MainActivity launchMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        STARTED.add(splash);
        // 600 ms of idle time lets the splash start its next screen; the assertion below fails if
        // that screen is not MainActivity.
        idleFor(600);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        STARTED.add(main);
        idleFor(100);
        return main.get();
    }

    public static void destroyStarted() {
        for (ActivityController<?> c : STARTED) {
            // After a recreate the controller returns the new activity, which is the one still
            // alive.
            Activity a = (Activity) c.get();
            // Screens that are already destroyed are skipped, so none is destroyed twice.
            if (!a.isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Cleared so the next test starts with an empty list; MineTest.closeAll ends by calling
        // this too.
        STARTED.clear();
    }

    @After
    public void tearDown() {
        destroyStarted();
    }

    /** Drags a finger across the pager by dx pixels, as a swipe. */
    private static void swipe(ViewPager pager, float dx) {
        long t = SystemClock.uptimeMillis();
        // x starts half of dx before the centre so the finger ends half of dx past it; for a 1000
        // px pager and dx of 800 it moves from 100 to 900 in ten 80 px steps.
        float x = pager.getWidth() / 2f - dx / 2, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // the pager settles in computeScroll, which a device calls on each frame it draws
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms give the settle animation close to a second.
            idleFor(16);
            pager.computeScroll();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSearchAfterTheScreenIsRecreatedFillsTheShownPage() {
        openMain("teacher01", "123456");
        // The last controller added is MainActivity's, since launchMain adds it after the splash.
        ActivityController<MainActivity> controller = (ActivityController<MainActivity>) STARTED.get(STARTED.size() - 1);
        // recreate replaces the activity as a configuration change would, and the search below
        // must still reach the restored fragments.
        MainActivity main = controller.recreate().get();
        click(main.getWindow().getDecorView(), R.id.navigation_music_score);
        EditText word = main.findViewById(R.id.music_score_content_et);
        word.setText("Nocturne");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // The search is expected to fill the SearchResultFragment whose SEARCH_TYPE argument
            // is 0.
            if (page instanceof SearchResultFragment && page.getArguments().getInt("SEARCH_TYPE") == 0) {
                RecyclerView rows = page.getView().findViewById(R.id.search_rcv);
                waitFor(() -> rows.getAdapter().getItemCount() > 0);
                return;
            }
        }
        // Reached only when no such fragment is attached after the search.
        throw new AssertionError("no shown page");
    }

    @Test
    public void tabsFollowNavigationAndSwipe() {
        MainActivity main = openMain("teacher01", "123456");
        ViewPager pager = main.findViewById(R.id.main_vp);
        BottomNavigationView nav = main.findViewById(R.id.main_bottom_view);
        assertEquals(3, pager.getAdapter().getCount());
        // Positions 0, 1 and 2 hold the calendar course, music score and mine fragments, in that
        // order.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof CalendarCourseFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof MusicScoreFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof MineFragment);
        ShowCounter shows = new ShowCounter();
        EventBus.getDefault().register(shows);
        try {
            click(main.getWindow().getDecorView(), R.id.navigation_mine);
            assertEquals(2, pager.getCurrentItem());

            // A drag to the right goes back one page, from 2 to 1, and the bottom navigation
            // follows the pager.
            swipe(pager, pager.getWidth() * 0.8f);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(R.id.navigation_music_score, nav.getSelectedItemId());
            // Arriving at page 1 posts no ClassroomShowAction.
            assertEquals(0, shows.count);

            swipe(pager, pager.getWidth() * 0.8f);
            assertEquals(0, pager.getCurrentItem());
            assertEquals(R.id.navigation_classroom, nav.getSelectedItemId());
            // Arriving at page 0 posts exactly one ClassroomShowAction.
            assertEquals(1, shows.count);

            // A drag to the left moves forward again, from 0 to 1.
            swipe(pager, -pager.getWidth() * 0.8f);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(R.id.navigation_music_score, nav.getSelectedItemId());
        } finally {
            // In finally, so the counter does not stay subscribed when an assertion fails.
            EventBus.getDefault().unregister(shows);
        }
    }
}
