/*
 * Holds an amount, a startedNumber and an unStartedNumber as ints, plus a list of WorkInfo
 * entries. The three counts start at 0 and are stored as given, with nothing here checking them
 * against each other or the list.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class WorkEntity extends Entity {
    private int amount;
    private int startedNumber;
    /**
     * Starts null until setWorkList is called.
     */
    private List<WorkInfo> workList;

    private int unStartedNumber;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStartedNumber() {
        return startedNumber;
    }

    public void setStartedNumber(int startedNumber) {
        this.startedNumber = startedNumber;
    }

    public int getUnStartedNumber() {
        return unStartedNumber;
    }

    public void setUnStartedNumber(int unStartedNumber) {
        this.unStartedNumber = unStartedNumber;
    }

    public List<WorkInfo> getWorkList() {
        return workList;
    }

    public void setWorkList(List<WorkInfo> workList) {
        this.workList = workList;
    }
}
