package com.switfpass.pay.handle;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pay SDK's handler registry (com.switfpass.pay, the maker's own SDK, which can't
 * be had). The app registers its Handler under a key (PayActivity: key 0); the SDK's pay flow
 * (PayPlugin) reports its result through notifyMessage: what 0 = failed/cleared, what 1 = paid with
 * the OrderBena as obj.
 */
public class PayHandlerManager {
    private static final Map<Integer, Handler> HANDLERS = new HashMap<Integer, Handler>();

    public static synchronized void registerHandler(int key, Handler handler) {
        HANDLERS.put(key, handler);
    }

    /**
     * 发消息给 key 下登记的 Handler，没有登记时丢弃
     */
    public static void notifyMessage(int key, int what, Object obj) {
        Handler handler;
        synchronized (PayHandlerManager.class) {
            handler = HANDLERS.get(key);
        }
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
