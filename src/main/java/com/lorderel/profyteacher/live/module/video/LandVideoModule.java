/*
 * Lays out and drives the two video windows of a live session, local camera and remote user, on
 * top of the VideoManager wrapper around the Agora RTC engine. init() first computes the 16:9
 * window sizes, then binds views and click/check listeners, then builds an engine event handler,
 * and only then creates the engine and joins the channel. Engine callbacks arrive off the UI
 * thread, so view work is posted through runOnUiThread. Clicks switch either window between small
 * and full screen, using isLocalSmall and isRemoteSmall to allow only one enlarged window. A
 * RefreshLiveAction resets the toggles and rejoins with a new VideoManager.
 */
package com.lorderel.profyteacher.live.module.video;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.OpenStudentWhiteAction;
import com.lorderel.profyteacher.entity.eventbus.RefreshLiveAction;
import com.lorderel.profyteacher.entity.eventbus.UserInLiveAction;
import com.lorderel.profyteacher.live.utils.VideoManager;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives both the engine callbacks and the window taps and toggles, and keeps the layout state
 * they share in the fields below.
 */
public class LandVideoModule extends BaseVideoModule implements CompoundButton.OnCheckedChangeListener{
    private ViewGroup mLocalRootView;
    private ViewGroup mLocalVideoView;
    private ViewGroup mRemoteRootView;
    private ViewGroup mRemoteVideoView;
    private ImageView mVideoNetQualityIv;

    private View mLocalToolsLl;
    private CheckBox mLocalMuteCb;
    private CheckBox mLocalCameraCb;
    private ImageView mLocalCameraIv;
    private ImageView mRemoteMirrorIv;
    private View mRemoteToolsLl;

    private ImageView mRemoteIconIv;

    /**
     * Built once in initRtcListener and handed to the engine on every join, including rejoins
     * after a refresh.
     */
    private IRtcEngineEventHandler mRtcEventHandler;

    // 本地/远端窗口是否为小窗口
    private boolean isLocalSmall = true;
    private boolean isRemoteSmall = true;

    // 全屏时视频区域的宽高
    private int videoWidthMax, videoHeightMax;
    // 小窗口时视频区域的宽高，宽：高 === 16 ：9
    private int videoWidth, videoHeight;

    /**
     * Only stores the arguments; views and engine are created later in init().
     */
    public LandVideoModule(Activity context, ViewGroup parent, LiveInfo liveInfo) {
        super(context, parent, liveInfo);
    }

    @Override
    public void init() {
        // The order matters: initView reads the sizes set by initVariables, and initRtcAndJoin
        // passes the handler created by initRtcListener.
        super.init();
        initVariables();
        initView();
        initRtcListener();
        initRtcAndJoin();
    }

    /**
     * Sizes are set only when the live type is 3; for any other type all four stay at 0 and are
     * passed unchanged to updateVideoViewParams.
     */
    private void initVariables() {
        boolean isVertical = ScreenUtils.isScreenOrientationPortrait(mContext);
        if (mLiveInfo.getType() == 3) {

            // In portrait the small height is half the real screen width. In landscape 16dp in
            // pixels is added first, so a 1000px width with 16dp = 32px gives (1000 + 32) / 2 =
            // 516.
            if (isVertical) {
                videoHeight = ScreenUtils.getRealScreenWidth(mContext) / 2;
            } else {
                videoHeight = (ScreenUtils.getRealScreenWidth(mContext) + ScreenUtils.dp2Px(mContext, 16)) / 2;
            }
            // Integer division runs before the multiply, so the width follows the truncated
            // quotient: 516 / 9 = 57, times 16 gives 912.
            videoWidth = videoHeight / 9 * 16;

            // Phones size the full window from the real screen width and derive the width; other
            // devices take the real screen height as the width and derive the height, e.g. 1200 /
            // 16 = 75, times 9 gives 675.
            if (ScreenUtils.isPhone(mContext)) {
                videoHeightMax = ScreenUtils.getRealScreenWidth(mContext);
                videoWidthMax = videoHeightMax / 9 * 16;
            } else {
                videoWidthMax = ScreenUtils.getRealScreenHeight(mContext);
                videoHeightMax = videoWidthMax / 16 * 9;
            }
        }
    }

    /**
     * Wires both the root layouts and the tool controls to this class, which handles them in
     * onClick and onCheckedChanged.
     */
    private void initView() {
        mLocalRootView = findViewById(R.id.live_local_root_layout);
        mLocalVideoView = findViewById(R.id.live_local_video_layout);
        mLocalToolsLl = findViewById(R.id.live_local_tools_ll);
        mLocalCameraCb = findViewById(R.id.live_port_top_camera_switch);
        mLocalMuteCb = findViewById(R.id.live_port_top_mute);
        mLocalCameraIv = findViewById(R.id.live_port_top_camera_change);
        mRemoteRootView = findViewById(R.id.live_remote_root_view);
        mRemoteVideoView = findViewById(R.id.live_remote_layout);
        mRemoteToolsLl = findViewById(R.id.live_remote_tools_ll);
        mRemoteMirrorIv = findViewById(R.id.live_remote_tools_mirror_iv);
        mVideoNetQualityIv = findViewById(R.id.live_video_net_quality_iv);

        mRemoteIconIv = findViewById(R.id.live_remote_icon_iv);

        mLocalRootView.setOnClickListener(this);
        mLocalCameraCb.setOnCheckedChangeListener(this);
        mLocalMuteCb.setOnCheckedChangeListener(this);
        mLocalCameraIv.setOnClickListener(this);
        mRemoteRootView.setOnClickListener(this);
        mRemoteMirrorIv.setOnClickListener(this);

        // Both windows start small at the same computed size.
        updateVideoViewParams(mLocalRootView, mLocalVideoView, false,
                videoWidth, videoHeight);
        updateVideoViewParams(mRemoteRootView, mRemoteVideoView, false, videoWidth, videoHeight);

        // 非老师端隐藏摄像头开关
        if (!mLiveInfo.isTeacher()) {
            mLocalCameraCb.setVisibility(View.GONE);
        }
    }

    private void initRtcListener() {
        // Anonymous handler whose callbacks may run on an engine thread, hence each UI change is
        // posted to the activity.
        mRtcEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onStreamMessage(int uid, int streamId, byte[] data) {
                super.onStreamMessage(uid, streamId, data);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stream data is decoded as UTF-8 JSON. A null parse result is ignored,
                        // and fastjson's getIntValue yields 0 for a missing key, so a message
                        // without either flag does nothing.
                        JSONObject message = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
                        if (message != null) {
                            // boardFlag 2 takes precedence: when it is set, refreshFlag is not
                            // checked at all.
                            if (message.getIntValue("boardFlag") == 2) {
                                EventBus.getDefault().post(new OpenStudentWhiteAction());
                            } else {
                                if (message.getIntValue("refreshFlag") == 1) {
                                    refresh();
                                }
                            }

                        }
                    }
                });
            }

            @Override
            public void onError(final int err) {
                super.onError(err);
                // Every error is logged and shown as a toast. Code 110 is logged by its own branch
                // and then again by the generic else, because the 101 check is a separate if.
                e("Video", "error", "errorId = " + err);
                //错误号110 token失效
                if (err == 110) {
                    Log.e("agora", "onError: token失效");
                }
                if (err == 101) {
                    Log.e("agora", "onError: 不是有效的 App ID");
                } else {
                    Log.e("agora", "onError:" + err);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("player exception:" + err);
                    }
                });
            }

            /**
             * 警告回调
             * @param warn
             */
            @Override
            public void onWarning(int warn) {
                super.onWarning(warn);
                // Warning 1054 is the only warning acted on here.
                if (warn == 1054) {
                    autoCloseJiangzao();
                }

            }

            @Override
            public void onLocalVideoStateChanged(int localVideoState, int error) {
                super.onLocalVideoStateChanged(localVideoState, error);
                // 本地视频状态为失败时记录日志
                if (localVideoState == 3) {
                    LogUtils.e("Live", "Video", "error", "视频状态变化 localVideoState:" + localVideoState + " error:" + error);
                }
            }

            @Override
            public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        i("Video", "join_result", "音视频进入频道成功：channel = " + channel + " uid = " + uid);
                        // Masking with 0xFFFFFFFFL prints the uid as unsigned, so -1 is logged as
                        // 4294967295.
                        Log.i("agora", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                        // Teachers join with the local video stream muted, in line with the local
                        // window being left unrendered for them in initRtcAndJoin.
                        mVideoManager.enableDualStreamMode();
                        if (mLiveInfo.isTeacher()) {
                            mVideoManager.muteLocalVideoStream(true);
                        }
                    }
                });
            }

            //该回调函数表示 SDK 在接收到第一帧远端视频并成功解码后触发
            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("agora", "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                        // The remote view is attached only once its first frame is decoded, not on
                        // join.
                        mVideoManager.setupLandRemoteVideo(uid, mRemoteVideoView);
                        EventBus.getDefault().post(new UserInLiveAction());
                    }
                });
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                // The flag is set on the engine thread, while the tool bar change is posted;
                // onClick reads the flag later to decide whether to show the remote tools.
                isHaveOtherPeople = true;
                mContext.runOnUiThread(() -> mRemoteToolsLl.setVisibility(View.VISIBLE));
                // Teachers keep their current remote icon; only other users switch it to the
                // camera-closed image.
                if (mLiveInfo.isTeacher()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteIconIv.setImageResource(R.drawable.live_camera_close_land);
                    }
                });
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("agora", "User offline, uid: " + (uid & 0xFFFFFFFFL));
                        // Detaches the remote video, hides the remote tools and restores the logo
                        // icon.
                        mVideoManager.removeRemoteVideo(uid, mRemoteVideoView);
                        mRemoteToolsLl.setVisibility(View.GONE);
                        mRemoteIconIv.setImageResource(R.drawable.live_logo_icon);
                        i("Video", "off_line", uid + "掉线：reason = " + reason);
                    }
                });
                // Set directly rather than inside the runnable, so it is false before the posted
                // UI update has run.
                isHaveOtherPeople = false;
            }

            @Override
            public void onUserMuteVideo(final int uid, final boolean muted) {
                super.onUserEnableVideo(uid, muted);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a mute removes the remote view; an unmute does not add it back
                        // here.
                        if (muted) {
                            mVideoManager.removeRemoteVideo(uid, mRemoteVideoView);
                        }
                    }
                });
            }

            @Override
            public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
                // A true argument means the stream fell back to audio only, false means it
                // recovered to audio and video.
                if (isFallbackOrRecover) {
                    showLongToast("由于网络环境不理想，本地发布的媒体流已恢复为音频流");
                } else {
                    showLongToast("由于网络环境的改善，发布的音频流已恢复为音频和视频流");
                }
            }

            @Override
            public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
                if (isFallbackOrRecover) {
                    showLongToast("由于网络环境不理想，远程订阅流已还原为音频流");
                } else {
                    showLongToast("由于网络环境的改善，订阅的音频流已恢复为音频和视频流");
                }
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                super.onNetworkQuality(uid,txQuality, rxQuality);
                Log.e("network", "uid=" + uid + "上行=" + txQuality + "下行=" + rxQuality + "type:" + netWorkType);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only uid 0 changes the quality icon; reports for other uids are only
                        // logged.
                        if (uid == 0) {
                            // The worse of the two directions decides the icon, since higher
                            // values are worse here: tx 1 with rx 4 gives 4 and the bad icon.
                            final int quality = Math.max(txQuality, rxQuality);
                            int drawableid = 0;
                            switch (quality) {
                                case 1:
                                    if (netWorkType == 2) {
                                        //wifi
                                        drawableid = R.drawable.land_wifi_nice;
                                    } else if (netWorkType == 1) {
                                        drawableid = R.drawable.land_net_nice;
                                    } break;
                                case 2:
                                case 3:
                                    if (netWorkType == 2) {
                                        //wifi
                                        drawableid = R.drawable.land_wifi_good;
                                    } else if (netWorkType == 1) {
                                        drawableid = R.drawable.land_net_good;
                                    } break;
                                //很差
                                case 4:
                                case 5:
                                    if (netWorkType == 2) {
                                        //wifi
                                        drawableid = R.drawable.land_wifi_bad;
                                    } else if (netWorkType == 1) {
                                        drawableid = R.drawable.land_net_bad;
                                    } break;
                                case 6:
                                    if (netWorkType == 2) {
                                        //wifi
                                        drawableid = R.drawable.land_wifi_null;
                                    } else if (netWorkType == 1) {
                                        drawableid = R.drawable.land_net_null;
                                    } break;
                                default:
                                    break;
                            }
                            // A drawable id of 0 clears the icon. That happens for quality values
                            // outside 1 to 6, or when netWorkType is neither 2 nor 1.
                            if (drawableid != 0) {
                                mVideoNetQualityIv.setImageResource(drawableid);
                            } else {
                                mVideoNetQualityIv.setImageDrawable(null);
                            }

                        }
                    }
                });
            }

            @Override
            public void onNetworkTypeChanged(int type) {
                super.onNetworkTypeChanged(type);
                Log.e("networkType", "type:" + type);
                // Reduces the engine's network type to the three values the quality switch reads:
                // 2 stays 2, types 3 to 6 become 1, and anything else becomes 0.
                switch (type) {
                    case 2:
                        netWorkType = 2;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        netWorkType = 1;
                        break;
                    default:
                        netWorkType = 0;
                }
            }
        };
    }

    /**
     * Creates a fresh VideoManager on every call, so the refresh path replaces the previous
     * instance. Configuration must come before joinChannel.
     */
    private void initRtcAndJoin() {
        mVideoManager = new VideoManager(mContext);
        mVideoManager.initializeEngine(mRtcEventHandler, mLiveInfo.getAgoraAppId());
        mVideoManager.setupVideoConfig(mLiveInfo.getType() == 3);
        // Non-teachers render their camera before joining; teachers only get a local view when
        // they uncheck the camera switch.
        if (!mLiveInfo.isTeacher()) {
            mVideoManager.setupLandLocalVideo(mLocalVideoView);
        }
        mVideoManager.joinChannel(mLiveInfo.getAgoraToken(), mLiveInfo.getChannelName(), mLiveInfo.getUserId());
        i("Video", "join", "音视频加入房间中");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two boxes have opposite meanings: a checked camera box mutes and removes the local
        // video, while a checked mute box unmutes audio.
        switch (buttonView.getId()) {
            case R.id.live_port_top_camera_switch:
                /**关闭本地视频播放*/
                mVideoManager.muteLocalVideoStream(isChecked);
                // Unchecking re-attaches the local view after the stream is unmuted; checking
                // detaches it.
                if (!isChecked) {
                    mVideoManager.setupLandLocalVideo(mLocalVideoView);
                    LogUtils.i("Live", "Video", "user_operation", "老师点击开启本地视频");
                } else {
                    mVideoManager.removeLocalVideo(mLocalVideoView);
                    LogUtils.i("Live", "Video", "user_operation", "老师点击关闭本地视频");
                }
                break;
            case R.id.live_port_top_mute:
                /**关闭本地语音播放*/
                mVideoManager.muteLocalAudioStream(!isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; only the four ids below are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.live_local_root_layout:
                // The local window can only grow while the remote one is small, so at most one
                // window is ever full screen; a tap on a small local window is ignored while the
                // remote one is enlarged.
                if (isLocalSmall) {
                    if (isRemoteSmall) {
                        isLocalSmall = false;
                        updateVideoViewParams(mLocalRootView, mLocalVideoView, true,
                                videoWidthMax, videoHeightMax);
                        // The remote surface is hidden along with its root view while the local
                        // window fills the screen.
                        mVideoManager.hideRemoteSurfaceView();
                        mRemoteRootView.setVisibility(View.GONE);
                        //隐藏cb
                        mLocalToolsLl.setVisibility(View.GONE);
                    }
                } else {
                    // Restoring reverses the three steps: small size, remote surface and root
                    // shown again, and local tools back.
                    isLocalSmall = true;
                    updateVideoViewParams(mLocalRootView, mLocalVideoView, false, videoWidth,
                            videoHeight);
                    mVideoManager.showRemoteSurfaceView();
                    mRemoteRootView.setVisibility(View.VISIBLE);
                    //显示cb
                    mLocalToolsLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.live_port_top_camera_change:
                mVideoManager.switchCamera();
                break;
            case R.id.live_remote_root_view:
                // Mirrors the local case: the remote window grows only while the local window is
                // small.
                if (isRemoteSmall) {
                    if (isLocalSmall) {
                        isRemoteSmall = false;
                        updateVideoViewParams(mRemoteRootView, mRemoteVideoView, true,
                                videoWidthMax, videoHeightMax);
                        mVideoManager.hideLocalSurfaceView();
                        mLocalRootView.setVisibility(View.GONE);
                        //隐藏cb
                        mRemoteToolsLl.setVisibility(View.GONE);
                    }
                } else {
                    // The remote tools reappear only if another user is present, so an empty
                    // channel does not show them after leaving full screen.
                    isRemoteSmall = true;
                    mVideoManager.showLocalSurfaceView();
                    mLocalRootView.setVisibility(View.VISIBLE);
                    //显示cb
                    if (isHaveOtherPeople) {
                        mRemoteToolsLl.setVisibility(View.VISIBLE);
                    } else {
                        mRemoteToolsLl.setVisibility(View.GONE);
                    }
                    updateVideoViewParams(mRemoteRootView, mRemoteVideoView, false, videoWidth,
                            videoHeight);
                }
                break;
            case R.id.live_remote_tools_mirror_iv:
                mVideoManager.changeRemoteMirrorMode();
                break;
        }

    }

    /**
     * 设置窗口布局；全屏时外层占满父布局，视频区域使用传入的宽高
     */
    private void updateVideoViewParams(ViewGroup rootView, ViewGroup videoView, boolean isFullScreen,
                                       int width, int height) {
        // Changes the root's existing LayoutParams in place and sets them back so the layout is
        // redone.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Full screen fills the parent with a black root, but the video view keeps the given max
        // size, so a 16:9 area sits inside a larger black area.
        if (isFullScreen) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layoutParams);
            rootView.setBackgroundColor(mContext.getResources().getColor(R.color.black));

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            videoView.setLayoutParams(lp);
        } else {
            // When small, root and video view get the same size. The background colour is chosen
            // by whether rootView is the local root object.
            layoutParams.width = width;
            layoutParams.height = height;
            rootView.setLayoutParams(layoutParams);
            if (rootView == mLocalRootView) {
                rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_b2b2b2));
            } else {
                rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_808080));
            }

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            videoView.setLayoutParams(lp);
        }
    }

    /**
     * Resets the UI and rejoins after a refresh. setChecked(true) fires onCheckedChanged when the
     * state changes, which mutes the camera and unmutes audio on the old VideoManager before
     * initRtcAndJoin replaces it.
     */
    @Subscribe
    public void onAction(RefreshLiveAction action) {
        mLocalMuteCb.setChecked(true);
        mLocalCameraCb.setChecked(true);
        mRemoteIconIv.setImageResource(R.drawable.live_logo_icon);
        // Both surfaces are removed before rejoining so the new manager can attach fresh ones to
        // the same containers.
        mVideoManager.removeSurfaceView(mRemoteVideoView);
        mVideoManager.removeSurfaceView(mLocalVideoView);
        initRtcAndJoin();
    }
}
