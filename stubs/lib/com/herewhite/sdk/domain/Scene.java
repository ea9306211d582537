// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): one page of the
// whiteboard, named inside its scene directory, optionally with an image (PptPage).
package com.herewhite.sdk.domain;

public class Scene {
    private final String name;
    private PptPage ppt;

    public Scene(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PptPage getPpt() {
        return ppt;
    }

    public void setPpt(PptPage ppt) {
        this.ppt = ppt;
    }
}
