/*
 * Builds the "spi/account/userAccountDetail" form on the newer instance. It sends the user id read
 * at construction time; its flags match the two-argument defaults.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 个人 课时，过期信息
 */
public class GetVipInfoRequest extends BaseRequest {

    public GetVipInfoRequest() {
        super("spi/account/userAccountDetail", true, true, false);

        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .build();
    }

}
