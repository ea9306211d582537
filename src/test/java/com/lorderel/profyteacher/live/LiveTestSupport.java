package com.lorderel.profyteacher.live;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.lorderel.profyteacher.AppTestSupport;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.network.request.LiveInfoRequest;

import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.function.BiConsumer;

import io.agora.rtc.RtcEngine;

import static com.lorderel.profyteacher.AppTestSupport.loginAsVip;
import static com.lorderel.profyteacher.AppTestSupport.send;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh lesson of teacher02 (made a VIP: no daily limit) with student 2001, its LiveInfo as enterCourse
 * completes it, the screen started by its own start method, the other party played on an SDK thread.
 */
final class LiveTestSupport {

    static final String TEACHER = "1002";
    static final String STUDENT = "2001";
    static final long MINUTE = 60_000L;

    /** Logs teacher02 in as a VIP and creates a lesson from now - before to now + after (ms); returns its id. */
    static String newLesson(int type, long before, long after) {
        // the server's clock: System.currentTimeMillis() is Robolectric's paused clock here
        long now = Instant.now().toEpochMilli();
        return AppTestSupport.newLesson(loginAsVip("teacher02", "654321"), STUDENT, type, now - before, now + after).getString("id");
    }

    /** LiveInfoRequest and the fields enterCourse adds (inLive) for the given role (2 teacher, 1 student). */
    static LiveInfo enter(String lessonId, int role, int type, long durationMinutes) {
        LiveInfo info = send(new LiveInfoRequest(lessonId), LiveInfo.class);
        info.setLessonId(lessonId);
        info.setRole(role);
        info.setTeacherId(TEACHER);
        info.setStudentId(STUDENT);
        info.setType(type);
        info.setDuration(durationMinutes);
        return info;
    }

    /** Starts the screen through its own start method (starter: the calendar's activity) and sets it up. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, LiveInfo info,
                                                            BiConsumer<Activity, LiveInfo> starter) {
        RtcEngine.destroy(); // one engine per process: drop one another test may have left in a channel
        ActivityController<T> controller = startFrom(host -> starter.accept(host, info), screen);
        waitFor(() -> RtcEngine.current() != null && RtcEngine.current().getChannelName() != null);
        return controller;
    }

    /**
     * Runs what the SDK would do on its own (non-main) thread, then lets the main looper catch up;
     * what the callback throws there (such as a view touched off the UI thread) fails the test.
     */
    static void onSdkThread(Runnable sdkCallback) {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                sdkCallback.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "sdk");
        thread.start();
        waitFor(() -> !thread.isAlive());
        if (thrown[0] != null) {
            throw new AssertionError("the SDK's callback failed on its thread", thrown[0]);
        }
    }

    /** The other party joins the call and its first video frame arrives. */
    static void otherPartyJoins(int uid) {
        onSdkThread(() -> {
            RtcEngine.current().getEventHandler().onUserJoined(uid, 0);
            RtcEngine.current().getEventHandler().onFirstRemoteVideoDecoded(uid, 480, 480, 0);
        });
    }

    static void streamMessageFromOtherParty(String json) {
        onSdkThread(() -> RtcEngine.current().getEventHandler()
                .onStreamMessage(7, 1, json.getBytes(StandardCharsets.UTF_8)));
    }

    static String lastSentStreamMessage(RtcEngine engine) {
        List<byte[]> sent = engine.getSentStreamMessages();
        return new String(sent.get(sent.size() - 1), StandardCharsets.UTF_8);
    }

    static void clickDialogButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        waitFor(() -> true);
    }

    /** One move of a drag at the given screen Y. */
    static void dragTo(View view, float rawY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, rawY, 0));
    }

    static int imageRes(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Ends the screen as Android would after finish() or when the test is over. */
    static void close(ActivityController<? extends Activity> screen) {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }
}
