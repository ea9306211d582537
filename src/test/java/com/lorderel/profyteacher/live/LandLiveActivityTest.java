/*
 * Drives the landscape lesson screen through a whole teacher session on a 1280x720 px landscape
 * display. It creates a type 3 lesson that is already running and starts LandLiveActivity through
 * its own start method. It then plays the other party joining on an SDK thread and clicks the
 * camera, mute and mirror controls. Each small window is then expanded to full screen and
 * restored, and finally the other party leaves.
 */
package com.lorderel.profyteacher.live;

import android.view.View;
import android.view.ViewGroup;

import com.lorderel.profyteacher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

import static com.lorderel.profyteacher.AppTestSupport.*;
import static com.lorderel.profyteacher.live.LiveTestSupport.*;
import static org.junit.Assert.*;

/** The landscape lesson (type 3), opened as the calendar's enterCourse opens it, on a 1280x720 landscape phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class LandLiveActivityTest {

    /**
     * Set by the test and torn down after it, so the activity and its engine do not reach the next
     * test.
     */
    private ActivityController<LandLiveActivity> screen;

    @After
    public void tearDown() {
        close(screen);
    }

    @Test
    public void teacherJoinsOtherPartyAndWindowsGoFullScreenAndBack() {
        // The lesson began 30 minutes ago and ends 30 minutes from now, so it is live as soon as
        // the screen opens.
        String id = newLesson(3, 30 * MINUTE, 30 * MINUTE);
        // Role 2 is the teacher; the 60 minute duration is the 30 minutes before plus the 30
        // minutes after. start returns only once the engine has joined a channel.
        screen = start(LandLiveActivity.class, enter(id, 2, 3, 60), LandLiveActivity::start);
        LandLiveActivity live = screen.get();
        View root = live.getWindow().getDecorView();
        RtcEngine engine = RtcEngine.current();
        // The teacher starts with the camera off, and the remote tools stay hidden until someone
        // is in the call.
        assertTrue(engine.isLocalVideoMuted());
        View remoteTools = live.findViewById(R.id.live_remote_tools_ll);
        assertFalse(shown(remoteTools));

        otherPartyJoins(2001);
        assertTrue(shown(remoteTools));
        // The remote user's render view is the first child of the remote layout, so the video is
        // attached there and not elsewhere.
        assertSame(engine.getRemoteCanvas(2001).view, ((ViewGroup) live.findViewById(R.id.live_remote_layout)).getChildAt(0));
        click(root, R.id.live_port_top_camera_switch);
        assertFalse(engine.isLocalVideoMuted());
        assertSame(engine.getLocalCanvas().view, ((ViewGroup) live.findViewById(R.id.live_local_video_layout)).getChildAt(0));
        click(root, R.id.live_port_top_mute);
        assertTrue(engine.isLocalAudioMuted());
        click(root, R.id.live_remote_tools_mirror_iv);
        assertEquals(Constants.VIDEO_MIRROR_MODE_ENABLED, engine.getRemoteMirrorMode(2001));

        View local = live.findViewById(R.id.live_local_root_layout);
        View remote = live.findViewById(R.id.live_remote_root_view);
        // Kept so that both restore steps can be checked against the size the window had before it
        // was expanded.
        int smallWidth = local.getLayoutParams().width;
        // the small windows take half the short side plus 8 dp, in 16:9, beside the whiteboard
        assertEquals(Arrays.asList(656, 376), Arrays.asList(smallWidth, local.getLayoutParams().height));
        assertEquals(Arrays.asList(656, 376), Arrays.asList(remote.getLayoutParams().width, remote.getLayoutParams().height));
        // A click on a small window toggles it: the first click expands it and the second restores
        // it.
        click(root, R.id.live_local_root_layout);
        // The root goes to MATCH_PARENT, but the inner video layout gets the display's exact pixel
        // size.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, local.getLayoutParams().width);
        ViewGroup.LayoutParams full = live.findViewById(R.id.live_local_video_layout).getLayoutParams();
        assertEquals(Arrays.asList(1280, 720), Arrays.asList(full.width, full.height));
        // While one window is full screen, the other window and the expanded window's own tools
        // are hidden.
        assertFalse(shown(remote));
        assertFalse(shown(live.findViewById(R.id.live_local_tools_ll)));
        click(root, R.id.live_local_root_layout);
        assertEquals(smallWidth, local.getLayoutParams().width);
        assertTrue(shown(remote));

        click(root, R.id.live_remote_root_view);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, remote.getLayoutParams().width);
        assertFalse(shown(local));
        assertFalse(shown(remoteTools));
        click(root, R.id.live_remote_root_view);
        assertEquals(smallWidth, remote.getLayoutParams().width);
        assertTrue(shown(local));
        assertTrue(shown(remoteTools));

        // The leave event arrives off the main thread, as the SDK sends it, so any view touched
        // there fails the test.
        onSdkThread(() -> engine.getEventHandler().onUserOffline(2001, 0));
        assertFalse(shown(remoteTools));
        // Leaving empties the remote layout as well as hiding the tools.
        assertEquals(0, ((ViewGroup) live.findViewById(R.id.live_remote_layout)).getChildCount());
    }
}
