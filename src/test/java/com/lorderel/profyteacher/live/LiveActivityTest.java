/*
 * Exercises the older LiveActivity screen, which holds both a whiteboard room and a video call.
 * Each test creates a fresh lesson for teacher02 and student 2003 and fetches its LiveInfo from
 * the server. It starts the activity with that info and waits until the board's follow button is
 * enabled. The tests then check the board tools, the score and slide drawers, the video controls,
 * the log upload at exit, and the landscape layout used for type 3. The engine and room are read
 * back through their current() accessors.
 */
package com.lorderel.profyteacher.live;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.ViewMode;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.MusicLevelInfo;
import com.lorderel.profyteacher.entity.eventbus.RtcTransAction;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import io.agora.rtc.RtcEngine;

import static com.lorderel.profyteacher.AppTestSupport.*;
import static com.lorderel.profyteacher.OldVersionsSupport.*;
import static com.lorderel.profyteacher.live.LiveTestSupport.close;
import static com.lorderel.profyteacher.live.LiveTestSupport.onSdkThread;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The old lesson screen, LiveActivity with WhiteBoardModule and VideoModule. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Assigned by start(type), so a test that starts a second screen replaces the first after
     * destroying it.
     */
    private ActivityController<LiveActivity> controller;

    @After
    public void tearDown() {
        // close skips a controller that is already destroyed, as in the video test, which destroys
        // it itself.
        close(controller);
    }

    @Test
    public void portraitLessonJoinsTheBoardTheCallAndShowsSubtitles() {
        LiveActivity live = start(1);
        // A type 1 lesson uses the portrait layout, so the landscape root view is absent.
        assertNull(live.findViewById(R.id.activity_live_land));
        // Checks the stroke colour that the board starts with.
        assertArrayEquals(new int[]{219, 112, 147}, Room.current().getMemberState().getStrokeColor());
        RtcEngine engine = RtcEngine.current();
        assertEquals(info(live).getChannelName(), engine.getChannelName());
        assertEquals(1, children(live, R.id.live_local_layout));
        // These handler calls run on the test thread; 2003 is the student's uid from start.
        engine.getEventHandler().onFirstRemoteVideoDecoded(2003, 480, 480, 0);
        assertEquals(1, children(live, R.id.live_remote_layout));
        engine.getEventHandler().onUserOffline(2003, 0);
        assertEquals(0, children(live, R.id.live_remote_layout));
        // A subtitle event posted on the EventBus ends up in the content text view.
        EventBus.getDefault().post(new RtcTransAction(1, "Play it slower."));
        assertTrue(text(live.getWindow().getDecorView(), R.id.content_tv).contains("Play it slower."));
    }

    @Test
    public void boardToolsFollowButtonScoreDrawerAndPages() {
        LiveActivity live = start(1);
        View root = live.getWindow().getDecorView();
        Room room = Room.current();

        click(root, R.id.btnEraser);
        assertEquals("eraser", room.getMemberState().getCurrentApplianceName());
        // Selecting the eraser swaps the icons: the eraser is highlighted and the pencil is shown
        // in its normal state.
        assertEquals(R.drawable.live_remove_icon_h, icon(live, R.id.btnEraser));
        assertEquals(R.drawable.live_pencil_icon_n, icon(live, R.id.btnPencil));

        // A second member's view of the same room, used to observe what the teacher broadcasts.
        Room student = room.otherMember(null);
        // The follow button toggles the student's view mode between Follower and Freedom, and its
        // label changes with it.
        click(root, R.id.live_white_follow_bt);
        assertEquals("取消跟随", text(root, R.id.live_white_follow_bt));
        assertEquals(ViewMode.Follower, student.getBroadcastState().getMode());
        click(root, R.id.live_white_follow_bt);
        assertEquals(ViewMode.Freedom, student.getBroadcastState().getMode());

        // the score drawer: the student's images (none yet), then library level -> piece -> board
        click(root, R.id.live_white_images_bt);
        DrawerLayout drawers = live.findViewById(R.id.live_white_root_view);
        settle(live, drawers, Gravity.LEFT);
        RecyclerView music = live.findViewById(R.id.live_white_music_list_view);
        // Row 0 holds the student's own images, and this lesson has none, so a toast is shown
        // instead of a list.
        item(music, 0).findViewById(R.id.item_music_root_tv).performClick();
        assertEquals("This directory is empty", latestToast());
        // Row 1 opens the library, then row 0 opens its first level, whose first piece is compared
        // with the LiveInfo data.
        item(music, 1).findViewById(R.id.item_music_root_tv).performClick();
        item(music, 0).findViewById(R.id.item_music_root_tv).performClick();
        MusicLevelInfo.MusicInfo piece = info(live).getMusicLevelList().get(0).getMusicLibraryDtoList().get(0);
        assertEquals(piece.getName(), text(item(music, 0), R.id.item_music_name_tv));
        // Opening a piece loads its pages as scenes under "/music library/<name>", starting on
        // page 1. The index label shows the page out of the file count, for example "1/4" for four
        // files.
        item(music, 0).performClick();
        String dir = "/music library/" + piece.getName();
        waitFor(() -> (dir + "/1").equals(room.getSceneState().getScenePath()));
        int pages = piece.getFileList().size();
        assertEquals("1/" + pages, text(root, R.id.live_white_index_tv));

        // Next and last page move one scene at a time and update the label, so "2/N" is followed
        // by "1/N" again.
        click(root, R.id.live_white_next_page_bt);
        assertEquals("2/" + pages, text(root, R.id.live_white_index_tv));
        click(root, R.id.live_white_last_page_bt);
        assertEquals("1/" + pages, text(root, R.id.live_white_index_tv));

        // the slide drawer lists the pages; a page goes to the board
        click(root, R.id.live_white_pages_bt);
        settle(live, drawers, Gravity.RIGHT);
        RecyclerView slides = live.findViewById(R.id.live_white_white_list_view);
        // The last row of the slide list jumps straight to page N, for example from "1/4" to
        // "4/4".
        item(slides, pages - 1).performClick();
        waitFor(() -> (dir + "/" + pages).equals(room.getSceneState().getScenePath()));
        assertEquals(pages + "/" + pages, text(root, R.id.live_white_index_tv));
    }

    @Test
    public void videoControlsAndTheLandscapeLayoutOfType3() {
        LiveActivity live = start(1);
        View root = live.getWindow().getDecorView();
        RtcEngine engine = RtcEngine.current();
        // The mute button mutes local audio, and the camera button switches to the rear camera.
        click(root, R.id.live_local_mute);
        assertTrue(engine.isLocalAudioMuted());
        click(root, R.id.live_local_camera);
        assertFalse(engine.isFrontCamera());

        onSdkThread(() -> {
            // Uid 0 is the local user, and 2003 is the student with qualities 6 and 6. After both
            // reports the indicator shows the bad-quality icon.
            engine.getEventHandler().onNetworkQuality(0, 1, 4);
            engine.getEventHandler().onNetworkQuality(2003, 6, 6);
        });
        assertEquals(R.drawable.net_quality_bad, icon(live, R.id.live_net_quality_iv));

        // the engine's log is uploaded at exit (and deleted once the server has it)
        File log = new File(live.getExternalFilesDir(null), "agorasdk.log");
        // The log exists while the lesson runs. Destroying the screen uploads it, and the file
        // disappears once the upload has finished.
        assertTrue(log.exists());
        controller.pause().stop().destroy();
        waitFor(() -> !log.exists());
        // The same screen class, started with type 3, inflates the landscape layout, asks for
        // landscape orientation and joins that lesson's channel.
        LiveActivity land = start(3);
        assertNotNull(land.findViewById(R.id.activity_live_land));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, land.getRequestedOrientation());
        assertEquals(info(land).getChannelName(), RtcEngine.current().getChannelName());
    }

    /** Starts LiveActivity with a new lesson's LiveInfo, as the lesson card's enter gets it. */
    private LiveActivity start(int type) {
        JSONObject teacher = loginAsVip("teacher02", "654321");
        String id = newLesson(teacher, "2003", type, minutesFromNow(2), minutesFromNow(32)).getString("id");
        LiveInfo info = JSON.parseObject(post(R.string.base_url, "lesson/getLiveToken", null,
                "accessToken", teacher.getString("accessToken"), "id", id).getString("data"), LiveInfo.class);
        controller = startFrom(from -> LiveActivity.start(from, info), LiveActivity.class);
        LiveActivity live = controller.get();
        waitFor(() -> live.findViewById(R.id.live_white_follow_bt).isEnabled());
        return live;
    }

    /** Lets the drawer slide open: a device draws frames, which move the drawer on. */
    private static void settle(LiveActivity live, DrawerLayout drawers, int gravity) {
        View frame = live.findViewById(R.id.activity_live);
        Canvas canvas = new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !drawers.isDrawerOpen(gravity); i++) {
            idleFor(16);
            frame.draw(canvas);
        }
        assertTrue(drawers.isDrawerOpen(gravity));
    }

    private static LiveInfo info(LiveActivity live) {
        // The LiveInfo that start put in the intent under "liveInfo", used to compare channel
        // names and library data.
        return (LiveInfo) live.getIntent().getSerializableExtra("liveInfo");
    }

    private static int children(LiveActivity live, int id) {
        return ((ViewGroup) live.findViewById(id)).getChildCount();
    }

    private static int icon(LiveActivity live, int id) {
        // The id of the drawable resource the icon was created from, so a highlighted icon and a
        // normal one can be told apart.
        return shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View item(RecyclerView list, int position) {
        // Waits until the row is bound, because RecyclerView lays out its rows asynchronously
        // after a click changes the list.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
