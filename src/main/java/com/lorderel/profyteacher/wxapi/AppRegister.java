/*
 * On any broadcast it receives, creates a WeChat API object without an app id and registers
 * WX_APP_ID with WeChat, ignoring the intent's contents.
 */
package com.lorderel.profyteacher.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 收到广播时向微信注册应用
public class AppRegister extends BroadcastReceiver {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null, false);
        iwxapi.registerApp(WX_APP_ID);
    }
}
