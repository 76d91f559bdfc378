/*
 * Base for an observer identified by a key and bound to a single event name. Subclasses put their
 * reaction in onChange, which DataObserverManager calls when that event is notified.
 */
package cn.midelor.enterprise.bussiness.logica.common;

/**
 * 数据变化观察者，登记到 DataObserverManager，事件发生时 onChange() 被调用
 */
public abstract class DataObserver {
    /** 观察者标识（同一事件下同一标识只保留最后登记的一个） **/
    private final String key;

    /** 关注的事件，如 "event.NETWORK_DISTORY" **/
    private final String event;

    /**
     * Both values are final, so observing a different event requires registering a new observer.
     */
    public DataObserver(String key, String event) {
        this.key = key;
        this.event = event;
    }

    public String getKey() {
        return key;
    }

    public String getEvent() {
        return event;
    }

    /**
     * 事件发生时调用（在 notifyChange 的调用线程）
     */
    public abstract void onChange();
}
