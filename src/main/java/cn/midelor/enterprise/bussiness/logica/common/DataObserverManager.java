/*
 * Registry that groups observers first by event name and then by key, so registering the same key
 * again replaces the earlier observer. notifyChange copies one event's observers under the lock
 * and calls them after releasing it.
 */
package cn.midelor.enterprise.bussiness.logica.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据观察者管理：按事件登记观察者，notifyChange(event) 通知该事件下的所有观察者
 */
public class DataObserverManager {
    private static DataObserverManager instance;

    /** 事件 -> (观察者标识 -> 观察者) **/
    private final Map<String, Map<String, DataObserver>> observers = new HashMap<String, Map<String, DataObserver>>();

    private DataObserverManager() {
    }

    public static synchronized DataObserverManager getInstance() {
        if (instance == null) {
            instance = new DataObserverManager();
        }
        return instance;
    }

    /**
     * 登记观察者；同一事件下标识相同的旧观察者被替换
     */
    public synchronized void registerObserver(DataObserver observer) {
        Map<String, DataObserver> map = observers.get(observer.getEvent());
        if (map == null) {
            map = new LinkedHashMap<String, DataObserver>();
            observers.put(observer.getEvent(), map);
        }
        // Two observers with key "a" on the same event leave only the second. The same key under
        // different events is kept separately.
        map.put(observer.getKey(), observer);
    }

    /**
     * 通知登记在 event 下的所有观察者（调用它们的 onChange）
     */
    public void notifyChange(String event) {
        List<DataObserver> targets;
        // Copying under the lock lets onChange register observers without a
        // ConcurrentModificationException, and keeps observer code outside the lock. An event that
        // was never registered returns at once.
        synchronized (this) {
            Map<String, DataObserver> map = observers.get(event);
            if (map == null) {
                return;
            }
            targets = new ArrayList<DataObserver>(map.values());
        }
        for (DataObserver observer : targets) {
            observer.onChange();
        }
    }
}
