/*
 * Holds one production entry, as used in SearchProductionListInfo and CoursePersonScoreInfo, with
 * ids, work names, a list of MusicImageInfo pages and an item type. Implementing MultiItemEntity
 * lets a multi-item adapter from the same library read getItemType per row.
 */
package com.lorderel.profyteacher.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ProductionInfo extends Entity implements MultiItemEntity {

  private String id="";
  private String musicId="";
  private String workId="";
  private String workC="";
  private String workE="";
  private String workTitleName="";
  /**
   * Explicitly null until setPdfMxList runs; the string fields above start empty instead.
   */
  private List<MusicImageInfo> pdfMxList=null;
  /**
   * Defaults to 0, so every item reports the same type until setItemType assigns another.
   */
  private int itemType=0;

  public String getWorkId() {
    return workId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getMusicId() {
    return musicId;
  }

  public void setMusicId(String musicId) {
    this.musicId = musicId;
  }

  public void setWorkId(String workId) {
    this.workId = workId;
  }

  public String getWorkC() {
    return workC;
  }

  public void setWorkC(String workC) {
    this.workC = workC;
  }

  public String getWorkE() {
    return workE;
  }

  public void setWorkE(String workE) {
    this.workE = workE;
  }

  public String getWorkTitleName() {
    return workTitleName;
  }

  public void setWorkTitleName(String workTitleName) {
    this.workTitleName = workTitleName;
  }

  /**
   * Returns the stored itemType unchanged; the adapter, not this class, decides what each value
   * means.
   */
  @Override
  public int getItemType() {
    return itemType;
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  public List<MusicImageInfo> getPdfMxList() {
    return pdfMxList;
  }

  public void setPdfMxList(List<MusicImageInfo> pdfMxList) {
    this.pdfMxList = pdfMxList;
  }
}
