/*
 * Row model for the combined search list, whose layout is chosen from flag. Its strings default to
 * empty so views can bind them without null checks.
 */
package com.lorderel.profyteacher.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 综合搜索的一行：flag 为 1 是作曲家，2 是作品，列表按 flag 选择布局。
 * 名称默认为 ""。
 */
public class AllScoreInfo extends Entity implements MultiItemEntity {
    private String id = "";
    private int flag = 0;
    private String eName = "";
    private String cName = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    @Override
    public int getItemType() {
        // The multi-type adapter keys layouts on this value, so the default flag 0 matches neither
        // the composer layout nor the work layout.
        return flag;
    }
}
