/*
 * Builds the form for the "logout/insert" service on the older Retrofit instance. The stored user
 * id and access token are read once, when the object is constructed.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 注销账号
 */
public class AccountCancellationRequest extends BaseRequest {

    public AccountCancellationRequest() {
        super ("logout/insert", false);
        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
