package com.switfpass.pay;

/**
 * Stand-in for the application constants of the pay SDK com.switfpass.pay (the maker's own SDK,
 * not published anywhere this build can reach). Written from its one caller, OrderDetailsActivity,
 * which compares an order's tradeType with WX_SACN_TYPE to show "微信扫码支付".
 */
public class MainApplication {
    /** 微信扫码支付的交易类型 **/
    public static String WX_SACN_TYPE = "pay.weixin.native";
}
