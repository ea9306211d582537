/*
 * Holds one composer's detail record: an English-name string, birth and death date strings, and a
 * list of ProductionGroupInfo groups.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class ComposerDetailEntity extends Entity {

  private String composerE="";
  private String dieDate="";
  private String birthDate="";
  /**
   * Starts null, unlike the string fields, which start empty, so check it before iterating.
   */
  private List<ProductionGroupInfo> list;

  public String getComposerE() {
    return composerE;
  }

  public void setComposerE(String composerE) {
    this.composerE = composerE;
  }

  public String getDieDate() {
    return dieDate;
  }

  public void setDieDate(String dieDate) {
    this.dieDate = dieDate;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
  }

  public List<ProductionGroupInfo> getList() {
    return list;
  }

  public void setList(List<ProductionGroupInfo> list) {
    this.list = list;
  }
}
