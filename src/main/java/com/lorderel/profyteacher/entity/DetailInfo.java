/*
 * One name-value line of detail shown for a work or a score, with both parts defaulting to empty.
 */
package com.lorderel.profyteacher.entity;

/**
 * 作品或乐谱的一条详情：名称和值
 */
public class DetailInfo extends Entity {
    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
