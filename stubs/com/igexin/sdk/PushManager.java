package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GeTui push SDK (com.igexin.sdk), which can't be had here: the push service is
 * not rebuilt. initialize(Context) only records that it was called and logs it; no push message
 * ever arrives. Only the members MainApplication calls.
 */
public class PushManager {
    private static final String TAG = "PushManager";

    private static PushManager instance;

    /** Whether initialize(Context) has been called **/
    private boolean initialized;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Records the initialisation; starts no service.
     */
    public void initialize(Context context) {
        initialized = true;
        Log.d(TAG, "push stand-in initialized for " + context.getPackageName());
    }
}
