/*
 * Shows a focusable dropdown of City names under a TextView. Picking an entry closes the dropdown,
 * writes the name into the TextView and tells a Handler which City number was chosen. Each call
 * builds a new PopupWindow, so nothing is shared between calls.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.model.City;

import java.util.List;

/**
 * 界面辅助：下拉选择框
 */
public class HelpUI {
    /** 选中一项后发给 Handler 的消息（流水页只处理 6） **/
    public static final int MSG_SELECTED = 6;

    /**
     * 在 label 下方弹出 list 的名称（City.getCity()）列表。选中一项后 label 显示它的名称，
     * 并给 handler 发消息 what=6，obj=City.getNumber()
     *
     * @param id 调用者的编号，不用作消息的 what
     */
    public static void initPopWindow(Context context, final List<City> list, final TextView label, int id,
                                     final Handler handler) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.dialog_bg);
        // 120 dp at density 2 is 240 pixels; a label that is not yet laid out has width 0 and also
        // gets this minimum.
        int minWidth = dp(context, 120);
        int width = Math.max(label.getWidth(), minWidth);
        // Passing focusable true lets the popup take key and touch focus, so Back closes it.
        final PopupWindow popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < list.size(); i++) {
            final City city = list.get(i);
            // A 1-pixel divider goes between entries and never before the first one.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundResource(R.color.divider);
                content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView item = new TextView(context);
            item.setText(city.getCity());
            item.setTextColor(context.getResources().getColor(R.color.text_dark));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, dp(context, 12), 0, dp(context, 12));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first, then the label is updated and the message is
                    // sent; the message is queued, so the handler runs after this click returns.
                    popupWindow.dismiss();
                    label.setText(city.getCity());
                    if (handler != null) {
                        // what is always MSG_SELECTED, whatever id is passed in; obj is the City's
                        // number.
                        Message msg = handler.obtainMessage(MSG_SELECTED, city.getNumber());
                        handler.sendMessage(msg);
                    }
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // 点外面关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches only dismiss the popup when a background drawable is set, hence the
        // transparent one just above.
        popupWindow.setOutsideTouchable(true);
        // The popup is anchored at the label's bottom-left corner.
        popupWindow.showAsDropDown(label);
    }

    private static int dp(Context context, int dp) {
        // Uses the same rounding as DisplayUtil.dip2Px: 12 dp at density 1.5 gives 18.5, which
        // truncates to 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
