/*
 * Encrypts bytes with DES in CBC mode and PKCS5 padding; checked crypto errors are rethrown as
 * IllegalStateException, so callers need no throws clause.
 */
package com.jalrivik.component.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;

/**
 * DES加密
 */
public class DesUtil {

    /**
     * DES CBC模式加密，PKCS5填充
     * @param data
     * @param key 8字节密钥
     * @param iv 8字节向量
     * @return
     */
    public static byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
            // Padding always adds 1 to 8 bytes: 10 bytes of input give 16 bytes of output, and 8
            // bytes give 16 as well.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
