/*
 * Serializable builder for one permission request: the permissions to ask for, the two messages
 * passed to the proxy's describe and go-to-settings intercepts, and whether the proxy still
 * reports a result after being recreated. Setters return this so calls chain, and
 * PermissionHelper.start copies each field into Intent extras.
 */
package com.lorderel.profyteacher.utils.permission;

import java.io.Serializable;

/**
 * 权限请求动作
 */

public class PermissionAction implements Serializable {

    /**
     * 权限描述信息
     */
    String permissionDescribeMsg;

    /**
     * 跳转系统设置页面描述信息
     */
    String goSettingDescribeMsg;

    /**
     * 请求的权限列表
     */
    String[] permission;

    /**
     * 是否保持activity状态,默认不保持
     */
    boolean isSaveState = false;

    /**
     * Both messages stay null until set, and the proxy then passes null to its intercept methods.
     */
    public PermissionAction(String[] permission) {
        this.permission = permission;
    }

    public String getPermissionDescribeMsg() {
        return permissionDescribeMsg;
    }

    public PermissionAction setPermissionDescribeMsg(String permissionDescribeMsg) {
        this.permissionDescribeMsg = permissionDescribeMsg;
        return this;
    }

    public String getGoSettingDescribeMsg() {
        return goSettingDescribeMsg;
    }

    public PermissionAction setGoSettingDescribeMsg(String goSettingDescribeMsg) {
        this.goSettingDescribeMsg = goSettingDescribeMsg;
        return this;
    }

    public String[] getPermission() {
        return permission;
    }

    public PermissionAction setPermission(String[] permission) {
        this.permission = permission;
        return this;
    }

    public boolean isSaveState() {
        return isSaveState;
    }

    public PermissionAction setSaveState(boolean saveState) {
        isSaveState = saveState;
        return this;
    }
}
