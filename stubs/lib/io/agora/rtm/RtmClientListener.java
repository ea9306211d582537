// Stand-in for io.agora.rtm.RtmClientListener of the Agora RTM SDK 1.4 (native cloud client, not
// served by any registry): exactly the callbacks the app's listener overrides. The stand-in
// RtmClient calls onConnectionStateChanged on login and logout; a run or a test plays the peer by
// calling RtmClient.current().getListener().onMessageReceived(message, peerId).
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {

    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
