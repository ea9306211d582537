/*
 * Builds the withdraw/getListForPager form from the stored access token and a fixed sort of
 * createdAt; no id or page values are sent.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

public class WithdrawListRequest extends BaseRequest {

    public WithdrawListRequest() {
        super("withdraw/getListForPager", false);

        params = new FormBody.Builder()
                .add("sort", "createdAt")
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
