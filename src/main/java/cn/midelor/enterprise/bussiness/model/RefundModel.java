/*
 * Serializable refund application: the refund and order numbers, the order amount in fen, the
 * order and application times, and the order state code.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 退款申请（订单详情页以 "refund" 打开时显示）
 */
public class RefundModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 退款单号 **/
    public String refundNo;

    /** 订单号 **/
    public String orderNo;

    /** 订单金额（分） **/
    public Integer totalFee;

    /** 下单时间 **/
    public Date orderTime;

    /** 申请时间 **/
    public Date addTime;

    /** 订单状态，值见 OrderStatusEnum **/
    public Integer orderState;
}
