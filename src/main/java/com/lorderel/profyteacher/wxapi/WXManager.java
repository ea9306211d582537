/*
 * Holds one static IWXAPI for the WeChat Open SDK. initWx creates and registers it, and the other
 * two methods use it, so they throw NullPointerException if initWx has not run first. payWx copies
 * the signed fields of a server-issued order into a PayReq and sends it. The payment outcome comes
 * back through the SDK's callback activity and is not returned here.
 */
package com.lorderel.profyteacher.wxapi;

import android.content.Context;

import com.lorderel.profyteacher.entity.WXPayEntity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信SDK管理：注册App、检查微信是否可支付、发起支付。
 * 支付结果由微信回调到 WXPayEntryActivity。
 */
public class WXManager {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static IWXAPI api;

    private WXManager() {
    }

    /**
     * 创建IWXAPI并向微信注册App，支付前调用
     */
    public static void initWx(Context context) {
        // The application context keeps the API from holding on to an Activity. The true argument
        // asks the SDK to check the WeChat app's signature, and each call replaces the previous
        // instance.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    /**
     * 微信已安装且版本支持支付。须先调用initWx
     */
    public static boolean isWxAppInstalledAndSupported() {
        // Both checks must pass: WeChat is installed, and its API level is at least the SDK's
        // minimum for payment.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 用服务器下单返回的参数调起微信支付。extData 带上订单号，WXPayEntryActivity 从 PayResp.extData 取回
     */
    public static void payWx(WXPayEntity entity) {
        PayReq req = new PayReq();
        req.appId = entity.getAppId();
        req.partnerId = entity.getPartnerId();
        req.prepayId = entity.getPrepayId();
        req.packageValue = entity.getPackageValue();
        req.nonceStr = entity.getNonceStr();
        req.timeStamp = entity.getTimeStamp();
        // The server computes sign over these exact values, so any change to the copied fields
        // makes WeChat reject the request.
        req.sign = entity.getSign();
        req.extData = entity.getOrderId();
        api.sendReq(req);
    }
}
