/*
 * Static helpers read the SDK level and app version, build cache directory paths from the
 * application context, and fire a short vibration.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;

import cn.midelor.enterprise.MainApplication;

import java.io.File;

/**
 * 应用信息、缓存目录与震动
 */
public class AppHelper {
    /** 按键震动时长（毫秒） **/
    private static final long VIBRATE_TIME = 50;

    /**
     * 系统 SDK 版本号
     */
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 应用缓存目录（外部缓存优先，没有时用内部缓存），不存在时创建，以 "/" 结尾
     */
    public static String getAppCacheDir() {
        Context context = MainApplication.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 图片缓存目录，不存在时创建，以 "/" 结尾
     */
    public static String getImgCacheDir() {
        // Builds on getAppCacheDir, so the parent already exists; e.g. ".../cache/" gives
        // ".../cache/img/".
        File dir = new File(getAppCacheDir() + "img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 当前应用的版本名称，取不到时返回 ""
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest leaves it out, so it is mapped to an empty
            // string, as in the failure case.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(e);
            return "";
        }
    }

    /**
     * 短震动一次（键盘按键反馈），需要 android.permission.VIBRATE
     */
    public static void execVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without vibration hardware are skipped.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_TIME);
        }
    }
}
