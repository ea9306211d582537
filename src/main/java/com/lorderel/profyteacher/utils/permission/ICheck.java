package com.lorderel.profyteacher.utils.permission;

import android.app.Activity;
import android.content.Context;

/**
 * 权限检测接口
 */

public interface ICheck {

    /**
     * 是否缺少任一权限
     * @param permissions
     * @return
     */
    boolean lacksPermissions(Context context, String... permissions);

    /**
     * 申请权限
     * @param activity
     * @param requestCode
     * @param permissions
     */
    void requestPermission(Activity activity, int requestCode, String... permissions);

    /**
     * 是否需要展示权限说明（全部权限都需要时才返回true）
     * @param activity
     * @param permissions
     * @return
     */
    boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions);
}
