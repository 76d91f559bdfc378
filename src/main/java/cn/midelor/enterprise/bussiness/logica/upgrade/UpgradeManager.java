/*
 * Asks the server whether a newer client than the installed one exists. The installed versionCode
 * is read from PackageManager and posted together with the client type. The reply is decoded into
 * UpgradeInfo with Gson and handed to the listener on the main thread through ThreadHelper.
 */
package cn.midelor.enterprise.bussiness.logica.upgrade;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.UpgradeInfo;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级
 */
public class UpgradeManager extends BaseManager {
    private static final String TAG = UpgradeManager.class.getSimpleName();

    /** 检查新版本接口 **/

    private static final String CHECK_VERSION = "spay/upgrade/checkVersion";

    /**
     * Lazily created singleton; getInstance is synchronized, so the first concurrent callers share
     * one instance.
     */
    private static UpgradeManager instance;

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    private UpgradeManager() {
    }

    /**
     * 以本应用的 versionCode 检查新版本：有新版本时返回 UpgradeInfo，已是最新版本时返回 null
     */
    public void getVersonCode(final UINotifyListener<UpgradeInfo> listener) {
        ThreadHelper.executeWithCallback(new Executable<UpgradeInfo>() {
            @Override
            @SuppressWarnings("deprecation")
            public UpgradeInfo execute() throws Exception {
                MainApplication context = MainApplication.getContext();
                // Read outside the try block: a NameNotFoundException is not a JSONException, so
                // it propagates to ThreadHelper and arrives as onError. versionCode is the
                // deprecated int field, which is why the warning is suppressed.
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                try {
                    JSONObject json = new JSONObject();
                    json.put("clientType", ApiConstant.SPAY);
                    // Sent as a number; for example, an install with versionCode 12 posts
                    // "versionCode":12 next to the client type.
                    json.put("versionCode", versionCode);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + CHECK_VERSION, json);
                    // When hasError is true, the body is skipped and the method returns null at
                    // the end.
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是版本信息的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"), UpgradeInfo.class);
                            // 201 returns null without onError, so onSucceed(null) alone means no
                            // upgrade is available, while a null that follows onError means the
                            // check failed.
                            case 201:
                                // 已是最新版本
                                return null;
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    // Any missing key in the reply ends here with a fixed user-facing message.
                    Log.e(TAG, "getVersonCode() failed " + e.getMessage());
                    listener.onError("检查新版本失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }
}
