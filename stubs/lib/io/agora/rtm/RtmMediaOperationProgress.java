// Stand-in for io.agora.rtm.RtmMediaOperationProgress of the Agora RTM SDK 1.x (native cloud client,
// not served by any registry): only named by RtmClientListener; the app ignores media progress.
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
