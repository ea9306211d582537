/*
 * One heading on a composer's detail page, grouping that composer's works under typeName.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

/**
 * 作曲家详情中的一类作品
 */
public class ProductionGroupInfo extends Entity {
    private String typeName = "";
    /**
     * Null until set, so check it before binding the works.
     */
    private List<ProductionInfo> itemList;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<ProductionInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ProductionInfo> itemList) {
        this.itemList = itemList;
    }
}
