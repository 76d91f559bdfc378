/*
 * Runs an Executable on a shared cached thread pool and posts its outcome to the main thread.
 * onPreExecute is called synchronously on the caller's thread before the task is queued.
 * Afterwards exactly one of onError or onSucceed runs, then onPostExecute, all on the main looper.
 */
package cn.midelor.enterprise.bussiness.logica.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具：任务在后台线程执行，回调在主线程
 */
public class ThreadHelper {
    /**
     * Cached pool: idle threads are reused and new ones are created when all are busy, so
     * concurrent requests never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <T> void executeWithCallback(final Executable<T> executable, final UINotifyListener<T> listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = executable.execute();
                } catch (Exception e) {
                    error = e;
                }
                // With no listener the task still runs, and its result is dropped.
                if (listener == null) {
                    return;
                }
                final T value = result;
                final Exception failure = error;
                // A fresh Handler on the main looper moves delivery off the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onError(failure.getMessage());
                        } else {
                            listener.onSucceed(value);
                        }
                        listener.onPostExecute();
                    }
                });
            }
        });
    }
}
