package com.lorderel.profyteacher.utils.permission;

/**
 * 权限拦截后回调
 * 1.详细描述 agree 继续申请  refuse 拒绝申请
 * 2.系统设置 goSetting 跳转系统设置 dimiss 取消申请
 */

public interface InterceptCallBack {

    /**
     * Both flows share one callback: agree/refuse answer the description prompt, goSetting/dimiss
     * the settings prompt.
     */
    void agree();

    void refuse();

    void goSetting();

    void dimiss();

    /**
     * No-op adapter for partial implementations.
     */
    class SimpleInterceptCallBack implements InterceptCallBack {

        @Override
        public void agree() {

        }

        @Override
        public void refuse() {

        }

        @Override
        public void goSetting() {

        }

        @Override
        public void dimiss() {

        }
    }
}
