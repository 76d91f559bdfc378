/*
 * Reuses the dialog_info layout as a language picker. onCreate hides the message, OK button and
 * divider, then inserts two extra buttons into the title's parent layout ahead of its last two
 * children. A language button dismisses and calls HandleBtn with true or false; the layout's
 * cancel button dismisses and calls HandleBtnCancle. Either handler may be null.
 */
package cn.midelor.enterprise.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>切换语言对话框（DialogInfo 的样式）：简体中文、繁體中文、取消<br/>
 * 点按钮先关闭对话框，再回调；handleOkBtn 的参数 true 为简体中文，false 为繁體中文。
 */
public class LanguageDialogInfo extends Dialog
{
    /**
     * 选择语言回调
     */
    public interface HandleBtn
    {
        void handleOkBtn(Boolean zhCn);
    }

    /**
     * 取消回调
     */
    public interface HandleBtnCancle
    {
        void handleCancleBtn();
    }

    private final HandleBtn handleBtn;

    private final HandleBtnCancle handleBtnCancle;

    public LanguageDialogInfo(Context context, HandleBtn handleBtn, HandleBtnCancle handleBtnCancle)
    {
        super(context, R.style.my_dialog);
        this.handleBtn = handleBtn;
        this.handleBtnCancle = handleBtnCancle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        TextView tvTitle = (TextView)findViewById(R.id.dialog_info_title);
        tvTitle.setText(R.string.setting_language);
        findViewById(R.id.dialog_info_message).setVisibility(View.GONE);
        findViewById(R.id.dialog_info_ok).setVisibility(View.GONE);
        findViewById(R.id.dialog_info_btn_divider).setVisibility(View.GONE);

        // The title's parent must be a LinearLayout, or this cast fails.
        LinearLayout root = (LinearLayout)tvTitle.getParent();
        // Order matters: each insert goes at count minus two, so with n children the first button
        // lands at n-2 and the second at n-1, right after it.
        addChoice(root, R.string.language_zh_cn, true);
        addChoice(root, R.string.language_zh_tw, false);

        // Only the cancel handler runs here; HandleBtn is never called on cancel.
        findViewById(R.id.dialog_info_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (handleBtnCancle != null)
                {
                    handleBtnCancle.handleCancleBtn();
                }
            }
        });
    }

    /**
     * 在分隔线和取消按钮之前加一个语言按钮
     */
    private void addChoice(LinearLayout root, int textId, final boolean zhCn)
    {
        Button btn = new Button(getContext());
        btn.setText(textId);
        // Uses the dialog button selector background and the link text color.
        btn.setBackgroundResource(R.drawable.dialog_btn_selector);
        btn.setTextColor(getContext().getResources().getColor(R.color.text_link));
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (handleBtn != null)
                {
                    handleBtn.handleOkBtn(zhCn);
                }
            }
        });
        root.addView(btn, root.getChildCount() - 2);
    }
}
