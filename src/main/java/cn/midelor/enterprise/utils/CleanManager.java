/*
 * Erases every key in one named preferences file.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;

/**
 * 清除本地数据
 */
public class CleanManager {
    /**
     * 清空指定名称的 SharedPreferences 文件中的全部数据
     *
     * @param context 上下文
     * @param name    SharedPreferences 文件名，如 "login"
     */
    public static void cleanSharedPreference(Context context, String name) {
        // commit() writes before returning, so the data is gone once this call ends.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
