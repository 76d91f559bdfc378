/*
 * Transaction methods, each carrying an Integer code read through getValue. Only PAY_WX_WEB, with
 * code 1, is defined.
 */
package cn.midelor.enterprise.bussiness.enums;

/**
 * 交易方式
 */
public enum TransactionTypeEnum {
    /** 微信网页支付 **/
    PAY_WX_WEB(1);

    private final Integer value;

    TransactionTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
