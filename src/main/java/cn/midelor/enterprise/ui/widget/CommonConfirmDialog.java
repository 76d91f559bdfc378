/*
 * Builds and shows a DialogInfo for confirmations such as upgrade prompts, mapping its two buttons
 * to a ConfirmListener. The button texts come from the upgrade info. Because flag 0 is passed, the
 * cancel button appears only when showCancel supplies a cancel text.
 */
package cn.midelor.enterprise.ui.widget;

import android.content.Context;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.model.UpgradeInfo;

/**
 * <b>功能：</b>确认对话框（版本升级提示）<br/>
 * 确定回调 ok()，取消回调 cancel()。给了升级信息时按钮为“立即更新”与“以后再说”，必须升级时取消按钮为“退出程序”。
 */
public class CommonConfirmDialog
{
    public interface ConfirmListener
    {
        void ok();

        void cancel();
    }

    /**
     * 显示确认对话框
     *
     * @param showCancel 是否显示取消按钮
     * @param info 升级信息，可为 null
     */
    public static void show(Context context, String title, String msg, final ConfirmListener listener, boolean showCancel,
        UpgradeInfo info)
    {
        String okText = context.getString(R.string.btnOk);
        String cancelText = context.getString(R.string.btnCancel);
        // Example: info with mustUpgrade true and showCancel true gives the buttons upgrade_now
        // and upgrade_exit; with info null they are btnOk and btnCancel.
        if (info != null)
        {
            okText = context.getString(R.string.upgrade_now);
            cancelText = context.getString(info.mustUpgrade ? R.string.upgrade_exit : R.string.upgrade_later);
        }
        DialogInfo dialog =
            new DialogInfo(context, title, msg, okText, showCancel ? cancelText : null, 0, new DialogInfo.HandleBtn()
            {
                @Override
                public void handleOkBtn()
                {
                    // A null listener is allowed; the click still closes the dialog.
                    if (listener != null)
                    {
                        listener.ok();
                    }
                }

                @Override
                public void handleCancleBtn()
                {
                    if (listener != null)
                    {
                        listener.cancel();
                    }
                }
            }, null);
        // 必须选择一个按钮，返回键不能关掉
        dialog.setCancelable(false);
        dialog.show();
    }
}
