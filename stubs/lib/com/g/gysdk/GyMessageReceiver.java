// Stand-in for the one-key login SDK com.g.gysdk (not served by any registry): the app's receiver of
// the SDK's messages. GYManager.init sends them as broadcasts with action ACTION_MESSAGE to the app's
// own package; the extra EXTRA_TYPE says which kind ("init", "gyuid" or "error") and onReceive turns it
// into the matching callback:
//   "init"  -> onInit(context, extra "success" (boolean))
//   "gyuid" -> onGyUidReceived(context, extra "gyuid")
//   "error" -> onError(context, GYResponse(false, extra "gyuid", extra "msg"))
package com.g.gysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GyMessageReceiver extends BroadcastReceiver {
    static final String ACTION_MESSAGE = "com.g.gysdk.action.MESSAGE";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_SUCCESS = "success";
    static final String EXTRA_GYUID = "gyuid";
    static final String EXTRA_MSG = "msg";
    static final String TYPE_INIT = "init";
    static final String TYPE_GYUID = "gyuid";
    static final String TYPE_ERROR = "error";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_INIT.equals(type)) {
            onInit(context, intent.getBooleanExtra(EXTRA_SUCCESS, false));
        } else if (TYPE_GYUID.equals(type)) {
            onGyUidReceived(context, intent.getStringExtra(EXTRA_GYUID));
        } else if (TYPE_ERROR.equals(type)) {
            onError(context, new GYResponse(false, intent.getStringExtra(EXTRA_GYUID), intent.getStringExtra(EXTRA_MSG)));
        }
    }

    public abstract void onInit(Context context, boolean bSuccess);

    public abstract void onError(Context context, GYResponse response);

    public abstract void onGyUidReceived(Context context, String gyUid);
}
