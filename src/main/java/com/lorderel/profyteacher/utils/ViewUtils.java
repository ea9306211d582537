/*
 * Puts a pressed-state ripple on a view's foreground, clipped to a rounded rectangle whose corner
 * radius is given in dp and converted with ScreenUtils.dp2Px.
 */
package com.lorderel.profyteacher.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

/**
 * View相关工具
 */
public class ViewUtils {

    /**
     * 按下时水波纹的颜色
     */
    private static final int PRESSED_COLOR = 0x33000000;

    private ViewUtils() {
    }

    /**
     * 设置控件的点击效果：按下时在控件上层显示水波纹，范围是圆角为 radius dp 的矩形
     * （0 为直角，按钮传入高度的一半即为胶囊形）。只加前景，不改动背景和点击监听，
     * 所以调用前后设置 OnClickListener 都可以。前景需要 API 23，低版本不加效果。
     *
     * @param view   控件
     * @param radius 圆角，单位dp
     */
    public static void setOnClickMode(View view, int radius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        GradientDrawable mask = new GradientDrawable();
        // A RippleDrawable mask only uses its alpha and shape, so opaque white makes the ripple
        // fill the whole rounded rectangle.
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(ScreenUtils.dp2Px(view.getContext(), radius));
        // Null content means nothing is drawn beneath the ripple, so only the translucent black
        // press effect shows. setForeground replaces any foreground the view already had.
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(PRESSED_COLOR), null, mask));
    }
}
