/*
 * Keeps a static map from an id to the Handlers registered under it, and broadcasts a what code
 * with an optional object to all of them. Registration and lookup share the class lock; sending
 * happens outside it.
 */
package cn.midelor.enterprise.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按编号登记 Handler，页面之间通过编号互发消息
 * <p>
 * 已用编号：2 登录页（推送订单），5 设置页（商户资料），6 流水页（筛选/刷新），9 固定金额收款码。
 * 可以在任何线程调用，消息在各 Handler 自己的线程处理。
 */
public class HandlerManager {
    /**
     * This map is only touched under the HandlerManager.class lock, which the synchronized static
     * methods also use.
     */
    private static final Map<Integer, List<Handler>> HANDLERS = new HashMap<Integer, List<Handler>>();

    /**
     * 登记 Handler；同一个 Handler 在同一编号下只登记一次
     */
    public static synchronized void registerHandler(int id, Handler handler) {
        List<Handler> list = HANDLERS.get(id);
        if (list == null) {
            list = new ArrayList<Handler>();
            HANDLERS.put(id, list);
        }
        // A handler registered twice under one id still gets only one message per notify.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /**
     * 取消登记
     */
    public static synchronized void unregisterHandler(int id, Handler handler) {
        List<Handler> list = HANDLERS.get(id);
        if (list != null) {
            list.remove(handler);
            if (list.isEmpty()) {
                // Empty lists are removed, so a later notify for this id returns at once.
                HANDLERS.remove(id);
            }
        }
    }

    /**
     * 向编号 id 下的每个 Handler 发送 what 消息
     */
    public static void notifyMessage(int id, int what) {
        notifyMessage(id, what, null);
    }

    /**
     * 向编号 id 下的每个 Handler 发送 what 消息，obj 放在 Message.obj
     */
    public static void notifyMessage(int id, int what, Object obj) {
        List<Handler> targets;
        synchronized (HandlerManager.class) {
            List<Handler> list = HANDLERS.get(id);
            if (list == null) {
                return;
            }
            // Copying under the lock lets handlers register or unregister during delivery without
            // a ConcurrentModificationException, and keeps sendMessage outside the lock.
            targets = new ArrayList<Handler>(list);
        }
        for (Handler handler : targets) {
            // Each handler gets a fresh Message, since one Message cannot be queued twice.
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
