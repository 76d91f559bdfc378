package com.switfpass.pay.bean;

/**
 * Stand-in for the pay SDK's order result bean (com.switfpass.pay, the maker's own SDK, which
 * can't be had; the name is spelled so by the SDK). PayPlugin fills it from the gateway's reply and
 * sends it to PayActivity as msg.obj; PayActivity hands it to OrderManager.updateTradeState.
 * money is in fen.
 */
public class OrderBena {
    private String tokenId;

    private String service;

    private String outTradeNo;

    private long money;

    private String state;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
