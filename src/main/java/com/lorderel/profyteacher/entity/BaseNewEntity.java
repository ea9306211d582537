/*
 * Untyped response wrapper for the new API, letting one callback type hold any payload and hand
 * data on to typed listeners.
 */
package com.lorderel.profyteacher.entity;

/**
 * 新接口的返回数据：code、message、data。
 * code 为负数表示失败（-1 被其它端登录踢出），0 及以上表示成功。
 * 回调封装只用原始类型接收，再把 data 交给泛型的监听，所以 data 的取值方法是泛型方法，
 * 按接收方的类型返回。
 */
public class BaseNewEntity extends Entity {
    private int code = 0;
    private String message = "";
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here, and absent data comes back as null.
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 服务器是否返回成功：负数的 code 都是失败
     */
    public boolean isSuccess() {
        return code >= 0;
    }
}
