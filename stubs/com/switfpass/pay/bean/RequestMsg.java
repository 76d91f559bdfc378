package com.switfpass.pay.bean;

/**
 * Stand-in for the pay SDK's request bean (com.switfpass.pay, the maker's own SDK, which can't be
 * had). Holds what PayActivity sets before PayPlugin.pay; the getters are the ones the stand-in
 * PayPlugin reads. money is in fen (PayActivity passes the fen amount as a double).
 */
public class RequestMsg {
    private String tokenId;

    private String serverType;

    /** 商户 logo，SDK 的支付页显示它；替身没有支付页，只保存 **/
    private String pay_logo;

    private String body;

    private String mchId;

    private double money;

    private String notifyUrl;

    private String outTradeNo;

    private String sign;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setPay_logo(String pay_logo) {
        this.pay_logo = pay_logo;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
