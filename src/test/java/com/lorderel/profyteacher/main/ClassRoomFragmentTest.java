/*
 * Drives ClassRoomFragment inside a Host activity against lessons created on the server, and
 * checks what its pager of lesson cards does on entry, on clicks, on pulls and on delete. The card
 * helper builds the Host and adds the fragment on its first call only; every later call reuses
 * that controller and waits for a given lesson's card to appear. find picks a card out by student
 * name and time range. Started screens are taken one at a time with next, dialogs are answered
 * with answer, and tearDown destroys the shared Host after each test.
 */
package com.lorderel.profyteacher.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.OldVersionsSupport.Host;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.course.CourseScoreActivity;
import com.lorderel.profyteacher.course.CreateClassActivity;
import com.lorderel.profyteacher.course.RecordsActivity;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.ClassroomShowAction;
import com.lorderel.profyteacher.live.LandLiveActivity;
import com.lorderel.profyteacher.live.PortLiveActivity;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.lorderel.profyteacher.AppTestSupport.*;
import static com.lorderel.profyteacher.OldVersionsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The lesson cards of ClassRoomFragment, hosted in a BaseActivity as its loading dialog expects. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomFragmentTest {

    /**
     * Null until card is first called, which builds it; kept for the whole test so every card and
     * click refers to the same screen.
     */
    private ActivityController<Host> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void lessonCardEntersTheLessonAfterTheMobileDataQuestion() {
        // The lesson runs from 5 to 42 minutes from now, which is where the expected duration of
        // 42 - 5 = 37 comes from.
        JSONObject lesson = newLesson(loginAsVip("teacher02", "654321"), "2003", 1, minutesFromNow(5), minutesFromNow(42));
        grantCameraAndMicrophone();
        // With mobile-data playback off, entering asks a question first; the positive answer turns
        // the setting on, as the last assertion checks.
        SPUtils.setCan4GPlay(false);
        View card = card(lesson);
        assertEquals("13900000003", text(card, R.id.class_room_phone_tv));
        assertTrue(card.findViewById(R.id.class_room_in_ll).isEnabled());

        card.findViewById(R.id.class_room_in_ll).performClick();
        // The question is an AlertDialog shown after the click, so the test waits for it before
        // pressing a button.
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent next = next();
        // Here a lesson made with 1 opens PortLiveActivity; in the next test a lesson made with 3
        // opens LandLiveActivity.
        assertEquals(PortLiveActivity.class.getName(), next.getComponent().getClassName());
        LiveInfo info = (LiveInfo) next.getSerializableExtra("liveInfo");
        assertEquals(lesson.getString("id"), info.getLessonId());
        assertEquals(37, info.getDuration());
        assertTrue(SPUtils.isCan4GPlay());
    }

    @Test
    public void cardsOpenTheirScreensCheckTheEntryAndDeleteAfterConfirming() {
        JSONObject teacher = loginAsVip("teacher02", "654321");
        JSONObject soon = newLesson(teacher, "2003", 3, minutesFromNow(3), minutesFromNow(44));
        card(soon);
        // The Host stays the same for the rest of the test, so later card calls only wait on its
        // pager.
        Host host = controller.get();
        // a lesson made meanwhile shows after a pull
        JSONObject later = newLesson(teacher, "2003", 1, minutesFromNow(5 * 24 * 60), minutesFromNow(5 * 24 * 60 + 43));
        // The later lesson did not exist when the cards first loaded; card(later) can only find it
        // after this pull reloads them.
        pull(host.findViewById(R.id.class_room_choose_srl));
        View laterCard = card(later);
        View soonCard = card(soon);

        // the entry opens 10 minutes before the start, with camera and microphone allowed
        assertFalse(laterCard.findViewById(R.id.class_room_in_ll).isEnabled());
        // Without the permissions the click only shows a toast and starts nothing, so the next()
        // below sees the start made by the second click.
        soonCard.findViewById(R.id.class_room_in_ll).performClick();
        assertEquals("请开启摄像头与麦克风权限", latestToast());
        grantCameraAndMicrophone();
        // Mobile data is allowed, so no question dialog appears and the click starts the live
        // screen directly.
        SPUtils.setCan4GPlay(true);
        soonCard.findViewById(R.id.class_room_in_ll).performClick();
        assertEquals(LandLiveActivity.class.getName(), next().getComponent().getClassName());

        // Scores open even from a card whose entry is still closed, and the lesson id travels in
        // the KEY_LESSON_ID extra.
        laterCard.findViewById(R.id.class_room_music_score_tv).performClick();
        Intent scores = next();
        assertEquals(CourseScoreActivity.class.getName(), scores.getComponent().getClassName());
        assertEquals(later.getString("id"), scores.getStringExtra(CourseScoreActivity.KEY_LESSON_ID));
        // "+" opens the create screen at the current time
        host.findViewById(R.id.class_room_add_iv).performClick();
        // The intent "+" started is fed to a real CreateClassActivity so its time field can be
        // read; it is destroyed right after, since tearDown only destroys the Host.
        ActivityController<CreateClassActivity> create = Robolectric.buildActivity(CreateClassActivity.class, next()).setup();
        assertEquals(TimeUtils.getSdfData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                text(create.get().getWindow().getDecorView(), R.id.create_class_time_tv));
        create.pause().stop().destroy();
        host.findViewById(R.id.class_room_record_iv).performClick();
        assertEquals(RecordsActivity.class.getName(), next().getComponent().getClassName());

        ViewPager pager = host.findViewById(R.id.class_room_choose_vp);
        // Moving off the first card and then posting ClassroomShowAction on the default EventBus
        // brings the pager back to page 0.
        pager.setCurrentItem(1, false);
        EventBus.getDefault().post(new ClassroomShowAction());
        assertEquals(0, pager.getCurrentItem());

        // delete asks first: cancel keeps the lesson, ensure deletes it and reloads the cards
        laterCard.findViewById(R.id.class_room_delete_iv).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A getById code of 1 shows the lesson still exists on the server after cancelling.
        assertEquals(1, post(R.string.base_url, "lesson/getById", null, "accessToken", teacher.getString("accessToken"),
                "id", later.getString("id")).getIntValue("code"));
        // Kept to detect the reload: deleting installs a new adapter rather than updating this
        // one.
        PagerAdapter before = pager.getAdapter();
        laterCard.findViewById(R.id.class_room_delete_iv).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waits for the toast, for a new adapter and for the pager to hold its page count as
        // children, capped at 11, so find below searches a settled set of cards.
        waitFor(() -> "删除成功".equals(latestToast()) && pager.getAdapter() != before
                && pager.getChildCount() == Math.min(pager.getAdapter().getCount(), 11));
        assertNull(find(pager, later));
        assertFalse(post(R.string.base_url, "lesson/getById", null, "accessToken", teacher.getString("accessToken"),
                "id", later.getString("id")).getIntValue("code") > 0);
    }

    @Test
    public void onlyTheReloadedCardsFollowThePagesAndADragLetGoInPlaceKeepsThePull() {
        JSONObject teacher = loginAsVip("teacher02", "654321");
        newLesson(teacher, "2003", 1, minutesFromNow(60), minutesFromNow(100));
        // Two lessons give the reloaded pager a second page to move to.
        card(newLesson(teacher, "2003", 1, minutesFromNow(180), minutesFromNow(220)));
        ViewPager pager = controller.get().findViewById(R.id.class_room_choose_vp);
        SwipeRefreshLayout srl = controller.get().findViewById(R.id.class_room_choose_srl);
        // Snapshot of the cards before the pull; after the reload they are no longer the pager's
        // pages.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            old.add(pager.getChildAt(i));
        }
        PagerAdapter before = pager.getAdapter();
        pull(srl);
        waitFor(() -> pager.getAdapter() != before && pager.getChildCount() > 1);
        for (View card : old) {
            // Scale is set by hand so any later change by the page transform would show on these
            // views.
            card.setScaleX(0.5f);
        }
        // Moving to page 1 and back runs the page transform; the old cards keep 0.5, so it only
        // touches the reloaded ones.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        for (View card : old) {
            assertEquals(0.5f, card.getScaleX(), 0f);
        }

        // a drag to the right on the first card has no page to go to: the pager stops without settling
        long t = SystemClock.uptimeMillis();
        // The drag starts at the pager's centre and moves right 40 px every 10 ms, 120 px in all.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 40, y, 0));
        }
        // While the finger is down the refresh layout is disabled, so the sideways drag is not
        // taken as a pull.
        assertFalse(srl.isEnabled());
        // The finger is released 120 px right of where it started; afterwards the pager is still
        // on page 0 and the refresh layout is enabled again.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 120, y, 0));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(srl.isEnabled());
    }

    /** Hosts the fragment (once) and returns the card of the lesson once it shows. */
    private View card(JSONObject lesson) {
        // Only the first call builds the Host; commitNow adds the fragment at once, so its pager
        // exists for the lookup below.
        if (controller == null) {
            controller = Robolectric.buildActivity(Host.class).setup();
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ClassRoomFragment()).commitNow();
        }
        ViewPager pager = controller.get().findViewById(R.id.class_room_choose_vp);
        // Cards arrive from the server after the fragment loads, so the lookup is repeated by
        // waitFor until it returns a card.
        waitFor(() -> find(pager, lesson) != null);
        return find(pager, lesson);
    }

    /** The card showing the lesson's student and times, among the pages the pager holds. */
    private static View find(ViewPager pager, JSONObject lesson) {
        // Built the way the card's time text must read, "start - end" formatted from the lesson's
        // startTimeForOther and endTimeForOther fields.
        String time = TimeUtils.getTime(lesson.getLongValue("startTimeForOther")) + " - "
                + TimeUtils.getTime(lesson.getLongValue("endTimeForOther"));
        // Only the pages the pager currently holds as children are searched; null means none of
        // them shows this student and time.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (text(card, R.id.class_room_name_tv).equals(lesson.getString("studentName"))
                    && text(card, R.id.class_room_time_tv).equals(time)) {
                return card;
            }
        }
        return null;
    }

    private Intent next() {
        // Peeking waits without consuming; getNextStartedActivity then removes the intent, so each
        // call returns the next screen started and never the same one twice.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static void answer(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
    }

    private static void grantCameraAndMicrophone() {
        // Granted on the application's shadow, so permission checks made after this see both as
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }
}
