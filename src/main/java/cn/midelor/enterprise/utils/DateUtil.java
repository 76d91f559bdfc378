/*
 * Formats millisecond timestamps with fixed date patterns in the Chinese locale, formats money as
 * two-decimal plain strings, and compares two timestamps by local calendar day. Every time
 * formatter goes through formatDate.
 */
package cn.midelor.enterprise.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与金额格式化
 * <p>
 * 金额：订单金额以分为单位保存。formatMoneyUtils 传入分，formatMoneyUtil 传入已除以 100 的元，
 * 两者都输出两位小数、无千分位的元，如 1250 分 -> "12.50"。
 */
public class DateUtil {
    /** 日期，查询条件与显示用 **/
    public static final String PATTERN_DATE = "yyyy-MM-dd";

    /** 日期时间 **/
    public static final String PATTERN_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按指定格式格式化日期
     */
    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe; a
        // null date throws.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 元 -> "0.00"（四舍五入到分），如 12.5 -> "12.50"
     */
    public static String formatMoneyUtil(double money) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so 0.125 stays exactly
        // 0.125 and rounds half-up to "0.13"; toPlainString avoids exponent notation.
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分 -> 元 "0.00"，如 1250 -> "12.50"
     */
    public static String formatMoneyUtils(double money) {
        // The point is shifted before rounding: 1255.5 fen becomes 12.555, then "12.56".
        return BigDecimal.valueOf(money).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 毫秒时间 -> "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatTime(long time) {
        return formatDate(new Date(time), PATTERN_TIME);
    }

    /**
     * 毫秒时间 -> "yyyy-MM-dd"（版本发布日期）
     */
    public static String formatYMD(long time) {
        return formatDate(new Date(time), PATTERN_DATE);
    }

    /**
     * 毫秒时间 -> "yyyy-MM-dd"（查询日期，服务端按此格式解析）
     */
    public static String formatYYMD(long time) {
        // Gives the same output as formatYMD.
        return formatDate(new Date(time), PATTERN_DATE);
    }

    /**
     * 两个毫秒时间是否在同一天（本地时区）
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares year and day-of-year in the default time zone, so 23:59 and 00:01 on
        // consecutive days count as different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
