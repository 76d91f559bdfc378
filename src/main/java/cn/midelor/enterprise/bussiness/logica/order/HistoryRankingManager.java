/*
 * Fetches marketing-activity data for the current merchant: the cashier's award history, the
 * activity in progress with the cashier's rank, and the merchant's activity list. Each query posts
 * merchantId, plus userId where needed, as JSON through NetHelper.httpsPost inside
 * ThreadHelper.executeWithCallback. It checks the result code and converts the message string into
 * AwardModel objects with Gson. Non-200 codes and JSON errors go to listener.onError and yield
 * null. No data is cached, so BaseManager's empty destory is inherited.
 */
package cn.midelor.enterprise.bussiness.logica.order;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.AwardModel;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销活动及获奖记录
 */
public class HistoryRankingManager extends BaseManager {
    private static final String TAG = HistoryRankingManager.class.getSimpleName();

    /** 收银员获奖记录接口 **/

    private static final String CASHIER_HISTORY = "spay/active/queryCashierHistory";

    /** 进行中的活动接口 **/

    private static final String ACTIVE_STATE = "spay/active/queryActiveState";

    /** 商户的营销活动接口 **/

    private static final String MARKETING = "spay/active/queryMarketing";

    /**
     * Created on the first getInstance call, and registered with BaseManager by the superclass
     * constructor.
     */
    private static HistoryRankingManager instance;

    public static synchronized HistoryRankingManager getInstance() {
        if (instance == null) {
            instance = new HistoryRankingManager();
        }
        return instance;
    }

    private HistoryRankingManager() {
    }

    /**
     * 当前收银员在本商户各活动中的获奖记录，按服务端顺序（最新的在前）
     */
    public void queryCashierHistory(final UINotifyListener<List<AwardModel>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<AwardModel>>() {
            @Override
            public List<AwardModel> execute() {
                try {
                    JSONObject json = new JSONObject();
                    // The cashier is identified only by the session fields set at login. No sign
                    // is added here, unlike requests sent through OrderManager.post.
                    json.put("mchId", MainApplication.merchantId);
                    json.put("userId", MainApplication.userId);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + CASHIER_HISTORY, json);
                    // With the listener attached, a transport error skips parsing and reaches the
                    // final return null.
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        // An error-free result with no body yields null, and onError is not
                        // called.
                        if (result.data == null) {
                            return null;
                        }
                        // parseInt turns "200" into 200 for the switch. Non-numeric text throws
                        // NumberFormatException, which the JSONException handler does not cover.
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是活动数组的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"),
                                        new TypeToken<List<AwardModel>>() {
                                        }.getType());
                            default:
                                // The server's message is passed on as the error text unchanged.
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    // This handler also covers a missing result or message key.
                    Log.e(TAG, "queryCashierHistory() failed " + e.getMessage());
                    listener.onError("获奖记录加载失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }

    /**
     * 本商户进行中的活动及当前收银员的名次；没有进行中的活动时返回 null。
     * closingDate 为距活动结束的秒数
     */
    public void queryActiveState(final UINotifyListener<AwardModel> listener) {
        // Sends the same request fields as queryCashierHistory, but the answer is a single object
        // or nothing.
        ThreadHelper.executeWithCallback(new Executable<AwardModel>() {
            @Override
            public AwardModel execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("mchId", MainApplication.merchantId);
                    json.put("userId", MainApplication.userId);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + ACTIVE_STATE, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是活动的 JSON 字符串，没有活动时为空
                                String message = result.data.optString("message", "");
                                if ("".equals(message)) {
                                    return null;
                                }
                                // closingDate here counts seconds left, while the list from
                                // queryMarketing carries an end time in milliseconds, so the same
                                // field is read differently depending on the query.
                                return new Gson().fromJson(message, AwardModel.class);
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "queryActiveState() failed " + e.getMessage());
                    listener.onError("活动加载失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }

    /**
     * 本商户的营销活动（最新的在前），closingDate 为结束时间（毫秒）
     */
    public void queryMarketing(final UINotifyListener<List<AwardModel>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<AwardModel>>() {
            @Override
            public List<AwardModel> execute() {
                try {
                    JSONObject json = new JSONObject();
                    // Only mchId is sent, so every cashier of the merchant gets the same list.
                    json.put("mchId", MainApplication.merchantId);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + MARKETING, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // Unlike queryActiveState, the message is read with getString, so
                                // a missing message throws and ends in the JSONException branch.
                                return new Gson().fromJson(result.data.getString("message"),
                                        new TypeToken<List<AwardModel>>() {
                                        }.getType());
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    // Logs the parse failure and reports the generic text.
                    Log.e(TAG, "queryMarketing() failed " + e.getMessage());
                    listener.onError("营销活动加载失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }
}
