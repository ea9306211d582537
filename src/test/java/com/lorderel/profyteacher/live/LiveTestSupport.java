package com.lorderel.profyteacher.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.BaseRequest;
import com.lorderel.profyteacher.network.request.CreateCourseRequest;
import com.lorderel.profyteacher.network.request.LiveInfoRequest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.function.BiConsumer;

import io.agora.rtc.RtcEngine;

import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh lesson of teacher02 (VIP: no daily limit) with student 2001, its LiveInfo as enterCourse
 * completes it, the screen started by its own start method, the other party played on an SDK thread.
 */
final class LiveTestSupport {

    static final String TEACHER = "1002";
    static final String STUDENT = "2001";
    static final long MINUTE = 60_000L;

    /** Logs teacher02 in and creates a lesson from now - before to now + after (ms); returns its id. */
    static String newLesson(int type, long before, long after) {
        login("teacher02", "654321");
        // the server's clock: System.currentTimeMillis() is Robolectric's paused clock here
        long now = Instant.now().toEpochMilli();
        ClassDetailInfo info = send(new CreateCourseRequest(STUDENT, TEACHER, type, now - before, now + after),
                ClassDetailInfo.class);
        return info.getId();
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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host, info);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        waitFor(() -> RtcEngine.current() != null && RtcEngine.current().getChannelName() != null);
        return controller;
    }

    /** Sends one of the app's requests and returns its data (null when the answer has none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T send(BaseRequest request, Class<T> type) {
        Object[] result = new Object[1];
        boolean[] done = {false};
        request.sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object response) {
                result[0] = response instanceof BaseEntity ? ((BaseEntity) response).getData() : response;
                done[0] = true;
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                result[0] = new AssertionError(errorCode + " " + errorMsg);
                done[0] = true;
            }
        }, type);
        waitFor(() -> done[0]);
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        return (T) result[0];
    }

    /** Runs what the SDK would do on its own (non-main) thread, then lets the main looper catch up. */
    static void onSdkThread(Runnable sdkCallback) {
        Thread thread = new Thread(sdkCallback, "sdk");
        thread.start();
        waitFor(() -> !thread.isAlive());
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
