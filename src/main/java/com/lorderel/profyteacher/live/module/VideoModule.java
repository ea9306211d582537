/*
 * Shows a live lesson's local and remote video as two tiles: it sizes the tiles from the screen,
 * joins the channel through a VideoManager, and lets either tile be tapped into full screen and
 * back. init must run its three steps in order, because the views are sized from the computed
 * dimensions and the engine then draws into those same views. Engine callbacks move their UI work
 * onto the main thread. The flags isLocalSmall and isRemoteSmall are shared by onClick and
 * updateVideoViewParams and decide which tile is enlarged. destroy leaves the channel, releases
 * the engine and then uploads the engine's log file.
 */
package com.lorderel.profyteacher.live.module;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.live.utils.VideoManager;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.UpLoadLogRequest;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ScreenUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;

/**
 * 管理所有视频相关逻辑
 */
public class VideoModule extends BaseModule {
    private IRtcEngineEventHandler mRtcEventHandler;
    private boolean mMuted;
    private ImageView mLocalMuteIv, mLocalCameraIv, mNetQualityIv;
    private View mLocalCameraLl;
    private ViewGroup mLocalVideoView, mRemoteVideoView, mLocalRootView, mRemoteRootView;
    /**
     * Size of a small tile in pixels, set once in initVariables and reused each time a tile
     * shrinks back.
     */
    private int videoWidth, videoHeight;
    /**
     * Size of the video area when a tile is full screen; its root then matches the parent while
     * the video keeps this size.
     */
    private int videoWidthMax, videoHeightMax;
    /**
     * Both tiles start small, and at most one of them is enlarged at a time, because onClick only
     * enlarges a tile while the other is still small.
     */
    private boolean isLocalSmall = true, isRemoteSmall = true;

    /**
     * Access token from stored person info, used only by uploadLog; it is separate from the token
     * used to join the channel.
     */
    private String token = "";
    private TextView mTransContentTv;
    private VideoManager mVideoManager;

    public VideoModule(Activity context, ViewGroup rootView, LiveInfo info) {
        super(context, rootView, info);
    }

    @Override
    public void init() {
        super.init();
        // Dimensions must be computed before initView, which applies videoWidth and videoHeight to
        // the tiles.
        initVariables();
        initView();
        // Runs last because it binds local video into mLocalVideoView, which initView has just
        // looked up.
        initEngineAndJoinChannel();
    }

    private void initVariables() {
        boolean portrait = ScreenUtils.isScreenOrientationPortrait(mContext);
        // Type 3 derives the tile height from the screen width and gives it a 16:9 width; other
        // types derive the width and give it a 9:16 height.
        if (mLiveInfo.getType() == 3) {
            if (portrait) {
                videoHeight = (ScreenUtils.getRealScreenWidth(mContext) - ScreenUtils.dp2Px(mContext, 34)) / 2;
            } else {
                // In landscape, 16dp is added back, so the net inset is 18dp instead of 34dp.
                videoHeight = (ScreenUtils.getRealScreenWidth(mContext) - ScreenUtils.dp2Px(mContext, 34) + ScreenUtils.dp2Px(mContext, 16)) / 2;
            }
            // The division truncates before multiplying, so the tile is slightly under a true
            // 16:9. For example, videoHeight 489 gives 489 / 9 = 54, and 54 * 16 = 864.
            videoWidth = (videoHeight / 9) * 16;
            // On a phone the full-size height is the screen width; otherwise the full-size width
            // is the screen height, and the other side follows the 16:9 ratio.
            if (ScreenUtils.isPhone(mContext)) {
                videoHeightMax = ScreenUtils.getRealScreenWidth(mContext);
                videoWidthMax = (videoHeightMax / 9) * 16;
            } else {
                videoWidthMax = ScreenUtils.getRealScreenHeight(mContext);
                videoHeightMax = (videoWidthMax / 16) * 9;
            }
        } else {
            if (portrait) {
                // For example, a 1080-pixel-wide screen gives videoWidth 540 and videoHeight (540
                // / 9) * 16 = 960.
                videoWidth = ScreenUtils.getRealScreenWidth(mContext) / 2;
            } else {
                videoWidth = (ScreenUtils.getRealScreenWidth(mContext) + ScreenUtils.dp2Px(mContext, 16)) / 2;
            }
            videoHeight = (videoWidth / 9) * 16;
            if (ScreenUtils.isPhone(mContext)) {
                videoWidthMax = ScreenUtils.getRealScreenWidth(mContext);
                // On a 1080-pixel-wide phone this gives 120 * 16 = 1920; on other devices a
                // 1920-pixel height gives (1920 / 16) * 9 = 1080 for the width.
                videoHeightMax = (videoWidthMax / 9) * 16;
            } else {
                videoHeightMax = ScreenUtils.getRealScreenHeight(mContext);
                videoWidthMax = (videoHeightMax / 16) * 9;
            }
        }
        token = SPUtils.getPersonInfo().getAccessToken();
    }

    private void initView() {
        mLocalRootView = findViewById(R.id.live_local_root_layout);
        mLocalVideoView = findViewById(R.id.live_local_layout);
        mLocalCameraLl = findViewById(R.id.live_local_camera_ll);
        mLocalCameraIv = findViewById(R.id.live_local_camera);
        mLocalMuteIv = findViewById(R.id.live_local_mute);

        mRemoteRootView = findViewById(R.id.live_remote_root_view);
        mRemoteVideoView = findViewById(R.id.live_remote_layout);
        mNetQualityIv = findViewById(R.id.live_net_quality_iv);
        mTransContentTv = findViewById(R.id.content_tv);

        // Every listener is this module, so onClick tells the sources apart by view id.
        mLocalCameraIv.setOnClickListener(this);
        mLocalMuteIv.setOnClickListener(this);
        mLocalRootView.setOnClickListener(this);
        mRemoteRootView.setOnClickListener(this);

        // Both tiles start at the small size, matching the initial true values of isLocalSmall and
        // isRemoteSmall.
        updateVideoViewParams(mLocalRootView, mLocalVideoView, false, videoWidth, videoHeight);
        updateVideoViewParams(mRemoteRootView, mRemoteVideoView, false, videoWidth, videoHeight);
    }

    private void initEngineAndJoinChannel() {
        // This is our usual steps for joining
        // a channel and starting a call.
        mRtcEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onError(final int err) {
                super.onError(err);
                // Every error is sent through the module's e() log and also shown as a toast,
                // posted to the UI thread.
                e("Video", "error", "errorId = " + err);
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

            @Override
            public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        i("Video", "join_result", "音视频进入频道成功：channel = " + channel + " uid = " + uid);
                        // Masking with 0xFFFFFFFFL prints the uid as an unsigned 32-bit number, so
                        // large ids do not print as negative.
                        Log.i("agora", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                        // Dual-stream mode is turned on only after the join has succeeded.
                        mVideoManager.enableDualStreamMode();
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("agora", "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                        // Binds the first remote stream to be decoded into the remote tile, using
                        // the uid reported by the engine.
                        mVideoManager.setupLandRemoteVideo(uid, mRemoteVideoView);
                    }
                });
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("agora", "User offline, uid: " + (uid & 0xFFFFFFFFL));
                        // Removes the departed user's video from the remote tile; the reason code
                        // is only logged.
                        mVideoManager.removeRemoteVideo(uid, mRemoteVideoView);
                        i("Video", "off_line", uid + "掉线：reason = " + reason);
                    }
                });
            }

            @Override
            public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
                if (isFallbackOrRecover) {
                    showLongToast("Due to the unsatisfactory network environment, the locally released media stream has reverted to audio stream");
                } else {
                    showLongToast("Due to the improved network environment, the released audio stream has been restored to audio and video stream");
                }
            }

            @Override
            public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
                if (isFallbackOrRecover) {
                    showLongToast("The remote subscription stream has reverted to an audio stream due to an unsatisfactory network environment");
                } else {
                    showLongToast("Due to the improved network environment, the subscribed audio stream has been restored to audio and video stream");
                }
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                Log.e("network", "uid=" + uid + "上行=" + txQuality + "下行=" + rxQuality);
                // Only the local user's report (uid 0) drives the icon; reports for remote users
                // are dropped.
                if (uid != 0)//远端用户
                    return;
                // The worse of the two directions decides the icon; for example, tx 1 with rx 4
                // gives 4, which shows net_quality_bad.
                final int quality = Math.max(txQuality, rxQuality);
                // Engine callbacks arrive off the main thread, so the icon is set on the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (quality) {
                            case 1:
                                mNetQualityIv.setImageResource(R.drawable.net_quality_nice);
                                break;
                            case 2:
                            case 3:
                                mNetQualityIv.setImageResource(R.drawable.net_quality_good);
                                break;
                            case 4:
                            case 5:
                                mNetQualityIv.setImageResource(R.drawable.net_quality_bad);
                                break;
                            case 6:
                                mNetQualityIv.setImageResource(R.drawable.net_quality_null);
                                break;
                            // Values outside 1 to 6 leave the current icon unchanged.
                            default:
                                break;
                        }
                    }
                });
            }
        };
        // Setup order: create the engine with the handler and app id, configure video, bind the
        // local view, and only then join.
        mVideoManager = new VideoManager(mContext);
        mVideoManager.initializeEngine(mRtcEventHandler, mLiveInfo.getAgoraAppId());
        // Video configuration depends only on whether the lesson type equals 3, the same test
        // initVariables uses to size the tiles.
        mVideoManager.setupVideoConfig(mLiveInfo.getType() == 3);
        mVideoManager.setupLandLocalVideo(mLocalVideoView);
        mVideoManager.joinChannel(mLiveInfo.getAgoraToken(), mLiveInfo.getChannelName(), mLiveInfo.getUserId());
        i("Video", "join", "音视频加入房间中");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_local_camera:
                mVideoManager.switchCamera();
                break;

            case R.id.live_local_mute:
                // Mute state starts false, so the first tap mutes; the icon and the engine are
                // both updated from the same flag.
                mMuted = !mMuted;
                int res = mMuted ? R.drawable.btn_mute : R.drawable.btn_unmute;
                mLocalMuteIv.setImageResource(res);
                mVideoManager.muteLocalAudioStream(mMuted);
                break;

            case R.id.live_local_root_layout:
                // A tap on an enlarged local tile restores it to small and brings back the remote
                // tile and the camera controls.
                if (!isLocalSmall) {
                    isLocalSmall = true;
                    updateVideoViewParams(mLocalRootView, mLocalVideoView, false, videoWidth, videoHeight);
                    mVideoManager.showRemoteSurfaceView();
                    mRemoteRootView.setVisibility(View.VISIBLE);
                    mLocalCameraLl.setVisibility(View.VISIBLE);
                    updateTransTvParams(false);
                } else if (isRemoteSmall) {
                    isLocalSmall = false;
                    updateVideoViewParams(mLocalRootView, mLocalVideoView, true, videoWidthMax, videoHeightMax);
                    mVideoManager.hideRemoteSurfaceView();
                    mRemoteRootView.setVisibility(View.GONE);
                    mLocalCameraLl.setVisibility(View.GONE);
                    updateTransTvParams(true);
                }
                break;

            case R.id.live_remote_root_view:
                // Mirrors the local case: an enlarged remote tile shrinks back and the local tile
                // reappears, but mLocalCameraLl is not touched because this path never hides it.
                if (!isRemoteSmall) {
                    isRemoteSmall = true;
                    mVideoManager.showLocalSurfaceView();
                    mLocalRootView.setVisibility(View.VISIBLE);
                    updateVideoViewParams(mRemoteRootView, mRemoteVideoView, false, videoWidth, videoHeight);
                    updateTransTvParams(false);
                } else if (isLocalSmall) {
                    isRemoteSmall = false;
                    updateVideoViewParams(mRemoteRootView, mRemoteVideoView, true, videoWidthMax, videoHeightMax);
                    mVideoManager.hideLocalSurfaceView();
                    mLocalRootView.setVisibility(View.GONE);
                    updateTransTvParams(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The caption's background is transparent while a tile is full screen and main_black while
     * both tiles are small.
     */
    private void updateTransTvParams(boolean full) {
        if (full) {
            mTransContentTv.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            mTransContentTv.setBackgroundColor(mContext.getResources().getColor(R.color.main_black));
        }
    }

    /**
     * When full size, the root fills its parent while the inner video view keeps the given width
     * and height, so the video keeps its aspect ratio. When small, the root and the video view
     * both take exactly width by height.
     */
    private void updateVideoViewParams(ViewGroup rootView, ViewGroup videoView, boolean isFullSize, int width, int height) {
        if (isFullSize) {
            ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
            rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(rootParams);

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            videoView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
            rootParams.width = width;
            rootParams.height = height;
            rootView.setLayoutParams(rootParams);

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            videoView.setLayoutParams(lp);
        }
    }

    private void uploadLog() {
        // Looks for the engine log named agorasdk.log in the app's external files directory.
        final File file = new File(mContext.getExternalFilesDir(null), "agorasdk.log");
        // With no file nothing is sent; the failure is logged and the method returns.
        if (!file.exists()) {
            e("Video", "logUpload", "上报失败，文件不存在");
            return;
        }
        new UpLoadLogRequest(mLiveInfo.getLessonId(), token, file).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object o) {
                // The file is deleted only after a successful upload, so a failed upload leaves it
                // in place for a later try.
                boolean delete = file.delete();
                i("Video", "logUpload", "上报成功，删除：" + delete);
            }

            @Override
            public void onHttpErrorResponse(int code, final String msg) {
                e("Video", "logUpload", "上报失败，code:" + code + " msg:" + msg);
            }
        }, String.class);
    }

    @Override
    public void destroy() {
        if (mVideoManager != null) {
            // mVideoManager may be null if init never ran, so leaving the channel is guarded, but
            // the engine is released in every case.
            mVideoManager.leaveChannel();
        }
        RtcEngine.destroy();
        // The upload starts after the engine has been released, so it takes place once the session
        // has ended.
        uploadLog();
        super.destroy();
    }
}
