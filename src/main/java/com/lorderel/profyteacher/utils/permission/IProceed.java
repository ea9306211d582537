/*
 * Callback for the three outcomes of a proxied request, chosen by
 * PermissionHelper.processPermissionResult from the proxy's result code; SimpleProceed is a no-op
 * base to override selectively.
 */
package com.lorderel.profyteacher.utils.permission;

/**
 * 权限处理回调接口
 */

public interface IProceed {

    /**
     * 权限允许
     */
    void granted();

    /**
     * 权限拒绝
     */
    void denied();

    /**
     * 权限被取消申请弹窗
     */
    void cancel();

    class SimpleProceed implements IProceed {

        @Override
        public void granted() {

        }

        @Override
        public void denied() {

        }

        @Override
        public void cancel() {

        }
    };
}
