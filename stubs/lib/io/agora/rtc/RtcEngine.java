// Stand-in for io.agora.rtc.RtcEngine of the Agora RTC SDK 3.x (a native cloud client, not served by
// any registry): one engine at a time that answers the app's own calls as the service would and
// keeps what the app set, so that the live lesson screens run without the cloud.
//
// What the engine does itself:
// - create(RtcEngineConfig) makes the single engine (a second create before destroy() re-initialises
//   the same engine with the new context, App ID and handler, as the SDK does) and appends its log
//   lines to LogConfig.filePath, by default <external files dir>/agorasdk.log;
// - joinChannel(token, channel, info, uid) returns 0 and posts
//   handler.onJoinChannelSuccess(channel, uid or a generated uid when 0, elapsed ms) on the main
//   looper; -2 for an empty channel name, -17 when already in a channel;
// - leaveChannel() returns 0 and posts handler.onLeaveChannel(RtcStats) on the main looper;
//   destroy() clears the engine and drops callbacks not yet delivered (as the SDK, destroy right
//   after leaveChannel means no onLeaveChannel);
// - CreateRendererView(Context) returns a plain SurfaceView (nothing is drawn into it).
//
// Hooks for the other party (a run or a test plays the remote user and the network):
//   RtcEngine engine = RtcEngine.current();              // null when none is created
//   IRtcEngineEventHandler h = engine.getEventHandler();
//   h.onUserJoined(uid, 0); h.onFirstRemoteVideoDecoded(uid, 480, 480, 0); h.onUserOffline(uid, 0);
//   h.onUserMuteVideo(uid, true); h.onStreamMessage(uid, streamId, bytes);
//   h.onNetworkQuality(0, tx, rx); h.onNetworkTypeChanged(type); h.onError(err); h.onWarning(warn);
// and reads back what the app set: getChannelName(), getUid(), getLocalCanvas(),
// getRemoteCanvas(uid), getSentStreamMessages(), isLocalAudioMuted(), isLocalVideoMuted(),
// isFrontCamera(), getRemoteMirrorMode(uid), getPlaybackSignalVolume(),
// getRecordingSignalVolume(), isDeepLearningDenoiseEnabled().
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = 17;

    private static RtcEngine sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private String mAppId;
    private IRtcEngineEventHandler mEventHandler;
    private File mLogFile;

    private String mChannelName;
    private int mUid;
    private long mJoinTime;

    private VideoCanvas mLocalCanvas;
    private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();
    private final Map<Integer, Integer> mRemoteMirrorModes = new HashMap<>();
    private final List<byte[]> mSentStreamMessages = new ArrayList<>();
    private int mNextStreamId = 1;

    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private boolean mFrontCamera = true;
    private int mPlaybackSignalVolume = 100;
    private int mRecordingSignalVolume = 100;
    private boolean mDeepLearningDenoise;

    private RtcEngine() {
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null || TextUtils.isEmpty(config.mAppId)) {
            throw new Exception("Failed to initialize Agora Rtc SDK: context and App ID are required");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine();
        }
        sInstance.init(config);
        return sInstance;
    }

    /** The engine made by create and not yet destroyed, or null (hook for runs and tests). */
    public static synchronized RtcEngine current() {
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance == null) {
            return;
        }
        sInstance.log("destroy");
        sInstance.mMainHandler.removeCallbacksAndMessages(null);
        sInstance.mChannelName = null;
        sInstance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private void init(RtcEngineConfig config) {
        mContext = config.mContext;
        mAppId = config.mAppId;
        mEventHandler = config.mEventHandler;
        mLogFile = null;
        RtcEngineConfig.LogConfig logConfig = config.mLogConfig;
        if (logConfig != null
                && logConfig.level != Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_NONE)) {
            if (!TextUtils.isEmpty(logConfig.filePath)) {
                mLogFile = new File(logConfig.filePath);
            } else {
                File dir = mContext.getExternalFilesDir(null);
                if (dir != null) {
                    mLogFile = new File(dir, "agorasdk.log");
                }
            }
        }
        log("create appId=" + mAppId + " areaCode=" + config.mAreaCode);
    }

    public IRtcEngineEventHandler getEventHandler() {
        return mEventHandler;
    }

    /*------------------------------------------频道------------------------------------------*/

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (mChannelName != null) {
            return -ERR_JOIN_CHANNEL_REJECTED;
        }
        mChannelName = channelName;
        mUid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        mJoinTime = SystemClock.elapsedRealtime();
        log("joinChannel channel=" + channelName + " uid=" + (mUid & 0xFFFFFFFFL));
        final int uid = mUid;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventHandler != null) {
                    mEventHandler.onJoinChannelSuccess(channelName, uid,
                            (int) (SystemClock.elapsedRealtime() - mJoinTime));
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (mChannelName == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinTime) / 1000);
        log("leaveChannel channel=" + mChannelName);
        mChannelName = null;
        mRemoteCanvases.clear();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventHandler != null) {
                    mEventHandler.onLeaveChannel(stats);
                }
            }
        });
        return 0;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public int getUid() {
        return mUid;
    }

    /*------------------------------------------配置------------------------------------------*/

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config == null ? -ERR_INVALID_ARGUMENT : 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setLocalPublishFallbackOption(int option) {
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        return 0;
    }

    /*------------------------------------------画面------------------------------------------*/

    public int setupLocalVideo(VideoCanvas local) {
        mLocalCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        if (remote == null) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (remote.view == null) {
            mRemoteCanvases.remove(remote.uid);
        } else {
            mRemoteCanvases.put(remote.uid, remote);
        }
        return 0;
    }

    public VideoCanvas getLocalCanvas() {
        return mLocalCanvas;
    }

    public VideoCanvas getRemoteCanvas(int uid) {
        return mRemoteCanvases.get(uid);
    }

    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        VideoCanvas canvas = mRemoteCanvases.get(uid);
        if (canvas != null) {
            canvas.renderMode = renderMode;
        }
        mRemoteMirrorModes.put(uid, mirrorMode);
        return 0;
    }

    public int getRemoteMirrorMode(int uid) {
        Integer mode = mRemoteMirrorModes.get(uid);
        return mode == null ? Constants.VIDEO_MIRROR_MODE_AUTO : mode;
    }

    /*------------------------------------------音视频------------------------------------------*/

    public int switchCamera() {
        mFrontCamera = !mFrontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public boolean isLocalVideoMuted() {
        return mLocalVideoMuted;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    /** volume 0 - 400, 100 is the original volume. */
    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -ERR_INVALID_ARGUMENT;
        }
        mPlaybackSignalVolume = volume;
        return 0;
    }

    public int getPlaybackSignalVolume() {
        return mPlaybackSignalVolume;
    }

    /** volume 0 - 400, 100 is the original volume. */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -ERR_INVALID_ARGUMENT;
        }
        mRecordingSignalVolume = volume;
        return 0;
    }

    public int getRecordingSignalVolume() {
        return mRecordingSignalVolume;
    }

    public int enableDeepLearningDenoise(boolean enabled) {
        mDeepLearningDenoise = enabled;
        return 0;
    }

    public boolean isDeepLearningDenoiseEnabled() {
        return mDeepLearningDenoise;
    }

    /*------------------------------------------数据流------------------------------------------*/

    public int createDataStream(DataStreamConfig config) {
        return mNextStreamId++;
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        if (streamId <= 0 || streamId >= mNextStreamId || message == null) {
            return -ERR_INVALID_ARGUMENT;
        }
        mSentStreamMessages.add(message);
        return 0;
    }

    /** Every stream message the app sent, oldest first. */
    public List<byte[]> getSentStreamMessages() {
        return mSentStreamMessages;
    }

    /*------------------------------------------日志------------------------------------------*/

    private void log(String line) {
        if (mLogFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(mLogFile, true)) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            mLogFile = null;
        }
    }
}
