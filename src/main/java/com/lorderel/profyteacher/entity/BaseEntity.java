/*
 * Generic response wrapper for the old API. After checking isSuccess, the caller reads data for a
 * single object or rows for a list.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

/**
 * 旧接口的返回数据：code、msg，单个对象放在 data，列表放在 rows。
 * code 为负数表示失败（-4 被其它端登录取代，-11/-12 权限不足），0 及以上表示成功
 * （例如创建课程返回 2：排课成功但时间与已有课程重叠）。
 */
public class BaseEntity<T> extends Entity {
    private int code = 0;
    private String msg = "";
    private T data;
    /**
     * Has no initializer, so it stays null unless set.
     */
    private List<T> rows;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    /**
     * 服务器是否返回成功：负数的 code 都是失败
     */
    public boolean isSuccess() {
        // Zero and positive codes both pass, so a create-lesson code of 2 is a success and the
        // caller must check the exact code for the overlap warning. Codes -4, -11 and -12 fail.
        return code >= 0;
    }
}
