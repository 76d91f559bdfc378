/*
 * Converts dp to pixels using the display density.
 */
package cn.midelor.enterprise.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {
    /**
     * dip 转像素（四舍五入）
     */
    public static int dip2Px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10 dp at density 1.5 gives 15, and 3 dp
        // gives 5.
        return (int) (dip * density + 0.5f);
    }
}
