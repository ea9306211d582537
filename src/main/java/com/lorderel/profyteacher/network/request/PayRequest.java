/*
 * Builds the form body for an app payment request to spi/wxPay/appPay, pairing the stored user's
 * id with the caller's product code and amount and a fixed order type of 1.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：支付
 */
public class PayRequest extends BaseRequest {

    public PayRequest(String productCode, String totalAmount) {
        super("spi/wxPay/appPay", true, true, false);
        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("productCode", productCode)
                .add("totalAmount", totalAmount)
                .add("orderType", "1")
                .build();
    }

}
