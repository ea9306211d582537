/*
 * Runs the portrait layout of a live class: it sets up the local and remote video views, joins an
 * Agora channel through VideoManager, and moves the two video streams between a large container
 * and a small one. init() runs fixed steps: initVariables derives the heights, initView binds the
 * views, initRtcListener builds the event handler, and initRtcAndJoin hands that handler to a new
 * VideoManager and joins the channel. The flag isBigShowSelf records which stream sits in the
 * large container. Button handlers, the drag handler and the engine callbacks all read that flag
 * before choosing a container. Engine callbacks come in off the UI thread and mostly post their
 * view work through runOnUiThread, and a RefreshLiveAction event tears the video down and joins
 * again.
 */
package com.lorderel.profyteacher.live.module.video;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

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
 * Receives both the checkbox changes and, through the inherited click handling, the view clicks.
 * One instance owns a single VideoManager at a time, and every handler reaches the video views
 * through that manager.
 */
public class PortVideoModule extends BaseVideoModule implements CompoundButton.OnCheckedChangeListener {


    /**
     * 右上角的摄像头开关
     */
    private CheckBox mTopVideoSwitchCb;
    /**
     * 右上角的静音开关
     */
    private CheckBox mTopMuteCb;
    /**
     * 右上角的画面切换
     */
    private View mTopVideoChangeIv;
    /**
     * Drag handle; its move events resize the big video area through setTouch and
     * setBigVideoHeight.
     */
    private View mLineTv;
    /**
     * 大视频的根布局，拖拽时改变高度
     */
    private ViewGroup mBigVideoRootView;

    /**
     * 大视频的容器
     */
    private ViewGroup mBigVideoView;

    /**
     * 远程视频镜像控件
     */
    private View mBigRemoteMirrorIv;

    /**
     * 小视频的布局，直接隐藏这一块返回也是隐藏的
     */
    private ViewGroup mSmallVideoRootView;

    /**
     * 小视频的容器
     */
    private ViewGroup mSmallVideoView;

    /**
     * Icons behind the big and small video slots; changeVideoView swaps their drawables so each
     * icon stays with its user.
     */
    private ImageView mBigIconIv;
    private ImageView mSmallIconIv;

    /**
     * Flips between front and back camera through VideoManager.switchCamera.
     */
    private View mTopVideoCameraChangeIv;
    /**
     * Shows the local network quality drawable chosen in onNetworkQuality.
     */
    private ImageView mVideoNetQualityIv;


    /**
     * 当前是自己还是远程视频为大屏
     */
    private boolean isBigShowSelf;

    /**
     * Drag limits in pixels, set once in initVariables; max is always four times min.
     */
    private int mVideoMaxHeight;
    private int mVideoMinHeight;

    /**
     * Holds the big video; its height is the visible window onto a video view laid out at
     * mVideoMaxHeight.
     */
    private ScrollView mScrollView;

    /**
     * 隐藏小视频
     */
    private View mSmallHideIconIv;
    /**
     * 显示小视频
     */
    private View mSmallShowIconIv;
    /**
     * 头部的高度，用来手动拖拽时候使用
     */
    private int mTopViewHeight;

    /**
     * Built by initRtcListener and passed to the engine in initRtcAndJoin, so it must exist before
     * any join, including a rejoin after a refresh.
     */
    private IRtcEngineEventHandler mRtcEventHandler;


    /**
     * Only hands its arguments to the base class; views and the engine are wired later, in init().
     */
    public PortVideoModule(Activity mContext, ViewGroup mRootView, LiveInfo mLiveInfo) {
        super(mContext, mRootView, mLiveInfo);
    }

    @Override
    public void init() {
        // The base class is set up first, because the later steps use mContext, mRootView and
        // findViewById from it. initRtcListener must run before initRtcAndJoin so that the engine
        // gets a handler that is not null.
        super.init();
        initVariables();
        initView();
        initRtcListener();
        initRtcAndJoin();
    }

    private void initVariables() {
        //按照比例计算视频的控件高度
        mVideoMinHeight = ScreenUtils.getRealScreenWidth(mContext) / 3;
        mVideoMaxHeight = mVideoMinHeight * 4;
    }

    /**
     * Binds the controls and registers this class as their listener. It also sets the start
     * height, attaches the drag handler and applies the student defaults.
     */
    private void initView() {
        mTopVideoSwitchCb = findViewById(R.id.live_port_top_camera_switch);
        mTopMuteCb = findViewById(R.id.live_port_top_mute);
        mTopVideoChangeIv = findViewById(R.id.live_port_top_user_change);
        mTopVideoCameraChangeIv = findViewById(R.id.live_port_top_camera_change);
        mScrollView = findViewById(R.id.live_port_big_video_sv);
        mBigVideoRootView = findViewById(R.id.live_port_big_video_rl);
        mBigVideoView = findViewById(R.id.live_port_big_video_view);
        mBigRemoteMirrorIv = findViewById(R.id.live_port_big_video_mirror_iv);
        mSmallVideoRootView = findViewById(R.id.live_port_small_video_root_view);
        mSmallVideoView = findViewById(R.id.live_port_small_video_rl);
        mBigIconIv = findViewById(R.id.live_port_big_icon_iv);
        mSmallIconIv = findViewById(R.id.live_port_small_icon_iv);
        mSmallShowIconIv = findViewById(R.id.live_port_small_show_icon_iv);
        mSmallHideIconIv = findViewById(R.id.live_port_small_hide_icon_iv);
        mVideoNetQualityIv = findViewById(R.id.live_video_net_quality_iv);
        mTopVideoSwitchCb.setOnCheckedChangeListener(this);
        mTopMuteCb.setOnCheckedChangeListener(this);
        mTopVideoChangeIv.setOnClickListener(this);
        mTopVideoCameraChangeIv.setOnClickListener(this);
        mBigRemoteMirrorIv.setOnClickListener(this);
        mSmallShowIconIv.setOnClickListener(this);
        mSmallHideIconIv.setOnClickListener(this);
        // Starts the scroll window at the minimum height; dragging can later grow it up to
        // mVideoMaxHeight.
        initBigVideoView(mVideoMinHeight);

        //拖拽使用
        mLineTv = mRootView.findViewById(R.id.live_port_touch_line_rl);
        setTouch();

        //如果是学生，隐藏摄像头开关，大屏显示自己
        if (!mLiveInfo.isTeacher()) {
            // Students have no camera toggle, and their own camera goes into the big slot. This
            // matches initRtcAndJoin, which puts student local video in mBigVideoView.
            mTopVideoSwitchCb.setVisibility(View.GONE);
            isBigShowSelf = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The camera checkbox hides self video when checked. Checked mutes the local stream and
        // removes the local view; unchecked re-attaches it in the container that holds self at the
        // time.
        switch (buttonView.getId()) {
            case R.id.live_port_top_camera_switch:
                mVideoManager.muteLocalVideoStream(isChecked);
                // Despite its name, isHideSmall is true when self sits in the small slot. In that
                // case re-enabling the camera also calls showSmallVideo, so the preview can be
                // seen again.
                boolean isHideSmall = true;
                ViewGroup view = null;
                if (isBigShowSelf) {
                    view = mBigVideoView;
                    isHideSmall = false;
                } else {
                    view = mSmallVideoView;
                    isHideSmall = true;
                }
                if (!isChecked) {
                    mVideoManager.setupPortLocalVideo(view, isBigShowSelf);
                    if (isHideSmall) {
                        showSmallVideo();
                    }
                } else {
                    mVideoManager.removeLocalVideo(view);
                }
                break;
            case R.id.live_port_top_mute:
                // The value is inverted: a checked mute box passes false, and an unchecked box
                // passes true.
                mVideoManager.muteLocalAudioStream(!isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch adds the portrait-only
        // controls.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.live_port_top_user_change:
                changeVideoView();
                break;
            case R.id.live_port_big_video_mirror_iv:
                mVideoManager.changeRemoteMirrorMode();
                break;
            case R.id.live_port_small_show_icon_iv:
                showSmallVideo();
                break;
            case R.id.live_port_small_hide_icon_iv:
                hideSmallVideo();
                break;
            case R.id.live_port_top_camera_change:
                mVideoManager.switchCamera();
                break;
            default:
                break;
        }
    }


    /**
     * touch监听
     */
    private void setTouch() {
        // Only ACTION_MOVE resizes. Returning true for every action keeps the gesture on the
        // handle, so later move events keep arriving.
        mLineTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    double h = event.getRawY();
                    // The top bar height plus 16dp is measured lazily on the first move, once
                    // layout has run, and then cached. A value of 0 means it has not been measured
                    // yet.
                    if (mTopViewHeight == 0) {
                        mTopViewHeight = findViewById(R.id.live_port_top_cl).getHeight() + ScreenUtils.dp2Px(mContext, 16);
                    }
                    // Turns the finger's screen Y into a video height. For example, rawY 900 minus
                    // a cached offset of 198 asks for 702, and setBigVideoHeight clamps that into
                    // the min to max band.
                    setBigVideoHeight(h - mTopViewHeight);
                    Log.e("touch_hc", "action:" + event.getAction() + " y: " + h);
                }
                return true;
            }
        });
    }

    /**
     * 显示小视频
     */
    private void showSmallVideo() {
        // The small container is shown, and so is the video that belongs in it. That is the remote
        // view when self is big and the local view otherwise; either view may still be null before
        // the stream starts.
        mSmallVideoRootView.setVisibility(View.VISIBLE);
        if (isBigShowSelf) {
            if (mVideoManager.getRemoteView() != null) {
                mVideoManager.getRemoteView().setVisibility(View.VISIBLE);
            }
        } else {
            if (mVideoManager.getLocalView() != null) {
                mVideoManager.getLocalView().setVisibility(View.VISIBLE);
            }
        }
        // The show icon is hidden while the small video is visible; hideSmallVideo reverses it.
        mSmallShowIconIv.setVisibility(View.GONE);
    }

    /**
     * 隐藏小的视频布局
     */
    private void hideSmallVideo() {
        // Mirror of showSmallVideo: hides the container and the video in it, and brings back the
        // show icon so the user can restore it.
        mSmallVideoRootView.setVisibility(View.GONE);
        if (isBigShowSelf) {
            if (mVideoManager.getRemoteView() != null) {
                mVideoManager.getRemoteView().setVisibility(View.GONE);
            }
        } else {
            if (mVideoManager.getLocalView() != null) {
                mVideoManager.getLocalView().setVisibility(View.GONE);
            }
        }
        mSmallShowIconIv.setVisibility(View.VISIBLE);
    }

    /**
     * 切换画面
     */
    private void changeVideoView() {
        // Both views are detached from both containers first, so each can be re-added to its new
        // parent whichever container held it before.
        mBigVideoView.removeView(mVideoManager.getRemoteView());
        mBigVideoView.removeView(mVideoManager.getLocalView());

        mSmallVideoView.removeView(mVideoManager.getRemoteView());
        mSmallVideoView.removeView(mVideoManager.getLocalView());
        if (isBigShowSelf) {
            if (mVideoManager.getLocalView() != null) {
                // Self is currently big and moves to small. It fills the small container and uses
                // a media overlay Z order, so its surface draws above the big video's surface.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mVideoManager.getLocalView().setLayoutParams(layoutParams);
                mVideoManager.getLocalView().setZOrderMediaOverlay(true);
                mSmallVideoView.addView(mVideoManager.getLocalView());
                //小的需要是显示的
                showSmallVideo();
            }
            if (mVideoManager.getRemoteView() != null) {
                // The remote view becomes big. It gets the full max height so that resizing the
                // scroll window shows more or less of it without a new layout, and it drops the
                // overlay Z order.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoMaxHeight);
                mVideoManager.getRemoteView().setLayoutParams(layoutParams);
                mVideoManager.getRemoteView().setZOrderMediaOverlay(false);
                mVideoManager.getRemoteView().setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mBigVideoView.addView(mVideoManager.getRemoteView());
            }
        } else {
            if (mVideoManager.getLocalView() != null) {
                // The reverse case, with self moving to big: the local view takes max height and
                // no overlay, and the remote view goes small with overlay.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoMaxHeight);
                mVideoManager.getLocalView().setLayoutParams(layoutParams);
                mVideoManager.getLocalView().setZOrderMediaOverlay(false);
                mVideoManager.getLocalView().setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mBigVideoView.addView(mVideoManager.getLocalView());
            }
            if (mVideoManager.getRemoteView() != null) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mVideoManager.getRemoteView().setLayoutParams(layoutParams);
                mVideoManager.getRemoteView().setZOrderMediaOverlay(true);
                mSmallVideoView.addView(mVideoManager.getRemoteView());
                //小的需要是显示的
                showSmallVideo();
            }
        }
        // The placeholder icons are swapped to follow the streams. The flag is flipped last, so
        // every branch above read the layout from before the switch.
        Drawable bigIcon = mBigIconIv.getDrawable();
        Drawable smallIcon = mSmallIconIv.getDrawable();
        mBigIconIv.setImageDrawable(smallIcon);
        mSmallIconIv.setImageDrawable(bigIcon);
        isBigShowSelf = !isBigShowSelf;
    }

    private void initRtcListener() {
        mRtcEventHandler = new IRtcEngineEventHandler() {

            @Override
            public void onStreamMessage(int uid, int streamId, byte[] data) {
                super.onStreamMessage(uid, streamId, data);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject messageJson = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
                        if (messageJson != null) {
                            // boardFlag 2 takes priority; refreshFlag is checked only when
                            // boardFlag is anything else. A message with boardFlag 2 and
                            // refreshFlag 1 therefore only posts OpenStudentWhiteAction.
                            if (messageJson.getIntValue("boardFlag") == 2) {
                                EventBus.getDefault().post(new OpenStudentWhiteAction());
                            } else {
                                if (messageJson.getIntValue("refreshFlag") == 1) {
                                    refresh();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorId) {
                super.onError(errorId);
                // Every error is logged and shown as a toast with its code; only two codes also
                // get their own log text.
                e("Video", "error", "errorId = " + errorId);
                if (errorId == 110) {
                    Log.e("agora", "onError: token失效");
                }

                if (errorId == 101) {
                    Log.e("agora", "onError: 不是有效的 App ID");
                } else {
                    Log.e("agora", "onError:" + errorId);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("player exception:" + errorId);
                    }
                });
            }

            @Override
            public void onWarning(int warn) {
                super.onWarning(warn);
                // Only warning 1054 gets a reaction, which is a call to the inherited
                // autoCloseJiangzao; every other warning is ignored.
                if (warn == 1054) {
                    autoCloseJiangzao();
                }
            }

            @Override
            public void onLocalVideoStateChanged(int localVideoState, int error) {
                super.onLocalVideoStateChanged(localVideoState, error);
                // Only localVideoState 3 is logged; other state changes pass through silently.
                if (localVideoState == 3) {
                    LogUtils.e("Live", "Video", "error", "视频状态变化 localVideoState:" + localVideoState + " error:" + error);
                }
            }

            @Override
            public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        i("Video", "join_result", "音视频进入频道成功：channel = " + channel + " uid = " + uid);
                        // Masking with 0xFFFFFFFFL prints the uid as an unsigned 32-bit number, so
                        // large uids do not show up as negative.
                        Log.i("agora", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                        // Dual stream mode is turned on after the join succeeds. A teacher's own
                        // video is then muted, so teachers start with the camera off.
                        mVideoManager.enableDualStreamMode();
                        if (mLiveInfo.isTeacher()) {
                            mVideoManager.muteLocalVideoStream(true);
                        }
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("agora", "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                        ViewGroup view = null;
                        // Remote video goes to whichever slot self does not hold. When it goes to
                        // the small slot, that slot is also made visible.
                        if (isBigShowSelf) {
                            view = mSmallVideoView;
                            showSmallVideo();
                        } else {
                            view = mBigVideoView;
                        }
                        mVideoManager.setupPortRemoteVideo(uid, view, isBigShowSelf);
                        EventBus.getDefault().post(new UserInLiveAction());
                    }
                });
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                // Set right away on the callback thread; only the icon change is posted to the UI
                // thread.
                isHaveOtherPeople = true;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isBigShowSelf) {
                            // Shows the camera-closed icon in the remote user's slot until the
                            // first remote frame replaces it.
                            mSmallIconIv.setImageResource(R.drawable.live_camera_close_port);
                        } else {
                            mBigIconIv.setImageResource(R.drawable.live_camera_close_port);
                        }
                    }
                });
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("agora", "User offline, uid: " + (uid & 0xFFFFFFFFL));
                        ViewGroup view = null;
                        // The remote user's slot goes back to the logo icon and loses its video
                        // view. isHaveOtherPeople is cleared right away, possibly before this
                        // Runnable runs.
                        if (isBigShowSelf) {
                            view = mSmallVideoView;
                            mSmallIconIv.setImageResource(R.drawable.logo_white);
                        } else {
                            view = mBigVideoView;
                            mBigIconIv.setImageResource(R.drawable.logo_white);
                        }
                        mVideoManager.removeRemoteVideo(uid, view);
                        i("Video", "off_line", uid + "掉线：reason = " + reason);
                    }
                });
                isHaveOtherPeople = false;
            }

            @Override
            public void onUserMuteVideo(final int uid, final boolean muted) {
                super.onUserEnableVideo(uid, muted);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only muting is handled here, by removing the remote view. Unmuting
                        // re-adds nothing in this class.
                        if (muted) {
                            ViewGroup view = null;
                            if (isBigShowSelf) {
                                view = mSmallVideoView;
                            } else {
                                view = mBigVideoView;
                            }
                            mVideoManager.removeRemoteVideo(uid, view);
                        }
                    }
                });
            }

            @Override
            public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
                // Each direction only shows a long toast and makes no change to the views.
                if (isFallbackOrRecover) {
                    showLongToast("由于网络环境不理想，本地发布的媒体流已恢复为音频流");
                } else {
                    showLongToast("由于网络环境的改善，发布的音频流已恢复为音频和视频流");
                }


            }

            @Override
            public void onRemoteSubscribeFallbackToAudioOnly(final int uid, boolean isFallbackOrRecover) {
                if (isFallbackOrRecover) {
                    showLongToast("由于网络环境不理想，远程订阅流已还原为音频流");
                } else {
                    showLongToast("由于网络环境的改善，订阅的音频流已恢复为音频和视频流");
                }
            }

            @Override
            public void onNetworkQuality(int uid, final int txQuality, final int rxQuality) {
                super.onNetworkQuality(uid, txQuality, rxQuality);
                Log.e("network", "uid=" + uid + "上行=" + txQuality + "下行=" + rxQuality + "type:" + netWorkType);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only uid 0 updates the icon; entries for remote users are only logged.
                        // The worse of uplink and downlink is used: tx 2 and rx 5 give 5, which
                        // selects a bad drawable.
                        if (uid == 0) {
                            int quality = Math.max(txQuality, rxQuality);
                            int resId = 0;
                            switch (quality) {
                                case 1:
                                    if (netWorkType == 2) {
                                        resId = R.drawable.port_wifi_nice;
                                    } else if (netWorkType == 1) {
                                        resId = R.drawable.port_net_nice;
                                    }
                                    break;
                                case 2:
                                case 3:
                                    if (netWorkType == 2) {
                                        resId = R.drawable.port_wifi_good;
                                    } else if (netWorkType == 1) {
                                        resId = R.drawable.port_net_good;
                                    }
                                    break;

                                case 4:
                                case 5:
                                    if (netWorkType == 2) {
                                        resId = R.drawable.port_wifi_bad;
                                    } else if (netWorkType == 1) {
                                        resId = R.drawable.port_net_bad;
                                    }
                                    break;
                                case 6:
                                    if (netWorkType == 2) {
                                        resId = R.drawable.port_wifi_null;
                                    } else if (netWorkType == 1) {
                                        resId = R.drawable.port_net_null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // When netWorkType is 0, or the quality is outside 1 to 6, no drawable
                            // is picked and the icon is cleared.
                            if (resId != 0) {
                                mVideoNetQualityIv.setImageResource(resId);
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
                // Reduces the engine type to three values read by onNetworkQuality. Type 2 gives 2
                // (marked wifi), types 3 to 6 give 1, and any other type gives 0, which clears the
                // icon.
                switch (type) {
                    case 2:
                        //wifi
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
                        break;
                }
            }
        };
    }

    private void initRtcAndJoin() {
        // A new VideoManager is made on each call, including the rejoin from onAction. The engine
        // is set up with the handler and app id before any configuration or join.
        mVideoManager = new VideoManager(mContext);
        mVideoManager.initializeEngine(mRtcEventHandler, mLiveInfo.getAgoraAppId());

        mVideoManager.setupVideoConfig(mLiveInfo.getType() == 3);
        // Tells the manager the full height, the same mVideoMaxHeight that changeVideoView gives
        // to big views.
        mVideoManager.setPortBigViewHeight(mVideoMaxHeight);
        //竖屏开始就要监听本地视频，让大屏幕那到本地，小屏幕是远程
        if (!mLiveInfo.isTeacher()) {
            // Students preview locally in the big slot before the join. Teachers get no local
            // setup here, because their video is muted after the join and attached when the camera
            // box is unchecked.
            mVideoManager.setupPortLocalVideo(mBigVideoView, true);
        }
        mVideoManager.joinChannel(mLiveInfo.getAgoraToken(), mLiveInfo.getChannelName(), mLiveInfo.getUserId());
        i("Video", "join", "音视频加入房间中");
    }

    /**
     * 设置bigview的高度
     *
     * @param videoHeight
     */
    private void initBigVideoView(int videoHeight) {
        // Sets only the scroll window's height; the big root view keeps its layout height until a
        // drag changes it.
        ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
        layoutParams.height = videoHeight;
        mScrollView.setLayoutParams(layoutParams);
    }

    /**
     * 更改big video的高度，发生了改变，返回true，没有发生改变，返回false
     */
    public boolean setBigVideoHeight(double height) {
        Log.e("video-height", "after change:" + height);
        // Values are clamped into the min to max band. With min 360 and max 1440, a request of 200
        // becomes 360 and 2000 becomes 1440.
        if (height < mVideoMinHeight) {
            height = mVideoMinHeight;
        }
        if (height > mVideoMaxHeight) {
            height = mVideoMaxHeight;
        }
        boolean isChange = false;
        ViewGroup.LayoutParams videoRootLp = mBigVideoRootView.getLayoutParams();
        // The double is compared with the int height and truncated when stored. The return value
        // reports only a change to the root view, not to the scroll window.
        if (videoRootLp.height != height) {
            videoRootLp.height = (int) height;
            mBigVideoRootView.setLayoutParams(videoRootLp);
            isChange = true;
            Log.e("video-height", "change:" + height);
        }
        ViewGroup.LayoutParams videoScrollLp = mScrollView.getLayoutParams();
        // The scroll view is kept at the same height as the root, so the visible window follows
        // the drag.
        if (videoScrollLp.height != height) {
            videoScrollLp.height = (int) height;
            mScrollView.setLayoutParams(videoScrollLp);
        }
        return isChange;
    }

    @Subscribe
    public void onAction(RefreshLiveAction action) {
        // setChecked(true) fires onCheckedChanged only if the state changes. When it does, the
        // camera box mutes and removes local video, and the mute box unmutes audio.
        mTopVideoSwitchCb.setChecked(true);
        mTopMuteCb.setChecked(true);
        //刷新只需要重新加入房间即可
        if (!mLiveInfo.isTeacher()) {
            // Students get self big again; teachers keep the layout they had.
            isBigShowSelf = true;
        }
        if (isBigShowSelf) {
            mSmallIconIv.setImageResource(R.drawable.logo_white);
        } else {
            mBigIconIv.setImageResource(R.drawable.logo_white);
        }
        // Both containers are cleared before initRtcAndJoin makes a new manager and rejoins with
        // the current token and channel.
        mVideoManager.removeSurfaceView(mSmallVideoView);
        mVideoManager.removeSurfaceView(mBigVideoView);
        initRtcAndJoin();
    }

}
