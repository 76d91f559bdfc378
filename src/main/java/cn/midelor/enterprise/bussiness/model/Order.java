/*
 * Order record shared by payments, refunds and card redemptions. Gson fills it by matching reply
 * keys to field names, which is why both snake_case and camelCase copies exist (add_time and
 * addTime, notify_time and notifyTime); only the keys present in a reply are set. Amounts are
 * longs in fen; for example, money 1999 is 19.99 yuan. TradeTypetoStr turns a tradeType service
 * string into a Chinese label.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单（也承载退款记录和卡券核销记录）；由 Gson 按服务端订单 JSON 的键名填充，金额单位为分
 */
public class Order implements Serializable {
    /**
     * Fixed, so serialized orders keep deserializing after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** 订单号 **/
    public String orderNo;

    /** 平台订单号（同 orderNo） **/
    public String outTradeNo;

    /** 第三方（钱包）交易单号 **/
    public String transactionId;

    /** 金额（分） **/
    public long money;

    /** 订单状态："1" 未支付，"2" 已支付，"3" 已关闭，"4" 已冲正 **/
    public String state;

    /** 交易状态，值见 OrderStatusEnum **/
    public Integer tradeState;

    /** 交易名称 **/
    public String tradeName;

    /** 下单时间（毫秒） **/
    public long add_time;

    /** 支付时间（毫秒） **/
    public long notify_time;

    /** 支付时间（毫秒），未支付时为 null **/
    public String notifyTime;

    /** 付款人名称 **/
    public String wxUserName;

    /** 付款卡名称 **/
    public String bankCardName;

    /** 付款银行（钱包）显示名称 **/
    public String bankTypeDisplay;

    /** 客户端类型 **/
    public String clientType;

    /** 交易方式，值见 TransactionTypeEnum **/
    public Integer transactionType;

    /** 商户订单号 **/
    private String orderNoMch;

    /** 交易类型（service），如 pay.weixin.micropay **/
    private String tradeType;

    /** 商品名称 **/
    private String body;

    /** 下单客户端，如 SPAY_AND **/
    private String client;

    /** 收银员名称 **/
    private String userName;

    /** 收银员 ID **/
    private String useId;

    /** 商户名称 **/
    private String mchName;

    /** 下单时间（毫秒） **/
    private String addTime;

    /** 交易时间（毫秒） **/
    private String tradeTime;

    /** 优惠金额（分） **/
    private long daMoney;

    /** 使用的卡券 **/
    private List<WxCard> wxCardList;

    /** 0 未确认，1 已确认 **/
    private int affirm;

    /** 1 可重新支付 **/
    private int isAgainPay;

    /** 卡券 ID（核销记录） **/
    private String cardId;

    /** 卡券码（核销记录） **/
    private String cardCode;

    /** 核销时间（核销记录） **/
    private String useTime;

    /** 核销记录总数（列表第一条上） **/
    private int totalRows;

    /** 退款单号 **/
    private String outRefundNo;

    /**
     * Separate from outRefundNo; each is filled only from its own key.
     */
    private String refundNo;

    /** 已退款金额（分） **/
    private long refundMoney;

    /** 退款审核中的金额（分） **/
    private long rfMoneyIng;

    /** 退款状态：0 审核中，1 受理，2 失败，3 成功 **/
    private int refundState;

    private String refundTime;

    /** 订单总金额（分，退款记录） **/
    private long totalFee;

    /** 客户端标记：订单状态已在本地改变，返回时刷新列表 **/
    private boolean mark;

    /**
     * Gson uses this constructor to create the instance before filling its fields.
     */
    public Order() {
    }

    public String getOrderNoMch() {
        return orderNoMch;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    /** 交易类型，没有时为 "" **/
    public String getTradeType() {
        // Never null, so an order without tradeType passes "" into TradeTypetoStr and gets back
        // "其他支付" rather than "".
        return tradeType == null ? "" : tradeType;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getBody() {
        return body;
    }

    public String getClient() {
        return client;
    }

    public String getUserName() {
        return userName;
    }

    public String getUseId() {
        return useId;
    }

    public String getMchName() {
        return mchName;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    /**
     * The discount is in fen; for example, 500 is 5.00 yuan.
     */
    public long getDaMoney() {
        return daMoney;
    }

    /** 使用的卡券，没有时为空列表 **/
    public List<WxCard> getWxCardList() {
        // Created lazily and stored, so the list is never null and anything added to the returned
        // list stays with this order.
        if (wxCardList == null) {
            wxCardList = new ArrayList<WxCard>();
        }
        return wxCardList;
    }

    public int getAffirm() {
        return affirm;
    }

    public int getIsAgainPay() {
        return isAgainPay;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public String getRefundNo() {
        return refundNo;
    }

    /**
     * Both refund amounts are in fen, the same unit as money and totalFee.
     */
    public long getRefundMoney() {
        return refundMoney;
    }

    public long getRfMoneyIng() {
        return rfMoneyIng;
    }

    public int getRefundState() {
        return refundState;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public long getTotalFee() {
        return totalFee;
    }

    /**
     * Local flag only: Gson leaves it false unless the reply has a "mark" key, and Java
     * serialization carries it along with the order.
     */
    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    /**
     * 交易类型（service）对应的中文交易名称
     */
    public static class TradeTypetoStr {
        /**
         * Filled once in the static block and only read afterwards. Several service strings share
         * one label; for example, both pay.weixin.native and pay.weixin.native.intl map to
         * "微信扫码支付".
         */
        private static final Map<String, String> NAMES = new HashMap<String, String>();

        static {
            NAMES.put("pay.weixin.micropay", "微信刷卡支付");
            NAMES.put("pay.weixin.micropay.intl", "微信刷卡支付");
            NAMES.put("unified.trade.micropay", "微信刷卡支付");
            NAMES.put("pay.weixin.native", "微信扫码支付");
            NAMES.put("pay.weixin.native.intl", "微信扫码支付");
            NAMES.put("pay.weixin.jspay", "微信公众号支付");
            NAMES.put("pay.weixin.writeoff", "微信卡券核销");
            NAMES.put("pay.weixin.redpack", "微信红包");
            NAMES.put("pay.alipay.micropay", "支付宝条码支付");
            NAMES.put("pay.alipay.native", "支付宝扫码支付");
            NAMES.put("pay.alipay.nativev2", "支付宝扫码支付");
            NAMES.put("pay.alipay.wappay", "支付宝WAP支付");
            NAMES.put("pay.alipay.wappayv2", "支付宝WAP支付");
            NAMES.put("pay.qq.micropay", "QQ钱包刷卡支付");
            NAMES.put("pay.qq.proxy.micropay", "QQ钱包刷卡支付");
            NAMES.put("pay.tenpay.native", "QQ钱包扫码支付");
            NAMES.put("pay.qq.jspay", "QQ钱包扫码支付");
            NAMES.put("pay.tenpay.wappay", "QQ钱包WAP支付");
            NAMES.put("pay.jdpay.micropay", "京东钱包刷卡支付");
            NAMES.put("pay.jdpay.native", "京东钱包扫码支付");
            NAMES.put("pay.pos.card", "银行卡支付");
        }

        /**
         * 交易类型的中文名称；未知类型返回 "其他支付"，null 返回 ""
         */
        public static String getTradeNameForType(String tradeType) {
            // Null yields "" before the lookup, because HashMap.get(null) would return null and
            // the method would then answer "其他支付".
            if (tradeType == null) {
                return "";
            }
            // Exact, case-sensitive match: "pay.alipay.nativev2" gives "支付宝扫码支付", while
            // "PAY.ALIPAY.NATIVE" gives "其他支付".
            String name = NAMES.get(tradeType);
            return name == null ? "其他支付" : name;
        }
    }
}
