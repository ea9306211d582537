/*
 * Robolectric tests of the course calendar tab. The tab talks to its Dart page over one method
 * channel of the engine cached as calendarCourseFragment. The dart helper calls a method as the
 * Dart page would and returns a Reply that records which result callback the app used, while
 * sentToDart lists what the app pushed the other way. Tests log in, open the main screen, set the
 * network type and granted permissions, and then check the toast, the reply or the activity
 * started next.
 */
package com.lorderel.profyteacher.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.AppTestSupport;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.course.CourseScoreActivity;
import com.lorderel.profyteacher.course.CreateClassActivity;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.CreateClassCPAction;
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction;
import com.lorderel.profyteacher.live.LandLiveActivity;
import com.lorderel.profyteacher.live.PortLiveActivity;
import com.lorderel.profyteacher.login.SplashActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static com.lorderel.profyteacher.AppTestSupport.idleFor;
import static com.lorderel.profyteacher.AppTestSupport.latestDialog;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.loginAsVip;
import static com.lorderel.profyteacher.AppTestSupport.post;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static com.lorderel.profyteacher.main.MainActivityTest.launchMain;
import static com.lorderel.profyteacher.main.MainActivityTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course calendar tab. The test plays the Dart page on the "inplus/native_get" channel of the
 * Flutter stand-in; MainActivity is opened from the app's start after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarCourseFragmentTest {

    private static final String CHANNEL = "inplus/native_get";

    /** What the app answers to one call of the Dart page. */
    static class Reply implements MethodChannel.Result {
        final List<String> got = new ArrayList<>();
        Object value;
        String errorCode;

        @Override
        public void success(Object result) {
            got.add("success");
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            got.add("error");
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            got.add("notImplemented");
        }
    }

    @Before
    public void freshEngine() {
        // a fresh start of the process: no engine left by another test
        FlutterEngineCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Destroys the screens that the main-screen helpers started, so their EventBus and engine
        // use ends with the test.
        MainActivityTest.destroyStarted();
    }

    private static BinaryMessenger messenger() {
        // The engine is looked up on every call, so the main screen of this test must already have
        // cached it. freshEngine's clear rules out an older engine.
        return FlutterEngineCache.getInstance().get("calendarCourseFragment").getDartExecutor().getBinaryMessenger();
    }

    private static Reply dart(String method, Object arguments) {
        Reply reply = new Reply();
        messenger().invokeFromDart(CHANNEL, method, arguments, reply);
        return reply;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected active network of the given type. This picks the Wi-Fi or the mobile
        // data path of enterCourse.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A lesson of the signed-in teacher with student 2003 that began a minute ago and lasts 45 minutes. */
    private static JSONObject newLesson(int type) {
        // Rounds now down to the whole minute and steps back one minute. At 10:30:42 the start is
        // 10:29:00 and the end, 45 minutes later, is 11:14:00, so the lesson is running.
        long start = Instant.now().toEpochMilli() / 60000 * 60000 - 60000;
        // The signed-in person, converted to JSON, is passed as the teacher of the lesson.
        return AppTestSupport.newLesson((JSONObject) JSON.toJSON(SPUtils.getPersonInfo()), "2003", type, start, start + 45 * 60000);
    }

    /** teacher02, made a VIP (no daily limit for the lessons of these tests), on the main screen. */
    private static MainActivity openMainAsVip() {
        loginAsVip("teacher02", "654321");
        return launchMain();
    }

    /** The arguments the Dart page sends with enterCourse for a lesson of its list (the teacher's side). */
    private static Map<String, Object> enterArgs(JSONObject lesson) {
        // Built from the lesson as the server lists it. startTimeForOther and endTimeForOther
        // become the time stamps, and the role is always the teacher's.
        Map<String, Object> args = new HashMap<>();
        args.put("liveFlag", true);
        args.put("nickName", lesson.getString("studentName"));
        args.put("lessonId", lesson.getString("id"));
        args.put("type", lesson.getIntValue("type"));
        args.put("userId", lesson.getString("teacherId"));
        args.put("remoteUserId", lesson.getString("studentId"));
        args.put("deleteFlag", false);
        args.put("startTimeStamp", lesson.getLongValue("startTimeForOther"));
        args.put("endTimeStamp", lesson.getLongValue("endTimeForOther"));
        args.put("status", lesson.getIntValue("status"));
        args.put("role", LiveInfo.ROLE_TEACHER);
        return args;
    }

    private static Intent waitForStart(MainActivity main) {
        // Peeks without taking anything until a start appears, then takes it off the queue, so a
        // later wait sees only later starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Lets a request answer (or not) before checking that nothing happened. */
    private static void settle() {
        // Twenty rounds of 25 ms idle on the main looper plus 25 ms of real sleep, about one
        // second in all, give background requests time to come back.
        for (int i = 0; i < 20; i++) {
            idleFor(25);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void sessionToDartAndEnteringALessonOnWifi() throws Exception {
        MainActivity main = openMainAsVip();
        String token = SPUtils.getPersonInfo().getAccessToken();
        String base = main.getString(R.string.base_url), newBase = main.getString(R.string.new_base_url);
        // The version is sent as the string form of the long version code.
        String version = String.valueOf(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).getLongVersionCode());

        // The first push to Dart after opening is callNativeToken with the session. The base URLs
        // pushed carry a trailing slash, while the reply to Dart's own call below gives them
        // without one.
        MethodCall push = messenger().sentToDart(CHANNEL).get(0);
        assertEquals("callNativeToken", push.method);
        assertEquals(Arrays.asList(version, "1002", token, base + "/", newBase + "/"), Arrays.asList(
                ((Map<?, ?>) push.arguments).get("version"), ((Map<?, ?>) push.arguments).get("userId"),
                ((Map<?, ?>) push.arguments).get("token"), ((Map<?, ?>) push.arguments).get("baseUrl"),
                ((Map<?, ?>) push.arguments).get("newbaseUrl")));
        Map<?, ?> reply = (Map<?, ?>) dart("callNativeToken", null).value;
        assertEquals(Arrays.asList(version, "1002", token, base, newBase), Arrays.asList(reply.get("version"),
                reply.get("userId"), reply.get("token"), reply.get("baseUrl"), reply.get("newbaseUrl")));

        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi and both permissions are set, so the entry asks nothing and goes straight to the
        // live screen.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        JSONObject lesson = newLesson(3);
        Reply enter = dart("enterCourse", enterArgs(lesson));
        Intent live = waitForStart(main);
        // A successful entry uses no result callback.
        assertEquals(Collections.emptyList(), enter.got);
        // Type 3 opens the landscape live screen, while the mobile data test shows type 1 opening
        // the portrait one.
        assertEquals(LandLiveActivity.class.getName(), live.getComponent().getClassName());
        LiveInfo info = (LiveInfo) live.getSerializableExtra("liveInfo");
        // The duration is 45 because newLesson makes a 45-minute lesson.
        assertEquals(Arrays.asList(lesson.getString("id"), LiveInfo.ROLE_TEACHER, "1002", "2003", 3, 45L),
                Arrays.asList(info.getLessonId(), info.getRole(), info.getTeacherId(), info.getStudentId(),
                        info.getType(), info.getDuration()));
        // what the live screens read from the server's answer arrives as the server sent it
        JSONObject server = post(R.string.base_url, "lesson/getLiveToken", null,
                "accessToken", SPUtils.getPersonInfo().getAccessToken(), "id", lesson.getString("id")).getJSONObject("data");
        JSONObject sent = (JSONObject) JSON.toJSON(info);
        for (String key : new String[]{"agoraAppId", "agoraToken", "channelName", "userId", "rtmToken", "boardAppId",
                "uuid", "roomtoken", "boardFlag", "isTranslate", "liveState"}) {
            // The key is passed as the assertion message, so a failure names the field that
            // differs.
            assertEquals(key, server.get(key), sent.get(key));
        }
    }

    @Test
    public void createUploadSetTabBarAndUnknownMethods() {
        MainActivity main = openMain("teacher01", "123456");
        // createCourse passes its argument string through as the startTime extra.
        Reply create = dart("createCourse", "2030-05-06 10:30");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateClassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2030-05-06 10:30", intent.getStringExtra("startTime"));

        Map<String, Object> upload = new HashMap<>();
        upload.put("lessonId", "3003");
        // uploadCourse passes lessonId from its map as the lesson extra of the score screen.
        dart("uploadCourse", upload);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseScoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3003", intent.getStringExtra(CourseScoreActivity.KEY_LESSON_ID));

        Reply tabBar = dart("setTabBar", Collections.singletonMap("show", true));
        Reply unknown = dart("openScoreLibrary", null);
        // setTabBar and the unknown method start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // createCourse and setTabBar get no result callback. Only the unknown method is answered,
        // and the answer is notImplemented.
        assertEquals(Collections.emptyList(), create.got);
        assertEquals(Collections.emptyList(), tabBar.got);
        assertEquals(Collections.singletonList("notImplemented"), unknown.got);
    }

    @Test
    public void logoutActionClearsSessionAndReopensSplash() {
        MainActivity main = openMain("teacher01", "123456");
        dart("logoutAction", null);
        // Logout leaves an empty token in the stored person, shows a toast and reopens the splash
        // with isLoginOut set.
        assertEquals("", SPUtils.getPersonInfo().getAccessToken());
        assertEquals("你已在其他端登录，请重新登录", latestToast());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLoginOut", false));
    }

    @Test
    public void enterCourseWithoutMicrophoneAnswers0001AndSendsNothing() {
        MainActivity main = openMainAsVip();
        network(ConnectivityManager.TYPE_WIFI);
        grant(Manifest.permission.CAMERA);
        Reply enter = dart("enterCourse", enterArgs(newLesson(1)));
        // Without the microphone permission the entry answers with error code 0001 and a toast.
        assertEquals(Collections.singletonList("error"), enter.got);
        assertEquals("0001", enter.errorCode);
        assertEquals("请开启摄像头与麦克风权限", latestToast());
        // The wait gives any stray request time to finish, so the empty start queue after it means
        // nothing was sent on.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void endedLessonShowsToast() {
        MainActivity main = openMain("teacher01", "123456");
        network(ConnectivityManager.TYPE_WIFI);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The first row of the lesson list filtered with status -1 is the lesson entered here.
        JSONObject ended = post(R.string.base_url, "lesson/getListForPager", null,
                "accessToken", SPUtils.getPersonInfo().getAccessToken(), "filters[status]", "-1")
                .getJSONArray("rows").getJSONObject(0);
        dart("enterCourse", enterArgs(ended));
        // The toast is awaited because it comes after a server answer.
        waitFor(() -> "课程已结束".equals(latestToast()));
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mobileDataAsksFirstAndOkIsStored() {
        MainActivity main = openMainAsVip();
        network(ConnectivityManager.TYPE_MOBILE);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Map<String, Object> args = enterArgs(newLesson(1));

        dart("enterCourse", args);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog first = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.play_hint), ((TextView) first.findViewById(android.R.id.message)).getText().toString());
        // Declining the mobile data dialog starts nothing and leaves the stored switch off.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SPUtils.isCan4GPlay());

        dart("enterCourse", args);
        // Comparing against first makes the wait see the new dialog rather than the dismissed one.
        waitFor(() -> latestDialog() != first && latestDialog().isShowing());
        AlertDialog second = (AlertDialog) latestDialog();
        // Accepting opens the portrait live screen for the type 1 lesson and stores the switch.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent live = waitForStart(main);
        assertEquals(PortLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1, ((LiveInfo) live.getSerializableExtra("liveInfo")).getType());
        assertTrue(SPUtils.isCan4GPlay());

        // the stored switch lets the next entry on mobile data through without asking
        dart("enterCourse", args);
        assertEquals(PortLiveActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        // The latest dialog is still the second one, so the third entry asked nothing.
        assertSame(second, latestDialog());
    }

    @Test
    public void refreshCourseListAfterCreatingALessonAndAfterALiveLesson() {
        openMain("teacher01", "123456");
        // Counting from here leaves out the pushes made when the main screen opened.
        int before = messenger().sentToDart(CHANNEL).size();
        EventBus.getDefault().post(new CreateClassCPAction());
        EventBus.getDefault().post(new LiveFinishAction());
        List<MethodCall> sent = messenger().sentToDart(CHANNEL);
        // The sizes are checked right after posting with no wait. Each of the two events adds one
        // refreshCourseList push with an empty string argument.
        assertEquals(before + 2, sent.size());
        for (MethodCall call : sent.subList(before, before + 2)) {
            assertEquals("refreshCourseList", call.method);
            assertEquals("", call.arguments);
        }
    }
}
