/*
 * Builds the form for the user/getMyReward endpoint from the stored person's id and access token,
 * both read once when the request is constructed.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

public class RewardInfoRequest extends BaseRequest {

    public RewardInfoRequest() {
        super("user/getMyReward", false);

        params = new FormBody.Builder()
                .add("id", SPUtils.getPersonInfo().getId())
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
