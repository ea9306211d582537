/*
 * Builds the "user/login/graphicVerify" form on the older instance. It sends no access token, only
 * the fields the caller passes in.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 验证码登陆
 */
public class LoginForCodeRequest extends BaseRequest {


    /**
     *
     * @param areaCode  区号
     * @param phone     电话
     * @param checkCode 验证码
     */
    public LoginForCodeRequest(int areaCode, String phone, String checkCode) {
        // areaCode is sent as decimal text through string concatenation, so 44 becomes "44".
        super ("user/login/graphicVerify", false);
        params = new FormBody.Builder()
                .add("areaCode", areaCode + "")
                .add("phone", phone)
                .add("checkCode", checkCode)
                .build();
    }

}
