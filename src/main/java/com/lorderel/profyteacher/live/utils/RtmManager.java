/*
 * Connects the teacher to the Agora RTM messaging service and relays peer text messages into the
 * app through EventBus. init creates the RtmClient with a listener and then calls login, so it
 * must run before sendPeerMessage or logout, which use the client without a null check. The login
 * outcome is kept in loginStatus, which gates outgoing messages. Incoming messages must be JSON
 * objects with a type and content, and they are posted as RtcTransAction events. logout both logs
 * out and releases the client.
 */
package com.lorderel.profyteacher.live.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.RtcTransAction;
import com.lorderel.profyteacher.utils.log.LogUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import io.agora.rtm.SendMessageOptions;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RtmManager {

    private static final String TAG = "RtmManager";

    private Context mContext;
    private RtmClient mRtmClient;

    /**
     * Set only by the login callbacks and read by sendPeerMessage; volatile so that a write from
     * the SDK callback thread is seen by the sending thread. Connection state changes do not touch
     * it.
     */
    private volatile boolean loginStatus ;

    private LiveInfo mLiveInfo;

    public RtmManager(Context context,LiveInfo liveInfo) {
        mContext = context;
        mLiveInfo = liveInfo;
    }

    public void init() {
        try {
            // The app id comes from LiveInfo. Any exception from client creation is rethrown as a
            // RuntimeException, so the login call below is never reached without a client.
            mRtmClient = RtmClient.createInstance(mContext, mLiveInfo.getAgoraAppId(), new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    // Connection states are only logged; no reconnection or login state is driven
                    // from here.
                    switch (state) {
                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                            LogUtils.i("Live","Trans","Rtm","SDK 已登录 Agora RTM 系统："+state+" reason: "+reason);
                            break;
                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED:
                            LogUtils.e("Live","Trans","Rtm","SDK 未连接到 Agora RTM 系统："+state+" reason: "+reason);
                            break;
                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING:
                            LogUtils.i("Live","Trans","Rtm","SDK 正在登录 Agora RTM 系统："+state+" reason: "+reason);
                            break;
                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                            LogUtils.e("Live","Trans","Rtm","SDK 正在尝试自动重连 Agora RTM 系统："+state+" reason: "+reason);
                            break;
                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                            LogUtils.i("Live","Trans","Rtm","SDK 停止登录 Agora RTM 系统："+state+" reason: "+reason);
                            break;

                    }
                }

                @Override
                public void onTokenExpired() {
                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, final String peerId) {

                    String text = rtmMessage.getText();
                    //text 形如 {"type":1,"content":"..."}

                    if(TextUtils.isEmpty(text)){
                        LogUtils.e("Live","Trans","Rtm","消息数据为空:"+text);
                        return;
                    }

                    // Non-JSON text makes the parser throw; the catch logs it instead of letting
                    // the exception escape into the SDK callback.
                    try{
                        JSONObject messageJson = JSON.parseObject(text);
                        if(null == messageJson){
                            LogUtils.e("Live","Trans","Rtm","消息转换异常:"+text);
                            return;
                        }

                        // getInteger returns a boxed value, so a missing type throws on unboxing
                        // and ends in the catch below. Example: {"type":2,"content":"hi"} posts
                        // RtcTransAction(2, "hi"), while {"content":"hi"} is only logged.
                        int type = messageJson.getInteger("type");
                        String content = messageJson.getString("content");

                        // A type of 0 and empty content are both treated as malformed and dropped.
                        if(type==0 || TextUtils.isEmpty(content)){
                            LogUtils.e("Live","Trans","Rtm","消息数据异常:"+text);
                            return;
                        }

                        EventBus.getDefault().post(new RtcTransAction(type, content));

                        Log.d(TAG, "Message received  from " + peerId + content);
                    }catch (Exception e){
                        LogUtils.e("Live","Trans","Rtm","消息解析报错:"+text);
                    }
                }

                @Override
                public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
                }

                @Override
                public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
                }

                @Override
                public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                }

                @Override
                public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                }
            });

        } catch (Exception e) {
            Log.e(TAG , "RTM SDK init fatal error!");
            LogUtils.e("Live","Trans","Rtm","RTM SDK init fatal error!"+e.getLocalizedMessage());
            throw new RuntimeException("You need to check the RTM init process.");
        }

        login();
    }

    public void sendPeerMessage(String peerId, String content) {

        // Before a successful login, or after a failed one, the message is dropped and the caller
        // gets no error.
        if(!loginStatus){
            return;
        }

        RtmMessage message = mRtmClient.createMessage();

        message.setText(content);

        SendMessageOptions options = new SendMessageOptions();

        // With offline messaging disabled, the message is not kept for a peer who is offline.
        options.enableOfflineMessaging = false;

        // The delivery result is only logged; the caller gets no success or failure signal.
        mRtmClient.sendMessageToPeer(peerId, message, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "sendPeerMessage success!");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.d(TAG, "sendPeerMessage failure!" + errorInfo.getErrorCode() + errorInfo.getErrorDescription());
            }
        });
    }

    public void login() {
      // Logs in with the RTM token and uses the teacher id as the user id; nothing here retries
      // after a failure.
      mRtmClient.login(mLiveInfo.getRtmToken(), mLiveInfo.getTeacherId(), new ResultCallback<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
              loginStatus = true;
              Log.d(TAG, "login success!");
              LogUtils.i("Live","Trans","Rtm","rtm login success");
          }

          @Override
          public void onFailure(ErrorInfo errorInfo) {
              loginStatus = false;
              Log.d(TAG, "login failure!"+errorInfo.getErrorCode()+errorInfo.getErrorDescription());
              LogUtils.e("Live","Trans","Rtm","rtm login failure!"+errorInfo.getErrorCode()+errorInfo.getErrorDescription());
          }
      });
    }

    public void logout() {
        // release frees the SDK client, so a later session needs init to create a new one.
        mRtmClient.logout(null);
        mRtmClient.release();
    }
}
