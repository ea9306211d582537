// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): how a camera bound is
// scaled to the view at its minimum or maximum zoom.
package com.herewhite.sdk.domain;

public class ContentModeConfig {

    public enum ScaleMode {
        CENTER,
        CENTER_INSIDE,
        CENTER_INSIDE_SCALE,
        CENTER_INSIDE_SPACE,
        CENTER_CROP,
        CENTER_CROP_SPACE
    }

    private Double scale = 1D;
    private ScaleMode mode = ScaleMode.CENTER;

    public ContentModeConfig() {
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public void setMode(ScaleMode mode) {
        this.mode = mode;
    }
}
