/*
 * Builds one OkHttpClient on the first call and returns that same object on every later call.
 * RetrofitUtils passes it to all three of its Retrofit builders, so they share its 10-second
 * connect timeout, its retry setting and its two interceptors. The getter is synchronized around
 * the null check, so concurrent first calls still build only one client.
 */
package com.lorderel.profyteacher.network;

import com.lorderel.profyteacher.network.interceptor.HeadInterceptor;
import com.lorderel.profyteacher.network.interceptor.NetworkInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Describe: okhttpClient
 */

/**
 * 请注意，在okhttp中，我们的网络请求是基于创建OkHttpClient开始的；
 * 这个类在 okhttp 中可以统筹处理 OkHttpClient 的获取方式，一个比较主流的封装方式就是单例模式。
 */
public class HttpClientUtils {
    private static OkHttpClient instance;

    private HttpClientUtils(){}


    /**
     * 懒加载并返回共享的OkHttpClient实例，synchronized保证多线程下只创建一次。
     */
    public synchronized static OkHttpClient getInstance(){
        if(instance == null){
            OkHttpClient.Builder builder = new OkHttpClient()
                    .newBuilder() //创建Builder对象
                    .connectTimeout(10, TimeUnit.SECONDS)//连接超时 10 秒
                    .retryOnConnectionFailure(true);//失败重连

            //构造一个请求头拦截器 和 日志拦截器
            builder.addInterceptor(getHeadInterceptor());
            // OkHttp runs application interceptors in the order they were added, so the head
            // interceptor handles each request before the log interceptor does.
            builder.addInterceptor(getLogInterceptor());

            instance = builder.build();//通过Builder对象构建我们所需的OkHttpClient对象
        }

        return instance;
    }

    private static Interceptor getLogInterceptor() {
        return new NetworkInterceptor(true);
    }

    private static Interceptor getHeadInterceptor(){
        return new HeadInterceptor();
    }

}
