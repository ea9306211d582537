/*
 * Bundle of score images together with the position to open first.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

/**
 * 乐谱图片列表，index 为打开时先显示的图片位置（从 0 开始）
 */
public class ScoreImageListInfo extends Entity {
    /**
     * Defaults to 0, which opens on the first image.
     */
    private int index = 0;
    private List<MusicImageInfo> list;

    public ScoreImageListInfo() {
    }

    /**
     * Zero-based: an index of 2 opens on the third image of list.
     */
    public ScoreImageListInfo(int index, List<MusicImageInfo> list) {
        this.index = index;
        this.list = list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<MusicImageInfo> getList() {
        return list;
    }

    public void setList(List<MusicImageInfo> list) {
        this.list = list;
    }
}
