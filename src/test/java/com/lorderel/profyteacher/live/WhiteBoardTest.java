/*
 * Robolectric tests drive the whiteboard of the portrait live screen for a teacher (role 2) and a
 * student (role 1), on lessons made through newLesson. They check the board room that Room.current
 * reports, the RTC stream messages, toasts and view states. Each test starts the screen through
 * open, which waits for a new room whenever the board joins at once, so the room is ready before
 * any assertion runs. The teacher tests put a score on the board with pickOwnScore, which leaves
 * it on page 1 of 4. The student tests play the other party through stream messages and through
 * the teacher member of the room.
 */
package com.lorderel.profyteacher.live;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomListener;
import com.herewhite.sdk.domain.BroadcastState;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.ChangeWhiteIndexAction;
import com.lorderel.profyteacher.network.request.AddMusicToCourseRequest;
import com.lorderel.profyteacher.network.request.OpenWhiteBoardRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import io.agora.rtc.RtcEngine;

import static com.lorderel.profyteacher.AppTestSupport.*;
import static com.lorderel.profyteacher.live.LiveTestSupport.*;
import static org.junit.Assert.*;

/** The whiteboard in the portrait lesson: the teacher's score on the board, tools, the student's side. */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardTest {

    /**
     * Holds the screen the test started most recently, so tearDown closes it even when an
     * assertion fails partway through. The first test reassigns it on reopening, and tearDown then
     * closes the second screen.
     */
    private ActivityController<PortLiveActivity> screen;

    @After
    public void tearDown() {
        close(screen);
    }

    /** With boardFlag 2 the board joins at once: waits for its room. */
    private PortLiveActivity open(String lessonId, int role) {
        // Recorded before start so that the wait below can tell a newly joined room from one left
        // by an earlier join. The check compares references, so any new Room object counts.
        Room before = Room.current();
        screen = start(PortLiveActivity.class, enter(lessonId, role, 1, 60), PortLiveActivity::start);
        // A visible hint means the board waits for a signal and no room is coming. Otherwise the
        // board joins at once, and the method blocks until Room.current changes.
        if (screen.get().findViewById(R.id.live_white_hint_iv).getVisibility() != View.VISIBLE) {
            waitFor(() -> Room.current() != before);
        }
        return screen.get();
    }

    /** Opens the score list and picks the teacher's own favourite (the first of the four items). */
    private static void pickOwnScore(PortLiveActivity live) {
        click(live.getWindow().getDecorView(), R.id.live_white_tools_scores_iv);
        idleFor(100);
        RecyclerView scores = live.findViewById(R.id.live_white_music_list_view);
        // The list holds exactly four items, and only position 0 is picked.
        assertEquals(4, scores.getAdapter().getItemCount());
        View own = scores.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("本地\n收藏夹", ((TextView) own.findViewById(R.id.item_scores_tv)).getText().toString());
        own.performClick();
        // Picking the score loads its pages onto the board, and the index text 1/4 shows page one
        // of four. Both teacher tests rely on starting from this page.
        waitFor(() -> "1/4".equals(text(live.getWindow().getDecorView(), R.id.live_white_index_tv)));
    }

    /**
     * The teacher puts score m5 on the board, the board opens and is announced to the other side,
     * and a later entry joins at once without the hint.
     */
    @Test
    public void teacherPutsScoreOnBoardAndOpensItOnBothSides() {
        String id = newLesson(1, 30 * MINUTE, 30 * MINUTE);
        // Score m5 is attached before the screen opens, which gives the board the pages whose
        // first image path is checked below.
        send(new AddMusicToCourseRequest(id, "m5"), String.class);
        // The server has no open board yet, so the teacher hint shows and open does not wait for a
        // room.
        PortLiveActivity live = open(id, 2);
        View hint = live.findViewById(R.id.live_white_hint_iv);
        assertEquals(R.drawable.live_white_teacher_hint, imageRes(hint));
        assertTrue(shown(hint));

        pickOwnScore(live);
        assertFalse(shown(hint));
        // The board room now holds one scene per page of the score, four in all, and each scene is
        // backed by a PPT image.
        SceneState scenes = Room.current().getSceneState();
        assertEquals(4, scenes.getScenes().length);
        assertTrue(scenes.getScenes()[0].getPpt().getSrc().endsWith("/file/score/m5/1.png"));
        // The opening is announced as the JSON stream message boardFlag 2. The student test sends
        // this same message to open its own board.
        assertEquals("{\"boardFlag\":2}", lastSentStreamMessage(RtcEngine.current()));

        // setLiveBoard keeps the board open: entering again joins it at once
        waitFor(() -> enter(id, 2, 1, 60).getBoardFlag() == 2);
        // The EventBus check that follows runs after this close, so it sees only the subscriptions
        // the destroyed screen left behind.
        close(screen);
        // the closed screen's slide list no longer listens for page changes
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(ChangeWhiteIndexAction.class));
        // The entry now carries boardFlag 2, so open waits for the new room and the hint stays
        // hidden.
        live = open(id, 2);
        assertFalse(shown(live.findViewById(R.id.live_white_hint_iv)));
    }

    @Test
    public void teacherToolsSpeakerModeSlideListAndSteps() {
        String id = newLesson(1, 30 * MINUTE, 30 * MINUTE);
        send(new AddMusicToCourseRequest(id, "m5"), String.class);
        // The board is opened on the server before entry, so the screen joins at once. Picking a
        // score then sends no stream message, which the empty list checked after pickOwnScore
        // confirms.
        send(new OpenWhiteBoardRequest(id, 2), String.class);
        PortLiveActivity live = open(id, 2);
        View root = live.getWindow().getDecorView();
        Room room = Room.current();
        pickOwnScore(live);
        assertTrue(RtcEngine.current().getSentStreamMessages().isEmpty());

        // The pencil becomes the current appliance and its button switches to the highlighted
        // drawable.
        click(root, R.id.live_white_tools_pencil_iv);
        assertEquals("pencil", room.getMemberState().getCurrentApplianceName());
        assertEquals(R.drawable.tools_pencil_h, imageRes(live.findViewById(R.id.live_white_tools_pencil_iv)));
        click(root, R.id.live_white_tools_eraser_iv);
        assertEquals("eraser", room.getMemberState().getCurrentApplianceName());
        // A second click on the eraser turns it off and falls back to the hand tool, not to the
        // pencil.
        click(root, R.id.live_white_tools_eraser_iv);
        assertEquals("hand", room.getMemberState().getCurrentApplianceName());

        // The controller button toggles follow mode. Each click shows the toast for entering or
        // leaving it, and while the mode is on the button is highlighted.
        click(root, R.id.live_white_tools_controller_iv);
        assertEquals("进入白板跟随模式，学生将跟随你的焦点", latestToast());
        assertEquals(R.drawable.tools_controller_h, imageRes(live.findViewById(R.id.live_white_tools_controller_iv)));
        click(root, R.id.live_white_tools_controller_iv);
        assertEquals("退出白板跟随模式，学生将不再跟随你的焦点", latestToast());

        click(root, R.id.live_white_tools_white_iv);
        idleFor(100);
        RecyclerView slides = live.findViewById(R.id.live_white_white_list_view);
        assertEquals(4, slides.getAdapter().getItemCount());
        // Position 2 is the third slide, so the index reads 3/4 and the slide list closes after
        // the pick.
        slides.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> "3/4".equals(text(root, R.id.live_white_index_tv)));
        assertFalse(shown(live.findViewById(R.id.live_white_white_list_rl)));
        // Last steps back one page (3/4 to 2/4) and each next steps forward one page, so two
        // clicks reach 4/4.
        click(root, R.id.live_white_tools_last_iv);
        assertEquals("2/4", text(root, R.id.live_white_index_tv));
        click(root, R.id.live_white_tools_next_iv);
        click(root, R.id.live_white_tools_next_iv);
        assertEquals("4/4", text(root, R.id.live_white_index_tv));
    }

    @Test
    public void studentBoardOpensOnSignalSyncsPagesAndFollowsBroadcast() {
        String id = newLesson(1, 30 * MINUTE, 30 * MINUTE);
        PortLiveActivity live = open(id, 1);
        View hint = live.findViewById(R.id.live_white_hint_iv);
        View tools = live.findViewById(R.id.live_white_tools_ll);
        assertEquals(R.drawable.live_white_student_hint, imageRes(hint));
        // The student side shows no score picker, and its hint is the student drawable.
        assertFalse(shown(live.findViewById(R.id.live_white_tools_scores_iv)));

        Room before = Room.current();
        // The teacher's announcement arriving from the other party opens the student board, which
        // joins a new room.
        streamMessageFromOtherParty("{\"boardFlag\":2}");
        waitFor(() -> Room.current() != before);
        Room room = Room.current();
        assertFalse(shown(hint));
        // The student's appliance settles on hand once the room is joined.
        waitFor(() -> "hand".equals(room.getMemberState().getCurrentApplianceName()));

        // The teacher is played as the room's other member. Its scene changes reach the student
        // room as they would from the real other side.
        Room teacher = room.otherMember(null);
        Scene[] pages = {new Scene("1"), new Scene("2")};
        for (Scene page : pages) {
            page.setPpt(new PptPage("http://localhost/p" + page.getName() + ".png", 600d, 800d));
        }
        // Two pages are put under /music library/1 and the teacher moves to the second, so the
        // student index must follow to 2/2.
        teacher.putScenes("/music library/1", pages, 0);
        teacher.setScenePath("/music library/1/2");
        waitFor(() -> "2/2".equals(text(live.getWindow().getDecorView(), R.id.live_white_index_tv)));

        // Broadcaster mode hides the student's tools with one toast, and Freedom brings them back
        // with another.
        teacher.setViewMode(ViewMode.Broadcaster);
        waitFor(() -> !shown(tools));
        assertEquals("老师已开启演讲模式，画板功能暂时被禁用", latestToast());
        teacher.setViewMode(ViewMode.Freedom);
        waitFor(() -> shown(tools));
        assertEquals("老师已关闭演讲模式，画板功能恢复", latestToast());

        // the SDK reports the mode on its own thread
        RoomListener listener = listenerOf(room);
        // A Follower broadcast state also counts as speaker mode and hides the tools. The call
        // runs through onSdkThread, and the wait shows the screen still updates its views from
        // that thread.
        onSdkThread(() -> listener.onRoomStateChanged(new RoomState(null, new BroadcastState(ViewMode.Follower), null, null)));
        waitFor(() -> !shown(tools));
        assertEquals("老师已开启演讲模式，画板功能暂时被禁用", latestToast());
    }

    @Test
    public void studentBoardJoinsOnTheNextOpenAfterAFailedJoin() {
        String id = newLesson(1, 30 * MINUTE, 30 * MINUTE);
        LiveInfo entered = enter(id, 1, 1, 60);
        // The real token is kept so it can be restored after the failed join.
        String roomToken = entered.getRoomtoken();
        entered.setRoomtoken(""); // the service refuses the join
        screen = start(PortLiveActivity.class, entered, PortLiveActivity::start);
        PortLiveActivity live = screen.get();
        Room before = Room.current();
        streamMessageFromOtherParty("{\"boardFlag\":2}");
        // The failed join shows the board service's error as a toast, and the screen stays open.
        waitFor(() -> "invalid room uuid or room token".equals(latestToast()));

        ((LiveInfo) live.getIntent().getSerializableExtra("liveInfo")).setRoomtoken(roomToken);
        streamMessageFromOtherParty("{\"boardFlag\":2}");
        waitFor(() -> Room.current() != before);
        // The loading bar going away marks the end of the second join.
        waitFor(() -> !shown(live.findViewById(R.id.live_white_loading_pb)));
    }

    /**
     * Reads Room's private listener field by reflection so a test can call the room-state callback
     * directly. A missing field becomes an AssertionError, which fails the test instead of
     * throwing a checked exception.
     */
    private static RoomListener listenerOf(Room room) {
        try {
            Field listener = Room.class.getDeclaredField("listener");
            listener.setAccessible(true);
            return (RoomListener) listener.get(room);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
