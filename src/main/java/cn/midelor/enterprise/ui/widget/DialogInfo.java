/*
 * Shows a styled message dialog. Its views are set up in onCreate, which runs when the dialog is
 * first shown, from values the constructor stored. hasCancel decides between one and two buttons,
 * and both buttons dismiss first and then call the handlers. setBtnOkText can be called before or
 * after display: the text is kept in okText and applied later if the button does not exist yet.
 */
package cn.midelor.enterprise.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>提示对话框：标题、内容、确定按钮，需要时再加取消按钮<br/>
 * flag 为 3、8、12，或给了取消按钮的文字时，显示“取消 / 确定”两个按钮；其余（0、2、4 等）只有一个确定按钮。
 * 点按钮先关闭对话框，再回调。
 */
public class DialogInfo extends Dialog
{
    /**
     * 确定 / 取消按钮回调
     */
    public interface HandleBtn
    {
        void handleOkBtn();

        void handleCancleBtn();
    }

    /**
     * 取消按钮的另一个回调
     */
    public interface HandleBtnCancle
    {
        /**
         * Called after HandleBtn.handleCancleBtn when both handlers are given.
         */
        void handleCancleBtn();
    }

    private final String title;

    private final String message;

    private String okText;

    private final String cancelText;

    /**
     * Only 3, 8 and 12 have an effect here; each of them forces the cancel button.
     */
    private final int flag;

    private final HandleBtn handleBtn;

    private final HandleBtnCancle handleBtnCancle;

    private Button btnOk;

    public DialogInfo(Context context, String title, String message, String okText, int flag, HandleBtn handleBtn,
        HandleBtnCancle handleBtnCancle)
    {
        // With no cancel text, only flag decides whether a cancel button appears.
        this(context, title, message, okText, null, flag, handleBtn, handleBtnCancle);
    }

    public DialogInfo(Context context, String title, String message, String okText, String cancelText, int flag,
        HandleBtn handleBtn, HandleBtnCancle handleBtnCancle)
    {
        super(context, R.style.my_dialog);
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.flag = flag;
        this.handleBtn = handleBtn;
        this.handleBtnCancle = handleBtnCancle;
    }

    /**
     * 是否显示取消按钮
     */
    private boolean hasCancel()
    {
        // Example: flag 0 with cancelText null gives one button; flag 0 with any cancel text, or
        // flag 8 with none, gives two.
        return cancelText != null || flag == 3 || flag == 8 || flag == 12;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        TextView tvTitle = (TextView)findViewById(R.id.dialog_info_title);
        TextView tvMessage = (TextView)findViewById(R.id.dialog_info_message);
        btnOk = (Button)findViewById(R.id.dialog_info_ok);
        Button btnCancel = (Button)findViewById(R.id.dialog_info_cancel);
        View divider = findViewById(R.id.dialog_info_btn_divider);

        // A null or empty title hides the title view instead of leaving a blank line.
        if (title == null || title.length() == 0)
        {
            tvTitle.setVisibility(View.GONE);
        }
        else
        {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        // A null okText keeps the button text from the layout.
        if (okText != null)
        {
            btnOk.setText(okText);
        }

        if (hasCancel())
        {
            // Flags 3, 8 and 12 without a cancel text keep the layout's own cancel label.
            if (cancelText != null)
            {
                btnCancel.setText(cancelText);
            }
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed before the handlers run; then both cancel handlers
                    // are called, HandleBtn first.
                    dismiss();
                    if (handleBtn != null)
                    {
                        handleBtn.handleCancleBtn();
                    }
                    if (handleBtnCancle != null)
                    {
                        handleBtnCancle.handleCancleBtn();
                    }
                }
            });
        }
        else
        {
            // The divider between the buttons is hidden along with the cancel button, so the OK
            // button stands alone.
            btnCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (handleBtn != null)
                {
                    handleBtn.handleOkBtn();
                }
            }
        });
    }

    /**
     * 修改确定按钮的文字（显示前后都可以）
     */
    public void setBtnOkText(String text)
    {
        okText = text;
        if (btnOk != null)
        {
            btnOk.setText(text);
        }
    }
}
