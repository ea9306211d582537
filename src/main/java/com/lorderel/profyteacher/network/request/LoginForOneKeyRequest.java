/*
 * Builds the "user/login/oneKey" form on the older instance from the two caller-supplied values,
 * with no access token.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 极光一键登陆
 */
public class LoginForOneKeyRequest extends BaseRequest {

    /**
     *  一键登陆
     * @param token 终端最终获得的手机操作系统的token
     * @param gyuid 极光一键认证后获取的Gyuid
     */

    public LoginForOneKeyRequest(String gyuid, String token) {
        super ("user/login/oneKey", false);
        params = new FormBody.Builder()
                .add("gyuid", gyuid)
                .add("token", token)
                .build();
    }
}
