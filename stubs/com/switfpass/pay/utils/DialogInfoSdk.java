package com.switfpass.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pay SDK's prompt dialog (com.switfpass.pay, the maker's own SDK, which can't be
 * had). Built in code (the SDK's layout is not at hand): a title, a message and one OK button that
 * closes the dialog and then calls handleOkBtn; cancelling it (back key) calls handleCancleBtn.
 * The callers (PayActivity, StaticCodeActivity) pass flag 8 or 6 and a null listener; the stand-in
 * shows the same prompt for every flag.
 */
public class DialogInfoSdk extends Dialog {
    /**
     * 按钮回调
     */
    public interface HandleBtn {
        void handleOkBtn();

        void handleCancleBtn();
    }

    private final Button btnOk;

    public DialogInfoSdk(Context context, String title, String msg, String ok, int flag, final HandleBtn handleBtn) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle);

        TextView tvMsg = new TextView(context);
        tvMsg.setText(msg);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMsg.setTextColor(Color.DKGRAY);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setPadding(0, pad, 0, pad);
        root.addView(tvMsg);

        btnOk = new Button(context);
        btnOk.setText(ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (handleBtn != null) {
                    handleBtn.handleOkBtn();
                }
            }
        });
        root.addView(btnOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (handleBtn != null) {
                    handleBtn.handleCancleBtn();
                }
            }
        });
    }

    /**
     * 设置确定按钮文字
     */
    public void setBtnOkText(String text) {
        btnOk.setText(text);
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
