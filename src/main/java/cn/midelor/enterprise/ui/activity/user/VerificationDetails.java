/*
 * Shows one card-coupon redemption. onCreate reads the Order passed as the "order" extra and
 * writes its name, code, use time, merchant and cashier into TextViews, each through a string
 * format. The use time goes through formatUseTime first, so both numeric and plain-text times can
 * be displayed.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.utils.DateUtil;

/**
 * 卡券核销详情：卡券名称、券码、核销时间、商户、收银员
 */
public class VerificationDetails extends TemplateActivity
{
    public static void startActivity(Context context, Order order)
    {
        Intent it = new Intent();
        it.setClass(context, VerificationDetails.class);
        // The key "order" must match the one read in onCreate; the Order travels as a
        // Serializable.
        it.putExtra("order", order);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_details);
        titleBar.setTitle(R.string.verification_title);
        Order order = (Order)getIntent().getSerializableExtra("order");
        setText(R.id.verification_card_title, R.string.verification_card_title, order.getBody());
        setText(R.id.verification_card_code, R.string.verification_card_code, order.getCardCode());
        setText(R.id.verification_use_time, R.string.verification_use_time, formatUseTime(order.getUseTime()));
        setText(R.id.verification_mch_name, R.string.verification_mch_name, order.getMchName());
        setText(R.id.verification_user_name, R.string.verification_user_name, order.getUserName());
    }

    private void setText(int viewId, int formatId, String value)
    {
        TextView tv = getViewById(viewId);
        // Null values are replaced by "" so the format never prints the word null.
        tv.setText(getString(formatId, value == null ? "" : value));
    }

    /**
     * 毫秒时间 -> "yyyy-MM-dd HH:mm:ss"；不是数字时原样显示
     */
    private static String formatUseTime(String useTime)
    {
        try
        {
            // A null or non-numeric time makes parseLong throw. "12a" is then shown as is, and
            // null comes back as null and becomes "" in setText.
            return DateUtil.formatTime(Long.parseLong(useTime));
        }
        catch (NumberFormatException e)
        {
            return useTime;
        }
    }
}
