/*
 * Resource readers that use the application context. They need no Context argument but only work
 * after the Application has run onCreate.
 */
package com.lorderel.profyteacher.utils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.lorderel.profyteacher.LorderelApplication;

/**
 * 通过Application的context读取资源
 */
public class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static String getString(@StringRes int resId) {
        return LorderelApplication.getApplication().getString(resId);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        // ContextCompat resolves the color against the application's theme.
        return ContextCompat.getColor(LorderelApplication.getApplication(), resId);
    }
}
