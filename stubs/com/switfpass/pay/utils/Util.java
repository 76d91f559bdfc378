package com.switfpass.pay.utils;

import android.content.Context;

import java.io.File;

import cn.midelor.enterprise.MainApplication;

/**
 * Stand-in for the pay SDK's utilities (com.switfpass.pay, the maker's own SDK, which can't be
 * had). The screens pass getAppCache() to FinalBitmap.configDiskCachePath. The application is the
 * host app's cn.midelor.enterprise.MainApplication.
 */
public class Util {
    /**
     * SDK 的缓存目录（应用缓存目录下的 spay，外部缓存优先），不存在时创建，以 "/" 结尾
     */
    public static String getAppCache() {
        Context context = MainApplication.getContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "spay");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
