/*
 * Entry in the board's score list that serves both board versions: the newer board reads itemType,
 * and the older board reads student and the matching list.
 */
package com.lorderel.profyteacher.entity;

import java.util.ArrayList;

/**
 * 白板乐谱列表的一项。
 * 新版白板用 itemType 区分：1 本地收藏夹，2 本地图片，3 对方收藏夹，4 对方图片；
 * 旧版白板用 student 区分：学生图片一项，曲库一项（曲库按级别列出）。
 */
public class MusicItemInfo extends Entity {
    private int itemType = 0;
    private boolean student = false;
    private String itemName = "";
    /**
     * Both lists stay null until set.
     */
    private ArrayList<MusicImageInfo> imageList;
    private ArrayList<MusicLevelInfo> levelList;

    /**
     * Leaves itemType 0, student false and the name empty; the caller fills them in afterwards.
     */
    public MusicItemInfo() {
    }

    /**
     * 旧版白板的两项：学生图片或曲库，名称随之确定
     */
    public MusicItemInfo(boolean student) {
        this.student = student;
        // The older board needs no item type: true gives "Student" and false gives "Music
        // library".
        this.itemName = student ? "Student" : "Music library";
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isStudent() {
        return student;
    }

    public void setStudent(boolean student) {
        this.student = student;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public ArrayList<MusicImageInfo> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<MusicImageInfo> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<MusicLevelInfo> getLevelList() {
        return levelList;
    }

    public void setLevelList(ArrayList<MusicLevelInfo> levelList) {
        this.levelList = levelList;
    }
}
