/*
 * Wraps the order endpoints. These cover placing QR-code, authorization-code, card and SDK
 * payments, querying and reversing orders, bills, refunds, coupon write-offs and daily statistics.
 * Every public method runs its work inside ThreadHelper.executeWithCallback and returns its value
 * to a UINotifyListener. The bodies share the private helpers nativePay, orderNum, orderRequest
 * and pageRequest, which all send through post. post adds mchId and userId, and a signature when
 * signKey is set. The only mutable field is qRcodeInfo: nativePay sets it on each successful QR
 * order, getQRCodeInfo and searchCFTOrderPayInfo read it, and destory clears it.
 */
package cn.midelor.enterprise.bussiness.logica.order;

import android.util.Log;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.enums.QRCodeState;
import cn.midelor.enterprise.bussiness.logica.BaseManager;
import cn.midelor.enterprise.bussiness.logica.threading.Executable;
import cn.midelor.enterprise.bussiness.logica.threading.ThreadHelper;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.OrderSearchResult;
import cn.midelor.enterprise.bussiness.model.PaySuccessInfo;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.bussiness.model.RefundTotal;
import cn.midelor.enterprise.bussiness.model.RequestResult;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.io.net.NetHelper;
import cn.midelor.enterprise.utils.SignUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.switfpass.pay.bean.OrderBena;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关逻辑业务处理类
 */
public class OrderManager extends BaseManager {
    private static final String TAG = OrderManager.class.getSimpleName();

    /** 微信红包接口 **/

    private static final String WX_REDPACK = "spay/order/wxRedpack";

    /** 扫码支付下单接口（生成收款二维码） **/

    private static final String UNIFIED_NATIVE_PAY = "spay/order/unifiedNativePay";

    /** 刷卡支付接口（扫付款人的付款码） **/

    private static final String MICROPAY = "spay/order/micropay";

    /** 订单查询接口 **/

    private static final String QUERY = "spay/order/query";

    /** 撤销（冲正）接口 **/

    private static final String REVERSE = "spay/order/reverse";

    /** 支付 SDK 结果上报接口 **/

    private static final String UPDATE_TRADE_STATE = "spay/order/updateTradeState";

    /** 银行卡支付取订单号接口 **/

    private static final String GET_ORDER_NUM = "spay/order/getOrderNum";

    /** 银行卡支付接口 **/

    private static final String POS_PAY = "spay/order/posPay";

    /** 微信卡券核销接口 **/

    private static final String WRITE_OFF = "spay/card/writeOff";

    /** 账单（订单列表）接口 **/

    private static final String QUERY_ORDER_DATA = "spay/order/queryOrderData";

    /** 账单合计接口 **/

    private static final String QUERY_ORDER_TOTAL = "spay/order/queryOrderTotal";

    /** 退款记录接口 **/

    private static final String QUERY_USER_REFUND_ORDER = "spay/refund/queryUserRefundOrder";

    /** 卡券核销记录接口 **/

    private static final String QUERY_HEXIAO_RECORD = "spay/card/queryHeXiaoRecord";

    /** 卡券核销详情接口 **/

    private static final String QUERY_VARD_DETAIL = "spay/card/queryVardDetail";

    /** 订单详情接口 **/

    private static final String QUERY_ORDER_DETAIL = "spay/order/queryOrderDetail";

    /** 可退款订单接口 **/

    private static final String QUERY_REFUND_ORDER = "spay/order/queryRefundOrder";

    /** 订单详情页的撤销接口 **/

    private static final String UNIFIED_PAY_REVERSE = "spay/order/unifiedPayReverse";

    /** 确认订单接口（WAP、公众号支付） **/

    private static final String ORDER_AFFIRM = "spay/order/orderAffirm";

    /** 交易分布（各钱包的笔数和金额）接口 **/

    private static final String DEAL_SCATTER = "spay/order/dealScatter";

    /** 账单每页条数 **/
    private static final int PAGE_SIZE = 20;

    /** 单笔限额的应答码，报给界面的错误文字为 "20" **/
    private static final int SINGLE_LIMIT = 20;

    /** 付款人需输入密码的应答码，message 为订单号 **/
    private static final int USER_PAYING = 202;

    /** 二维码状态的轮询间隔（毫秒） **/
    private static final long POLL_INTERVAL = 2000;

    /**
     * Lazily created by getInstance. BaseManager's constructor registers it, so destoryAll clears
     * qRcodeInfo.
     */
    private static OrderManager instance;

    /** 当前显示的收款二维码 **/
    public QRcodeInfo qRcodeInfo;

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
                    // The JSON is built directly here and sent with NetHelper.httpsPost, so this
                    // request carries neither the userId nor the sign that post would add.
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

    /**
     * 金额文字（元）转为分的整数文字："12.34" → "1234"，"12" → "1200"，"1,234.5" → "123450"；
     * 不是数字时为 "0"
     */
    public String getMoney(String yuanText) {
        // Traced: "1,234.5" loses its comma and becomes 1234.5, then movePointRight(2) gives
        // 123450, and setScale keeps 123450. "0.005" becomes 0.5, which HALF_UP rounds to 1. Text
        // that is not a number, or null, throws a RuntimeException and gives "0". toPlainString
        // keeps exponent notation out of the result.
        try {
            return new BigDecimal(yuanText.replace(",", "").trim()).movePointRight(2)
                    .setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    /**
     * 扫码支付下单：返回收款二维码（uuId 为二维码内容，orderNo 为查询用的订单号，totalMoney 为金额）。
     * outTradeNo 为未支付订单的订单号时重新支付该订单。出错时 onError(服务端的 message)
     */
    public void unifiedNativePay(final String money, final String service, final long discountAmount,
            final List<?> wxCardList, final String outTradeNo, final UINotifyListener<QRcodeInfo> listener) {
        ThreadHelper.executeWithCallback(new Executable<QRcodeInfo>() {
            @Override
            public QRcodeInfo execute() {
                // All parsing and the qRcodeInfo update happen in nativePay, which unifiedPay,
                // submitOrderData and getQRCodeInfo share.
                return nativePay(money, service, discountAmount, wxCardList, outTradeNo, listener);
            }
        }, listener);
    }

    /**
     * 刷卡支付：用付款人的付款码收款。返回的 order 为支付结果（state "2" 为已支付）；
     * 付款人需输入密码时 onError(订单号 + "SPAY")，超过单笔限额时 onError("20")
     */
    public void doCoverOrder(final String authCode, final String money, final String service, final String outTradeNo,
            final long discountAmount, final List<?> wxCardList, final UINotifyListener<QRcodeInfo> listener) {
        ThreadHelper.executeWithCallback(new Executable<QRcodeInfo>() {
            @Override
            public QRcodeInfo execute() {
                try {
                    // Builds the same order parameters as a QR payment and then adds the scanned
                    // authCode. This path does not set qRcodeInfo, so getQRCodeInfo and
                    // searchCFTOrderPayInfo do not see this order.
                    Map<String, String> params = payParams(money, service, discountAmount, wxCardList, outTradeNo);
                    params.put("authCode", authCode);
                    // post fills in mchId and userId and signs the map that now contains authCode.
                    RequestResult result = post(MICROPAY, params);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是 {"orderNo":..., "order":{订单}} 的 JSON 字符串
                                JSONObject jsonObject = new JSONObject(result.data.getString("message"));
                                QRcodeInfo info = new QRcodeInfo();
                                info.orderNo = jsonObject.getString("orderNo");
                                // getJSONObject throws when order is missing, which ends in the
                                // JSONException branch. The nested object is turned back into text
                                // so that Gson can map it onto Order.
                                info.order = new Gson().fromJson(jsonObject.getJSONObject("order").toString(), Order.class);
                                // totalMoney is the amount that was sent, not a value read from
                                // the reply. payType comes from the returned order.
                                info.totalMoney = money;
                                info.payType = info.order.getTradeType();
                                return info;
                            case USER_PAYING:
                                // For code 202 the message is the order number, and "SPAY" is
                                // appended to mark this case in the error text. An order number
                                // "123" arrives at the listener as "123SPAY".
                                listener.onError(result.data.getString("message") + "SPAY");
                                return null;
                            case SINGLE_LIMIT:
                                // The listener receives the fixed text "20" here rather than the
                                // server's message.
                                listener.onError(String.valueOf(SINGLE_LIMIT));
                                return null;
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "doCoverOrder() failed " + e.getMessage());
                    listener.onError("支付失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }

    /**
     * 查询订单（state "2" 为已支付），service 只作提示
     */
    public void queryOrderByOrderNo(final String orderNo, final String service, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                // orderParams sends service alongside orderNo. orderRequest parses the reply as
                // one Order and passes non-200 messages to onError.
                return orderRequest(QUERY, orderParams(orderNo, service), listener);
            }
        }, listener);
    }

    /**
     * 撤销未支付的订单；已支付的订单不能撤销（onError）
     */
    public void payReverse(final String orderNo, final String service, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                // Same parameters and parsing as queryOrderByOrderNo. Only the endpoint differs.
                return orderRequest(REVERSE, orderParams(orderNo, service), listener);
            }
        }, listener);
    }

    /**
     * 把支付 SDK 的支付结果上报给服务端；成功返回 true，否则 false
     */
    public void updateTradeState(final OrderBena bena, final UINotifyListener<Boolean> listener) {
        ThreadHelper.executeWithCallback(new Executable<Boolean>() {
            @Override
            public Boolean execute() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // Every value comes from the OrderBena. money is converted to text with
                    // String.valueOf, and post then adds merchant, cashier and sign.
                    params.put("outTradeNo", bena.getOutTradeNo());
                    params.put("tokenId", bena.getTokenId());
                    params.put("service", bena.getService());
                    params.put("money", String.valueOf(bena.getMoney()));
                    params.put("state", bena.getState());
                    RequestResult result = post(UPDATE_TRADE_STATE, params);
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
                    Log.e(TAG, "updateTradeState() failed " + e.getMessage());
                    listener.onError("支付结果上报失败!");
                    return false;
                }
                return false;
            }
        }, listener);
    }

    /**
     * 为支付 SDK 下单：返回 tokenId（订单号）和 service，PayPlugin 凭它们支付该订单
     */
    public void unifiedPay(final String money, final UINotifyListener<OrderBena> listener) {
        ThreadHelper.executeWithCallback(new Executable<OrderBena>() {
            @Override
            public OrderBena execute() {
                // Places an ordinary QR order for PAY_WX_NATIVE, with no discount, coupons or
                // outTradeNo. This also replaces qRcodeInfo. The returned order number is used as
                // both tokenId and outTradeNo.
                QRcodeInfo info = nativePay(money, MainApplication.PAY_WX_NATIVE, 0, null, null, listener);
                if (info == null) {
                    return null;
                }
                OrderBena bena = new OrderBena();
                bena.setTokenId(info.orderNo);
                bena.setService(MainApplication.PAY_WX_NATIVE);
                bena.setOutTradeNo(info.orderNo);
                // money must be integer text in 分, such as "1234". Text like "12.34" throws
                // NumberFormatException from execute after the order has already been placed.
                bena.setMoney(Long.parseLong(money));
                return bena;
            }
        }, listener);
    }

    /**
     * 银行卡支付前取订单号：生成一笔未支付订单，返回其订单号。body 为空时用商户的商品名称
     */
    public void getOrderNum(final String body, final String money, final UINotifyListener<String> listener) {
        ThreadHelper.executeWithCallback(new Executable<String>() {
            @Override
            public String execute() {
                // A null body reaches post as a null map value and is therefore left out of the
                // JSON.
                return orderNum(body, money, listener);
            }
        }, listener);
    }

    /**
     * 取一个订单号（金额在支付时确定），同 getOrderNum
     */
    public void getOrderNo(final UINotifyListener<String> listener) {
        // Sends money "0" and no body.
        getOrderNum(null, "0", listener);
    }

    /**
     * 银行卡支付：用卡号 cardNo 支付 getOrderNum 取得的订单，返回已支付的订单
     */
    public void posPay(final String orderNo, final String money, final String cardNo, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                // The card number travels with the order number and amount. post adds merchant,
                // cashier and signature.
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderNo", orderNo);
                params.put("money", money);
                params.put("cardNo", cardNo);
                return orderRequest(POS_PAY, params, listener);
            }
        }, listener);
    }

    /**
     * 核销微信卡券：返回核销记录（cardId、cardCode、body 为卡券名称、useTime 等）
     */
    public void writeOff(final String cardCode, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the coupon code is sent. orderRequest maps the reply onto Order, whose
                // fields hold the write-off record.
                params.put("cardCode", cardCode);
                return orderRequest(WRITE_OFF, params, listener);
            }
        }, listener);
    }

    /**
     * 账单：某天（date 为 null 时不限）某状态（1 未支付，2 成功，3 关闭，4 有退款，8 冲正）的订单，
     * 订单号含 orderNo 的（"" 为全部），第 page 页（从 0 起，每页 20 条），新的在前。
     * type 与 extra 不发给服务端
     */
    public void queryOrderData(final String orderNo, final int page, final Integer state, final String date,
            final int type, final Object extra, final UINotifyListener<OrderSearchResult> listener) {
        ThreadHelper.executeWithCallback(new Executable<OrderSearchResult>() {
            @Override
            public OrderSearchResult execute() {
                Map<String, String> params = new HashMap<String, String>();
                // A null value such as date or state ends up as a key missing from the JSON,
                // because post copies entries with JSONObject.put.
                params.put("orderNo", orderNo);
                params.put("page", String.valueOf(page));
                // pageSize is always 20, so page 2 asks for the 41st to 60th entries.
                params.put("pageSize", String.valueOf(PAGE_SIZE));
                // An Integer state of 4 is sent as "4". A null state leaves the key out.
                params.put("state", state == null ? null : String.valueOf(state));
                params.put("date", date);
                List<Order> orders = pageRequest(QUERY_ORDER_DATA, params, listener);
                // A failed page gives the listener null rather than an empty result. pageCount is
                // not carried into OrderSearchResult.
                if (orders == null) {
                    return null;
                }
                OrderSearchResult result = new OrderSearchResult();
                result.orders = orders;
                return result;
            }
        }, listener);
    }

    /**
     * 账单合计：tradeFlag "0" 为某天某状态订单的笔数和金额，"1" 为某天退款的笔数和金额（分）
     */
    public void queryOrderTotal(final String mchId, final String state, final String date, final String tradeFlag,
            final UINotifyListener<RefundTotal> listener) {
        ThreadHelper.executeWithCallback(new Executable<RefundTotal>() {
            @Override
            public RefundTotal execute() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // When mchId is null, post replaces it with the current merchant. An explicit
                    // value is kept.
                    params.put("mchId", mchId);
                    params.put("state", state);
                    params.put("date", date);
                    params.put("tradeFlag", tradeFlag);
                    RequestResult result = post(QUERY_ORDER_TOTAL, params);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是 {"tradeNum","turnover"} 的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"), RefundTotal.class);
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "queryOrderTotal() failed " + e.getMessage());
                    listener.onError("账单合计加载失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }

    /**
     * 退款记录：某天（date 为 null 时不限）、退款单号或订单号含 search 的退款，第 page 页，新的在前。
     * 每条的 refundMoney 为该笔退款金额，addTime、refundTime 为显示用的时间文字。unused 不发给服务端
     */
    public void queryUserRefundOrder(final String search, final String date, final String mchId, final String unused,
            final int page, final UINotifyListener<List<Order>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<Order>>() {
            @Override
            public List<Order> execute() {
                Map<String, String> params = new HashMap<String, String>();
                // As in queryOrderTotal, a null mchId falls back to the session merchant. Unlike
                // queryOrderData, no pageSize is sent.
                params.put("mchId", mchId);
                params.put("search", search);
                params.put("date", date);
                params.put("page", String.valueOf(page));
                return pageRequest(QUERY_USER_REFUND_ORDER, params, listener);
            }
        }, listener);
    }

    /**
     * 某天的卡券核销记录，第 page 页；每条的 totalRows 为当天的核销总数
     */
    public void queryHeXiaoRecord(final String date, final String page, final UINotifyListener<List<Order>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<Order>>() {
            @Override
            public List<Order> execute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("date", date);
                // page is already text and is sent unchanged.
                params.put("page", page);
                return pageRequest(QUERY_HEXIAO_RECORD, params, listener);
            }
        }, listener);
    }

    /**
     * 订单详情（含退款金额、确认状态、使用的卡券等）。detail 不发给服务端
     */
    public void queryOrderDetail(final String outTradeNo, final String mchId, final boolean detail,
            final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("outTradeNo", outTradeNo);
                // A null mchId falls back to the session merchant inside post.
                params.put("mchId", mchId);
                return orderRequest(QUERY_ORDER_DETAIL, params, listener);
            }
        }, listener);
    }

    /**
     * 一条卡券核销记录
     */
    public void queryVardDetail(final String cardId, final String cardCode, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cardId", cardId);
                // Both the coupon id and its code identify the record.
                params.put("cardCode", cardCode);
                return orderRequest(QUERY_VARD_DETAIL, params, listener);
            }
        }, listener);
    }

    /**
     * 可退款的订单：已支付且未退完、订单号含 search 的（"" 为全部），第 page 页，新的在前
     */
    public void queryRefundOrder(final String search, final String mchId, final int page,
            final UINotifyListener<List<Order>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<Order>>() {
            @Override
            public List<Order> execute() {
                Map<String, String> params = new HashMap<String, String>();
                // Same paging as queryUserRefundOrder. search "" is sent as an empty value, not
                // left out.
                params.put("search", search);
                params.put("mchId", mchId);
                params.put("page", String.valueOf(page));
                return pageRequest(QUERY_REFUND_ORDER, params, listener);
            }
        }, listener);
    }

    /**
     * 撤销未支付的订单（订单详情页）：返回撤销后的订单；已支付的订单不能撤销（onError）
     */
    public void unifiedPayReverse(final String outTradeNo, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                Map<String, String> params = new HashMap<String, String>();
                // Keyed by outTradeNo alone, while payReverse sends orderNo and service to a
                // different endpoint.
                params.put("outTradeNo", outTradeNo);
                return orderRequest(UNIFIED_PAY_REVERSE, params, listener);
            }
        }, listener);
    }

    /**
     * 确认 WAP、公众号支付的订单（按商户订单号）：返回确认后的订单
     */
    public void orderAffirm(final String orderNoMch, final UINotifyListener<Order> listener) {
        ThreadHelper.executeWithCallback(new Executable<Order>() {
            @Override
            public Order execute() {
                Map<String, String> params = new HashMap<String, String>();
                // Keyed by the merchant's own order number rather than the server's orderNo.
                params.put("orderNoMch", orderNoMch);
                return orderRequest(ORDER_AFFIRM, params, listener);
            }
        }, listener);
    }

    /**
     * 交易分布：某天各钱包（weixin、alipay、qq、jdpay）已支付订单的笔数和金额（分），每项 {"wallet","count","money"}
     */
    public void queryDealScatter(final String date, final UINotifyListener<List<Map<String, String>>> listener) {
        ThreadHelper.executeWithCallback(new Executable<List<Map<String, String>>>() {
            @Override
            public List<Map<String, String>> execute() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("date", date);
                    // Only the date is sent. post adds merchant and cashier, so the figures belong
                    // to the current session.
                    RequestResult result = post(DEAL_SCATTER, params);
                    result.setNotifyListener(listener);
                    if (!result.hasError()) {
                        if (result.data == null) {
                            return null;
                        }
                        int resCode = Integer.parseInt(result.data.getString("result"));
                        switch (resCode) {
                            case 200:
                                // "message" 是 [{"wallet","count","money"}] 的 JSON 字符串
                                return new Gson().fromJson(result.data.getString("message"),
                                        new TypeToken<List<Map<String, String>>>() {
                                        }.getType());
                            default:
                                listener.onError(result.data.getString("message"));
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "queryDealScatter() failed " + e.getMessage());
                    listener.onError("交易分布加载失败，请稍后再试!");
                    return null;
                }
                return null;
            }
        }, listener);
    }

    /**
     * 生成微信（isMoveNative 为 true）或 QQ 钱包的收款二维码，同 unifiedNativePay
     */
    public void getServiceUUID(final String money, final boolean isMoveNative, final UINotifyListener<QRcodeInfo> listener) {
        // isMoveNative chooses between PAY_WX_NATIVE and PAY_QQ_NATIVE. Discount 0, no coupons and
        // a null outTradeNo request a new order.
        unifiedNativePay(money, isMoveNative ? MainApplication.PAY_WX_NATIVE : MainApplication.PAY_QQ_NATIVE, 0, null, null,
                listener);
    }

    /**
     * 生成微信收款二维码，同 unifiedNativePay
     */
    public void doCFTGetUUID(final String money, final UINotifyListener<QRcodeInfo> listener) {
        // Same as getServiceUUID with isMoveNative true.
        unifiedNativePay(money, MainApplication.PAY_WX_NATIVE, 0, null, null, listener);
    }

    /**
     * 为 order 的金额生成收款二维码（service 为 null 时为微信），返回 {订单号, 二维码内容}
     */
    public void submitOrderData(final UINotifyListener<String[]> listener, final Order order, final String service) {
        ThreadHelper.executeWithCallback(new Executable<String[]>() {
            @Override
            public String[] execute() {
                // order.money is a long turned into text, so it must already be in 分. A null
                // service falls back to PAY_WX_NATIVE.
                QRcodeInfo info = nativePay(String.valueOf(order.money),
                        service == null ? MainApplication.PAY_WX_NATIVE : service, 0, null, null, listener);
                if (info == null) {
                    return null;
                }
                // The caller's Order object is updated in place with the new number. nativePay has
                // already made this code the current qRcodeInfo.
                order.orderNo = info.orderNo;
                return new String[] {info.orderNo, info.uuId};
            }
        }, listener);
    }

    /**
     * 当前二维码重新下单（同一订单），返回新的二维码内容
     */
    public void getQRCodeInfo(final UINotifyListener<String> listener) {
        ThreadHelper.executeWithCallback(new Executable<String>() {
            @Override
            public String execute() {
                // The field is read once into a local, so a destory on another thread cannot clear
                // it between the null check and its use.
                QRcodeInfo current = qRcodeInfo;
                if (current == null) {
                    return null;
                }
                // The current amount and service are reused, and the current orderNo is passed as
                // outTradeNo to request the same order. On success nativePay replaces qRcodeInfo
                // with the new reply.
                QRcodeInfo info = nativePay(current.totalMoney, current.payType, 0, null, current.orderNo, listener);
                return info == null ? null : info.uuId;
            }
        }, listener);
    }

    /**
     * 轮询二维码 uuid 的支付状态：每次间隔 2 秒查询其订单。不打开自己的连接，holder 不变
     */
    public void checkQRCodeState(final String uuid, final int showState, final UINotifyListener<QRCodeState> listener,
            final HttpURLConnection[] holder) {
        ThreadHelper.executeWithCallback(new Executable<QRCodeState>() {
            @Override
            public QRCodeState execute() throws Exception {
                // Each call sleeps, runs one query and returns one state, so the sleep blocks the
                // thread running execute. Repeated polling comes from repeated calls.
                Thread.sleep(POLL_INTERVAL);
                // 二维码内容以订单号结尾：<服务地址>spay/qr/<订单号>
                String orderNo = uuid == null ? "" : uuid.substring(uuid.lastIndexOf('/') + 1);
                // The listener passed to orderRequest is null, so no onError is raised from there.
                // Any null order, whether from a non-200 code, an error or an empty body, becomes
                // FAIL_UUID.
                Order order = orderRequest(QUERY, orderParams(orderNo, MainApplication.PAY_ZFB_QUERY), null);
                if (order == null) {
                    return QRCodeState.FAIL_UUID;
                }
                if ("2".equals(order.state)) {
                    return QRCodeState.PAY_SUCCESS;
                }
                // State "1" keeps the code waiting as NO_PAY. Every other state, for example "3"
                // closed or "8" reversed, is reported as PAY_FAIL.
                return "1".equals(order.state) ? QRCodeState.NO_PAY : QRCodeState.PAY_FAIL;
            }
        }, listener);
    }

    /**
     * 当前二维码订单的付款人信息
     */
    public void searchCFTOrderPayInfo(final UINotifyListener<PaySuccessInfo> listener) {
        ThreadHelper.executeWithCallback(new Executable<PaySuccessInfo>() {
            @Override
            public PaySuccessInfo execute() {
                QRcodeInfo current = qRcodeInfo;
                // With no current code nothing is sent and null is returned. Otherwise the current
                // code's order is queried with the listener attached.
                Order order = current == null ? null
                        : orderRequest(QUERY, orderParams(current.orderNo, MainApplication.PAY_ZFB_QUERY), listener);
                if (order == null) {
                    return null;
                }
                PaySuccessInfo info = new PaySuccessInfo();
                // Only the payer's name and bank type are copied out of the order.
                info.username = order.wxUserName;
                info.bank_card = order.bankTypeDisplay;
                return info;
            }
        }, listener);
    }

    /**
     * 离开二维码页时释放：清除当前二维码，二维码状态轮询随之停止
     */
    @Override
    public void destory() {
        // BaseManager.destoryAll also calls this. checkQRCodeState works from its uuid argument
        // and does not read this field.
        qRcodeInfo = null;
    }

    /**
     * 扫码支付下单（在后台线程调用）：成功时记为当前二维码并返回；出错时告诉 listener 并返回 null
     */
    private QRcodeInfo nativePay(String money, String service, long discountAmount, List<?> wxCardList,
            String outTradeNo, UINotifyListener<?> listener) {
        try {
            // A null outTradeNo becomes a key missing from the JSON, which requests a new order. A
            // number given here refers to an existing unpaid order.
            RequestResult result = post(UNIFIED_NATIVE_PAY, payParams(money, service, discountAmount, wxCardList, outTradeNo));
            result.setNotifyListener(listener);
            if (!result.hasError()) {
                if (result.data == null) {
                    return null;
                }
                int resCode = Integer.parseInt(result.data.getString("result"));
                switch (resCode) {
                    case 200:
                        // "message" 是 {"uuId","orderNo","totalMoney","discountAmount","isMark"} 的 JSON 字符串
                        QRcodeInfo info = new Gson().fromJson(result.data.getString("message"), QRcodeInfo.class);
                        info.totalMoney = money;
                        info.payType = service;
                        info.service_uuid = info.uuId;
                        // The field is assigned only on success, so a failed request leaves the
                        // previous current code in place.
                        qRcodeInfo = info;
                        return info;
                    default:
                        // Every caller in this class passes its own listener here.
                        listener.onError(result.data.getString("message"));
                        return null;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "nativePay() failed " + e.getMessage());
            listener.onError("二维码生成失败，请稍后再试!");
            return null;
        }
        return null;
    }

    /**
     * 取订单号（在后台线程调用）；出错时告诉 listener 并返回 null
     */
    private String orderNum(String body, String money, UINotifyListener<?> listener) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("money", money);
            params.put("body", body);
            RequestResult result = post(GET_ORDER_NUM, params);
            result.setNotifyListener(listener);
            if (!result.hasError()) {
                if (result.data == null) {
                    return null;
                }
                int resCode = Integer.parseInt(result.data.getString("result"));
                switch (resCode) {
                    case 200:
                        // The order number is the message text itself, with no nested JSON.
                        return result.data.getString("message");
                    default:
                        listener.onError(result.data.getString("message"));
                        return null;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "orderNum() failed " + e.getMessage());
            listener.onError("订单号获取失败，请稍后再试!");
            return null;
        }
        return null;
    }

    /**
     * 应答为一个订单的请求（在后台线程调用）；出错时告诉 listener（可为 null）并返回 null
     */
    private Order orderRequest(String path, Map<String, String> params, UINotifyListener<?> listener) {
        try {
            RequestResult result = post(path, params);
            result.setNotifyListener(listener);
            if (!result.hasError()) {
                if (result.data == null) {
                    return null;
                }
                int resCode = Integer.parseInt(result.data.getString("result"));
                switch (resCode) {
                    case 200:
                        // "message" 是订单的 JSON 字符串
                        return new Gson().fromJson(result.data.getString("message"), Order.class);
                    default:
                        // This is the only helper that allows a null listener, and
                        // checkQRCodeState relies on that to stay silent.
                        if (listener != null) {
                            listener.onError(result.data.getString("message"));
                        }
                        return null;
                }
            }
        } catch (JSONException e) {
            // The path is included in the log to identify which endpoint failed.
            Log.e(TAG, path + " failed " + e.getMessage());
            if (listener != null) {
                listener.onError("订单请求失败，请稍后再试!");
            }
            return null;
        }
        return null;
    }

    /**
     * 应答为一页订单 {"pageCount","data":[...]} 的请求（在后台线程调用）；出错时告诉 listener 并返回 null
     */
    private List<Order> pageRequest(String path, Map<String, String> params, UINotifyListener<?> listener) {
        try {
            RequestResult result = post(path, params);
            result.setNotifyListener(listener);
            if (!result.hasError()) {
                if (result.data == null) {
                    return null;
                }
                int resCode = Integer.parseInt(result.data.getString("result"));
                switch (resCode) {
                    case 200:
                        // message is a page object. Only its data array is returned, so pageCount
                        // is dropped. An empty array gives an empty list rather than null.
                        JSONObject pageObject = new JSONObject(result.data.getString("message"));
                        return new Gson().fromJson(pageObject.getString("data"), new TypeToken<List<Order>>() {
                        }.getType());
                    default:
                        listener.onError(result.data.getString("message"));
                        return null;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, path + " failed " + e.getMessage());
            listener.onError("列表加载失败，请稍后再试!");
            return null;
        }
        return null;
    }

    /**
     * Both values are put as given, and a null service is later left out of the JSON.
     */
    private static Map<String, String> orderParams(String orderNo, String service) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        params.put("service", service);
        return params;
    }

    /** 下单参数：金额（分）、支付方式、商品名称、客户端、优惠金额，及可选的卡券和订单号 **/
    private static Map<String, String> payParams(String money, String service, long discountAmount,
            List<?> wxCardList, String outTradeNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("money", money);
        params.put("service", service);
        // isEmpty also treats the text "null" as empty, so a body stored as "null" falls back to
        // ApiConstant.body.
        params.put("body", isEmpty(MainApplication.body) ? ApiConstant.body : MainApplication.body);
        params.put("client", ApiConstant.SPAY);
        // The discount is sent as text even when it is 0.
        params.put("discountAmount", String.valueOf(discountAmount));
        params.put("outTradeNo", outTradeNo);
        if (wxCardList != null) {
            // Coupons are serialised into one JSON string and sent as a text field, not as a
            // nested array.
            params.put("wxCardList", new Gson().toJson(wxCardList));
        }
        return params;
    }

    /**
     * Covers null, "" and the literal text "null".
     */
    private static boolean isEmpty(String s) {
        return s == null || "".equals(s) || "null".equals(s);
    }

    /**
     * 发出订单、退款请求：带上商户号（params 没有时为当前商户）、收银员 ID，signKey 不为空时带上 params 的签名
     */
    public static RequestResult post(String path, Map<String, String> params) throws JSONException {
        // An explicit mchId is kept, and only a missing or null one is replaced by the session
        // merchant. The caller's map is changed in place.
        if (params.get("mchId") == null) {
            params.put("mchId", MainApplication.merchantId);
        }
        // userId is always overwritten with the session cashier.
        params.put("userId", String.valueOf(MainApplication.userId));
        JSONObject json = new JSONObject();
        // JSONObject.put drops entries whose value is null, so optional parameters simply do not
        // appear in the request.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        if (MainApplication.signKey != null && !"".equals(MainApplication.signKey)) {
            // The signature is computed over params as they stand after mchId and userId were
            // added. sign itself goes only into the JSON.
            json.put("sign", SignUtil.getInstance().createSign(params, MainApplication.signKey));
        }
        // Every request built through this method goes to the same base URL, followed by the
        // endpoint path.
        return NetHelper.httpsPost(ApiConstant.BASE_URL_PORT + path, json);
    }
}
