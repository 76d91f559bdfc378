/*
 * Static wrapper over one private SharedPreferences file for string settings. init must run before
 * getString or commitString, which otherwise hit a null field.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（如界面语言），保存在 SharedPreferences 文件 "spay_settings" 中
 * <p>
 * 使用前先调用 init(Context)，BaseActivity.onCreate 中已调用。
 */
public class PreferenceUtil {
    /** SharedPreferences 文件名 **/
    public static final String FILE_NAME = "spay_settings";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context is used, so the stored object does not keep any Activity that
        // was passed in.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void commitString(String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        preferences.edit().putString(key, value).commit();
    }
}
