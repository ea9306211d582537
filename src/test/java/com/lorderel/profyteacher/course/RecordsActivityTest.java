/*
 * Checks the list of finished lessons, both as RecordsActivity and as RecordsFragment added to a
 * bare FragmentActivity, together with the comment screen it opens. rows waits for the list, then
 * checks that every row has status -1 and that start times never rise. data reads the adapter's
 * current rows, and assertRow compares one row's views with its data. Comments carry a nanoTime
 * suffix so each expected text is new, and the list is reloaded by a pull, a CommentSaveAction or
 * a LiveFinishAction.
 */
package com.lorderel.profyteacher.course;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.eventbus.CommentSaveAction;
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction;
import com.lorderel.profyteacher.main.RecordsFragment;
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

/** The lesson records (activity, and fragment in a host) and the comment screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {

    /**
     * Set by each test and destroyed after it, so the activity or host does not outlive the test.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void recordsOpenCommentWhichSavesAndRefreshesTheList() {
        login("teacher01", "123456");
        controller = Robolectric.buildActivity(RecordsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordsActivity.class)).setup();
        RecordsActivity records = (RecordsActivity) controller.get();
        RecyclerView list = records.findViewById(R.id.records_rcv);
        List<ClassDetailInfo> rows = rows(list);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CourseCommentActivity comment = follow(records, CourseCommentActivity.class);
        View screen = comment.getWindow().getDecorView();
        // The comment field opens with the row's current comment, trimmed.
        assertEquals(rows.get(0).getComment().trim(), text(screen, R.id.course_comment_et));
        EditText input = comment.findViewById(R.id.course_comment_et);
        input.setText("   ");
        click(screen, R.id.course_comment_save_bt);
        assertFalse("a blank comment is not sent", comment.isFinishing());
        // The nanoTime suffix makes the text differ from any comment saved before, so the later
        // wait cannot pass on old data.
        String saved = "音阶 " + System.nanoTime();
        input.setText(saved);
        click(screen, R.id.course_comment_save_bt);
        waitFor(comment::isFinishing);
        assertEquals("保存成功", latestToast());
        // CommentSaveAction reloads the list: the row shows the comment's icon
        waitFor(() -> saved.equals(data(list).get(0).getComment()));
        assertRow(list, 0);
    }

    @Test
    public void recordsFragmentInAHostOpensCommentReloadsAndShowsTheHintWhenEmpty() throws InterruptedException {
        JSONObject teacher = loginAsVip("teacher02", "654321");
        // The lesson started 29.95 minutes ago and ends 0.05 minutes (3 s) from now. The 3.5 s
        // sleep lets it finish so it counts as a record.
        newLesson(teacher, "2003", 1, minutesFromNow(-29.95), minutesFromNow(0.05)); // ends in 3 s, without a comment
        Thread.sleep(3500);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = (FragmentActivity) controller.get();
        // commitNow attaches the fragment synchronously, so its list can be found at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.records_rcv);
        String id = rows(list).get(0).getId();
        assertRow(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Inside a host, the comment screen's intent is read from the host's shadow.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ((ClassDetailInfo) next.getSerializableExtra(CourseCommentActivity.KEY_COURSE_INFO)).getId());

        // a comment written elsewhere shows after a pull, a saved comment and a finished lesson
        Runnable[] reloads = {() -> pull(host.findViewById(R.id.records_srl)),
                () -> EventBus.getDefault().post(new CommentSaveAction()),
                () -> EventBus.getDefault().post(new LiveFinishAction())};
        for (Runnable reload : reloads) {
            String written = "节奏 " + System.nanoTime();
            // The comment is set on the server directly, so only a reload can bring it into the
            // list.
            post(R.string.base_url, "lesson/setComment", null, "accessToken", teacher.getString("accessToken"),
                    "lessonId", id, "comment", written);
            reload.run();
            waitFor(() -> data(list).size() > 0 && written.equals(data(list).get(0).getComment()));
        }
        // two reloads at once: each answer replaces the rows, so none shows twice
        int shown = data(list).size();
        EventBus.getDefault().post(new CommentSaveAction());
        EventBus.getDefault().post(new LiveFinishAction());
        // Twenty rounds of a 25 ms idle and a 25 ms sleep give both requests about a second of
        // real time to answer and for their callbacks to run on the main looper.
        for (int i = 0; i < 20; i++) {
            idleFor(25);
            Thread.sleep(25);
        }
        assertEquals(shown, data(list).size());

        // with no record left: the hint and no row
        for (ClassDetailInfo row : new ArrayList<>(data(list))) {
            // Loops over a copy because a reload may replace the adapter's list; each lesson is
            // deleted on the server for this teacher.
            post(R.string.base_url, "lesson/teacherDelete", null, "accessToken", teacher.getString("accessToken"),
                    "id", row.getId());
        }
        // The pull loads an empty answer, after which the hint shows and the list has no children.
        pull(host.findViewById(R.id.records_srl));
        View hint = host.findViewById(R.id.error_view);
        waitFor(() -> hint.getVisibility() == View.VISIBLE && list.getChildCount() == 0);
        assertEquals(host.getString(R.string.no_records_hint), text(hint, R.id.error_view_hint_tv));
    }

    @SuppressWarnings("unchecked")
    private static List<ClassDetailInfo> data(RecyclerView list) {
        return ((BaseQuickAdapter<ClassDetailInfo, ?>) list.getAdapter()).getData();
    }

    /** The finished lessons, newest first, once listed. */
    private static List<ClassDetailInfo> rows(RecyclerView list) {
        // Waits for the first non-empty load.
        waitFor(() -> data(list).size() > 0);
        List<ClassDetailInfo> rows = data(list);
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(-1, rows.get(i).getStatus());
            // Each row's start is no later than the start of the row above it: newest first, with
            // equal starts allowed.
            assertTrue(i == 0 || rows.get(i - 1).getStartTimeForOther() >= rows.get(i).getStartTimeForOther());
        }
        return rows;
    }

    /** The row shows the student, the start and the icon of a written or missing comment. */
    private static void assertRow(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        ClassDetailInfo row = data(list).get(position);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(row.getStudentName(), text(item, R.id.item_records_name_tv));
        assertEquals(TimeUtils.getSdfData(row.getStartTimeForOther(), "yyyy-MM-dd HH:mm"),
                text(item, R.id.item_records_time_tv));
        // A comment of only spaces counts as missing: "  " trims to empty and expects
        // records_icon_n, while any other text expects records_icon_h.
        int icon = row.getComment().trim().isEmpty() ? R.drawable.records_icon_n : R.drawable.records_icon_h;
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(icon, shadowOf(((ImageView) item.findViewById(R.id.item_records_icon_iv)).getDrawable())
                .getCreatedFromResId());
    }
}
