// Stand-in for io.agora.rtm.RtmMessage of the Agora RTM SDK 1.x (native cloud client, not served by
// any registry): a text message, made by RtmClient.createMessage().
package io.agora.rtm;

public class RtmMessage {

    private String text;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
