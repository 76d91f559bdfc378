/*
 * Runs a self-repeating Runnable on a main-thread Handler. onCreate posts it once, each run sends
 * a heartbeat through LocalAccountManager and posts itself again after HEARBATE_INTERVAL, and
 * onDestroy removes the pending post to end the loop. Errors are only logged, so a failed
 * heartbeat never stops the schedule.
 */
package cn.midelor.enterprise.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.midelor.enterprise.bussiness.logica.account.LocalAccountManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.utils.Logger;

/**
 * 心跳服务：运行期间每 60 秒向服务端报一次心跳（spay/user/heartbeat），启动后马上报第一次。
 * 主页（MainActivity）启动它，MainApplication.exit() 停止它。
 */
public class HearbateService extends Service
{
    private static final String TAG = HearbateService.class.getSimpleName();
    
    /** 心跳间隔（毫秒） **/
    public static final long HEARBATE_INTERVAL = 60 * 1000L;
    
    private Handler handler;
    
    private final Runnable hearbate = new Runnable()
    {
        @Override
        public void run()
        {
            LocalAccountManager.getInstance().heartbeat(new UINotifyListener<Boolean>()
            {
                @Override
                public void onError(Object object)
                {
                    super.onError(object);
                    Logger.i(TAG, "heartbeat failed " + object);
                }
            });
            // The next run is scheduled here, outside the listener, so the timing does not depend
            // on the listener ever being called.
            handler.postDelayed(this, HEARBATE_INTERVAL);
        }
    };
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Bound to the main Looper, so every heartbeat call starts on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.post(hearbate);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onDestroy()
    {
        // Without this, the self-posting Runnable would keep firing after the service is
        // destroyed.
        handler.removeCallbacks(hearbate);
        super.onDestroy();
    }
}
