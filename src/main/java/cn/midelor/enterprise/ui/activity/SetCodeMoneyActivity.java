/*
 * Reads an amount in whole yuan and an optional remark for the static code, sends them through
 * HandlerManager.notifyMessage and closes. The amount must be one to six digits and greater than
 * zero. Any "|" is stripped from the remark so the receiver can split the message on it.
 */
package cn.midelor.enterprise.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.utils.HandlerManager;

/**
 * 静态码设置金额：金额（整元）和可选的备注，确定后以 "金额" 或 "金额|备注" 通知静态码页面（HandlerManager 9）
 */
public class SetCodeMoneyActivity extends TemplateActivity
{
    private EditText etMoney, etRemark;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_code_money);
        etMoney = getViewById(R.id.code_money);
        etRemark = getViewById(R.id.code_remark);
        getViewById(R.id.code_money_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String money = etMoney.getText().toString().trim();
                // 静态码页面用 Long.parseLong 解析，只能是整元
                long yuan = money.matches("\\d{1,6}") ? Long.parseLong(money) : 0;
                if (yuan <= 0)
                {
                    showToastInfo(R.string.code_money_empty);
                    return;
                }
                // "|" 是分隔符；备注为空时不带 "|"
                String remark = etRemark.getText().toString().replace("|", "").trim();
                // Amount 50 with remark "tea" sends "50|tea". With an empty remark it sends just
                // "50".
                HandlerManager.notifyMessage(9, 9, TextUtils.isEmpty(remark) ? yuan + "" : yuan + "|" + remark);
                finish();
            }
        });
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.code_money_title);
    }
}
