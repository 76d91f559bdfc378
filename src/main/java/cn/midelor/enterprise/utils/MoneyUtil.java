/*
 * Spells a yuan amount in Chinese financial numerals. The amount is rounded to whole fen, split
 * into yuan, jiao and fen, and the yuan part is read in four-digit sections. toChinese handles the
 * sign, jiao and fen; integerToChinese joins the sections with their unit and places 零 between
 * them; sectionToChinese reads a single section.
 */
package cn.midelor.enterprise.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转中文大写
 * <p>
 * 传入以元为单位的金额，四舍五入到分，如 1234.5 -> "壹仟贰佰叁拾肆元伍角"，
 * 1234 -> "壹仟贰佰叁拾肆元整"，1001.05 -> "壹仟零壹元零伍分"，0.5 -> "伍角"，0 -> "零元整"。
 */
public class MoneyUtil {
    private static final char[] DIGITS = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};

    /** 四位一节内的单位 **/
    private static final String[] UNITS = {"", "拾", "佰", "仟"};

    /**
     * POWERS[pos] is the place value of UNITS[pos] and is used to pick one digit out of a section.
     */
    private static final int[] POWERS = {1, 10, 100, 1000};

    /** 节的单位 **/
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    /**
     * 元金额转大写
     */
    public static String amountToChinese(double amount) {
        // NaN or infinity makes BigDecimal.valueOf throw NumberFormatException, which is not
        // caught here.
        return toChinese(BigDecimal.valueOf(amount));
    }

    /**
     * 元金额（文字，可以带千分位逗号，如 "1,234.5"、"12."）转大写；不是数字时返回 ""
     */
    public static String amountToChinese(String amount) {
        if (amount == null) {
            return "";
        }
        String text = amount.replace(",", "").trim();
        if (text.length() == 0) {
            return "";
        }
        try {
            // Only NumberFormatException is mapped to "". After the commas are removed, "1,234.5"
            // becomes 1234.5, and "12." parses as 12.
            return toChinese(new BigDecimal(text));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String toChinese(BigDecimal amount) {
        StringBuilder sb = new StringBuilder();
        if (amount.signum() < 0) {
            sb.append('负');
            amount = amount.negate();
        }
        // longValueExact throws ArithmeticException when the fen count does not fit in a long.
        // Example, 1001.05: fen is 100105, yuan 1001, jiao 0 and cent 5.
        long fen = amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10);
        int cent = (int) (fen % 10);

        if (yuan > 0) {
            sb.append(integerToChinese(yuan)).append('元');
        }
        // 0 gives "零元整"; a negative whole amount keeps its sign, so -3 gives "负叁元整".
        if (jiao == 0 && cent == 0) {
            if (yuan == 0) {
                sb.append("零元");
            }
            sb.append('整');
            return sb.toString();
        }
        if (jiao > 0) {
            sb.append(DIGITS[jiao]).append('角');
        } else if (yuan > 0) {
            sb.append('零');
        }
        if (cent > 0) {
            sb.append(DIGITS[cent]).append('分');
        }
        return sb.toString();
    }

    /**
     * 正整数（小于一万万亿）转大写，不含“元”
     */
    private static String integerToChinese(long number) {
        StringBuilder sb = new StringBuilder();
        int[] sections = new int[SECTIONS.length];
        int count = 0;
        // Sections are stored lowest first: 10005 gives sections 5 and 1.
        while (number > 0 && count < sections.length) {
            sections[count++] = (int) (number % 10000);
            number /= 10000;
        }
        boolean zero = false;
        for (int i = count - 1; i >= 0; i--) {
            int section = sections[i];
            if (section == 0) {
                if (sb.length() > 0) {
                    zero = true;
                }
                continue;
            }
            // A 零 is needed when a whole section was skipped or the next section has fewer than
            // four digits. So 10005 gives "壹万" then "零伍", making "壹万零伍"; 100000000 gives "壹亿" with
            // no trailing 零.
            if (sb.length() > 0 && (zero || section < 1000)) {
                sb.append('零');
            }
            sb.append(sectionToChinese(section)).append(SECTIONS[i]);
            zero = false;
        }
        return sb.toString();
    }

    /**
     * 1..9999 转大写，中间的连续零只读一个“零”
     */
    private static String sectionToChinese(int section) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int pos = 3; pos >= 0; pos--) {
            int digit = section / POWERS[pos] % 10;
            if (digit == 0) {
                // Leading zeros are skipped and trailing zeros never emit 零; only zeros followed
                // by a nonzero digit do. So 1001 gives "壹仟零壹" and 1010 gives "壹仟零壹拾".
                if (sb.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    sb.append('零');
                    zero = false;
                }
                sb.append(DIGITS[digit]).append(UNITS[pos]);
            }
        }
        return sb.toString();
    }
}
