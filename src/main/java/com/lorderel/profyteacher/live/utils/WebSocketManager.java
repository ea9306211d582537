package com.lorderel.profyteacher.live.utils;

import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.TranslateInfo;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CountDownLatch;

/**
 * 实时转写webSocket管理类
 */

public class WebSocketManager {

    private static final String BASE_URL = "wss://api.iflyrec.com/ast";
    private static final String ORIGIN = "http://api.iflyrec.com/ast";
    private static final String HOST = "api.iflyrec.com/ast";

    private MyWebSocketClient mClient;
    private WebSocketCallBack mWebSocketCallBack;
    private LiveInfo mLiveInfo;

    /**
     * 翻译回调
     */
    public interface WebSocketCallBack {
        /**
         * 成功
         *
         * @param info info
         */
        void result(TranslateInfo info);

        /**
         * 开始
         */
        void started();

        /**
         * 失败
         *
         * @param error 错误
         */
        void error(String error);

        /**
         * 关闭
         *
         * @param code   code 状态码
         * @param reason reason
         * @param remote verbose说明
         */
        void close(int code, String reason, boolean remote);
    }


    /**
     * webSocket的构造
     *
     * @param liveInfo         liveInfo
     * @param callBack callBack
     */
    public WebSocketManager(LiveInfo liveInfo, WebSocketCallBack callBack) {
        mLiveInfo = liveInfo;
        this.mWebSocketCallBack = callBack;
    }


    /**
     * 开始采集
     */
    public void startCollect() {
        // The request asks for English with 16-bit little-endian PCM at 16000 Hz, so the bytes
        // passed to send must already be in that format.
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("lang=en");
        requestBuilder.append("&codec=pcm_s16le");
        requestBuilder.append("&samplerate=16000");
        requestBuilder.append("&authString=").append(mLiveInfo.getiFlyTekVoiceToken());
        String originUrl = BASE_URL + "?" + requestBuilder.toString();
        URI url;
        try {

            url = new URI(originUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogUtils.e("Live", "Trans", "WebSocket", "websocket url创建异常:" + e.getLocalizedMessage());
            // No client is created on a malformed URI, and mClient keeps its previous value, which
            // is null before the first connect; the callback hears of the failure.
            mWebSocketCallBack.error(e.getLocalizedMessage());
            return;
        }
        // The origin header is supplied through the draft rather than through the URL.
        DraftWithOrigin draft = new DraftWithOrigin(ORIGIN);
        CountDownLatch latch = new CountDownLatch(1);
        CountDownLatch closeLatch = new CountDownLatch(1);
        mClient = new MyWebSocketClient(url, draft, latch, closeLatch, mWebSocketCallBack);
        mClient.connect();
        LogUtils.i("Live", "Trans", "WebSocket", "websocket开始连接:" + BASE_URL);
    }


    /**
     * 发送
     *
     * @param bytes bytes
     */
    public void send(byte[] bytes) {
        // startCollect must have created the client first. A closed connection throws, while one
        // that is still closing silently drops the bytes.
        if (mClient.isClosed()) {
            throw new RuntimeException("client connect closed!");
        }
        if (mClient.isClosing()) {
            return;
        }
        mClient.send(bytes);
    }


    /**
     * 关闭连接
     */
    public void close() {
        // The same client is closed; a new connection needs another startCollect.
        mClient.close();
    }


}
