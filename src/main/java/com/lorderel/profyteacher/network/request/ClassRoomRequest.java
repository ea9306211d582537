/*
 * Builds the "lesson/getById" form on the older Retrofit instance. It sends the lesson id and the
 * access token read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 进入课堂
 */
public class ClassRoomRequest extends BaseRequest {

    public ClassRoomRequest(String id) {
        super ("lesson/getById", false);
        params = new FormBody.Builder()
                .add("id", id)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }
}
