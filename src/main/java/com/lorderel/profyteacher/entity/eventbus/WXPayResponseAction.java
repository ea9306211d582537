/*
 * An event holding an int code from the constructor; the field stays public and writable.
 */
package com.lorderel.profyteacher.entity.eventbus;

/**
 * Describe 微信支付回调
 */
public class WXPayResponseAction {
    public int code = 0;
    public WXPayResponseAction(int code) {
        this.code = code;
    }
}
