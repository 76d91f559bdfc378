/*
 * Queries, creates or updates the current merchant's shops and lists its WeChat cards, each call
 * running on a ThreadHelper background thread and reporting to a UINotifyListener. Every request
 * carries MainApplication.merchantId as "mchId", is posted with NetHelper, and is judged by the
 * numeric "result" in the reply. On 200, "message" holds a JSON string decoded with Gson; other
 * codes pass "message" to onError. A null or false outcome therefore covers several cases, which
 * listeners tell apart by whether onError was also called. If merchantId is null, JSONObject.put
 * drops the "mchId" key entirely.
 */
package cn.midelor.enterprise.bussiness.logica.shop;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.bussiness.model.WxCard;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店及门店卡券相关逻辑业务处理类
 */
public class ShopManager extends BaseManager {
    private static final String TAG = ShopManager.class.getSimpleName();

    /** 查询商户门店接口 **/

    private static final String SHOP_SEARCH = "spay/shop/search";

    /** 添加或修改门店接口 **/

    private static final String SHOP_SAVE = "spay/shop/save";

    /** 商户微信卡券列表接口 **/

    private static final String CARD_LIST = "spay/card/list";

    /**
     * Lazily created singleton, reached only through getInstance.
     */
    private static ShopManager instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ShopManager getInstance() {
        if (instance == null) {
            instance = new ShopManager();
        }
        return instance;
    }

    private ShopManager() {
    }

    /**
     * 查询当前商户的门店；没有门店时返回 null（不报错）。
     * 调用方的后两个参数都传 null，不发送。
     */
    public void searchShop(final int page, final String shopName, final String shopId,
            final UINotifyListener<ShopModel> listener) {
        ThreadHelper.executeWithCallback(new Executable<ShopModel>() {
            @Override
            public ShopModel execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("mchId", MainApplication.merchantId);
                    // page is sent as a number; a 200 reply is decoded as a single ShopModel, not
                    // a list.
                    json.put("page", page);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + SHOP_SEARCH, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是门店的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"), ShopModel.class);
                            // 201 is not treated as an error: null is returned without onError, so
                            // the listener simply gets onSucceed(null).
                            case 201:
                                // 商户还没有门店
                                return null;
                            // Any other code reports the server's message and returns null, so
                            // onError is followed by onSucceed(null).
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    // A missing "result" or "message" key ends here with a fixed message for the
                    // user.
                    Log.e(TAG, "searchShop() failed " + e.getMessage());
                    listener.onError("门店信息加载失败，请稍后再试!");
                    return null;
                }
                // Reached when hasError is true.
                return null;
            }
        }, listener);
    }

    /**
     * 保存门店：shopId 为空时新建，否则修改。成功返回 true，否则报告错误并返回 false
     */
    public void saveShop(final ShopModel shop, final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("mchId", MainApplication.merchantId);
                    // Both null and "" leave the key out, so either counts as a new shop; a value
                    // such as "12" is sent and updates shop 12.
                    if (shop.getShopId() != null && shop.getShopId().length() > 0) {
                        json.put("shopId", shop.getShopId());
                    }
                    // A null name, address or phone drops its key, because JSONObject.put removes
                    // the mapping for a null value.
                    json.put("name", shop.getName());
                    json.put("address", shop.getAddress());
                    json.put("phone", shop.getPhone());
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + SHOP_SAVE, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return false;
                        }
                        // A non-numeric "result" throws NumberFormatException, which escapes this
                        // catch block and reaches the listener through ThreadHelper's onError.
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
                    Log.e(TAG, "saveShop() failed " + e.getMessage());
                    listener.onError("门店保存失败，请稍后再试!");
                    return false;
                }
                // Reached when hasError is true.
                return false;
            }
        }, listener);
    }

    /**
     * 当前商户（门店 shopId）的微信卡券
     */
    public void queryCards(final String shopId, final UINotifyListener<List<WxCard>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<WxCard>>() {
            @Override
            public List<WxCard> execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("mchId", MainApplication.merchantId);
                    // A null or empty shopId omits the key, so the request carries only mchId.
                    if (shopId != null && shopId.length() > 0) {
                        json.put("shopId", shopId);
                    }
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + CARD_LIST, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是卡券数组的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"),
                                        new TypeToken<List<WxCard>>() {
                                        }.getType());
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "queryCards() failed " + e.getMessage());
                    listener.onError("卡券加载失败，请稍后再试!");
                    return null;
                }
                // Reached when hasError is true.
                return null;
            }
        }, listener);
    }
}
