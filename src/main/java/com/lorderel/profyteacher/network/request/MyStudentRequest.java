/*
 * Builds the "user/getBeforeStudent" form on the older instance. The stored user id is sent as
 * teacherId along with the access token.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 我的学生
 */
public class MyStudentRequest extends BaseRequest {

    public MyStudentRequest() {
        super("user/getBeforeStudent", false);
        params = new FormBody.Builder()
                .add("teacherId", SPUtils.getPersonInfo().getId())
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
