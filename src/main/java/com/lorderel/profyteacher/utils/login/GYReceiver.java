/*
 * Receives callbacks from the login SDK through GyMessageReceiver: init and error callbacks are
 * only logged, and only the arrival of the gyUid tells the rest of the app, via EventBus, that the
 * SDK is ready.
 */
package com.lorderel.profyteacher.utils.login;

import android.content.Context;
import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyMessageReceiver;
import com.lorderel.profyteacher.entity.eventbus.ELoginSdkInitAction;

import org.greenrobot.eventbus.EventBus;

public class GYReceiver extends GyMessageReceiver {
    private static final String TAG = "GYReceiver";

    @Override
    public void onInit(Context context, boolean bSuccess) {
        Log.e("eLogin","初始化初步完成");
    }

    @Override
    public void onError(Context context, GYResponse response) {
        Log.d("eLogin", "onError:" + response);
    }

    @Override
    public void onGyUidReceived(Context context, String gyUid) {
        Log.e("eLogin","初始化完成，获得gyuid");
        // onInit posts nothing even on success, so subscribers wait for this uid callback instead.
        EventBus.getDefault().post(new ELoginSdkInitAction(true));
    }

}
