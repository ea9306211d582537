/*
 * An event holding one boolean, given to the constructor and exposed read-only through isInit; no
 * setter changes it afterwards.
 */
package com.lorderel.profyteacher.entity.eventbus;

/**
 * Describe 易登录SDK初始化回调
 */
public class ELoginSdkInitAction {
    private boolean isInit = false;

    public ELoginSdkInitAction(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }
}
