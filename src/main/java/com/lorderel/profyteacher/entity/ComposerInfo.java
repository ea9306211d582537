/*
 * Holds one composer entry, such as an item in SearchComposerListInfo's list, with an id, composer
 * names in three forms and a sort value, all stored as strings.
 */
package com.lorderel.profyteacher.entity;

public class ComposerInfo extends Entity {

  /**
   * Every field starts as an empty string, so each getter returns non-null until a setter stores
   * null.
   */
  private String id="";
  private String composerC="";
  private String composerE="";
  private String composerName="";
  private String sort="";

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  public String getSort() {
    return sort;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }
}
