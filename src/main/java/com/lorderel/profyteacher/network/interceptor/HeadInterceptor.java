/*
 * OkHttp interceptor that reads the saved login on every request. When a token exists it attaches
 * the token as a header; otherwise it passes the request on unchanged.
 */
package com.lorderel.profyteacher.network.interceptor;

import android.text.TextUtils;

import com.lorderel.profyteacher.utils.SPUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器：登录后给每个请求加上 "token" 请求头，值为 SPUtils.getPersonInfo() 中的
 * accessToken。新项目的接口（spi/...）参数里不带 accessToken，服务器从这个请求头识别用户。
 * 未登录（accessToken 为空）时不加。
 */
public class HeadInterceptor implements Interceptor {

    public static final String HEADER_TOKEN = "token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 每次请求时读取，登录、退出后不用重建 OkHttpClient
        String accessToken = SPUtils.getPersonInfo().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return chain.proceed(request);
        }
        // header replaces any existing "token" value rather than adding a second one.
        Request newRequest = request.newBuilder()
                .header(HEADER_TOKEN, accessToken)
                .build();
        return chain.proceed(newRequest);
    }
}
