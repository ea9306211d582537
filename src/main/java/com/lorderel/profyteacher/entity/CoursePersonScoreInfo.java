/*
 * Groups one person's scores as a list of ProductionInfo items and a list of MusicImageInfo
 * images.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class CoursePersonScoreInfo extends Entity {

  /**
   * Both lists start null and are filled only through their setters.
   */
  private List<ProductionInfo> yuepuList;
  private List<MusicImageInfo> imgList;

  public List<ProductionInfo> getYuepuList() {
    return yuepuList;
  }

  public void setYuepuList(List<ProductionInfo> yuepuList) {
    this.yuepuList = yuepuList;
  }

  public List<MusicImageInfo> getImgList() {
    return imgList;
  }

  public void setImgList(List<MusicImageInfo> imgList) {
    this.imgList = imgList;
  }
}
