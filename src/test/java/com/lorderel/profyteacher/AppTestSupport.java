package com.lorderel.profyteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.WXPayEntity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.interceptor.HeadInterceptor;
import com.lorderel.profyteacher.network.request.BaseRequest;
import com.lorderel.profyteacher.network.request.PayRequest;
import com.lorderel.profyteacher.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.PaidOrders;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server on the port of the app's own setting, the main looper
 * (Retrofit answers arrive on it, as on a device), and starting screens as the app starts them.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts (or reuses) the stand-in server at the address the app's setting names. */
    public static StubServer server() {
        Uri uri = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url));
        return StubServer.start(uri.getPort());
    }

    /**
     * Logs in with account and password at the stand-in server and stores the session as the login
     * screens do (consent given), so that a test starts "after a login". Returns the stored data.
     */
    public static JSONObject login(String account, String password) {
        server();
        JSONObject data = post(R.string.base_url, "user/login/account", null, "account", account, "password", password)
                .getJSONObject("data");
        SPUtils.setAgreedProtocol();
        SPUtils.savePersonInfo(data.toJSONString());
        return data;
    }

    /**
     * Logs in and makes the account a VIP as only a test may: the teacher orders the year plan through
     * the app's own PayRequest, and the test marks that order paid at the stand-in server (whose
     * billing never does). Returns the stored data.
     */
    public static JSONObject loginAsVip(String account, String password) {
        JSONObject data = login(account, password);
        PaidOrders.markPaid(server(), send(new PayRequest("T_YEAR", "26800"), WXPayEntity.class).getOrderId());
        return data;
    }

    /** Creates a lesson of the logged-in teacher (login data) with the student from start to end (ms); returns its data. */
    public static JSONObject newLesson(JSONObject teacher, String studentId, int type, long start, long end) {
        JSONObject answer = post(R.string.base_url, "lesson/teacherInsert", null, "accessToken", teacher.getString("accessToken"),
                "teacherId", teacher.getString("id"), "studentId", studentId, "type", String.valueOf(type),
                "startTime", String.valueOf(start), "endTime", String.valueOf(end));
        assertTrue(answer.toJSONString(), answer.getIntValue("code") >= 0);
        return answer.getJSONObject("data");
    }

    /** The server's clock plus {@code minutes} (ms): System.currentTimeMillis() is Robolectric's paused clock. */
    public static long minutesFromNow(double minutes) {
        return Instant.now().toEpochMilli() + (long) (minutes * 60_000);
    }

    /** Sends one of the app's requests and returns its data (null when the answer has none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T send(BaseRequest request, Class<T> type) {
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

    /**
     * POSTs a form (key, value, key, value, ...) to the stand-in server's API of {@code api}
     * (R.string.base_url or R.string.new_base_url), with the "token" header as the app's HeadInterceptor
     * sends it when {@code token} is not null. Returns the envelope.
     */
    public static JSONObject post(int api, String path, String token, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        String url = RuntimeEnvironment.getApplication().getString(api) + "/" + path;
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (token != null) {
            request.header(HeadInterceptor.HEADER_TOKEN, token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers take real time). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity of the intent that the given activity started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return started(from, expected).get();
    }

    /** The same, returning the screen's controller. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Starts the screen that {@code starter} starts from a plain host activity (its own start method). */
    public static <T extends Activity> ActivityController<T> startFrom(Consumer<Activity> starter, Class<T> expected) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        return started(host, expected);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
