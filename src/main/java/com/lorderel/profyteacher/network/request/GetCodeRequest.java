package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 获取验证码
 */
public class GetCodeRequest extends BaseRequest {

    /**
     *
     * @param areaCode  区号
     * @param phone     电话
     * @param server    验证码服务返回的serverName
     * @param token     验证码服务返回的token
     */

    public GetCodeRequest(int areaCode, String phone, String server, String token) {
        // areaCode is sent as decimal text, e.g. 852 becomes "852", so leading zeros cannot be
        // expressed.
        super ("user/secondVerify", false);
        params = new FormBody.Builder()
                .add("areaCode", areaCode + "")
                .add("phone", phone)
                .add("server", server)
                .add("token", token)
                .build();
    }
}
