/*
 * Serializable view of one of the merchant's card coupons: id, 12-digit code, title, reduction
 * amount in fen, use state and use time. There are no setters, so values arrive only through field
 * filling.
 */
package cn.midelor.enterprise.bussiness.model;

import java.io.Serializable;

/**
 * 商户的微信卡券（订单使用的卡券，或核销的卡券）
 */
public class WxCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cardId;

    /** 卡券码，12 位数字 **/
    private String cardCode;

    /** 卡券名称 **/
    private String title;

    /** 减免金额（分） **/
    private long reduceCost;

    /** "0" 未使用，"1" 已核销 **/
    private String state;

    /** 核销时间（毫秒），未核销时为空 **/
    private String useTime;

    public WxCard() {
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public String getUseTime() {
        return useTime;
    }

    /** 卡券列表（WxCardDialog）中的一行 **/
    @Override
    public String toString() {
        // Builds the list row text, e.g. title "Ten off" and code "123456789012" give "Ten off
        // 123456789012"; a null title or code shows as "null".
        return title + " " + cardCode;
    }
}
