/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the launching intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this activity. Requests of type 4 open
 * ExportManageActivity; responses of type 5 are treated as payment results, shown as a toast and
 * posted on the default EventBus as a WXPayResponseAction carrying the error code, after which the
 * activity closes.
 */
package com.lorderel.profyteacher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorderel.profyteacher.entity.eventbus.WXPayResponseAction;
import com.lorderel.profyteacher.login.ExportManageActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc: 微信支付回调类
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("wxPay", "WXPayEntryActivity onCreate");

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);

        api.registerApp(WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent, and the api built in
        // onCreate handles it again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("wxPay", "onReq:" + req.openId);
        // 请求类型 4 时打开导出管理页
        if (req.getType() == 4) {
            Intent intent = new Intent(this, ExportManageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("wxPay", "onResp:" + resp.getType() + " " + resp.transaction);
        // extData of the PayResp is taken as the order id handed to paySuccess on success.
        PayResp payResp = (PayResp) resp;
        String orderId = payResp.extData;
        // 类型 5 为支付结果
        if (resp.getType() == 5) {
            // Codes other than the three handled give no toast but are still posted below.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消支付
                    Toast.makeText(this, "用户取消了订单", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_COMM:// 支付过程中发生错误
                    Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:// 支付成功
                    paySuccess(orderId);
                    break;
            }
            // 通知支付结果
            EventBus.getDefault().post(new WXPayResponseAction(resp.errCode));

            // Finishing happens only for type 5; other response types leave the activity open.
            finish();

        }
    }

    private void paySuccess(String orderId) {
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
    }
}
