/*
 * Manages the cashier account. Login, activation and heartbeat each post JSON through NetHelper
 * inside ThreadHelper.executeWithCallback, and hand the result to a UINotifyListener. A successful
 * login copies the response's session fields into MainApplication's static fields. It also
 * persists the raw response together with the NetHelper session cookie in the application
 * preferences. isLoggedIn reads that pair back at start-up to restore the session without
 * contacting the server. onDestory removes the pair, so the following start has to log in again.
 */
package cn.midelor.enterprise.bussiness.logica.account;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.io.database.access.UserInfoDB;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机账户：登录、会话的保存与恢复、设备激活、版本检查记录
 */
public class LocalAccountManager extends BaseManager {
    private static final String TAG = LocalAccountManager.class.getSimpleName();

    /** 登录接口 **/

    private static final String LOGIN = "spay/user/login";

    /** 设备激活接口 **/

    private static final String ACTIVATE_DEVICE = "spay/user/activateDevice";

    /** 心跳接口 **/

    private static final String HEARTBEAT = "spay/user/heartbeat";

    /** 保存的会话：登录应答（message 中的 JSON） **/
    private static final String KEY_SESSION_USER = "session_user";

    /** 保存的会话：会话 Cookie **/
    private static final String KEY_SESSION_COOKIE = "session_cookie";

    /**
     * Preference key for the wall-clock time in milliseconds written by saveCheckVersionTime.
     */
    private static final String KEY_CHECK_VERSION_TIME = "check_version_time";

    /**
     * Preference key for the must-upgrade flag written by saveCheckVersionFlag.
     */
    private static final String KEY_CHECK_VERSION_FLAG = "check_version_flag";

    /**
     * Created lazily in getInstance. The synchronized accessor stops two threads from each
     * building an instance.
     */
    private static LocalAccountManager instance;

    /** 当前商户的门店 **/
    public ShopModel shopModel;

    public static synchronized LocalAccountManager getInstance() {
        if (instance == null) {
            instance = new LocalAccountManager();
        }
        return instance;
    }

    /**
     * Private, so the only instance comes from getInstance. The BaseManager constructor registers
     * that instance for destoryAll.
     */
    private LocalAccountManager() {
    }

    /**
     * The preference store is fetched through MainApplication on every call rather than cached in
     * a field.
     */
    private SharedPreferences getPreferences() {
        return MainApplication.getContext().getApplicationPreferences();
    }

    /**
     * 登录。成功时写入 MainApplication 的会话字段、保存用户和会话并返回 true；
     * 失败时先以 onError 报告原因（服务端拒绝时为服务端的 message），再返回 false。
     * flag 调用方总是传 false，未使用。
     */
    public void loginAsync(final String mchId, final String user, final String pwd, final String imei,
            final String imsi, final boolean flag, final UINotifyListener<Boolean> listener) {
        // execute's return value is handed to listener by executeWithCallback. The onError calls
        // below are made from inside execute, before that value is delivered.
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                try {
                    JSONObject json = new JSONObject();
                    // A null merchant number is sent as an empty string. org.json's put removes
                    // the key when given null, so a null user, password, imei or imsi is left out
                    // of the request.
                    json.put("mchId", mchId == null ? "" : mchId);
                    json.put("userName", user);
                    json.put("password", pwd);
                    json.put("imei", imei);
                    json.put("imsi", imsi);
                    json.put("clientType", ApiConstant.SPAY);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + LOGIN, json);
                    // The listener is attached before hasError is checked. When hasError is true
                    // nothing is parsed, and the final return false is reached.
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        // An error-free result with no body counts as a failed login, and no
                        // onError is raised.
                        if (result.data == null) {
                            return false;
                        }
                        // The result code arrives as text. parseInt turns "200" into 200.
                        // Non-numeric text throws NumberFormatException, which leaves execute past
                        // the JSONException handler.
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是登录信息的 JSON 字符串，需再解析一次
                                String message = result.data.getString("message");
                                JSONObject jsonObject = new JSONObject(message);
                                // The session fields are applied before pwd_tag is set and before
                                // saveUser runs, because saveUser builds the stored user from
                                // those MainApplication fields.
                                applySession(jsonObject);
                                MainApplication.pwd_tag = pwd == null ? "" : pwd;
                                saveUser(jsonObject, pwd);
                                // The message string and the current NetHelper cookie are saved as
                                // a pair, and isLoggedIn needs both to be non-empty. commit writes
                                // synchronously, so both values are stored before true is
                                // returned.
                                getPreferences().edit()
                                        .putString(KEY_SESSION_USER, message)
                                        .putString(KEY_SESSION_COOKIE, NetHelper.getSession())
                                        .commit();
                                return true;
                            default:
                                // A missing message makes getString throw JSONException, so the
                                // listener receives the generic text from the handler below
                                // instead.
                                listener.onError(result.data.getString("message"));
                                return false;
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON anywhere, including the nested message string, ends here. It
                    // also covers a missing result key.
                    Log.e(TAG, "loginAsync() failed " + e.getMessage());
                    listener.onError("登录失败，请稍后再试!");
                    return false;
                }
                // Reached only when hasError was true.
                return false;
            }
        }, listener);
    }

    /**
     * 启动时调用：本进程尚未登录且保存有会话时，恢复会话字段和会话 Cookie 并返回 true。
     * 本进程已登录过（登录页被再次打开，如会话失效后）时返回 false，由用户重新登录。
     */
    public boolean isLoggedIn() {
        // A non-empty merchantId means this process has already logged in. Either that or the
        // isNeedLogin flag skips the restore. applySession sets that flag back to false.
        if (!TextUtils.isEmpty(MainApplication.merchantId) || MainApplication.getContext().isNeedLogin()) {
            return false;
        }
        SharedPreferences prefs = getPreferences();
        String message = prefs.getString(KEY_SESSION_USER, null);
        String cookie = prefs.getString(KEY_SESSION_COOKIE, null);
        // Both stored values are required. If either is missing, nothing in MainApplication or
        // NetHelper changes.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(cookie)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            // The JSON is parsed before the cookie is installed, so stored text that does not
            // parse leaves NetHelper's session untouched. applySession itself uses only opt
            // getters and cannot throw on missing keys.
            applySession(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "isLoggedIn() failed " + e.getMessage());
            return false;
        }
        // pwd_tag is not persisted, so a restored session starts with "" instead of null.
        if (MainApplication.pwd_tag == null) {
            MainApplication.pwd_tag = "";
        }
        NetHelper.setSession(cookie);
        // A stored response with no merchantId still restores the other fields, but returns false
        // because optString yields "".
        return !TextUtils.isEmpty(MainApplication.merchantId);
    }

    /**
     * 把登录信息写入 MainApplication 的会话字段（字符串不留 null）
     */
    private static void applySession(JSONObject jsonObject) {
        // Every field is read with an opt getter and a default, so missing keys never throw. Text
        // fields default to "", the isAdmin, isOrderAuth and isRefundAuth flags to "0", and
        // userId, isActivityAuth and isTotalAuth to 0.
        MainApplication.merchantId = jsonObject.optString("merchantId", "");
        MainApplication.userId = jsonObject.optLong("userId", 0);
        MainApplication.realName = jsonObject.optString("realName", "");
        MainApplication.userName = jsonObject.optString("userName", "");
        MainApplication.mchName = jsonObject.optString("mchName", "");
        MainApplication.mchLogo = jsonObject.optString("mchLogo", "");
        MainApplication.isAdmin = jsonObject.optString("isAdmin", "0");
        MainApplication.isOrderAuth = jsonObject.optString("isOrderAuth", "0");
        MainApplication.isRefundAuth = jsonObject.optString("isRefundAuth", "0");
        MainApplication.isActivityAuth = jsonObject.optInt("isActivityAuth", 0);
        MainApplication.isTotalAuth = jsonObject.optInt("isTotalAuth", 0);
        MainApplication.remark = jsonObject.optString("remark", "");
        MainApplication.phone = jsonObject.optString("phone", "");
        MainApplication.serviceType = jsonObject.optString("serviceType", "");
        MainApplication.signKey = jsonObject.optString("signKey", "");
        MainApplication.feeFh = jsonObject.optString("feeFh", "");
        MainApplication.body = jsonObject.optString("body", "");
        // 资料未完善（remark 不为 "1"）的商户为临时用户
        ApiConstant.TEMP_USER = !"1".equals(MainApplication.remark);
        // Clearing the flag here means both a fresh login and a restore reset what isLoggedIn
        // checks.
        MainApplication.getContext().setNeedLogin(false);
    }

    /**
     * 登录成功的用户存入本地用户表；保存失败不影响登录
     */
    private static void saveUser(JSONObject jsonObject, String pwd) {
        // The record is built from the MainApplication fields that applySession has just set. The
        // exception is phone, which is read again from the response.
        UserModel userModel = new UserModel();
        userModel.id = MainApplication.userId;
        userModel.name = MainApplication.userName;
        userModel.merchantId = MainApplication.merchantId;
        userModel.merchantName = MainApplication.mchName;
        userModel.isAdmin = MainApplication.isAdmin;
        userModel.setRealname(MainApplication.realName);
        userModel.setPhone(jsonObject.optString("phone", ""));
        userModel.setIsOrderAuth(MainApplication.isOrderAuth);
        userModel.setIsRefundAuth(MainApplication.isRefundAuth);
        // The int permissions are stored as text, so 1 becomes "1".
        userModel.setIsActivityAuth(String.valueOf(MainApplication.isActivityAuth));
        userModel.setIsTotalAuth(String.valueOf(MainApplication.isTotalAuth));
        try {
            // The password is handed to UserInfoDB separately from the model. A SQLException is
            // only logged.
            UserInfoDB.getInstance().saveUser(userModel, pwd);
        } catch (SQLException e) {
            Log.e(TAG, "save user failed " + e.getMessage());
        }
    }

    /**
     * 激活设备（校验用户名和密码，记录设备）。成功返回 true
     */
    public void activateDevice(final String user, final String pwd, final String imei, final String imsi,
            final UINotifyListener<Boolean> listener) {
        // Uses the same request and result-code handling as loginAsync, but stores nothing. Code
        // 200 gives true, and any other code sends the server message to onError and gives false.
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                try {
                    // Unlike the login request, no mchId or clientType is sent.
                    JSONObject json = new JSONObject();
                    json.put("userName", user);
                    json.put("password", pwd);
                    json.put("imei", imei);
                    json.put("imsi", imsi);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + ACTIVATE_DEVICE, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return false;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                return true;
                            default:
                                listener.onError(result.data.getString("message"));
                                return false;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "activateDevice() failed " + e.getMessage());
                    listener.onError("设备激活失败，请稍后再试!");
                    return false;
                }
                return false;
            }
        }, listener);
    }

    /**
     * 心跳：告诉服务端本收银员仍在线。成功返回 true
     */
    public void heartbeat(final UINotifyListener<Boolean> listener) {
        // This execute has no catch, so a JSONException or any other exception propagates out of
        // execute to ThreadHelper.
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                JSONObject json = new JSONObject();
                // The request identifies the cashier through the session fields set by
                // applySession.
                json.put("mchId", MainApplication.merchantId);
                json.put("userId", MainApplication.userId);
                RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + HEARTBEAT, json);
                result.setNotifyListener(listener);
                if (!result.hasError() && result.data != null) {
                    // The code is compared as text, so non-numeric text gives false instead of
                    // throwing. A non-200 code returns false without calling onError.
                    return "200".equals(result.data.getString("result"));
                }
                return false;
            }
        }, listener);
    }

    /**
     * 记录最近一次检查版本的时间
     */
    public void saveCheckVersionTime() {
        // Stores System.currentTimeMillis, which is wall-clock milliseconds since the epoch.
        getPreferences().edit().putLong(KEY_CHECK_VERSION_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * 记录最近一次检查到的新版本是否须强制升级
     */
    public void saveCheckVersionFlag(boolean mustUpgrade) {
        // A later call overwrites the earlier flag, so only the most recent check is kept.
        getPreferences().edit().putBoolean(KEY_CHECK_VERSION_FLAG, mustUpgrade).commit();
    }

    /**
     * 结束本机保存的会话（退出登录、切换语言时调用）：下次启动须重新登录。
     * 内存中的会话字段保留，重新打开的 MainActivity 仍可使用。
     */
    public void onDestory() {
        // Only the two session keys are removed. The version-check keys stay in place.
        getPreferences().edit().remove(KEY_SESSION_USER).remove(KEY_SESSION_COOKIE).commit();
        shopModel = null;
    }

    @Override
    protected void destory() {
        // destoryAll clears only the cached shop. The stored session survives, so the next start
        // can still restore it through isLoggedIn.
        shopModel = null;
    }
}
