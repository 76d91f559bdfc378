/*
 * Serializable description of a payment QR code: its content and serial number, the order number
 * used for lookups, the amount in fen, the pay type, and, for card payments, the resulting order.
 * The discount amount and re-pay flag are private and reached only through accessors.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 收款二维码：二维码内容 uuId 及其订单；刷卡支付时 order 为支付结果
 */
public class QRcodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 二维码内容（付款人用钱包扫描的地址） **/
    public String uuId;

    /** 二维码流水号，同 uuId **/
    public String service_uuid;

    /** 订单号（查询订单用） **/
    public String orderNo;

    /** 金额（分） **/
    public String totalMoney;

    /** 支付方式（service） **/
    public String payType;

    /** 刷卡支付的订单 **/
    public Order order;

    /** 优惠金额（分） **/
    private long discountAmount;

    /** 1 表示重新支付已有订单 **/
    private Integer isMark = 0;

    public QRcodeInfo() {
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(long discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Integer getIsMark() {
        // Returns 0 when isMark is null, so callers that unbox the result never get a
        // NullPointerException; setIsMark takes an int, so it can never store null.
        return isMark == null ? Integer.valueOf(0) : isMark;
    }

    public void setIsMark(int isMark) {
        this.isMark = isMark;
    }
}
