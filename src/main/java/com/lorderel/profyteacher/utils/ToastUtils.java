/*
 * Shows short or long toasts through LorderelApplication.getApplication(), so callers need no
 * Activity or view. Each call builds and shows a new Toast, and the int overload takes a string
 * resource id.
 */
package com.lorderel.profyteacher.utils;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.lorderel.profyteacher.LorderelApplication;

/**
 * Toast工具，使用Application的context，不依赖当前页面
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void makeShortToast(String msg) {
        Toast.makeText(LorderelApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void makeShortToast(@StringRes int resId) {
        Toast.makeText(LorderelApplication.getApplication(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(String msg) {
        Toast.makeText(LorderelApplication.getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}
