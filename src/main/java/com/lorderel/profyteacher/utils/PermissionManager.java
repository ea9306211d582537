/*
 * Checks the camera and microphone grants that a lesson needs.
 */
package com.lorderel.profyteacher.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionManager {

    private PermissionManager() {
    }

    /**
     * 上课需要的摄像头和麦克风权限是否都已授予
     */
    public static boolean havePermissions(Context context) {
        // Both grants are required; if either is missing this returns false and requests nothing.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
