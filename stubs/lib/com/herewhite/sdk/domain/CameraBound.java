// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the area (centre and
// size in whiteboard units) the camera may show, with its zoom limits (Room.setCameraBound).
package com.herewhite.sdk.domain;

public class CameraBound {
    private Double centerX;
    private Double centerY;
    private Double width;
    private Double height;
    private ContentModeConfig minContentMode;
    private ContentModeConfig maxContentMode;

    public CameraBound() {
    }

    public void setCenterX(Double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(Double centerY) {
        this.centerY = centerY;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setMinContentMode(ContentModeConfig minContentMode) {
        this.minContentMode = minContentMode;
    }

    public void setMaxContentMode(ContentModeConfig maxContentMode) {
        this.maxContentMode = maxContentMode;
    }
}
