/*
 * Builds the "user/login/account" form on the older instance. It sends the caller's account and
 * password as given, with no access token.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 密码登陆
 */
public class LoginForPasswordRequest extends BaseRequest {

    /**
     * 密码登陆
     * @param account  电话或用户ID
     * @param password 密码
     */
    public LoginForPasswordRequest(String account, String password) {
        super ("user/login/account", false);
        params = new FormBody.Builder()
                .add("account", account)
                .add("password", password)
                .build();
    }

}
