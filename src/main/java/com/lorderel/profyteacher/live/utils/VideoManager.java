/*
 * Wraps one RTC engine for a live class, from setup through to teardown. Call initializeEngine
 * first and then setupVideoConfig, before joinChannel or any view setup, because every other
 * method uses the engine field without a null check. The setup methods each make one local or one
 * remote SurfaceView, add it to the caller's container and bind it to the engine. The mLocalView
 * and mRemoteView fields are shared so that portrait setup can decide which view draws on top, and
 * so that the show, hide, mirror and remove calls can reach the views later. Small JSON control
 * messages go out on a data stream that is created on first use and forgotten in leaveChannel.
 */
package com.lorderel.profyteacher.live.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineConfig;
import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.charset.StandardCharsets;

public class VideoManager {

    private static final String TAG = "VideoManager";
    private Context mContext;
    private RtcEngine mRtcEngine;

    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;

    /**
     * Tracks the mirror state the last changeRemoteMirrorMode call applied, so each call can flip
     * it; it is not reset when the remote view changes.
     */
    private boolean isRemoteMirror = false;
    /**
     * Height used for the portrait view that is not full screen; it stays 0 until
     * setPortBigViewHeight is called, so portrait setup before that call gives that view zero
     * height.
     */
    private int mPortBigViewHeight;
    /**
     * -1 means no data stream exists yet; sendCustomMessage creates one lazily and leaveChannel
     * sets it back to -1.
     */
    private int mStreamId = -1;

    public VideoManager(Context context) {
        mContext = context;
    }


    /**
     * 初始化声网RtcEngine
     *
     * @param eventHandler 声网回调
     * @param appId        声网appId
     */
    public void initializeEngine(IRtcEngineEventHandler eventHandler, String appId) {
        RtcEngineConfig config = new RtcEngineConfig();
        config.mAppId = appId;
        config.mEventHandler = eventHandler;
        config.mContext = mContext;
        config.mAreaCode = -1;
        config.mLogConfig = initLogConfig();
        // A failed create is logged twice and then rethrown unchecked, so the app stops here
        // rather than running on with a null engine that every later call would use.
        try {
            mRtcEngine = RtcEngine.create(config);
        } catch (Exception e) {
            String errorInfo = Log.getStackTraceString(e);
            Log.e(TAG, errorInfo);
            LogUtils.e("Live", "Video", "音视频SDK初始化失败 = " + errorInfo);
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + errorInfo);
        }
    }


    public RtcEngineConfig.LogConfig initLogConfig() {
        RtcEngineConfig.LogConfig logConfig = new RtcEngineConfig.LogConfig();
        logConfig.level = Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_INFO);
        // 5 * 1024 = 5120, which the trailing comment reads as 5M, so this field is counted in
        // kilobytes.
        logConfig.fileSize = 5 * 1024;  //默认5M
        return logConfig;
    }

    /**
     * 设置视频配置
     *
     * @param isOrientationLandscape true / false = 横/竖
     */
    public void setupVideoConfig(boolean isOrientationLandscape) {
        // Landscape encodes 640x360 with fixed landscape orientation, and portrait encodes a
        // square 480x480 with fixed portrait orientation; both run at 15 fps.
        if (isOrientationLandscape) {
            /*水平*/
            mRtcEngine.setVideoEncoderConfiguration(
                    new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
        } else {
            /*竖直*/
            mRtcEngine.setVideoEncoderConfiguration(
                    new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_480x480,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        }
        /* 设置频道规范*/
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // The broadcaster role in the live-broadcasting profile is what lets this side publish its
        // own audio and video rather than only watch.
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        //开启视频
        mRtcEngine.enableVideo();

        // The audio profile and scenario are set before the setParameters calls below, and each of
        // those calls passes a single key as a JSON string.
        mRtcEngine.setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.MUSIC_HIGH_QUALITY_STEREO),
                Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING));
        //设置此参数，来启动高清音频立体声
        mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"HEAAC2_2ch\"}");
        mRtcEngine.setParameters("{\"che.audio.bitrate.force\":128000}");
        mRtcEngine.setParameters("{\"che.audio.dualmic.recording\":true}");
    }


    /**
     * 设置本地视频（竖屏）
     *
     * @param bigOrSmallView true = 小画面， false = 大画面
     */
    public void setupPortLocalVideo(ViewGroup container, boolean bigOrSmallView) {
        // Each call makes a new renderer view and replaces mLocalView, so call removeLocalVideo
        // first or the old view stays in its container.
        mLocalView = RtcEngine.CreateRendererView(mContext);

        // With true the local view gets the mPortBigViewHeight height and is drawn beneath the
        // remote view; with false it fills the parent and is drawn on top. In each branch the
        // full-height view is the overlay, so the other view stays visible.
        if (bigOrSmallView) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mPortBigViewHeight);
            mLocalView.setLayoutParams(params);

            container.addView(mLocalView);
            mLocalView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));


            mLocalView.setZOrderMediaOverlay(false);
            if (mRemoteView != null) {
                mRemoteView.setZOrderMediaOverlay(true);
            }
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLocalView.setLayoutParams(params);

            container.addView(mLocalView);
            mLocalView.setZOrderMediaOverlay(true);
            if (mRemoteView != null) {
                mRemoteView.setZOrderMediaOverlay(false);
            }
        }

        // Uid 0 in the canvas marks it as the local user's view; the hidden render mode fills the
        // view and crops any overflow.
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, Constants.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * 设置本地视频（横屏）
     *
     * @param container container
     */
    public void setupLandLocalVideo(ViewGroup container) {
        mLocalView = RtcEngine.CreateRendererView(mContext);
        container.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, Constants.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * 移除本地视频
     *
     * @param container container
     */
    public void removeLocalVideo(ViewGroup container) {
        // The null check makes repeated calls harmless, and clearing the field stops the show and
        // hide calls from acting on a detached view.
        if (mLocalView != null) {
            container.removeView(mLocalView);
            mLocalView = null;
        }
    }

    /**
     * 加入频道
     *
     * @param token       token
     * @param channelName 频道名称
     * @param uid         uid 用户ID
     */
    public void joinChannel(String token, String channelName, int uid) {
        String accessToken = token;
        // An empty token, or this placeholder text, is sent as null, which joins without a token.
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }
        // Join the channel with a temp token.
        // You need to specify the user ID yourself, and ensure that it is unique in the channel.
        int code = mRtcEngine.joinChannel(accessToken, channelName, "Extra Optional Data", uid);
        // A nonzero code is only logged; callers get no return value and learn of the failure only
        // through the event handler given at init.
        if (code != 0) {
            LogUtils.e("Live", "Video", "音视频加入频道失败 code = " + code);
        }
    }

    /**
     * 设置远程视频
     *
     * @param uid             uid / userId
     * @param container       canvasContainer
     * @param bigOrSmallView true = 小画面， false = 大画面
     */
    public void setupPortRemoteVideo(int uid, ViewGroup container, boolean bigOrSmallView) {
        // Only one remote video view is available for this
        // tutorial. Here we check if there exists a surface
        // view tagged as this uid.
        int count = container.getChildCount();
        View view = null;
        // Scans every child for an Integer tag equal to uid; a match means a view was already set
        // up for that user, so the method returns without making a second one.
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        // mRemoteView only ever holds the newest remote view, so a second user's view replaces the
        // reference to the first, and removeRemoteVideo can then match only the newer uid.
        mRemoteView = RtcEngine.CreateRendererView(mContext);

        // This mirrors setupPortLocalVideo: true makes the remote view full height and on top, and
        // false gives it mPortBigViewHeight and puts it beneath the local view.
        if (bigOrSmallView) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRemoteView.setLayoutParams(params);
            mRemoteView.setZOrderMediaOverlay(true);
            if (mLocalView != null) {
                mLocalView.setZOrderMediaOverlay(false);
            }

        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mPortBigViewHeight);
            mRemoteView.setLayoutParams(params);
            mRemoteView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            mRemoteView.setZOrderMediaOverlay(false);
            if (mLocalView != null) {
                mLocalView.setZOrderMediaOverlay(true);
            }
        }

        // 添加远程画面
        container.addView(mRemoteView);

        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView,
                Constants.RENDER_MODE_HIDDEN, uid));

        // The tag is set after the view is bound; both the duplicate scan and removeRemoteVideo
        // read it back as the uid.
        mRemoteView.setTag(uid);
    }

    /**
     * 设置远程视频
     *
     * @param uid             uid
     * @param container       容器
     */
    public void setupLandRemoteVideo(int uid, ViewGroup container) {

        int count = container.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        // Unlike the portrait version, this leaves the layout params and z-order untouched, so the
        // container's own defaults apply.
        mRemoteView = RtcEngine.CreateRendererView(mContext);

        container.addView(mRemoteView);

        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView,
                Constants.RENDER_MODE_HIDDEN, uid));

        mRemoteView.setTag(uid);
    }


    /**
     * 移除远程视频
     *
     * @param uid             uid或者说是userId
     * @param container container
     */
    public void removeRemoteVideo(int uid, ViewGroup container) {
        // Only one remote video view is available for this
        // tutorial. Here we check if there exists a surface
        // view tagged as this uid.
        if (mRemoteView == null || (((int) mRemoteView.getTag()) != uid)) {
            // An unknown uid or a missing remote view is ignored, so it is harmless to call this
            // for users who never had a view.
            return;
        }

        container.removeView(mRemoteView);
        mRemoteView = null;
    }

    /**
     * 移除SurfaceView
     *
     * @param container container
     */
    public void removeSurfaceView(ViewGroup container) {
        int count = container.getChildCount();
        // Only the first SurfaceView found is removed. The break also stops the loop before the
        // shifted child indexes could skip a view, and neither view field is cleared.
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            if (v instanceof SurfaceView) {
                container.removeView(v);
                break;
            }
        }
    }

    /**
     * 离开频道，销毁RtcEngine
     */
    public void leaveChannel() {
        // Leave before destroying. After destroy the field still holds the old engine, so
        // initializeEngine must run again before any other call. The data stream went with the
        // engine, so the next message creates one on the new engine.
        mRtcEngine.leaveChannel();
        RtcEngine.destroy();
        mStreamId = -1;
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        mRtcEngine.switchCamera();
    }

    /**
     * 静音/取消静音，本地音频
     *
     * @param mute false / true
     */
    public void muteLocalAudioStream(boolean mute) {
        mRtcEngine.muteLocalAudioStream(mute);
    }

    /**
     * 显示本地画面
     */
    public void showLocalSurfaceView() {
        if (mLocalView != null) {
            mLocalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示远程画面
     */
    public void showRemoteSurfaceView() {
        if (mRemoteView != null) {
            mRemoteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏本地画面
     */
    public void hideLocalSurfaceView() {
        if (mLocalView != null) {
            mLocalView.setVisibility(View.GONE);
        }
    }


    /**
     * 隐藏远程画面
     */
    public void hideRemoteSurfaceView() {
        if (mRemoteView != null) {
            mRemoteView.setVisibility(View.GONE);
        }
    }


    /**
     * 静音/取消静音，本地视频
     *
     * @param mute false / true
     */
    public void muteLocalVideoStream(boolean mute) {
        mRtcEngine.muteLocalVideoStream(mute);
    }


    /**
     * 禁用/启用 本地视频
     *
     * @param enable false / true
     */
    public void enableLocalVideo(boolean enable) {
        mRtcEngine.enableLocalVideo(enable);
    }


    /**
     * 开启双流模式
     */
    public void enableDualStreamMode() {
        mRtcEngine.enableDualStreamMode(true);
        int LOCAL_PUBLISH_FALLBACK_OPTION = 2;//优先保障音频
        mRtcEngine.setLocalPublishFallbackOption(LOCAL_PUBLISH_FALLBACK_OPTION);
        int REMOTE_SUBSCRIBE_FALLBACK_OPTION = 2;//订阅小流视频
        mRtcEngine.setRemoteSubscribeFallbackOption(REMOTE_SUBSCRIBE_FALLBACK_OPTION);
    }

    /**
     * 远程视频镜像模式 翻转画面
     */
    public void changeRemoteMirrorMode() {
        if (mRemoteView == null) {
            ToastUtils.makeShortToast("暂无对方画面，无法镜像翻转");
            return;
        }
        // The mode is chosen from the state before the toggle: on the first call isRemoteMirror is
        // false, so mirroring is enabled and the flag becomes true; the next call disables it.
        int mirrorMode = isRemoteMirror ? Constants.VIDEO_MIRROR_MODE_DISABLED : Constants.VIDEO_MIRROR_MODE_ENABLED;
        isRemoteMirror = !isRemoteMirror;
        // The tag is unboxed as the uid of the user whose rendering is flipped, so this only works
        // on views tagged by the remote setup methods.
        mRtcEngine.setRemoteRenderMode((Integer) mRemoteView.getTag(), Constants.RENDER_MODE_HIDDEN, mirrorMode);
    }


    /**
     * 调节听筒/麦克风声音
     *
     * @param progress 进度值
     */
    public void setVoice(int progress) {
        //调节听筒声音
        mRtcEngine.adjustPlaybackSignalVolume(progress);
        //调节麦克风声音
        mRtcEngine.adjustRecordingSignalVolume(progress);
    }

    /**
     * 启用深度学习降噪
     *
     * @param enable false / true
     */
    public void enableDeepLearningDenoise(boolean enable) {
        mRtcEngine.enableDeepLearningDenoise(enable);
    }


    /**
     * 获取本地视图
     *
     * @return SurfaceView
     */
    public SurfaceView getLocalView() {
        return mLocalView;
    }

    public SurfaceView getRemoteView() {
        return mRemoteView;
    }

    public void setPortBigViewHeight(int height) {
        mPortBigViewHeight = height;
    }

    private void sendCustomMessage(JSONObject msg) {
        // The stream is made on first send with default config and reused for every later message
        // until leaveChannel drops the id.
        if (mStreamId == -1) {
            mStreamId = mRtcEngine.createDataStream(new DataStreamConfig());
        }
        // The payload is the JSON text in UTF-8, for example {"refreshFlag":1} from refreshLive.
        mRtcEngine.sendStreamMessage(mStreamId, msg.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 发送透传消息，打开白板模式
     */
    public void openWhite() {
        JSONObject json = new JSONObject();
        // Sends the one-field object {"boardFlag":2}; the receiving side decides what the flag
        // value means.
        json.put("boardFlag", 2);
        sendCustomMessage(json);
    }

    /**
     * 发送透传消息，刷新当前直播间
     */
    public void refreshLive() {
        JSONObject json = new JSONObject();
        json.put("refreshFlag", 1);
        sendCustomMessage(json);
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }


}
