/*
 * Fills the shared refund layout with a title, message, order number and formatted amount, hiding
 * any row whose text is empty. When type is 2 the input field is switched to a password field. The
 * ok button hands the trimmed input to the listener; the cancel button dismisses the dialog first
 * and then notifies the listener.
 */
package cn.midelor.enterprise.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.utils.DateUtil;

/**
 * <b>功能：</b>确认对话框：标题、说明、订单号、金额和一个输入框（type 2 为密码）<br/>
 * 点“确定”调用 ConfirmListener.ok(输入的内容)，对话框不关闭（由调用者关闭）；点“取消”关闭对话框并调用 cancel()。
 */
public class RefundCheckDialog extends Dialog {
    /**
     * 确定 / 取消回调
     */
    public interface ConfirmListener {
        void ok(String code);

        void cancel();
    }

    private EditText input;

    /**
     * @param type       2 输入密码，其他为普通文字
     * @param outTradeNo 订单号
     * @param money      金额（分）
     * @param unused     未使用
     */
    public RefundCheckDialog(Context context, int type, String title, String msg, String outTradeNo, String money,
                             Object unused, final ConfirmListener listener) {
        super(context, R.style.my_dialog);
        setContentView(R.layout.dialog_refund_input);
        setText(R.id.dialog_refund_title, title);
        setText(R.id.dialog_refund_message, msg);
        // The order row shows the number inside a formatted string, or is hidden when the number
        // is empty.
        setText(R.id.dialog_refund_order_no,
                TextUtils.isEmpty(outTradeNo) ? null : context.getString(R.string.refund_check_order_no, outTradeNo));
        String moneyText = null;
        if (!TextUtils.isEmpty(money)) {
            try {
                // A numeric fen string is parsed, formatted with DateUtil and prefixed with
                // MainApplication.feeFh; e.g. "1234" parses to 1234 before formatting.
                moneyText = MainApplication.feeFh + DateUtil.formatMoneyUtils(Long.parseLong(money));
            } catch (NumberFormatException e) {
                // A value that is not a whole number, such as "12.34", is shown as given instead
                // of failing.
                moneyText = money;
            }
            moneyText = context.getString(R.string.refund_check_money, moneyText);
        }
        setText(R.id.dialog_refund_money, moneyText);

        input = (EditText) findViewById(R.id.dialog_refund_input);
        // Other type values keep the input type defined in the layout.
        if (type == 2) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint(R.string.pay_refund_pwd);
        }

        ((Button) findViewById(R.id.dialog_refund_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Input is trimmed, so spaces around a password are dropped before the
                    // listener sees it.
                    listener.ok(input.getText().toString().trim());
                }
            }
        });
        ((Button) findViewById(R.id.dialog_refund_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * 显示文字，没有文字时隐藏
     */
    private void setText(int id, String text) {
        TextView tv = (TextView) findViewById(id);
        // This only hides rows. Each row is set once in the constructor, so a hidden row is never
        // shown again.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
        }
    }
}
