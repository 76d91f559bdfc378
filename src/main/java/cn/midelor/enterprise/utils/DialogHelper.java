/*
 * Builds simple AlertDialogs, either with one close button or with a cancel/confirm pair, and
 * widens a dialog's window to a fixed share of the screen width. The builders only create the
 * dialog; the caller calls show(). resize works on the dialog's window attributes, so it needs a
 * dialog that already has a window.
 */
package cn.midelor.enterprise.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框工具
 */
public class DialogHelper {
    /** 对话框宽度占屏幕宽度的比例 **/
    private static final float WIDTH_SCALE = 0.85f;

    /**
     * 把对话框宽度设为屏幕宽度的 85%，在 show() 之前调用
     */
    public static void resize(Context context, Dialog dialog) {
        // getWindow can return null, and then the width is left unchanged.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The product is truncated, so a 1080-pixel-wide screen gives 918 pixels; only the width
        // is set, and the height stays as the layout makes it.
        lp.width = (int) (dm.widthPixels * WIDTH_SCALE);
        window.setAttributes(lp);
    }

    /**
     * 只有一个按钮的提示框，点按钮关闭；返回的对话框由调用者 show()
     *
     * @param title   标题，为 null 时不显示标题
     * @param msg     内容
     * @param btnText 按钮文字资源
     */
    public static AlertDialog showDialog(String title, String msg, int btnText, Context context) {
        // btnText is a string resource id and is passed as it is to the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // The only button just dismisses the dialog; nothing else is notified.
        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * 确认框：左边按钮关闭，右边按钮执行 listener；返回的对话框由调用者 show()
     *
     * @param title      标题，为 null 时不显示标题
     * @param msg        内容
     * @param cancelText 取消按钮文字资源
     * @param okText     确定按钮文字资源
     * @param listener   点确定时调用
     */
    public static AlertDialog showDialog(String title, String msg, int cancelText, int okText, Context context,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // Cancel just dismisses the dialog. The confirm button gets the caller's listener, which
        // receives the dialog and the positive-button constant.
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(okText, listener);
        return builder.create();
    }
}
