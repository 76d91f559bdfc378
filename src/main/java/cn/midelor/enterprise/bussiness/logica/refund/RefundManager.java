/*
 * Runs the refund calls (refund detail, refund request, refund-password state, password check,
 * password setting) off the calling thread and reports each outcome to a UINotifyListener. Every
 * public method builds a string parameter map and posts it through OrderManager.post inside an
 * Executable given to ThreadHelper.executeWithCallback. The JSON reply carries a numeric "result"
 * code and a "message". The detail query turns the message into an Order with Gson. The four
 * yes/no calls share booleanRequest, which maps the reply to true or false. The one instance is
 * obtained through getInstant.
 */
package cn.midelor.enterprise.bussiness.logica.refund;

import android.util.Log;

import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.RequestResult;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 退款相关逻辑业务处理类
 */
public class RefundManager extends BaseManager {
    /**
     * Used as the log tag in both catch blocks.
     */
    private static final String TAG = RefundManager.class.getSimpleName();

    /** 退款详情接口 **/

    private static final String QUERY_REFUND_DETAIL = "spay/refund/queryRefundDetail";

    /** 申请退款接口 **/

    private static final String REGIS_REFUND = "spay/refund/regisRefund";

    /** 退款密码是否已设置接口 **/

    private static final String REFUND_PWD_STATE = "spay/refund/refundPwdState";

    /** 校验退款密码接口 **/

    private static final String CHECK_REFUND_PWD = "spay/refund/checkRefundPwd";

    /** 设置退款密码接口 **/

    private static final String SET_REFUND_PWD = "spay/refund/setRefundPwd";

    /**
     * Created lazily on the first getInstant call and kept for the life of the process.
     */
    private static RefundManager instance;

    /**
     * Synchronized, so two threads calling this for the first time at once still get a single
     * instance.
     */
    public static synchronized RefundManager getInstant() {
        if (instance == null) {
            instance = new RefundManager();
        }
        return instance;
    }

    private RefundManager() {
    }

    /**
     * 一笔退款的详情（订单的字段加上退款单号、退款金额、退款状态、申请与退款时间）
     */
    public void queryRefundDetail(final String outRefundNo, final String mchId, final UINotifyListener<Order> listener) {
        // The value returned by execute is what executeWithCallback receives together with
        // listener, and it is null on every failure path.
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("outRefundNo", outRefundNo);
                    params.put("mchId", mchId);
                    RequestResult result = OrderManager.post(QUERY_REFUND_DETAIL, params);
                    result.setNotifyListener(listener);
                    // When hasError is true, no onError call is made here and execution falls
                    // through to the final return null.
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        // Only code 200 counts as success. For example, a reply with result "500"
                        // passes its message text to onError and returns null.
                        switch (resCode) {
                            case 200:
                                // "message" 是退款记录的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"), Order.class);
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "queryRefundDetail() failed " + e.getMessage());
                    listener.onError("退款详情加载失败，请稍后再试!");
                    return null;
                }
                // Reached only when the result reports an error.
                return null;
            }
        }, listener);
    }

    /**
     * 申请退款：订单 outTradeNo（金额 totalFee 分）退 refundMoney 分。成功返回 true，否则 false
     */
    public void regisRefund(final String outTradeNo, final String transactionId, final long totalFee,
            final int refundMoney, final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("outTradeNo", outTradeNo);
                params.put("transactionId", transactionId);
                // Amounts are sent as decimal strings, so a totalFee of 1000 becomes "1000".
                params.put("totalFee", String.valueOf(totalFee));
                params.put("refundMoney", String.valueOf(refundMoney));
                // The refund counts as accepted only when the 200 reply's message is exactly
                // "true".
                return booleanRequest(REGIS_REFUND, params, "true", "退款申请失败，请稍后再试!", listener);
            }
        }, listener);
    }

    /**
     * 商户是否设置了退款密码；出错时为 false
     */
    public void isRefundPwdSet(final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                // This endpoint takes no parameters. A message of "1" means a password is set, and
                // any other message under code 200 yields false without calling onError.
                return booleanRequest(REFUND_PWD_STATE, new HashMap<String, String>(), "1", "退款密码状态查询失败!",
                        listener);
            }
        }, listener);
    }

    /**
     * 校验退款密码：正确返回 true，错误时 onError 并返回 false
     */
    public void checkRefundPwd(final String pwd, final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", pwd);
                return booleanRequest(CHECK_REFUND_PWD, params, "true", "退款密码校验失败，请稍后再试!", listener);
            }
        }, listener);
    }

    /**
     * 设置退款密码（管理员）：oldPwd 为原密码（未设置过时为 ""）。成功返回 true，否则 onError 并返回 false
     */
    public void setRefundPwd(final String oldPwd, final String newPwd, final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("oldPwd", oldPwd);
                params.put("newPwd", newPwd);
                return booleanRequest(SET_REFUND_PWD, params, "true", "退款密码设置失败，请稍后再试!", listener);
            }
        }, listener);
    }

    /**
     * 应答为文字的请求（在后台线程调用）：200 且 message 为 yes 时返回 true；出错时告诉 listener 并返回 false
     */
    private static Boolean booleanRequest(String path, Map<String, String> params, String yes, String failText,
            UINotifyListener<Boolean> listener) {
        // The same steps serve four endpoints; only path, the expected yes text and the fallback
        // failText change.
        try {
            RequestResult result = OrderManager.post(path, params);
            result.setNotifyListener(listener);
            if (!result.hasError()) {
                if (result.data == null) {
                    return false;
                }
                int resCode = Integer.parseInt(result.data.getString("result"));
                switch (resCode) {
                    case 200:
                        // A 200 reply whose message differs from yes is a plain negative answer,
                        // not an error. For example, with yes "1" and message "0", the result is
                        // false and listener is not told of a failure.
                        return yes.equals(result.data.getString("message"));
                    default:
                        listener.onError(result.data.getString("message"));
                        return false;
                }
            }
        } catch (JSONException e) {
            // Including path in the log tells apart which of the four calls failed.
            Log.e(TAG, path + " failed " + e.getMessage());
            listener.onError(failText);
            return false;
        }
        // A result that reports an error yields false, and this method does not call onError for
        // it.
        return false;
    }
}
