/*
 * Joins the given cards into one newline-separated message and shows it through DialogInfo with a
 * close label. The OK-button callback is forwarded to the listener's cancel.
 */
package cn.midelor.enterprise.ui.widget;

import android.content.Context;

import java.util.List;

import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>订单使用的微信卡券列表，每张卡券一行（卡券的 toString()：名称和卡券码）<br/>
 * 点“关闭”关闭对话框并调用 ConfirmListener.cancel()。
 */
public class WxCardDialog extends DialogInfo
{
    public interface ConfirmListener
    {
        void cancel();
    }

    public WxCardDialog(Context context, List<?> cards, final ConfirmListener listener)
    {
        super(context, context.getString(R.string.wxcard_title), lines(cards), context.getString(R.string.dialog_close), 0,
            new HandleBtn()
            {
                @Override
                public void handleOkBtn()
                {
                    // The listener is called without a null check, so callers must pass one.
                    listener.cancel();
                }

                @Override
                public void handleCancleBtn()
                {
                }
            }, null);
    }

    private static String lines(List<?> cards)
    {
        StringBuilder sb = new StringBuilder();
        for (Object card : cards)
        {
            // A newline goes before every card except the first, so two cards give two lines with
            // no trailing line break.
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(card);
        }
        return sb.toString();
    }
}
