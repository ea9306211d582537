/*
 * Holds the detail of one production: work names in two forms plus a title, composer names in
 * three forms, a scoreDetail list of DetailInfo rows and a grouped list of ScoreGroupInfo entries.
 * Every string field starts empty, so its getter returns non-null until a setter stores null.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class ProductionDetailEntity extends Entity {

  private String workE="";
  private String workC="";
  private String workTitle="";
  private String composerC="";
  private String composerE="";
  private String composerName="";
  /**
   * Both lists start null and stay null until their setters run, so callers must test them before
   * looping.
   */
  private List<DetailInfo> scoreDetail;
  private List<ScoreGroupInfo> list;

  public String getWorkE() {
    return workE;
  }

  public void setWorkE(String workE) {
    this.workE = workE;
  }

  public String getWorkC() {
    return workC;
  }

  public void setWorkC(String workC) {
    this.workC = workC;
  }

  public String getWorkTitle() {
    return workTitle;
  }

  public void setWorkTitle(String workTitle) {
    this.workTitle = workTitle;
  }

  public String getComposerC() {
    return composerC;
  }

  public void setComposerC(String composerC) {
    this.composerC = composerC;
  }

  public String getComposerE() {
    return composerE;
  }

  public void setComposerE(String composerE) {
    this.composerE = composerE;
  }

  public String getComposerName() {
    return composerName;
  }

  public void setComposerName(String composerName) {
    this.composerName = composerName;
  }

  public List<DetailInfo> getScoreDetail() {
    return scoreDetail;
  }

  public void setScoreDetail(List<DetailInfo> scoreDetail) {
    this.scoreDetail = scoreDetail;
  }

  public List<ScoreGroupInfo> getList() {
    return list;
  }

  public void setList(List<ScoreGroupInfo> list) {
    this.list = list;
  }
}
