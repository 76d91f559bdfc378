/*
 * Charges the order orderNo by bank card. The page shows the amount, waits for a card through
 * CardReader, then sends orderNo, money and the card number to OrderManager.posPay. The read
 * button is disabled while a read or a payment is in progress, and showError enables it again, so
 * a failed read or payment can be retried. A successful payment opens PayResultActivity and
 * finishes this page.
 */
package cn.midelor.enterprise.ui.activity.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.midelor.device.CardReader;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.ui.activity.PayResultActivity;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.Utils;

/**
 * 刷卡支付：读取银行卡，再用该卡支付订单 orderNo
 */
public class POSPayActivity extends TemplateActivity
{
    private TextView tvState;

    private View btnRead;

    private String money;

    private String orderNo;

    public static void startActivity(Context context, String money, String orderNo)
    {
        Intent it = new Intent();
        it.setClass(context, POSPayActivity.class);
        it.putExtra("money", money);
        it.putExtra("orderNo", orderNo);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_pay);
        titleBar.setTitle(R.string.pos_title);
        money = getIntent().getStringExtra("money");
        orderNo = getIntent().getStringExtra("orderNo");
        TextView tvMoney = getViewById(R.id.pos_money);
        // money is text; it is parsed with fallback 0 only for display, while posPay receives the
        // original text.
        tvMoney.setText(getString(R.string.pos_money, DateUtil.formatMoneyUtils(Utils.Integer.tryParse(money, 0))));
        tvState = getViewById(R.id.pos_state);
        btnRead = getViewById(R.id.pos_read);
        btnRead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                readCard();
            }
        });
        // Reading starts at once; the button only serves retries.
        readCard();
    }

    /**
     * 等待刷卡
     */
    private void readCard()
    {
        // Disabled so that a second read cannot start while one is pending.
        btnRead.setEnabled(false);
        tvState.setText(R.string.pos_checking);
        new CardReader().read(this, new CardReader.Callback()
        {
            @Override
            public void onCard(final String cardNo)
            {
                // pay is started through runOnUiThread, so the request and its tvState updates
                // begin on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pay(cardNo);
                    }
                });
            }

            @Override
            public void onError(String msg)
            {
                // showError moves to the UI thread itself, so it is called directly here.
                showError(msg);
            }
        });
    }

    private void pay(String cardNo)
    {
        OrderManager.getInstance().posPay(orderNo, money, cardNo, new UINotifyListener<Order>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // The status moves from checking to paying once the request starts.
                tvState.setText(R.string.capture_paying);
            }

            @Override
            public void onError(Object object)
            {
                super.onError(object);
                showError(String.valueOf(object));
            }

            @Override
            public void onSucceed(Order result)
            {
                super.onSucceed(result);
                // A null order leaves the page as it is.
                if (result != null)
                {
                    PayResultActivity.startActivity(POSPayActivity.this, result);
                    finish();
                }
            }
        });
    }

    /**
     * 显示错误，可重新读卡；可在任何线程调用
     */
    private void showError(final String msg)
    {
        // The status and the button are updated on the UI thread; the toast call follows outside
        // the Runnable.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvState.setText(msg);
                btnRead.setEnabled(true);
            }
        });
        showToastInfo(msg);
    }
}
