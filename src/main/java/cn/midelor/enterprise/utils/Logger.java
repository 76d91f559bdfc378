/*
 * Thin wrappers over android.util.Log, with a fixed default tag for plain messages and exceptions.
 */
package cn.midelor.enterprise.utils;

import android.util.Log;

/**
 * 日志，写到 android.util.Log
 */
public class Logger {
    /** 没有指定标签时使用的标签 **/
    private static final String TAG = "spay";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because android.util.Log rejects null
        // messages.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Exception e) {
        Log.d(TAG, String.valueOf(e), e);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(Exception e) {
        // The exception's toString becomes the message, and its stack trace is attached.
        Log.i(TAG, String.valueOf(e), e);
    }
}
