/*
 * Tests the network layer's rules. A recording listener stores either the success data or the
 * error code and message. The old and new Retrofit callback wrappers are fed Retrofit responses
 * directly, to check error codes, toasts and how success data is re-typed to PersonInfo. Other
 * tests drive real requests against the test server: one for the forced logout after the same
 * account logs in elsewhere, one for the offline path. A canned-response interceptor added to the
 * app's shared OkHttpClient shows that JSON bodies pass through its logging unchanged.
 */
package com.lorderel.profyteacher.network;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.login.SplashActivity;
import com.lorderel.profyteacher.mine.ChangePasswordActivity;
import com.lorderel.profyteacher.network.request.LoginForPasswordRequest;
import com.lorderel.profyteacher.score.MyScoreActivity;
import com.lorderel.profyteacher.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;

import static com.lorderel.profyteacher.AppTestSupport.click;
import static com.lorderel.profyteacher.AppTestSupport.latestToast;
import static com.lorderel.profyteacher.AppTestSupport.login;
import static com.lorderel.profyteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network layer's rules (BaseRequest and both answer wrappers) and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /** What a listener was told. */
    private static class Seen implements HttpRequestListener<Object> {
        /**
         * Each field stays null until its callback fires, so a test can tell which path ran. code
         * is an Integer so that null means no error was reported.
         */
        Object data;
        Integer code;
        String msg;

        @Override
        public void onHttpSuccessResponse(Object response) {
            data = response;
        }

        @Override
        public void onHttpErrorResponse(int errorCode, String errorMsg) {
            code = errorCode;
            msg = errorMsg;
        }
    }

    /** Hands a Retrofit answer to the old or the new wrapper, as Retrofit does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Seen answer(boolean isNew, Response<String> response) {
        Seen seen = new Seen();
        // A raw Callback lets one variable hold either wrapper. Both are given PersonInfo as the
        // class that data is re-typed to.
        Callback wrap = isNew ? new HttpRequestListenerNewWrap<>(seen, PersonInfo.class)
                : new HttpRequestListenerWrap<>(seen, PersonInfo.class);
        // The call is passed as null, so the response paths tested here must not use it.
        wrap.onResponse(null, response);
        return seen;
    }

    /** An answer "logged in elsewhere" (-4 old, -1 new) ends the session and reopens the splash. */
    @Test
    public void loggedInElsewhereClearsSessionAndReopensSplash() {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject first = login("teacher01", "123456");
        login("teacher01", "123456");              // the same account logs in on another device
        SPUtils.savePersonInfo(first.toJSONString()); // this device still holds the first session

        // Saving an unchanged password sends a request with the stale first session's token, and
        // the server answers that the account is logged in elsewhere.
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) password.findViewById(R.id.setting_pw_et_1)).setText("123456");
        ((EditText) password.findViewById(R.id.setting_pw_et_2)).setText("123456");
        click(password.getWindow().getDecorView(), R.id.setting_save_bt);
        // The logout empties the stored access token, so the test waits for that before checking
        // the toast and the splash intent with isLoginOut set.
        waitFor(() -> SPUtils.getPersonInfo().getAccessToken().isEmpty());
        assertEquals("你已在其他端登录，请重新登录", latestToast());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("isLoginOut", false));

        SPUtils.savePersonInfo(first.toJSONString());
        // Opening a second screen sends a request on its own, and that request must trigger the
        // same logout after the first session is stored again.
        Robolectric.buildActivity(MyScoreActivity.class).setup();
        waitFor(() -> SPUtils.getPersonInfo().getAccessToken().isEmpty());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failuresReachListenerWithTheirCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network the request fails before anything is sent. The asserts follow
        // with no wait, so the listener is told -200 during sendPost itself.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Seen offline = new Seen();
        new LoginForPasswordRequest("teacher01", "123456").sendPost(offline, PersonInfo.class);
        assertEquals(-200, (int) offline.code);
        assertEquals(app.getString(R.string.no_network), latestToast());

        // Each case runs against both wrappers, so the old and new envelopes must map failures to
        // the same codes.
        for (boolean isNew : new boolean[]{false, true}) {
            // Both a null body and an empty body are reported as -1, while a body that does not
            // parse gives -2 with the raw text at the end of the message.
            assertEquals(-1, (int) answer(isNew, Response.success((String) null)).code);
            assertEquals(-1, (int) answer(isNew, Response.success("")).code);
            Seen unparseable = answer(isNew, Response.success("<html>busy</html>"));
            assertEquals(-2, (int) unparseable.code);
            assertTrue(unparseable.msg.endsWith("<html>busy</html>"));
            // An HTTP error passes its status code through as the error code and toasts it. For
            // 502 the listener gets 502 and the toast ends in ":502".
            assertEquals(502, (int) answer(isNew, Response.error(502, ResponseBody.create(null, "bad gateway"))).code);
            assertEquals("服务器连接失败：502", latestToast());
            // A negative server code reaches the listener with its message and is also toasted.
            // The message is read from "message" in the new envelope and "msg" in the old one.
            Seen refused = answer(isNew, Response.success(isNew ? "{\"code\":-7,\"message\":\"no\"}" : "{\"code\":-7,\"msg\":\"no\"}"));
            assertEquals(-7, (int) refused.code);
            assertEquals("no", refused.msg);
            assertEquals("no", latestToast());
        }
    }

    @Test
    public void successDataIsRetypedForTheListener() {
        // old envelope: data is re-typed and the whole envelope goes to the listener
        BaseEntity<?> one = (BaseEntity<?>) answer(false, Response.success(
                "{\"code\":1,\"msg\":\"ok\",\"data\":{\"account\":\"a1\"},\"rows\":[{\"account\":\"r1\"}]}")).data;
        assertEquals("a1", ((PersonInfo) one.getData()).getAccount());
        // When data is present only data is re-typed, so row 0 is left as parsed and is not a
        // PersonInfo.
        assertFalse(one.getRows().get(0) instanceof PersonInfo);
        // rows are re-typed when there is no data
        BaseEntity<?> list = (BaseEntity<?>) answer(false, Response.success(
                "{\"code\":2,\"msg\":\"\",\"data\":null,\"rows\":[{\"account\":\"r1\"},{\"account\":\"r2\"}]}")).data;
        assertEquals("r2", ((PersonInfo) list.getRows().get(1)).getAccount());
        // data that is not of the type stays as it came
        BaseEntity<?> raw = (BaseEntity<?>) answer(false, Response.success("{\"code\":1,\"msg\":\"\",\"data\":\"done\"}")).data;
        // A string in data cannot become a PersonInfo, so it reaches the listener as the same
        // String.
        assertEquals("done", raw.getData());
        // new envelope: the listener gets data alone, re-typed
        Object data = answer(true, Response.success("{\"code\":200,\"message\":\"ok\",\"data\":{\"account\":\"n1\"}}")).data;
        assertEquals("n1", ((PersonInfo) data).getAccount());
    }

    /** The app's client logs every exchange: JSON that is no object, or does not parse, passes on. */
    @Test
    public void logInterceptorPassesOnEveryJsonBody() throws IOException {
        MediaType json = MediaType.parse("application/json");
        // One body is a JSON array and the other is truncated JSON; both must come back to the
        // caller unchanged.
        for (String body : new String[]{"[1,2]", "{\"code\":"}) {
            // The added interceptor answers every call itself with status 200 and the same body
            // and never proceeds, so the localhost URL is never contacted.
            OkHttpClient client = HttpClientUtils.getInstance().newBuilder()
                    .addInterceptor(chain -> new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(json, body)).build()).build();
            Request request = new Request.Builder().url("http://localhost/app/x").post(RequestBody.create(json, body)).build();
            assertEquals(body, client.newCall(request).execute().body().string());
        }
    }
}
