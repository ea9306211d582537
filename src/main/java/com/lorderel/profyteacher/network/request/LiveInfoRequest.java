/*
 * Builds the "lesson/getLiveToken" form on the older instance. It sends the lesson id and the
 * access token read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 获取直播间信息（老师端）
 */
public class LiveInfoRequest extends BaseRequest {

    public LiveInfoRequest(String id) {
        super("lesson/getLiveToken", false);
        params = new FormBody.Builder()
                .add("id", id)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }
}
