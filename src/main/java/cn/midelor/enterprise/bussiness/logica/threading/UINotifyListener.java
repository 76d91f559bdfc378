/*
 * Callbacks with empty defaults, so subclasses override only what they need; onError takes any
 * Object, which here is a message String.
 */
package cn.midelor.enterprise.bussiness.logica.threading;

/**
 * 异步任务的界面回调；ThreadHelper 在主线程调用 onPreExecute、onSucceed、onPostExecute，
 * 任务抛出异常时调用 onError
 */
public class UINotifyListener<T> {
    public void onPreExecute() {
    }

    public void onPostExecute() {
    }

    public void onSucceed(T result) {
    }

    public void onError(Object object) {
    }
}
