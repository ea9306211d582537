/*
 * Order data from the server for a WeChat payment. The first seven fields are copied one-to-one
 * into the WeChat pay request. orderId travels along as extData so the result screen can tie the
 * outcome to the order. Every field defaults to empty, so a partial response gives empty strings
 * rather than nulls.
 */
package com.lorderel.profyteacher.entity;

/**
 * 微信支付下单结果：前七项原样交给微信的 PayReq，orderId 作为 extData 带回支付结果页。
 */
public class WXPayEntity extends Entity {
    private String appId = "";
    private String partnerId = "";
    /**
     * Prepay id issued for this order; it is one of the values covered by sign.
     */
    private String prepayId = "";
    /**
     * 微信的 package 参数（package 是 Java 关键字）
     */
    private String packageValue = "";
    private String nonceStr = "";
    /**
     * Kept as a string because the pay request takes the timestamp in string form.
     */
    private String timeStamp = "";
    /**
     * Signature computed by the server over the request fields, so none of them may be altered
     * before sending.
     */
    private String sign = "";
    /**
     * Not one of the pay request fields; it comes back through extData so the result screen knows
     * which order the result belongs to.
     */
    private String orderId = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
