/*
 * Turns a Throwable's stack trace, with the cause chain that printStackTrace writes, into a String
 * by printing it into a StringWriter. A null throwable throws NullPointerException.
 */
package com.lorderel.profyteacher.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志相关的公共方法
 */
public class LogConstant {

    private LogConstant() {
    }

    /**
     * 把异常的完整堆栈（含cause）转成字符串，便于写入日志
     */
    public static String covertStackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        // Flushing makes sure everything printed has reached the StringWriter before toString
        // reads it.
        printWriter.flush();
        return stringWriter.toString();
    }
}
