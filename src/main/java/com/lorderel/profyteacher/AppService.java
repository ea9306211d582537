/*
 * Each public method puts its form fields, some taken from the stored teacher profile, into a
 * FormBody and posts it to one fixed endpoint on the shared OkHttp client. The call is enqueued
 * with a Callback from answerTo, so the method returns at once and the result arrives later.
 * answerTo turns both OkHttp outcomes into either a retrofit2 Response or an IOException and hands
 * it to the listener wrapper on the main looper. The type parameter T only passes through as clazz
 * to that wrapper.
 */
package com.lorderel.profyteacher;

import android.os.Handler;
import android.os.Looper;

import com.lorderel.profyteacher.network.HttpClientUtils;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.HttpRequestListenerWrap;
import com.lorderel.profyteacher.utils.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds form-encoded POST requests for the teacher endpoints on the shared client from
 * HttpClientUtils. Methods that need the teacher id or access token read them from
 * SPUtils.getPersonInfo(), so they expect a logged-in teacher. Each request is enqueued, and its
 * answer reaches the listener through HttpRequestListenerWrap on the main thread.
 */
public class AppService<T> {
    /**
     * Makes a fresh wrapper and main-thread Handler for each request. OkHttp runs these callbacks
     * on its own worker thread, so both paths post to the main looper before the listener sees
     * anything.
     */
    private Callback answerTo(HttpRequestListener listener, Class<T> clazz) {
        HttpRequestListenerWrap<T> wrap = new HttpRequestListenerWrap<>(listener, clazz);
        Handler main = new Handler(Looper.getMainLooper());
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No retrofit2 Call exists here, so the wrapper gets null for it, and the network
                // or I/O exception is passed on unchanged.
                main.post(() -> wrap.onFailure(null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a String here on the worker thread because string() blocks
                // and consumes the body. A 2xx answer becomes a success Response holding that
                // text, and any other code becomes an error Response holding the unread body. Both
                // keep the raw OkHttp response.
                retrofit2.Response<String> answer = response.isSuccessful()
                        ? retrofit2.Response.success(response.body().string(), response)
                        : retrofit2.Response.error(response.body(), response);
                main.post(() -> wrap.onResponse(null, answer));
            }
        };
    }

    /**
     * Sends the phone number as the account field and reads nothing from SPUtils, so it works
     * before any profile is stored.
     */
    public void loginRequest(String phone, String password, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("account", phone)
                .add("password", password)
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/user/teacherLogin").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * Both branches filter on the stored teacher id and sort on startTime. Type 1 asks for status
     * '0' or '1' in ascending order, while any other value, such as 0 or 2, asks for status '-1'
     * in descending order.
     */
    public void getClassLessonList(int type, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body;
        if (type == 1) {
            body = new FormBody.Builder()
                    .add("filters[status]", "('0','1')")
                    .add("sort", "startTime")
                    .add("order", "asc")
                    .add("filters[teacherId]", SPUtils.getPersonInfo().getId())
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("filters[status]", "('-1')")
                    .add("sort", "startTime")
                    .add("order", "desc")
                    .add("filters[teacherId]", SPUtils.getPersonInfo().getId())
                    .build();
        }
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/lesson/getListForPager").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * Looks up one lesson by the given id, with no teacher id or token attached.
     */
    public void getClassDetailInfo(String id, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/lesson/getById").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * The fields entry names comment, the only key sent besides id, so the courseId goes as id.
     */
    public void submitEvaluation(String courseId, String feedback, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("id", courseId)
                .add("fields", "comment")
                .add("comment", feedback)
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/lesson/setComment").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * Sends only the stored teacher id as id, with no access token.
     */
    public void getWorkList(HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("id", SPUtils.getPersonInfo().getId())
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/course/getWorkList").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * The fields value lists exactly the six keys added after it, so the two must stay in step
     * when either changes. Gender goes through String.valueOf, so 1 becomes "1", and the other
     * values are sent as given.
     */
    public void updatePersonInfo(int gender, String age, String phone, String email, String bank, String bankCard, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .add("id", SPUtils.getPersonInfo().getId())
                .add("fields", "sex,age,phone,email,bank,bankCard")
                .add("sex", String.valueOf(gender))
                .add("age", age)
                .add("phone", phone)
                .add("email", email)
                .add("bank", bank)
                .add("bankCard", bankCard)
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/user/update").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * Sends the stored access token with createdAt as the sort key, but no teacher id and no order
     * field.
     */
    public void getWithdrawList(HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("sort", "createdAt")
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/withdraw/getListForPager").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * The amount goes as the number field exactly as the caller formatted it, next to the stored
     * teacher id, and no token is sent.
     */
    public void submitWithdrawRequest(String amount, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("id", SPUtils.getPersonInfo().getId())
                .add("number", amount)
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/withdraw/withdrawApply").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * Sends both the stored teacher id and the access token, reading the profile twice.
     */
    public void getRewardInfo(HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("id", SPUtils.getPersonInfo().getId())
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/user/getMyReward").post(body).build()).enqueue(answerTo(listener, clazz));
    }

    /**
     * Pairs the stored access token with the caller's course id, sent as id.
     */
    public void getLiveInfo(String courseId, HttpRequestListener listener, Class<T> clazz) {
        OkHttpClient client = HttpClientUtils.getInstance();
        FormBody body = new FormBody.Builder()
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .add("id", courseId)
                .build();
        client.newCall(new Request.Builder().url("https://www.teacher-app.example/lesson/getLiveToken").post(body).build()).enqueue(answerTo(listener, clazz));
    }
}
