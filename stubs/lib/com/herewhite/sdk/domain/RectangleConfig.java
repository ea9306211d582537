// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): a rectangle in
// whiteboard units (top-left origin, width, height) that Room.moveCameraToContainer fits into view.
package com.herewhite.sdk.domain;

public class RectangleConfig {
    private final Double originX;
    private final Double originY;
    private final Double width;
    private final Double height;
    private AnimationMode animationMode = AnimationMode.Continuous;

    public RectangleConfig(Double originX, Double originY, Double width, Double height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    public void setAnimationMode(AnimationMode animationMode) {
        this.animationMode = animationMode;
    }
}
