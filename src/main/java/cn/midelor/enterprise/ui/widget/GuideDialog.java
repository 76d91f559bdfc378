/*
 * Shows a one-button DialogInfo with a scan guide text chosen by payment type. It has no cancel
 * button and no click handler, so OK only closes it.
 */
package cn.midelor.enterprise.ui.widget;

import android.content.Context;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>扫码引导：告诉收银员顾客怎样用对应的钱包扫描二维码付款<br/>
 * payType 为 QQ 钱包、支付宝的 native 类型时显示对应的说明，其余显示微信的说明。
 */
public class GuideDialog extends DialogInfo
{
    public GuideDialog(Context context, String payType)
    {
        super(context, context.getString(R.string.guide_title), context.getString(guideText(payType)), null, 0, null,
            null);
    }

    private static int guideText(String payType)
    {
        if (MainApplication.PAY_QQ_NATIVE.equals(payType) || MainApplication.PAY_QQ_NATIVE1.equals(payType))
        {
            return R.string.guide_qq;
        }
        // Alipay is matched by prefix and QQ by exact value; a null payType falls through to the
        // WeChat text.
        if (payType != null && payType.startsWith(MainApplication.PAY_ZFB_NATIVE))
        {
            return R.string.guide_zfb;
        }
        return R.string.guide_wx;
    }
}
