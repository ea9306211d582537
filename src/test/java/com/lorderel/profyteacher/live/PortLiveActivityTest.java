/*
 * Covers the portrait lesson screen, PortLiveActivity, started the way the calendar starts it, for
 * a teacher or a student. open() creates a type 1 lesson around the current server time and starts
 * the screen through its start method. It then waits until the lesson clock shows the server's
 * time. The tests drive the video layout, the remote tools, the refresh that rejoins the call, the
 * clock that ends the lesson, the exit dialogs and the subtitles from RTM peer messages. SDK
 * callbacks are delivered on a separate thread through LiveTestSupport.onSdkThread.
 */
package com.lorderel.profyteacher.live;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction;
import com.lorderel.profyteacher.live.utils.VideoManager;
import com.lorderel.profyteacher.utils.ResourcesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import static com.lorderel.profyteacher.AppTestSupport.*;
import static com.lorderel.profyteacher.live.LiveTestSupport.*;
import static org.junit.Assert.*;

/** The portrait lesson and its subtitles, opened as the calendar's enterCourse opens them. */
@RunWith(RobolectricTestRunner.class)
public class PortLiveActivityTest {

    /**
     * Closed after each test; backAndExit also closes it by hand, and close skips a controller
     * that is already destroyed.
     */
    private ActivityController<PortLiveActivity> screen;

    @After
    public void tearDown() {
        close(screen);
    }

    /**
     * Role 2 is the teacher and 1 is the student. The duration in minutes is (before + after) /
     * MINUTE, for example 30 + 30 minutes gives 60.
     */
    private PortLiveActivity open(int role, long before, long after) {
        String id = newLesson(1, before, after);
        screen = start(PortLiveActivity.class, enter(id, role, 1, (before + after) / MINUTE), PortLiveActivity::start);
        // the clock starts when the lesson's time left has come back from the server
        waitFor(() -> !"00:00:00".equals(text(screen.get().getWindow().getDecorView(), R.id.live_time_tv)));
        return screen.get();
    }

    private static int seconds(String clock) {
        // Parses "HH:MM:SS": "00:31:05" gives 0 * 3600 + 31 * 60 + 5 = 1865.
        String[] p = clock.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    @Test
    public void teacherJoinsThenOtherPartyCameraMicAndVideoLayout() {
        PortLiveActivity live = open(2, 30 * MINUTE, 30 * MINUTE);
        View root = live.getWindow().getDecorView();
        RtcEngine engine = RtcEngine.current();
        assertEquals(1002, engine.getUid());
        // The teacher joins with uid 1002, the camera muted and no local canvas until the camera
        // switch is clicked.
        assertTrue(engine.isLocalVideoMuted());
        assertNull(engine.getLocalCanvas());
        // the clock counts the time spent from getLastTime (a 60 minute lesson with 30 left)
        int spent = seconds(text(root, R.id.live_time_tv));
        // About 30 minutes have passed by the server clock, so anything from 29:50 to 31:00 is
        // accepted to allow for request time.
        assertTrue("spent " + spent, spent > 29 * 60 + 50 && spent < 31 * 60);
        // Two seconds on the paused clock add exactly 2 to the counter.
        idleFor(2000);
        assertEquals(spent + 2, seconds(text(root, R.id.live_time_tv)));

        ViewGroup big = live.findViewById(R.id.live_port_big_video_view);
        ViewGroup small = live.findViewById(R.id.live_port_small_video_rl);
        otherPartyJoins(2001);
        // The teacher's big view shows the other party and the small view shows the teacher's own
        // camera.
        assertSame(engine.getRemoteCanvas(2001).view, big.getChildAt(0));

        click(root, R.id.live_port_top_camera_switch);
        assertFalse(engine.isLocalVideoMuted());
        assertSame(engine.getLocalCanvas().view, small.getChildAt(0));
        click(root, R.id.live_port_top_mute);
        assertTrue(engine.isLocalAudioMuted());
        click(root, R.id.live_port_top_camera_change);
        assertFalse(engine.isFrontCamera());
        click(root, R.id.live_port_big_video_mirror_iv);
        assertEquals(Constants.VIDEO_MIRROR_MODE_ENABLED, engine.getRemoteMirrorMode(2001));

        // The user switch swaps the two canvases between the big and the small view.
        click(root, R.id.live_port_top_user_change);
        assertSame(engine.getLocalCanvas().view, big.getChildAt(0));
        assertSame(engine.getRemoteCanvas(2001).view, small.getChildAt(0));
        View smallRoot = live.findViewById(R.id.live_port_small_video_root_view);
        click(root, R.id.live_port_small_hide_icon_iv);
        assertFalse(shown(smallRoot));
        click(root, R.id.live_port_small_show_icon_iv);
        assertTrue(shown(smallRoot));

        // the divider: the first move fixes the offset (height 360), the next one adds 40
        View line = live.findViewById(R.id.live_port_touch_line_rl);
        // The first move only records the offset; the 40 px between 700 and 740 then turns the 360
        // px height into 400 px for both views.
        dragTo(line, 700);
        dragTo(line, 740);
        assertEquals(400, live.findViewById(R.id.live_port_big_video_rl).getLayoutParams().height);
        assertEquals(400, live.findViewById(R.id.live_port_big_video_sv).getLayoutParams().height);

        onSdkThread(() -> {
            // Network type 2 with a quality report of 1 and 2 for uid 0 shows the good-wifi icon.
            engine.getEventHandler().onNetworkTypeChanged(2);
            engine.getEventHandler().onNetworkQuality(0, 1, 2);
        });
        assertEquals(R.drawable.port_wifi_good, imageRes(live.findViewById(R.id.live_video_net_quality_iv)));
    }

    @Test
    public void remoteToolsRefuseWhileAloneThenVolumeDenoiseAndRefresh() {
        PortLiveActivity live = open(2, 30 * MINUTE, 30 * MINUTE);
        View root = live.getWindow().getDecorView();
        RtcEngine engine = RtcEngine.current();
        String channel = engine.getChannelName();
        // Each tool shows the same toast and does nothing while the other party is absent, so the
        // volume stays at 100 and no stream message is sent.
        for (int tool : new int[]{R.id.live_remote_tools_voice_iv, R.id.live_remote_tools_jiangzao_iv,
                R.id.live_white_refresh_bt}) {
            ShadowToast.reset();
            click(root, tool);
            assertEquals("对方未进入课堂", latestToast());
        }
        assertEquals(100, engine.getPlaybackSignalVolume());
        assertTrue(engine.getSentStreamMessages().isEmpty());

        otherPartyJoins(2001);
        // Each click adds 100 to both playback and recording volume, and after 400 it goes back to
        // 100.
        for (int volume : new int[]{200, 300, 400, 100}) {
            click(root, R.id.live_remote_tools_voice_iv);
            assertEquals(volume, engine.getPlaybackSignalVolume());
            assertEquals(volume, engine.getRecordingSignalVolume());
        }
        click(root, R.id.live_remote_tools_jiangzao_iv);
        clickDialogButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(engine.isDeepLearningDenoiseEnabled());
        click(root, R.id.live_remote_tools_jiangzao_iv);
        // The negative button leaves denoise on.
        clickDialogButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(engine.isDeepLearningDenoiseEnabled());
        // warning 1054 (the device is too slow) turns denoise off without asking
        onSdkThread(() -> engine.getEventHandler().onWarning(1054));
        assertFalse(engine.isDeepLearningDenoiseEnabled());
        // The denoise icon also goes back to its initial state.
        assertEquals(R.drawable.jiangzao_init_icon, imageRes(live.findViewById(R.id.live_remote_tools_jiangzao_iv)));

        click(root, R.id.live_white_refresh_bt);
        // The refresh sends a refreshFlag message, then leaves and rejoins on a new engine in the
        // same channel.
        assertEquals("{\"refreshFlag\":1}", lastSentStreamMessage(engine));
        assertEquals("直播间重置中", latestToast());
        assertNotSame(engine, RtcEngine.current());
        assertEquals(channel, RtcEngine.current().getChannelName());
        click(root, R.id.live_remote_tools_voice_iv);
        // The other party is not in the rejoined call, so the tools refuse again.
        assertEquals("对方未进入课堂", latestToast());
    }

    @Test
    public void studentSeesOwnPreviewFirstAndRejoinsOnRefreshMessage() {
        PortLiveActivity live = open(1, 30 * MINUTE, 30 * MINUTE);
        RtcEngine engine = RtcEngine.current();
        ViewGroup big = live.findViewById(R.id.live_port_big_video_view);
        ViewGroup small = live.findViewById(R.id.live_port_small_video_rl);
        // A student sees their own preview in the big view at once and has no camera switch; the
        // teacher, uid 1002, goes into the small view.
        assertSame(engine.getLocalCanvas().view, big.getChildAt(0));
        assertFalse(shown(live.findViewById(R.id.live_port_top_camera_switch)));
        otherPartyJoins(1002);
        assertSame(engine.getRemoteCanvas(1002).view, small.getChildAt(0));

        // A refreshFlag message from the teacher makes the student rejoin as well. Afterwards the
        // big view holds only the new local canvas and the small view is empty.
        streamMessageFromOtherParty("{\"refreshFlag\":1}");
        assertEquals("直播间重置中", latestToast());
        RtcEngine rejoined = RtcEngine.current();
        assertNotSame(engine, rejoined);
        assertNotNull(rejoined.getChannelName());
        assertEquals(1, big.getChildCount());
        assertSame(rejoined.getLocalCanvas().view, big.getChildAt(0));
        assertEquals(0, small.getChildCount());
    }

    @Test
    public void aVideoManagerThatLeftAndJoinedAgainSendsOnTheNewEngine() {
        // No activity owns this engine, so the test destroys it both before and after using it.
        RtcEngine.destroy();
        VideoManager manager = new VideoManager(RuntimeEnvironment.getApplication());
        IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {};
        manager.initializeEngine(handler, "app");
        manager.joinChannel(null, "lesson", 1002);
        manager.openWhite();
        // After a leave and a second initialize and join, refreshLive must send on the engine that
        // is current now.
        manager.leaveChannel();
        manager.initializeEngine(handler, "app");
        manager.joinChannel(null, "lesson", 1002);
        manager.refreshLive();
        assertEquals("{\"refreshFlag\":1}", lastSentStreamMessage(RtcEngine.current()));
        RtcEngine.destroy();
    }

    public static class FinishCatcher {
        /**
         * The last LiveFinishAction posted on the EventBus, or null if none has been posted.
         */
        LiveFinishAction action;

        @Subscribe
        public void onAction(LiveFinishAction action) {
            this.action = action;
        }
    }

    @Test
    public void lessonClockEndsTheLesson() {
        // The lesson began 10 minutes ago and ends 3 seconds from now.
        PortLiveActivity live = open(2, 10 * MINUTE, 3000);
        TextView clock = live.findViewById(R.id.live_time_tv);
        FinishCatcher catcher = new FinishCatcher();
        EventBus.getDefault().register(catcher);
        try {
            idleFor(1000);
            // With a second left, the clock text is in the accent colour but the screen is still
            // open.
            assertEquals(ResourcesUtils.getColor(R.color.colorAccent), clock.getCurrentTextColor());
            assertFalse(live.isFinishing());
            // After the end, the finish action is posted, the end-of-lesson toast is shown and the
            // activity finishes.
            idleFor(9000);
            assertNotNull(catcher.action);
            assertEquals("课程结束", latestToast());
            assertTrue(live.isFinishing());
        } finally {
            // Unregistered even if an assertion fails, so the catcher does not keep receiving
            // events in later tests.
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void backAndExitAskBeforeLeavingAndTheLogIsUploadedAtExit() {
        PortLiveActivity live = open(2, 30 * MINUTE, 30 * MINUTE);
        File log = new File(live.getExternalFilesDir(null), "agorasdk.log");
        assertTrue(log.exists());
        // Back asks first with the live_edit_hint text, and the negative button keeps the lesson
        // open.
        live.onBackPressed();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(live.getString(R.string.live_edit_hint), message.getText().toString());
        clickDialogButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(live.isFinishing());

        // The exit button's positive answer finishes the screen. Destroying it releases the engine
        // and uploads the log, which is then deleted.
        click(live.getWindow().getDecorView(), R.id.live_white_exit_bt);
        clickDialogButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(live.isFinishing());
        close(screen);
        assertNull(RtcEngine.current());
        waitFor(() -> !log.exists());
    }

    private static void peerMessage(String json) {
        // The client is read on the test thread; the message is built and handed to the listener
        // on the SDK thread, as if the student had sent it.
        RtmClient client = RtmClient.current();
        onSdkThread(() -> {
            RtmMessage message = client.createMessage();
            message.setText(json);
            client.getListener().onMessageReceived(message, STUDENT);
        });
    }

    @Test
    public void subtitlesShowPeerMessagesStudentInGreenTrimmedPast500() {
        PortLiveActivity live = open(2, 30 * MINUTE, 30 * MINUTE);
        TextView content = live.findViewById(R.id.content_tv);
        assertTrue(shown(content));
        // Peer messages are sent only after the RTM login has been logged.
        waitFor(() -> logged("Live-Trans", "rtm login success"));
        idleFor(100);
        // 300 + 199 + 1 = 500 characters, which is still shown whole.
        String teacherLine = "x".repeat(300) + "y".repeat(199) + "Z";
        peerMessage("{\"type\":2,\"content\":\"" + teacherLine + "\"}");
        assertEquals(teacherLine, content.getText().toString());

        // Type 1, the student's line, is appended. The 502 characters go over 500, and the text
        // shown is the last 202, starting at the y's.
        peerMessage("{\"type\":1,\"content\":\"hi\"}");
        assertEquals("y".repeat(199) + "Zhi", content.getText().toString());
        Spanned text = (Spanned) content.getText();
        // "hi" starts at index 199 + 1 = 200, and only it carries the green student colour.
        ForegroundColorSpan[] green = text.getSpans(200, 202, ForegroundColorSpan.class);
        assertEquals(ResourcesUtils.getColor(R.color.green_trans), green[0].getForegroundColor());
        assertEquals(200, text.getSpanStart(green[0]));
        // A subtitle rendering error would have been logged under the same tag.
        assertFalse(logged("Live-Trans", "翻译字幕显示出错"));
    }

    private static boolean logged(String tag, String part) {
        // Matches any log message for the tag that contains the given part.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(part));
    }
}
