/*
 * Static helpers for screen geometry and input: dp-to-pixel conversion, the physical display size
 * independent of orientation, the navigation bar's height when it takes screen space, hiding the
 * soft keyboard, and size-class and orientation checks. The size and navigation-bar methods read
 * the default display's real metrics, which include system bars; the other methods read the
 * context's resources or configuration.
 */
package com.lorderel.profyteacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * dp转px，四舍五入
     */
    public static int dp2Px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px. A negative dpValue is truncated
        // toward zero, so it is not rounded the same way.
        return (int) (dpValue * density + 0.5f);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole display, including areas that system decorations such
        // as the navigation bar occupy. getMetrics reports only the area left for the app.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * 屏幕真实宽度（包含虚拟导航栏）：手机竖放时的宽度，即屏幕的短边，横竖屏都一样
     */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        // Taking the minimum makes the answer independent of rotation: a 1080x2340 screen reports
        // 2340x1080 in landscape, and min still returns 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 屏幕真实高度（包含虚拟导航栏）：手机竖放时的高度，即屏幕的长边，横竖屏都一样
     */
    public static int getRealScreenHeight(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 虚拟导航栏占用了屏幕空间时返回它的高度，否则返回0
     */
    public static int getNavigationBarHeightIfRoom(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The real metrics cover the whole display and the app metrics exclude the bars, so a
        // larger real size in either direction means a bar takes room. The width is checked as
        // well because in landscape the bar can sit at the side, which shrinks the width instead
        // of the height.
        boolean hasRoom = realMetrics.heightPixels > metrics.heightPixels
                || realMetrics.widthPixels > metrics.widthPixels;
        if (!hasRoom) {
            return 0;
        }
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the system has no such dimen, so the method then falls
        // through and reports 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBroad(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否为手机（屏幕尺寸小于large），平板返回false
     */
    public static boolean isPhone(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Screen size constants rise from small through normal and large to xlarge, so everything
        // below LARGE counts as a phone. SCREENLAYOUT_SIZE_UNDEFINED is 0, so an undefined size
        // also returns true.
        return screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 当前是否为竖屏
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
