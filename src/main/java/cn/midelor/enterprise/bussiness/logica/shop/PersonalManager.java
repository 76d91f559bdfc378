/*
 * Fetches merchant reference data and merchant profiles from the server on ThreadHelper background
 * threads and hands the outcome to a UINotifyListener. Every request follows one path: build a
 * JSON body, post it with NetHelper, attach the listener to the RequestResult, read the numeric
 * "result" code from the reply, and on 200 decode the "message" string with Gson. Base data is
 * written into local tables, while profiles are returned and, in queryMerchantData, also pushed to
 * a HandlerManager handler. The two profile queries share postMerchantData, so they decode replies
 * and report errors the same way.
 */
package cn.midelor.enterprise.bussiness.logica.shop;

import android.util.Log;

import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.MerchantTempDataModel;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.ShopBankBaseInfo;
import cn.midelor.enterprise.bussiness.model.ShopBaseDataInfo;
import cn.midelor.enterprise.io.database.access.ShopBankDataDB;
import cn.midelor.enterprise.io.database.access.ShopBaseDataDB;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;
import cn.midelor.enterprise.utils.HandlerManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户资料相关逻辑业务处理类
 */
public class PersonalManager extends BaseManager {
    private static final String TAG = PersonalManager.class.getSimpleName();

    /** 商户基础数据接口（type "1" 行业，"2" 银行） **/

    private static final String BASE_DATA = "spay/mch/getBaseData";

    /** 按手机号查询商户资料接口 **/

    private static final String MERCHANT_DATA_BY_TEL = "spay/mch/queryMerchantDataByTel";

    /** 按用户查询所属商户资料接口 **/

    private static final String MERCHANT_DATA = "spay/mch/queryMerchantData";

    /**
     * Lazily created singleton; only queryMerchantDataByTel is an instance method, and the other
     * entry points are static.
     */
    private static PersonalManager instance;

    /**
     * Synchronized so that two threads calling it at once cannot create two instances.
     */
    public static synchronized PersonalManager getInstance() {
        if (instance == null) {
            instance = new PersonalManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain one.
     */
    private PersonalManager() {
    }

    /**
     * 取得商户基础数据并替换本地表：type "1" 存入 ShopBaseDataDB，"2" 存入 ShopBankDataDB。
     * 不需登录；网络不可用时只以 onError 报告并返回 false。
     */
    public static void getShopAction_baseData(final String type, final UINotifyListener<Boolean> listener) {
        // onPreExecute runs before the work starts; the returned Boolean is later posted to
        // onSucceed on the main thread.
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", type);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + BASE_DATA, json);
                    // The listener is handed to the result before hasError is checked; when
                    // hasError is true the method falls through to the final return false.
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return false;
                        }
                        // getString returns the "result" value as text, so both 200 and "200"
                        // parse; a non-numeric value throws NumberFormatException, which is not
                        // caught here and reaches ThreadHelper as onError.
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是数据数组的 JSON 字符串
                                String message = result.data.getString("message");
                                Gson gson = new Gson();
                                // Only "2" selects the bank table; "1" and any other type,
                                // including null, are stored as industry data. For example, type
                                // "1" decodes into a List<ShopBaseDataInfo> that replaces
                                // ShopBaseDataDB's rows.
                                if ("2".equals(type)) {
                                    List<ShopBankBaseInfo> list = gson.fromJson(message,
                                            new TypeToken<List<ShopBankBaseInfo>>() {
                                            }.getType());
                                    ShopBankDataDB.getInstance().replace(list);
                                } else {
                                    List<ShopBaseDataInfo> list = gson.fromJson(message,
                                            new TypeToken<List<ShopBaseDataInfo>>() {
                                            }.getType());
                                    ShopBaseDataDB.getInstance().replace(list);
                                }
                                return true;
                            default:
                                // A server-side failure reports the server's message and still
                                // returns false, so the listener sees onError followed by
                                // onSucceed(false).
                                listener.onError(result.data.getString("message"));
                                return false;
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or a malformed body lands here; the user sees the fixed
                    // message instead of the parser's detail.
                    Log.e(TAG, "getShopAction_baseData() failed " + e.getMessage());
                    listener.onError("基础数据加载失败，请稍后再试!");
                    return false;
                }
                return false;
            }
        }, listener);
    }

    /**
     * 按联系手机号查询商户资料；没有资料时返回 null（不报错）
     */
    public void queryMerchantDataByTel(final String phone, final UINotifyListener<MerchantTempDataModel> listener) {
        // Same flow as queryMerchantData, but keyed by phone and without the Handler notification.
        ThreadHelper.executeWithCallback(new Executable<MerchantTempDataModel>() {
            @Override
            public MerchantTempDataModel execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("phone", phone);
                    return postMerchantData(MERCHANT_DATA_BY_TEL, json, listener);
                } catch (JSONException e) {
                    Log.e(TAG, "queryMerchantDataByTel() failed " + e.getMessage());
                    listener.onError("商户资料加载失败，请稍后再试!");
                    return null;
                }
            }
        }, listener);
    }

    /**
     * 查询用户 userId 所属商户的资料。取得资料后还把它作为 msg.obj 发给 HandlerManager 编号
     * handleFlag 下的 Handler（what 同为 handleFlag），由登记了该编号的页面接收。
     */
    public static void queryMerchantData(final String userId, final UINotifyListener<MerchantTempDataModel> listener,
            final int handleFlag) {
        ThreadHelper.executeWithCallback(new Executable<MerchantTempDataModel>() {
            @Override
            public MerchantTempDataModel execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("userId", userId);
                    // A null model covers no profile, a request failure and an error already
                    // reported, so the Handler is notified only with a real profile.
                    MerchantTempDataModel model = postMerchantData(MERCHANT_DATA, json, listener);
                    if (model != null) {
                        // The message is sent while still on the background thread, before the
                        // model is returned for posting to onSucceed.
                        HandlerManager.notifyMessage(handleFlag, handleFlag, model);
                    }
                    return model;
                } catch (JSONException e) {
                    Log.e(TAG, "queryMerchantData() failed " + e.getMessage());
                    listener.onError("商户资料加载失败，请稍后再试!");
                    return null;
                }
            }
        }, listener);
    }

    /**
     * 发送商户资料请求：200 时 "message" 是资料的 JSON 字符串（空串表示没有资料），其它结果报告给 listener
     */
    private static MerchantTempDataModel postMerchantData(String path, JSONObject json,
            UINotifyListener<MerchantTempDataModel> listener) throws JSONException {
        // Runs on the caller's background thread; a JSONException from reading "result" is
        // rethrown into the caller's catch block.
        RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + path, json);
        result.setNotifyListener(listener);
        if (!result.hasError()) {
            if (result.data == null) {
                return null;
            }
            int resCode = Integer.parseInt(result.data.getString("result"));
            switch (resCode) {
                case 200:
                    // optString with a default turns a missing "message" into "", so an absent and
                    // an empty message both mean no profile, where getString would throw.
                    String message = result.data.optString("message", "");
                    if (message.length() == 0) {
                        return null;
                    }
                    // Gson maps the message's keys onto MerchantTempDataModel's fields by name.
                    return new Gson().fromJson(message, MerchantTempDataModel.class);
                default:
                    listener.onError(result.data.getString("message"));
                    return null;
            }
        }
        // Reached when hasError is true.
        return null;
    }
}
