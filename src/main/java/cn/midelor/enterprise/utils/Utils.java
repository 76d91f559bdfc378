/*
 * Classifies numeric text with whole-string regular expressions and parses integers with a
 * fallback value. The nested classes are independent static helpers with no shared state, so they
 * can be called in any order.
 */
package cn.midelor.enterprise.utils;

/**
 * 数字文字判断与转换
 * <p>
 * 注意：在本类中 Integer / Double 指下面的嵌套类，java.lang 的类要写全名。
 */
public class Utils {
    /**
     * 整数文字
     */
    public static class Integer {
        /**
         * 是否只由数字组成（如 "0"、"1200"；"12."、"1.5"、"" 都不是）
         */
        public static boolean isInteger(String value) {
            // String.matches must cover the whole string, and \d means [0-9] here. So signs,
            // spaces, a decimal point and the empty string all fail.
            return value != null && value.matches("\\d+");
        }

        /**
         * 转为 int，为 null、不是整数或超出 int 范围时返回 defValue
         */
        public static int tryParse(String value, int defValue) {
            if (value == null) {
                return defValue;
            }
            try {
                // The value is trimmed first, so " 42 " gives 42 even though isInteger rejects it.
                // A leading sign also parses: "-5" gives -5, and "2147483648" overflows int and
                // yields defValue.
                return java.lang.Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }

    /**
     * 小数文字
     */
    public static class Double {
        /**
         * 是否是带小数点的数（如 "1.5"、"12."、"0."；"12"、"" 都不是）
         */
        public static boolean isDouble(String value) {
            // The pattern is one or more digits, a dot, then zero or more digits. "0." passes, but
            // ".5" fails because a digit must come before the dot, and "-1.5" fails because there
            // is no sign.
            return value != null && value.matches("\\d+\\.\\d*");
        }
    }
}
