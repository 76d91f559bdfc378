/*
 * Keeps a download directory under the app cache, created once when the class is first used, and
 * deletes single files by path.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;

import cn.midelor.enterprise.MainApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * 下载目录（升级安装包保存在这里），以 "/" 结尾，类加载时创建
     */
    public static String defaultDownloadPath = createDownloadPath();

    private static String createDownloadPath() {
        Context context = MainApplication.getContext();
        // The external cache can be null when shared storage is not mounted, so the internal cache
        // is the fallback. MainApplication.getContext() must already return a context when this
        // class loads, or class initialization throws.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 删除文件；不存在或是目录时什么也不做
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // isFile is false for directories and for missing paths, so both are skipped.
        if (file.isFile()) {
            file.delete();
        }
    }
}
