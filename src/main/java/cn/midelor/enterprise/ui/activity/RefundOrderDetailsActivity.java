/*
 * Shows one order's refund details and lets the merchant apply for a refund of part or all of what
 * is left. onCreate fills four labels from the Order in the intent. It also asks RefundManager
 * once whether a refund password is set and stores the answer in refundPwdSet. The button opens an
 * amount dialog capped at the refundable amount. The chosen amount goes through checkRefundPwd
 * when refundPwdSet is true, or straight to regisRefund otherwise. A successful application
 * disables the button and closes the screen.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.refund.RefundManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.ui.widget.RefundCheckDialog;
import cn.midelor.enterprise.ui.widget.RefundDialog;
import cn.midelor.enterprise.utils.DateUtil;

/**
 * 订单退款：显示订单号、金额、已退金额、交易时间；申请退款时先输入退款金额，
 * 商户设置了退款密码时再输入退款密码，然后提交退款申请。
 */
public class RefundOrderDetailsActivity extends TemplateActivity
{
    /**
     * Read once in onCreate. Every later step takes amounts and trade numbers from it, so it must
     * not be null after onCreate.
     */
    private Order orderModel;

    private Button btnRefund;

    /** 商户是否设置了退款密码（打开页面时查询一次） **/
    private boolean refundPwdSet = false;

    /**
     * Puts the order in the "order" extra as a Serializable, the same key onCreate reads back with
     * getSerializableExtra.
     */
    public static void startActivity(Context context, Order order)
    {
        Intent it = new Intent();
        it.setClass(context, RefundOrderDetailsActivity.class);
        it.putExtra("order", order);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_order_details);
        titleBar.setTitle(R.string.refund_details_title);
        // There is no null check, so the screen must be started with an Order under "order", as
        // startActivity does.
        orderModel = (Order)getIntent().getSerializableExtra("order");

        setText(R.id.refund_details_no, R.string.refund_details_no, orderModel.getOutTradeNo());
        // Each amount is shown as MainApplication.feeFh followed by the value formatted by
        // DateUtil.formatMoneyUtils.
        setText(R.id.refund_details_money, R.string.refund_details_money,
            MainApplication.feeFh + DateUtil.formatMoneyUtils(orderModel.money));
        setText(R.id.refund_details_refunded, R.string.refund_details_refunded,
            MainApplication.feeFh + DateUtil.formatMoneyUtils(orderModel.getRefundMoney()));
        setText(R.id.refund_details_time, R.string.refund_details_time, DateUtil.formatTime(orderModel.add_time));

        btnRefund = getViewById(R.id.refund_details_btn);
        btnRefund.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRefund();
            }
        });

        // The query is asynchronous. Until it answers, refundPwdSet keeps its default false.
        queryRefundPwdState();
    }

    /**
     * Fills one label from a format resource with a single argument. A null value is shown as an
     * empty string, not as the word "null".
     */
    private void setText(int viewId, int formatId, String value)
    {
        TextView tv = getViewById(viewId);
        tv.setText(getString(formatId, value == null ? "" : value));
    }

    /**
     * 查询商户是否设置了退款密码
     */
    private void queryRefundPwdState()
    {
        RefundManager.getInstant().isRefundPwdSet(new UINotifyListener<Boolean>()
        {
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                if (object != null)
                {
                    showToastInfo(object.toString());
                }
            }

            @Override
            public void onSucceed(Boolean result)
            {
                super.onSucceed(result);
                // Both a null and a false result leave the password step off. Only Boolean.TRUE
                // turns it on.
                refundPwdSet = Boolean.TRUE.equals(result);
            }
        });
    }

    /***
     * 退款：输入退款金额（最多可退 金额-已退-退款中）
     */
    private void onRefund()
    {
        // The refundable amount is the order amount minus what is already refunded minus what is
        // still being refunded. For example, 10000 - 3000 - 2000 = 5000, which becomes the
        // dialog's limit.
        long refundable = orderModel.money - orderModel.getRefundMoney() - orderModel.getRfMoneyIng();
        new RefundDialog(this, getString(R.string.refund_details_btn), refundable, new RefundDialog.ConfirmListener()
        {
            @Override
            public void ok(int money)
            {
                // The flag is read when the amount is confirmed, not when the dialog opens, so the
                // latest query result is used.
                if (refundPwdSet)
                {
                    checkRefundPwd(money);
                }
                else
                {
                    regisRefund(money);
                }
            }

            @Override
            public void cancel()
            {

            }
        }).show();
    }

    /**
     * 输入并校验退款密码，通过后申请退款
     */
    private void checkRefundPwd(final int money)
    {
        // A one-element array lets the listener created inside the constructor call reach the
        // dialog, which is only assigned after that call returns.
        final RefundCheckDialog[] dialog = new RefundCheckDialog[1];
        dialog[0] = new RefundCheckDialog(this, 2, getString(R.string.refund_details_pwd_title),
            getString(R.string.refund_details_pwd_msg), orderModel.getOutTradeNo(), String.valueOf(money), null,
            new RefundCheckDialog.ConfirmListener()
            {
                @Override
                public void ok(String code)
                {
                    // The password dialog closes before the check is sent, so a wrong password
                    // means starting again from the refund button.
                    dialog[0].dismiss();
                    RefundManager.getInstant().checkRefundPwd(code, new UINotifyListener<Boolean>()
                    {
                        @Override
                        public void onError(final Object object)
                        {
                            super.onError(object);
                            if (object != null)
                            {
                                showToastInfo(object.toString());
                            }
                        }

                        @Override
                        public void onPreExecute()
                        {
                            super.onPreExecute();
                            showLoading(false, getString(R.string.wait_a_moment));
                        }

                        @Override
                        public void onSucceed(Boolean result)
                        {
                            dismissLoading();
                            super.onSucceed(result);
                            // false：密码错误，已由 onError 提示
                            if (Boolean.TRUE.equals(result))
                            {
                                // The refund is applied for with the amount captured from the
                                // amount dialog, only when the check returns exactly TRUE.
                                regisRefund(money);
                            }
                        }
                    });
                }

                @Override
                public void cancel()
                {

                }
            });
        dialog[0].show();
    }

    /**
     * 申请退款请求 提供商户申请退款请求<br>
     */
    private void regisRefund(int money)
    {
        // Sends the trade number, the transaction id, the full order amount and the requested
        // refund amount together.
        RefundManager.getInstant().regisRefund(orderModel.getOutTradeNo(), orderModel.transactionId, orderModel.money,
            money, new UINotifyListener<Boolean>()
            {
                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    // 可能在工作线程中调用
                    if (object != null)
                    {
                        showToastInfo(object.toString());
                    }
                }

                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, getString(R.string.refund_details_applying));
                }

                @Override
                public void onPostExecute()
                {
                    super.onPostExecute();
                    dismissLoading();
                }

                @Override
                public void onSucceed(Boolean result)
                {
                    // dismissLoading is called here and again in onPostExecute, so the indicator
                    // is cleared whichever callback arrives.
                    dismissLoading();
                    super.onSucceed(result);
                    if (Boolean.TRUE.equals(result))
                    {
                        showToastInfo(R.string.refund_details_applied);
                        // The button is disabled before finish so that it cannot start a second
                        // application while the screen closes.
                        btnRefund.setEnabled(false);
                        finish();
                    }
                }
            });
    }
}
