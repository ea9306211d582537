/*
 * Builds the "lesson/getLastTime" form on the older instance. It sends the lesson id and the
 * access token read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 直播间课时
 */
public class LiveClassTimeRequest extends BaseRequest {

    public LiveClassTimeRequest(String id) {
        super("lesson/getLastTime", false);
        params = new FormBody.Builder()
                .add("id", id)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }
}
