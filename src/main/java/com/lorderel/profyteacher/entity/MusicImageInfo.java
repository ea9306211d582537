/*
 * Image entry used for scores and lesson images, holding a path, an order number and a pixel size.
 */
package com.lorderel.profyteacher.entity;

/**
 * 一张乐谱或课程图片。imgPath 默认为 ""，空路径的条目用作"添加图片"的占位。
 */
public class MusicImageInfo extends Entity {
    private String id = "";
    /**
     * An empty path marks the add-image placeholder, so check for empty before loading.
     */
    private String imgPath = "";
    /**
     * 图片在课程图片中的序号
     */
    private int type = 0;
    //图片的实际宽高
    private int width = 0;
    /**
     * Width and height default to 0, so a ratio computed from them needs a zero check.
     */
    private int height = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
