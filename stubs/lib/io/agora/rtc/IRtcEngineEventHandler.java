// Stand-in for io.agora.rtc.IRtcEngineEventHandler of the Agora RTC SDK 3.x (native cloud client,
// not served by any registry): the abstract handler with empty defaults for the callbacks the app
// overrides or calls through super. The stand-in RtcEngine calls onJoinChannelSuccess and
// onLeaveChannel; everything the other party or the network does is called by a run or a test on
// RtcEngine.current().getEventHandler() (see RtcEngine).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onNetworkTypeChanged(int type) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }
}
