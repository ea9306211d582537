/*
 * Groups scores on a work's detail page; typeName and groupName are joined to form the section
 * title.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

/**
 * 作品详情中的一组乐谱，标题为 typeName + groupName
 */
public class ScoreGroupInfo extends Entity {
    private String typeName = "";
    /**
     * Both title parts default to empty, so a missing groupName leaves just typeName in the title.
     */
    private String groupName = "";
    /**
     * Null until set.
     */
    private List<ScoreInfo> itemList;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<ScoreInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ScoreInfo> itemList) {
        this.itemList = itemList;
    }
}
