package com.tencent.stat.common;

import android.util.Log;

/**
 * Stand-in for the Tencent MTA statistics SDK (com.tencent.stat), which can't be had here: its
 * logger, writing to android.util.Log under the given tag. Only the members BaseActivity calls.
 */
public class StatLogger {
    private final String tag;

    public StatLogger(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
