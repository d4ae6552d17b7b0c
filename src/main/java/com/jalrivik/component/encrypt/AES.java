/*
 * Encrypts and decrypts text with AES in ECB mode and PKCS5 padding, using the UTF-8 bytes of a
 * key string and Base64 for the ciphertext. EncryUtil and PlatformStub use it for the message
 * body, while RSA carries the key.
 */
package com.jalrivik.component.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * AES对称加密：16位字符的密钥即128位密钥
 */
public class AES {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 加密，返回Base64
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static String encryptToBase64(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // The key's UTF-8 bytes must be 16, 24 or 32 long or init throws; a 16-character
        // RandomUtil string is 16 bytes because all its characters are ASCII.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 解密Base64密文
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static String decryptFromBase64(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // A wrong key or changed ciphertext usually surfaces here as a padding exception, which
        // checkDecryptAndSign turns into null.
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }
}
