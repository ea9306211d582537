/*
 * Wraps android.util.Log at the error, info and warning levels. Each call joins module and tag
 * into one logcat tag with a hyphen, and joins the message parts into one line with spaces.
 */
package com.lorderel.profyteacher.utils.log;

import android.util.Log;

/**
 * 日志工具。调用形式：模块、标签，再跟一段或多段内容，例如
 * LogUtils.i("Base", "LoginForCode", "request", json)。
 * 写入logcat时标签为 "模块-标签"，多段内容以空格连接。
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void e(String module, String tag, String... messages) {
        Log.e(buildTag(module, tag), buildMessage(messages));
    }

    public static void i(String module, String tag, String... messages) {
        Log.i(buildTag(module, tag), buildMessage(messages));
    }

    public static void w(String module, String tag, String... messages) {
        Log.w(buildTag(module, tag), buildMessage(messages));
    }

    private static String buildTag(String module, String tag) {
        return module + "-" + tag;
    }

    /**
     * For example, ("request", "{}") gives "request {}". With no parts the message is "", and a
     * null part appends the text "null".
     */
    private static String buildMessage(String... messages) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(messages[i]);
        }
        return sb.toString();
    }
}
