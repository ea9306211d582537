package com.lorderel.profyteacher;

import android.util.Base64;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.base.BaseActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * For the tests of the older screens (the lesson cards, records, my scores, the old lesson screen):
 * lessons and photos at the stand-in server, a pull, a host.
 */
public final class OldVersionsSupport {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private OldVersionsSupport() {
    }

    /** Uploads a 1x1 PNG to the lesson on the side of {@code user}. */
    public static void uploadPhoto(JSONObject user, String lessonId) {
        String url = RuntimeEnvironment.getApplication().getString(R.string.new_base_url) + "/spi/io/batchUpFile";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "photo.png",
                        RequestBody.create(MediaType.parse("image/png"), Base64.decode(PNG, Base64.DEFAULT)))
                .addFormDataPart("lessonId", lessonId)
                .addFormDataPart("accessToken", user.getString("accessToken")).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            JSONObject answer = JSON.parseObject(response.body().string());
            if (answer.getIntValue("code") != 200) {
                throw new AssertionError(answer.toJSONString());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What a pull-down does: calls the screen's listener. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A plain BaseActivity, the host that the fragments' loading dialog expects. */
    public static class Host extends BaseActivity {

        @Override
        public int setContentViewId() {
            return R.layout.error_view;
        }

        @Override
        public void initVariables() {
        }
    }
}
