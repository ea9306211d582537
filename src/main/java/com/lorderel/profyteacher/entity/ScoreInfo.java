/*
 * Holds one score entry: a music id, subtitle, numeric status, size text, page count, publisher
 * text, a list of MusicImageInfo pages, a list of DetailInfo rows and an item type. Through
 * MultiItemEntity, a multi-item adapter can ask each entry for its type when laying out a list.
 * Every string starts empty and every int starts at 0.
 */
package com.lorderel.profyteacher.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ScoreInfo extends Entity implements MultiItemEntity {
    private String musicId="";
    private String subTitle="";
    /**
     * Stored as a plain int with no range check; any value a setter passes is kept.
     */
    private int status=0;
    /**
     * Kept as text, not a number, so it is never parsed or summed here.
     */
    private String size="";
    private int pageNum=0;
    private String publisherInfo="";
    /**
     * Both lists start null, so code that reads pages or detail rows must handle null before
     * iterating.
     */
    private List<MusicImageInfo> pdfMxList=null;
    private List<DetailInfo> moreInfoList;
    /**
     * Defaults to 0 until setItemType is called.
     */
    private int itemType=0;


    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getPublisherInfo() {
        return publisherInfo;
    }

    public void setPublisherInfo(String publisherInfo) {
        this.publisherInfo = publisherInfo;
    }

    public List<MusicImageInfo> getPdfMxList() {
        return pdfMxList;
    }

    public void setPdfMxList(List<MusicImageInfo> pdfMxList) {
        this.pdfMxList = pdfMxList;
    }

    public List<DetailInfo> getMoreInfoList() {
        return moreInfoList;
    }

    public void setMoreInfoList(List<DetailInfo> moreInfoList) {
        this.moreInfoList = moreInfoList;
    }

    /**
     * Returns the stored itemType as is; the adapter maps each value to a layout.
     */
    @Override
    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
