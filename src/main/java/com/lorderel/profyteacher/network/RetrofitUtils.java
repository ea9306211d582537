/*
 * Keeps three lazily built Retrofit instances, each bound to its own base URL: the current base
 * URL, the current new-project base URL, and a fixed test address. All three share the client from
 * HttpClientUtils. Each getter is synchronized and builds only when its field is null, so the URL
 * from Constants is read once per instance. After clear(), the next getter calls read the URLs
 * again.
 */
package com.lorderel.profyteacher.network;

import com.lorderel.profyteacher.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Describe: retrofit
 */
public class RetrofitUtils {


    private static Retrofit mRetrofit;//老的
    private static Retrofit mNewRetrofit;//新项目
    private static Retrofit mTestRetrofit;//测试
    /**
     * Holds the URL used by the most recent build; nothing in this class reads it after the build.
     */
    private static String BASE_URL;

    private RetrofitUtils() {

    }

    public static synchronized Retrofit getInstance() {

        if (mRetrofit == null) {
            BASE_URL = Constants.getCurrentBaseUrl();

            // Retrofit rejects a base URL without a trailing slash, and the request paths from
            // MainRequestService are resolved against it. ScalarsConverterFactory is registered
            // first, so String bodies such as Call<String> are returned as raw text before Jackson
            // is tried.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL + "/")//设置基地址
                    .client(HttpClientUtils.getInstance())//使用OkHttp
                    .addConverterFactory(ScalarsConverterFactory.create())//支持json数据转换成字符串
                    .addConverterFactory(JacksonConverterFactory.create())//Jackson 转换器来解析 JSON 响应为对象
                    .build();
        }
        return mRetrofit;
    }

    public static synchronized Retrofit getNewInstance() {

        if (mNewRetrofit == null) {
            BASE_URL = Constants.getCurrentNewBaseUrl();

            mNewRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL + "/")//设置基地址
                    .client(HttpClientUtils.getInstance())//使用OkHttp
                    .addConverterFactory(ScalarsConverterFactory.create())//支持json数据转换成字符串
                    .addConverterFactory(JacksonConverterFactory.create())//Jackson 转换器来解析 JSON 响应为对象
                    .build();
        }
        return mNewRetrofit;
    }

    public static synchronized Retrofit getTestInstance() {
        if (mTestRetrofit == null) {
            BASE_URL = "https://test.example";

            mTestRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL + "/")//设置基地址
                    .client(HttpClientUtils.getInstance())//使用OkHttp
                    .addConverterFactory(ScalarsConverterFactory.create())//支持json数据转换成字符串
                    .addConverterFactory(JacksonConverterFactory.create())//Jackson 转换器来解析 JSON 响应为对象
                    .build();
        }
        return mTestRetrofit;
    }

    /**
     * Each getter rebuilds its instance on the next call after this and picks up whatever URL
     * Constants returns then. The shared OkHttpClient is not rebuilt.
     */
    public static void clear() {
        if (mRetrofit != null) {
            mRetrofit = null;
        }
        if (mNewRetrofit != null) {
            mNewRetrofit = null;
        }
        if (mTestRetrofit != null) {
            mTestRetrofit = null;
        }
    }
}
