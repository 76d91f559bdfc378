package cn.midelor.enterprise.bussiness.logica.order;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关逻辑业务处理类
 */
public class OrderManager extends BaseManager {
    private static final String TAG = OrderManager.class.getSimpleName();

    /** 微信红包接口 **/

    private static final String WX_REDPACK = "spay/order/wxRedpack";

    private static OrderManager instance;

    public static synchronized OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    private OrderManager() {
    }

    /**
     * 给 openId 发微信红包，记为当前商户的一笔订单；成功时返回该订单
     */
    public void wxRedpack(final String openId, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("openId", openId);
                    json.put("mchId", MainApplication.merchantId);
                    RequestResult result = NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + WX_REDPACK, json);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是订单的 JSON 字符串
                                JSONObject jsonObject = new JSONObject(result.data.getString("message"));
                                Order order = new Order();
                                order.orderNo = jsonObject.optString("orderNo", "");
                                order.money = jsonObject.optLong("money", 0);
                                order.state = jsonObject.optString("state", "");
                                return order;
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "wxRedpack() failed " + e.getMessage());
                    listener.onError("红包发送失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }
}
