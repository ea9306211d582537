/*
 * Builds the withdraw/withdrawApply form: the stored person's id and access token, plus the
 * caller's amount sent unchanged as the "number" field.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

public class SubmitWithdrawRequest extends BaseRequest {

    public SubmitWithdrawRequest(String amount) {
        super("withdraw/withdrawApply", false);

        params = new FormBody.Builder()
                .add("id", SPUtils.getPersonInfo().getId())
                .add("number", amount)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
