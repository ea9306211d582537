package com.lorderel.profyteacher.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 把字符串中 [start, end) 的部分设为指定颜色
     *
     * @param str   原字符串
     * @param color 颜色值（不是资源id）
     * @param start 起始位置（包含）
     * @param end   结束位置（不包含）
     */
    public static SpannableString highLightSubStr(String str, int color, int start, int end) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
