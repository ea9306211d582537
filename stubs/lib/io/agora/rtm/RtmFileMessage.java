// Stand-in for io.agora.rtm.RtmFileMessage of the Agora RTM SDK 1.x (native cloud client, not served
// by any registry): only named by RtmClientListener; the app ignores file messages.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {

    RtmFileMessage() {
    }
}
