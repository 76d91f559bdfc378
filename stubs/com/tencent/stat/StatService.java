package com.tencent.stat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tencent MTA statistics SDK (com.tencent.stat), which can't be had here: no
 * statistics service. startStatService only logs; onResume/onPause do nothing. Only the members
 * BaseActivity calls.
 */
public class StatService {
    private static final String TAG = "StatService";

    /**
     * Logs the start; never throws in the stand-in.
     */
    public static void startStatService(Context context, String appKey, String requiredSdkVersion) throws MtaSDkException {
        // Only logs, where MTA starts collecting statistics; onResume/onPause below are empty.
        Log.d(TAG, "stat stand-in started, appKey=" + appKey + ", sdk=" + requiredSdkVersion);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
