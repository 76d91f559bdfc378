package com.switfpass.pay.lib;

import android.content.Context;

import cn.midelor.enterprise.MainApplication;

/**
 * Stand-in for the pay SDK's resource map (com.switfpass.pay, the maker's own SDK, which can't be
 * had). The SDK looks its texts and pictures up by name in the host app's resources; the stand-in
 * does the same through the application's Resources.getIdentifier, so the app must hold these
 * resources: strings pay_title_qq, pay_title_zfb, title_prompt (the callers read them with
 * getString) and drawables wxscan_logo, qqscan_logo, zfbscan_logo, zfb_logo. A missing one gives 0.
 * The application is the host app's cn.midelor.enterprise.MainApplication.
 */
public class Resourcemap {
    private static int getId(String name, String type) {
        Context context = MainApplication.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** “QQ钱包扫码支付”标题 **/
    public static int getById_pay_title_qq() {
        return getId("pay_title_qq", "string");
    }

    /** “支付宝扫码支付”标题 **/
    public static int getById_pay_title_zfb() {
        return getId("pay_title_zfb", "string");
    }

    /** 提示框标题“提示” **/
    public static int getById_title_prompt() {
        return getId("title_prompt", "string");
    }

    /** 微信二维码中间的 logo **/
    public static int getDrawable_wxscan_logo() {
        return getId("wxscan_logo", "drawable");
    }

    /** QQ 钱包二维码中间的 logo **/
    public static int getDrawable_qqscan_logo() {
        return getId("qqscan_logo", "drawable");
    }

    /** 支付宝二维码中间的 logo **/
    public static int getDrawable_zfbscan_logo() {
        return getId("zfbscan_logo", "drawable");
    }

    /** 支付宝图标 **/
    public static int getDrawable_zfb_logo() {
        return getId("zfb_logo", "drawable");
    }
}
