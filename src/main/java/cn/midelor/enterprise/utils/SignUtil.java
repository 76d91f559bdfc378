/*
 * Computes request signatures. The parameters are sorted by name, empty values and sign are
 * dropped, the key is appended, and the string is hashed with MD5 into uppercase hex. getInstance
 * returns one shared instance, which holds no state.
 */
package cn.midelor.enterprise.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名
 * <p>
 * 参数按参数名升序排列，去掉值为空的参数和 "sign" 本身，拼成 "k1=v1&k2=v2&key=密钥"，
 * 取 UTF-8 字节的 MD5，转为大写十六进制。服务端用同样的方法验签。
 */
public class SignUtil {
    private static SignUtil instance;

    private SignUtil() {
    }

    public static synchronized SignUtil getInstance() {
        if (instance == null) {
            instance = new SignUtil();
        }
        return instance;
    }

    /**
     * 计算签名
     *
     * @param params 参与签名的参数
     * @param key    签名密钥（MainApplication.signKey）
     * @return 32 位大写 MD5
     */
    public String createSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts with String.compareTo, so uppercase names come before lowercase ones, and
        // a null parameter name throws. Example: a=1, B=2, c="" and key K give "B=2&a=1&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            // sign itself is excluded, so a map that already carries a signature gives the same
            // result.
            if (value == null || value.length() == 0 || "sign".equals(name)) {
                continue;
            }
            sb.append(name).append('=').append(value).append('&');
        }
        // A null key signs with "key=".
        sb.append("key=").append(key == null ? "" : key);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X prints each byte as two uppercase digits, so 16 bytes give 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
