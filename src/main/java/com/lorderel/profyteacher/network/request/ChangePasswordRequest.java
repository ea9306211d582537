/*
 * Builds the "user/changePassword" form on the older Retrofit instance. It sends the new password
 * and the access token read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 修改密码
 */
public class ChangePasswordRequest extends BaseRequest {

    public ChangePasswordRequest(String password) {
        super ("user/changePassword", false);
        params = new FormBody.Builder()
                .add("password", password)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
