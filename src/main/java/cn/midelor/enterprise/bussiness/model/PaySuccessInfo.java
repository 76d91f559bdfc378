/*
 * Holds the payer's name and the name of the card or wallet used, filled in after a scan payment
 * succeeds.
 */
package cn.midelor.enterprise.bussiness.model;

/**
 * 扫码支付成功后付款人的信息
 */
public class PaySuccessInfo {
    /** 付款人名称 **/
    public String username;

    /** 付款卡（钱包）名称 **/
    public String bank_card;

    public PaySuccessInfo() {
    }
}
