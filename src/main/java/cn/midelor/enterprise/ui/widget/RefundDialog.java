/*
 * Shows the refundable maximum and a decimal input field. onOk converts the typed yuan text
 * exactly to fen with BigDecimal and checks it against maxFen. Every rejection shows a short toast
 * and returns early, so only one path reaches dismiss and the listener.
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
import android.widget.Toast;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.utils.DateUtil;

import java.math.BigDecimal;

/**
 * <b>功能：</b>输入退款金额（元）的对话框，最多可退 maxFen 分<br/>
 * 点“确定”：金额为空、不大于 0、超过两位小数或超过可退金额时提示并留在对话框；否则关闭对话框并调用
 * ConfirmListener.ok(退款金额，分)。点“取消”关闭对话框并调用 cancel()。
 */
public class RefundDialog extends Dialog {
    /**
     * 确定 / 取消回调
     */
    public interface ConfirmListener {
        /**
         * @param money 退款金额（分）
         */
        void ok(int money);

        void cancel();
    }

    private final long maxFen;

    private final ConfirmListener listener;

    private EditText input;

    public RefundDialog(Context context, String title, long maxFen, ConfirmListener listener) {
        super(context, R.style.my_dialog);
        this.maxFen = maxFen;
        this.listener = listener;
        setContentView(R.layout.dialog_refund_input);
        ((TextView) findViewById(R.id.dialog_refund_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_refund_message)).setText(context.getString(R.string.refund_dialog_max,
                MainApplication.feeFh + DateUtil.formatMoneyUtils(maxFen)));
        // The order-number and amount rows of the shared layout are not used by this dialog.
        findViewById(R.id.dialog_refund_order_no).setVisibility(View.GONE);
        findViewById(R.id.dialog_refund_money).setVisibility(View.GONE);
        input = (EditText) findViewById(R.id.dialog_refund_input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(R.string.refund_dialog_hint);

        ((Button) findViewById(R.id.dialog_refund_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        ((Button) findViewById(R.id.dialog_refund_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (RefundDialog.this.listener != null) {
                    RefundDialog.this.listener.cancel();
                }
            }
        });
    }

    private void onOk() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            toast(R.string.refund_dialog_empty);
            return;
        }
        long fen;
        try {
            // BigDecimal avoids floating-point rounding; text with no digits, such as ".", throws
            // NumberFormatException.
            BigDecimal yuan = new BigDecimal(text);
            // Stripping zeros lets "12.300" pass with scale 1, while "12.345" has scale 3 and is
            // rejected.
            if (yuan.stripTrailingZeros().scale() > 2) {
                toast(R.string.refund_dialog_invalid);
                return;
            }
            // Moving the point two places gives whole fen, e.g. 12.3 becomes 1230. longValueExact
            // throws ArithmeticException only if the result is outside the long range.
            fen = yuan.movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            toast(R.string.refund_dialog_invalid);
            return;
        }
        // Rejects zero and negative amounts such as "0.00" or "-5".
        if (fen <= 0) {
            toast(R.string.refund_dialog_invalid);
            return;
        }
        // The limit is inclusive: entering exactly the maximum is accepted.
        if (fen > maxFen) {
            toast(R.string.refund_dialog_over);
            return;
        }
        // The dialog is dismissed before the callback, so the listener always sees it already
        // closed.
        dismiss();
        if (listener != null) {
            listener.ok((int) fen);
        }
    }

    private void toast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
