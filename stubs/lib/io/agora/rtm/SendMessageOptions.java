// Stand-in for io.agora.rtm.SendMessageOptions of the Agora RTM SDK 1.x (native cloud client, not
// served by any registry): the option the app sets on RtmClient.sendMessageToPeer.
package io.agora.rtm;

public class SendMessageOptions {

    public boolean enableOfflineMessaging;
}
