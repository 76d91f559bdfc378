/*
 * Encrypts and decrypts UTF-8 strings with an AES key that is looked up, or created on first use,
 * in Android Keystore under the caller's alias. encrypt lets the cipher choose the IV and prepends
 * it to the ciphertext. decrypt splits the decoded bytes back into IV and ciphertext, so both
 * sides must use the same alias and the same byte layout.
 */
package cn.midelor.enterprise.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES 加解密工具
 * <p>
 * 密钥是 Android Keystore 中该别名下的 AES 密钥，首次使用时在 Keystore 里生成，不出设备，模式 AES/CBC/PKCS7Padding。
 * 密文为 Base64(16 字节随机 IV + 密文)，同一明文每次加密结果不同。
 */
public class AESHelper {
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    private static final String KEY_STORE = "AndroidKeyStore";

    private static final int IV_LENGTH = 16;

    /**
     * 加密
     *
     * @param key  密钥在 Keystore 中的别名
     * @param text 明文
     * @return Base64 密文
     */
    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        // No IV is passed to init, so the Keystore cipher generates one; it is read back here so
        // it can be stored with the output.
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // E.g. a 5-byte plaintext pads to one 16-byte block, giving 32 bytes and a 44-character
        // Base64 string.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * 解密，密文或密钥不对时抛出异常
     *
     * @param key  密钥在 Keystore 中的别名
     * @param text encrypt 得到的 Base64 密文
     * @return 明文
     */
    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // At least one byte beyond the IV is needed. A wrong key or corrupted data fails later, in
        // doFinal.
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKey secretKey(String key) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Keystore must be loaded before use; null means no input stream or password.
        keyStore.load(null);
        if (keyStore.containsAlias(key)) {
            return (SecretKey) keyStore.getKey(key, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // Block mode and padding here must match TRANSFORMATION, or cipher init rejects the key.
        generator.init(new KeyGenParameterSpec.Builder(key, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        return generator.generateKey();
    }
}
