/*
 * Pairs two CoursePersonScoreInfo records, local and remote, each null until its setter is called.
 */
package com.lorderel.profyteacher.entity;

public class CourseScoreInfo extends Entity {
  private CoursePersonScoreInfo local;
  private CoursePersonScoreInfo remote;

  public CoursePersonScoreInfo getLocal() {
    return local;
  }

  public void setLocal(CoursePersonScoreInfo local) {
    this.local = local;
  }

  public CoursePersonScoreInfo getRemote() {
    return remote;
  }

  public void setRemote(CoursePersonScoreInfo remote) {
    this.remote = remote;
  }
}
