/*
 * Receives recognition results over a WebSocket and forwards them to a
 * WebSocketManager.WebSocketCallBack. Text frames are parsed as JSON and routed by their action
 * field: started releases the handshake latch, error is passed on, and anything else goes to
 * TestUtils.getContent to become a TranslateInfo. onClose releases the second latch, so a caller
 * holding both latches can wait first for the handshake and then for shutdown. Both latches and
 * the callback come from the constructor and must be non-null before any event arrives.
 */
package com.lorderel.profyteacher.live.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.TestUtils;
import com.lorderel.profyteacher.entity.TranslateInfo;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class MyWebSocketClient extends WebSocketClient {
    private static final String TAG = "MyWebSocketClient";

    private CountDownLatch handshakeSuccess;
    private CountDownLatch connectClose;

    private WebSocketManager.WebSocketCallBack mWebSocketCallBack;

    public MyWebSocketClient(URI serverUri, Draft draft, CountDownLatch handshakeSuccess, CountDownLatch connectClose, WebSocketManager.WebSocketCallBack callBack) {
        super(serverUri, draft);
        this.handshakeSuccess = handshakeSuccess;
        this.connectClose = connectClose;
        this.mWebSocketCallBack = callBack;
    }

    public String getCurrentTimeStr(){
        return System.currentTimeMillis()+"";
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e(TAG, getCurrentTimeStr()+"\t连接建立成功！");
    }

    @Override
    public void onMessage(String message) {

        // A null parse result is logged and dropped below, so one bad frame never reaches the
        // callback.
        JSONObject messageJson = JSON.parseObject(message);

        Log.e(TAG, "全量识别结果: "+message);

        if (messageJson == null) {
            LogUtils.e("Live","Trans","WebSocket","onMessage json解析失败："+message);
            return;
        }

        String action = messageJson.getString("action");
        if ("started".equals(action)) {
            //握手成功
            handshakeSuccess.countDown();

            mWebSocketCallBack.started();

        } else if ("error".equals(action)) {
            //连接发生错误
            Log.e(TAG, "Error: " + message);
            mWebSocketCallBack.error(message);

        } else {

            // Only frames that TestUtils.getContent turns into a non-null TranslateInfo reach
            // result(); all others are dropped without notice.
            TranslateInfo info = TestUtils.getContent(messageJson);

            if(null != info){

                Log.e(TAG, "识别文案结果: " + info.isFinally() + " :" +info.getContent());

                mWebSocketCallBack.result(info);
            }

        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e(TAG, getCurrentTimeStr()+"\t连接发生错误：" + ex.getMessage()+", "+new Date());
        ex.printStackTrace();

        mWebSocketCallBack.error(ex.getMessage());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e(TAG, getCurrentTimeStr()+"\t链接关闭"+code+reason+remote);
        // Releases a thread waiting for shutdown, whether the close was local or remote.
        connectClose.countDown();

        mWebSocketCallBack.close(code,reason,remote);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        try {
            Log.e(TAG, getCurrentTimeStr()+"\t服务端返回："+new String(bytes.array(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
