/*
 * Holds the app-wide debug flag and a version code lookup through the package manager.
 */
package com.lorderel.profyteacher.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * App信息工具
 */
public class AppUtils {

    /**
     * 调试版本开关：打开时登录页可切换服务器环境，请求回调中的异常直接抛出
     */
    public static final boolean APP_DBG = true;

    private AppUtils() {
    }

    /**
     * 获取App的版本号（versionCode），以字符串返回；取不到时返回空串
     */
    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode folds in the major version where the system has one; a
            // versionCode of 25 with no major version gives "25".
            return String.valueOf(PackageInfoCompat.getLongVersionCode(packageInfo));
        } catch (PackageManager.NameNotFoundException e) {
            // Returns empty instead of throwing when the package lookup fails.
            return "";
        }
    }
}
