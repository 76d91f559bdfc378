/*
 * Keeps a process-wide list of every manager instance, so destoryAll can ask each one to drop its
 * cached data.
 */
package cn.midelor.enterprise.bussiness.logica;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务管理类的基类：每个单例创建时登记在这里，退出程序时由 destoryAll() 让它们释放所持有的数据
 */
public abstract class BaseManager {
    private static final List<BaseManager> MANAGERS = new ArrayList<BaseManager>();

    /**
     * Registration happens in the constructor, so every subclass instance is listed as soon as it
     * is built. Nothing in this class ever removes an entry.
     */
    protected BaseManager() {
        synchronized (MANAGERS) {
            MANAGERS.add(this);
        }
    }

    /**
     * 释放本管理类缓存的数据；没有缓存的管理类不必覆盖
     */
    protected void destory() {
    }

    /**
     * 让所有已创建的管理类释放缓存的数据（MainApplication.exit 调用）
     */
    public static void destoryAll() {
        List<BaseManager> managers;
        synchronized (MANAGERS) {
            // Copying under the lock lets each destory run without holding it. A manager created
            // during the loop therefore cannot cause a ConcurrentModificationException, and it is
            // simply not visited.
            managers = new ArrayList<BaseManager>(MANAGERS);
        }
        for (BaseManager manager : managers) {
            manager.destory();
        }
    }
}
