/*
 * Thin wrappers over android.util.Log. The Throwable form logs the exception's message together
 * with its stack trace.
 */
package com.rendazo.fullmarketing.common.utils;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, tr.getMessage(), tr);
    }
}
