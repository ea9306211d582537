/*
 * Implements ICheck using the AndroidX compat helpers. lacksPermissions asks ContextCompat about
 * each permission and stops at the first one that is not granted. requestPermission forwards to
 * ActivityCompat. The rationale check combines ActivityCompat's answer for every permission with a
 * logical AND.
 */
package com.lorderel.profyteacher.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限检测具体实现
 */

public class CheckImpl implements ICheck {

    @Override
    public boolean lacksPermissions(Context context, String... permissions) {
        // A null varargs array, like an empty one, counts as lacking nothing and yields false.
        if (permissions != null) {
            for (String permission : permissions) {
                if (lacksPermission(context, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void requestPermission(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Starting at true makes an empty list return true, while any one permission without a
        // rationale turns the whole result false.
        boolean result = true;
        for (String permission : permissions) {
            result = result && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return result;
    }

    /**
     * 判断是否缺少单个权限
     * permission 权限
     * return true-表示没有该权限  false-表示权限已开启
     */
    private boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
