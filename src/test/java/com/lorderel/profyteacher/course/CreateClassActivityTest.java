/*
 * Creates lessons through the create-class screen and checks the result on the screen, in toasts
 * and dialogs, on the event bus and on the server. Each test logs in, picks a random far-off day
 * so that the free plan's daily minute count and overlaps with other runs are unlikely to
 * interfere, opens the screen with a start string of the form yyyy-MM-dd HH:mm, and presses its
 * views through click. rememberStudent seeds the last student in preferences so the screen starts
 * with one chosen. old reads the old API for the server-side checks.
 */
package com.lorderel.profyteacher.course;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.VIPActivity;
import com.lorderel.profyteacher.entity.eventbus.CreateClassCPAction;
import com.lorderel.profyteacher.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.loginAsVip;
import static com.lorderel.profyteacher.AppTestSupport.newLesson;
import static com.lorderel.profyteacher.AppTestSupport.post;
import static com.lorderel.profyteacher.AppTestSupport.startFrom;
import static com.lorderel.profyteacher.AppTestSupport.text;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a lesson, opened as the calendar's createCourse opens it. */
@RunWith(RobolectricTestRunner.class)
public class CreateClassActivityTest {

    /**
     * Records every CreateClassCPAction posted while it is registered; a test expects exactly one
     * for one created lesson.
     */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(CreateClassCPAction action) {
            got.add(action);
        }
    }

    /** A day far ahead that no other test is likely to use (the free plan counts minutes a day). */
    private static LocalDate freshDay() {
        // Between 400 and 20,399 days from today.
        return LocalDate.now().plusDays(400 + new Random().nextInt(20000));
    }

    private static long epoch(LocalDate day, int hour, int minute) {
        // Local wall-clock time in the JVM's default zone, as epoch milliseconds, which is the
        // form compared with the server's startTimeForOther below.
        return day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static CreateClassActivity open(String startTime) {
        // The start string is the day's ISO form yyyy-MM-dd, then a space, then HH:mm.
        return startFrom(host -> CreateClassActivity.start(host, startTime), CreateClassActivity.class).get();
    }

    private static void rememberStudent() {
        // Seeds the preferences the screen reads for its preselected student. The name holds the
        // student's name and account joined by two spaces, which is how the label shows them.
        SPUtils.saveLastStudentId("2001");
        SPUtils.saveLastStudentName("王小明  13900000001");
    }

    private static void frames() {
        idleFor(50);
    }

    @Test
    public void createsLessonForRecentStudentAtPickedTime() {
        JSONObject me = login("teacher01", "123456");
        LocalDate day = freshDay();
        // a lesson with 陈可 the day after, so that the recent list has someone whatever other tests did
        long other = epoch(day.plusDays(1), 9, 0);
        // Thirty minutes (1,800,000 ms) from 09:00 on the next day, which does not clash with
        // 14:25 on the picked day.
        newLesson(me, "2003", 1, other, other + 1800_000);
        // Opened a day early so that the date picker has to change the day.
        CreateClassActivity activity = open(day.minusDays(1) + " 08:00");
        View root = activity.findViewById(android.R.id.content);
        assertEquals(day.minusDays(1) + " 08:00", text(root, R.id.create_class_time_tv));

        // time sheet: date picker, then time picker, then 确定
        click(root, R.id.create_class_time_ll);
        View sheet = latestDialog().getWindow().getDecorView();
        click(sheet, R.id.dialog_choose_class_time_date_tv);
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // DatePickerDialog counts months from 0, hence the minus one.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(sheet, R.id.dialog_choose_class_time_time_tv);
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(14, 25);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(sheet, R.id.dialog_choose_class_time_ok_bt);
        assertEquals(day + " 14:25", text(root, R.id.create_class_time_tv));

        // student sheet: the recent students, pick the first
        click(root, R.id.create_class_student_ll);
        Dialog students = latestDialog();
        RecyclerView rcv = students.findViewById(R.id.dialog_student_rcv);
        waitFor(() -> rcv.getVisibility() == View.VISIBLE);
        frames();
        assertEquals(View.GONE, students.findViewById(R.id.dialog_student_hint_ll).getVisibility());
        View row = rcv.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.item_search_name_tv)).getText().toString();
        String account = ((TextView) row.findViewById(R.id.item_search_phone_tv)).getText().toString();
        row.performClick();
        // Picking a row closes the sheet.
        assertTrue(!students.isShowing());
        assertEquals(name + "  " + account, text(root, R.id.create_class_student_tv));

        click(root, R.id.create_class_mode_landscape_rb);
        // Registered only around the save so that events from other steps are not counted.
        // Unregistering in finally keeps a failed wait from leaving the subscriber on the default
        // bus.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            click(root, R.id.create_class_ok_bt);
            waitFor(activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals("排课成功", latestToast());
        assertEquals(1, events.got.size());
        assertEquals(name + "  " + account, SPUtils.getLastStudentName());

        // the server holds the lesson as picked: that student, 14:25 for one hour, landscape
        long start = epoch(day, 14, 25);
        JSONObject lesson = null;
        // Scans the teacher's lessons for the one that starts exactly at 14:25 on that day; if
        // several match, the last one wins.
        for (Object o : old("lesson/getListForPager", "accessToken", me.getString("accessToken")).getJSONArray("rows")) {
            if (((JSONObject) o).getLongValue("startTimeForOther") == start) {
                lesson = (JSONObject) o;
            }
        }
        assertTrue(lesson != null);
        assertEquals(SPUtils.getLastStudentId(), lesson.getString("studentId"));
        assertEquals(account, lesson.getString("studentAccount"));
        assertEquals(60, lesson.getIntValue("duration"));
        assertEquals(3, lesson.getIntValue("type"));
    }

    @Test
    public void noStudentGivesToastAndSearchShowsNotFoundThenFound() {
        login("teacher02", "654321");
        CreateClassActivity activity = open(freshDay() + " 10:00");
        View root = activity.findViewById(android.R.id.content);
        // With no student chosen, saving only shows a toast and keeps the screen open.
        click(root, R.id.create_class_ok_bt);
        assertEquals("请选择学生", latestToast());
        assertTrue(!activity.isFinishing());

        click(root, R.id.create_class_student_ll);
        Dialog students = latestDialog();
        RecyclerView rcv = students.findViewById(R.id.dialog_student_rcv);
        View hint = students.findViewById(R.id.dialog_student_hint_ll);
        TextView hintTv = students.findViewById(R.id.dialog_student_hint_tv);
        frames();
        ((TextView) students.findViewById(R.id.dialog_student_number_et)).setText("13900009999");
        click(students.getWindow().getDecorView(), R.id.dialog_student_search_iv);
        waitFor(() -> activity.getString(R.string.dialog_search_error_hint).equals(hintTv.getText().toString()));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, rcv.getVisibility());

        ((TextView) students.findViewById(R.id.dialog_student_number_et)).setText("13900000003");
        click(students.getWindow().getDecorView(), R.id.dialog_student_search_iv);
        waitFor(() -> rcv.getVisibility() == View.VISIBLE);
        frames();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, rcv.getAdapter().getItemCount());
        rcv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("陈可  13900000003", text(root, R.id.create_class_student_tv));
    }

    @Test
    public void overlapWithAnotherLessonGivesLongToast() {
        JSONObject me = loginAsVip("teacher02", "654321");
        LocalDate day = freshDay();
        long start = epoch(day, 10, 0);
        // A one-hour lesson with student 2002 from 10:00. The new lesson at 10:30 for student 2001
        // overlaps it by half an hour for the same teacher.
        newLesson(me, "2002", 1, start, start + 3600_000);
        rememberStudent();

        CreateClassActivity activity = open(day + " 10:30");

        View root = activity.findViewById(android.R.id.content);
        assertEquals("王小明  13900000001", text(root, R.id.create_class_student_tv));
        click(root, R.id.create_class_ok_bt);
        waitFor(activity::isFinishing);
        assertEquals("排课成功\n请注意该课老师时间与已有课程时间有重叠", latestToast());
        // The overlap warning is a second line in the toast, which is shown with the long
        // duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void planLimitOpensUpgradeDialogWhoseButtonOpensVip() {
        // teacher01 stays on the free plan here, unlike the VIP login in the overlap test.
        login("teacher01", "123456");
        rememberStudent();
        CreateClassActivity activity = open(freshDay() + " 09:00");
        View root = activity.findViewById(android.R.id.content);
        // two hours on one day is more than a free account's hour
        click(root, R.id.create_class_duration_2_rb);
        click(root, R.id.create_class_ok_bt);
        // The refusal comes as an AlertDialog after the request, so the test waits until one is
        // showing.
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("当前用户权限不足"));
        // The screen stays open with its OK button enabled, so a different duration can be tried.
        assertTrue(!activity.isFinishing());
        assertTrue(activity.findViewById(R.id.create_class_ok_bt).isEnabled());

        // The dialog's positive button leads to the VIP screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        assertEquals(VIPActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A form POST to the old API of the stand-in server, returning the envelope. */
    static JSONObject old(String path, String... kv) {
        // Goes to base_url with no token header; callers pass accessToken as a form field instead.
        JSONObject envelope = post(R.string.base_url, path, null, kv);
        // Accepts any non-negative code, not only 200, and reports the envelope on failure.
        assertTrue(envelope.toJSONString(), envelope.getIntValue("code") >= 0);
        return envelope;
    }
}
