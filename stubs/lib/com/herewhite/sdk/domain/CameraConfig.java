// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): a camera position for
// Room.moveCamera; fields left null keep their current value.
package com.herewhite.sdk.domain;

public class CameraConfig {
    private Double centerX;
    private Double centerY;
    private Double scale;
    private AnimationMode animationMode;

    public CameraConfig() {
    }

    public void setCenterX(Double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(Double centerY) {
        this.centerY = centerY;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public void setAnimationMode(AnimationMode animationMode) {
        this.animationMode = animationMode;
    }
}
