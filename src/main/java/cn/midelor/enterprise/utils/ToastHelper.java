/*
 * Shows long Toasts with the application context from any thread, and reads string resources
 * without an Activity.
 */
package cn.midelor.enterprise.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.midelor.enterprise.MainApplication;

/**
 * 不依赖页面的 Toast 与字符串资源
 */
public class ToastHelper {
    /**
     * 显示错误提示（长 Toast），可在任何线程调用
     */
    public static void showError(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getContext(), msg, Toast.LENGTH_LONG).show();
            }
        };
        // On the main thread the Toast is shown at once; from other threads it is posted to the
        // main looper, because a Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * 字符串资源
     */
    public static String toStr(int resId) {
        // Uses MainApplication.getContext(), so the text follows the application's resources.
        return MainApplication.getContext().getString(resId);
    }
}
