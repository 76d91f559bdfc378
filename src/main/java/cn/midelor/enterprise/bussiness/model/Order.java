package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 订单（字段随收银功能补充）
 */
public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 订单号 **/
    public String orderNo;

    /** 金额（分） **/
    public long money;

    /** 订单状态 **/
    public String state;

    public Order() {
    }
}
