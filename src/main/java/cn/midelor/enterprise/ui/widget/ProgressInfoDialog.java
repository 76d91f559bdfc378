/*
 * Builds a progress dialog from an inflated layout and sets its message. A cancel button is
 * appended only when a callback is supplied, and that button forwards each click to the callback.
 */
package cn.midelor.enterprise.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>交易进行中的转圈圈对话框：提示文字和一个“取消”按钮<br/>
 * 点按钮调用 HandleBtn.handleOkBtn()（对话框不自己关闭，由调用者决定是否中断交易）；handleBtn 为 null 时不显示按钮。
 * 返回键不能关掉它。
 */
public class ProgressInfoDialog extends Dialog
{
    /**
     * 按钮回调
     */
    public interface HandleBtn
    {
        void handleOkBtn();
    }

    public ProgressInfoDialog(Context context, String msg, final HandleBtn handleBtn)
    {
        super(context, R.style.my_dialog);
        View v = getLayoutInflater().inflate(R.layout.spay_dialog_progressinfo, null);
        ((TextView)v.findViewById(R.id.tv_dialog)).setText(msg);
        // The layout root is cast to ViewGroup to append the button, so the root must be a
        // ViewGroup; the button goes after its existing children.
        if (handleBtn != null)
        {
            Button btn = new Button(context);
            btn.setText(R.string.btnCancel);
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    handleBtn.handleOkBtn();
                }
            });
            ((ViewGroup)v).addView(btn);
        }
        setContentView(v);
        // With cancelable false, a touch outside the dialog does not close it either.
        setCancelable(false);
    }
}
