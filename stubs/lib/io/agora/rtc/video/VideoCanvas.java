// Stand-in for io.agora.rtc.video.VideoCanvas of the Agora RTC SDK 3.x (native cloud client, not
// served by any registry): the view, render mode and uid the app binds with setupLocalVideo /
// setupRemoteVideo (the stand-in engine keeps the canvas; nothing is drawn).
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
