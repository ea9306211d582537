// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the image shown on a
// scene and its size in whiteboard units.
package com.herewhite.sdk.domain;

public class PptPage {
    private final String src;
    private final double width;
    private final double height;
    private final String preview;

    public PptPage(String src, Double width, Double height) {
        this(src, width, height, null);
    }

    public PptPage(String src, Double width, Double height, String preview) {
        this.src = src;
        this.width = width;
        this.height = height;
        this.preview = preview;
    }

    public String getSrc() {
        return src;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
