/*
 * Holds one WorkInfo entry: an int id, a name, a studentEnglishName, and the counts amount,
 * startedNumber and unstarnumber. The ints default to 0 and the strings to empty. Setters store
 * values without checking them, so nothing here ties the three counts together.
 */
package com.lorderel.profyteacher.entity;

public class WorkInfo extends Entity {
  private int id;
  private String name="";
  private String studentEnglishName="";
  private int amount;
  private int startedNumber;
  /**
   * The getter and setter for this field are getUnstarnumber and setUnstarnumber, unlike
   * WorkEntity's getUnStartedNumber.
   */
  private int unstarnumber;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getStartedNumber() {
    return startedNumber;
  }

  public void setStartedNumber(int startedNumber) {
    this.startedNumber = startedNumber;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public String getStudentEnglishName() {
    return studentEnglishName;
  }

  public void setStudentEnglishName(String studentEnglishName) {
    this.studentEnglishName = studentEnglishName;
  }

  public int getUnstarnumber() {
    return unstarnumber;
  }

  public void setUnstarnumber(int unstarnumber) {
    this.unstarnumber = unstarnumber;
  }
}
