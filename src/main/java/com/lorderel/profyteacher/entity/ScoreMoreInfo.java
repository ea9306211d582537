/*
 * Extra score details as name-value rows; the list stays null until set.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

/**
 * 一份乐谱的更多信息
 */
public class ScoreMoreInfo extends Entity {
    private List<DetailInfo> list;

    public List<DetailInfo> getList() {
        return list;
    }

    public void setList(List<DetailInfo> list) {
        this.list = list;
    }
}
