/*
 * Static entry points around the proxy activity. start packs a PermissionAction, and optionally a
 * caller Bundle, into Intent extras keyed by PermissionSafelyStateProxy's constants, then launches
 * the given proxy class for a result with a fade transition. The proxy hands back its own launch
 * Intent with code 201, 202 or 203. The caller passes that code to processPermissionResult, which
 * maps it to an IProceed callback, and can read its Bundle back with getUserDefineData.
 * lacksPermissions is a one-off check that launches nothing.
 */
package com.lorderel.profyteacher.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorderel.profyteacher.R;

/**
 * 权限申请工具类
 */

public class PermissionHelper {

    /**
     * 权限结果
     */
    public static void processPermissionResult(int requestCode, int resultCode, Intent data, IProceed handle) {
        // requestCode and data are not read. Any other result code triggers no callback, such as
        // the default one returned when the proxy finishes without setResult. handle must be
        // non-null for the three codes that do call it.
        switch (resultCode) {
            //权限通过
            case PermissionSafelyStateProxy.RESULT_CODE_PERMISSION_GRANTED:
                handle.granted();
                break;
            //权限拒绝
            case PermissionSafelyStateProxy.RESULT_CODE_PERMISSION_DENIED:
                handle.denied();
                break;
            //权限取消申请
            case PermissionSafelyStateProxy.RESULT_CODE_PERMISSION_CANCEL:
                handle.cancel();
                break;
        }
    }

    /**
     * 是否缺少任一权限
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        // A fresh CheckImpl is built per call; it has no fields, so nothing carries over between
        // calls.
        ICheck mCheck = new CheckImpl();
        return mCheck.lacksPermissions(context, permissions);
    }

    /**
     * 获取Intent用户数据
     */
    public static Bundle getUserDefineData(Intent data) {
        // This works because the proxy returns its launch Intent as the result data, so the Bundle
        // given to a start overload comes back under EXTRA_USER_DATA. data must be non-null, and
        // without a Bundle overload the call yields null.
        return data.getBundleExtra(PermissionSafelyStateProxy.EXTRA_USER_DATA);
    }

    /**
     * 发起权限申请
     * activity        activity
     * permissionAction 权限申请动作
     *
     * requestCode     请求码
     */
    public static void start(Activity activity, Class proxy, PermissionAction permissionAction, int requestCode) {
        // A null activity or action makes the call a silent no-op: no Intent is started and no
        // callback ever fires.
        if (activity != null && permissionAction != null) {
            Intent permissionIntent = new Intent(activity, proxy);
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSIONS, permissionAction.getPermission());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSION_DESCRIBE_MSG, permissionAction.getPermissionDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_GO_SETTING_DESCRIBE_MSG, permissionAction.getGoSettingDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_SAVE_STATE, permissionAction.isSaveState());
            // The result arrives in this activity's onActivityResult under requestCode, and the
            // following call replaces the default open animation with the fade pair.
            activity.startActivityForResult(permissionIntent, requestCode);
            activity.overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
        }
    }

    /**
     * 发起权限申请
     * fragment        fragment
     * permissionAction 权限申请动作
     *
     * requestCode     请求码
     */
    public static void start(Fragment fragment, Class proxy, PermissionAction permissionAction, int requestCode) {
        // Also returns silently when the fragment is detached, since getActivity() supplies the
        // Intent's context.
        if (fragment != null && permissionAction != null && fragment.getActivity() != null) {
            Intent permissionIntent = new Intent(fragment.getActivity(), proxy);
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSIONS, permissionAction.getPermission());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSION_DESCRIBE_MSG, permissionAction.getPermissionDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_GO_SETTING_DESCRIBE_MSG, permissionAction.getGoSettingDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_SAVE_STATE, permissionAction.isSaveState());
            // Started through the fragment so its own onActivityResult receives the result, while
            // the fade animation has to be set on the host activity.
            fragment.startActivityForResult(permissionIntent, requestCode);
            fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
        }
    }

    /**
     * 发起权限申请
     */
    public static void start(Activity activity, Class proxy,  PermissionAction permissionAction, Bundle bundle, int requestCode) {
        if (activity != null && permissionAction != null) {
            Intent permissionIntent = new Intent(activity, proxy);
            // Caller data rides along in the launch Intent and comes back inside the result Intent
            // the proxy returns.
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_USER_DATA, bundle);
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSIONS, permissionAction.getPermission());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSION_DESCRIBE_MSG, permissionAction.getPermissionDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_GO_SETTING_DESCRIBE_MSG, permissionAction.getGoSettingDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_SAVE_STATE, permissionAction.isSaveState());
            activity.startActivityForResult(permissionIntent, requestCode);
            activity.overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
        }
    }

    /**
     * 发起权限申请
     */
    public static void start(Fragment fragment, Class proxy, PermissionAction permissionAction, Bundle bundle, int requestCode) {
        if (fragment != null && permissionAction != null && fragment.getActivity() != null) {
            Intent permissionIntent = new Intent(fragment.getActivity(), proxy);
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_USER_DATA, bundle);
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSIONS, permissionAction.getPermission());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_PERMISSION_DESCRIBE_MSG, permissionAction.getPermissionDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_GO_SETTING_DESCRIBE_MSG, permissionAction.getGoSettingDescribeMsg());
            permissionIntent.putExtra(PermissionSafelyStateProxy.EXTRA_SAVE_STATE, permissionAction.isSaveState());
            fragment.startActivityForResult(permissionIntent, requestCode);
            fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
        }
    }
}
