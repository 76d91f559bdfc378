/*
 * Shows the given text as a short Toast; calling it needs an instance.
 */
package cn.midelor.enterprise.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * <b>功能：</b>显示Toast<br/>
 */
public class MyToast
{
    public void showToast(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
