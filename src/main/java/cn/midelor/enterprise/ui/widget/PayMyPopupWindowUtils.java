/*
 * Provides a constructor that accepts an activity and a click listener but neither stores nor uses
 * them.
 */
package cn.midelor.enterprise.ui.widget;

import android.app.Activity;
import android.view.View;

/**
 * <b>功能：</b>收款页的弹出菜单工具<br/>
 * 二维码页只创建它，从不弹出菜单，所以这里只有构造方法。
 */
public class PayMyPopupWindowUtils
{
    public PayMyPopupWindowUtils(Activity activity, View.OnClickListener listener)
    {
    }
}
