/*
 * Validates a phone number or a password according to a type constant the caller passes. Both
 * checks are stateless, and an unknown type always yields false.
 */
package cn.midelor.enterprise.utils;

/**
 * 输入格式校验
 */
public class VerifyUtil {
    /** 手机号：1 开头的 11 位数字 **/
    public static final int TYPE_PHONE = 0;

    /** 登录密码：至少 8 位（与找回密码页的长度要求一致） **/
    public static final int TYPE_PASSWORD = 1;

    /**
     * 按类型校验输入，为 null 或类型未知时返回 false
     *
     * @param value 输入
     * @param type  TYPE_PHONE / TYPE_PASSWORD
     */
    public static boolean verifyValid(String value, int type) {
        if (value == null) {
            return false;
        }
        switch (type) {
            case TYPE_PHONE:
                // The match covers the whole string: a leading 1 plus exactly ten digits, 11
                // characters in all. Spaces, dashes or a prefix fail.
                return value.matches("1\\d{10}");
            case TYPE_PASSWORD:
                // Only the length in UTF-16 units is checked, with no rule on character kinds, so
                // "12345678" passes.
                return value.length() >= 8;
            default:
                return false;
        }
    }
}
