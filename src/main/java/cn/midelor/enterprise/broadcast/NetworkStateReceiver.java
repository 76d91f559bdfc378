/*
 * Relays connectivity-change broadcasts to every handler in MainApplication.mListeners by calling
 * onNetChange on each. Intents with any other action are ignored.
 */
package cn.midelor.enterprise.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.midelor.enterprise.MainApplication;

import java.util.ArrayList;

/**
 * 网络状态变化广播（MainApplication.initConfig 中注册），通知 MainApplication.mListeners
 */
public class NetworkStateReceiver extends BroadcastReceiver
{
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    
    public NetworkStateReceiver()
    {
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The constant is compared first, so a null action is simply unequal and never throws.
        if (CONNECTIVITY_CHANGE.equals(intent.getAction()))
        {
            // 复制一份再遍历：监听者可能在回调里注销自己
            for (MainApplication.EventHandler handler : new ArrayList<MainApplication.EventHandler>(
                MainApplication.mListeners))
            {
                // Handlers are called in list order. One that throws stops the handlers after it
                // from being called.
                handler.onNetChange();
            }
        }
    }
}
