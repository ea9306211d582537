// Stand-in for io.agora.rtm.RtmImageMessage of the Agora RTM SDK 1.x (native cloud client, not
// served by any registry): only named by RtmClientListener; the app ignores image messages.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {

    RtmImageMessage() {
    }
}
