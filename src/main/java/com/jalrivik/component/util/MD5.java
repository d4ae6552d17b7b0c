/*
 * Turns a string's UTF-8 bytes into a 32-character lowercase hex MD5 digest; EncryUtil compares it
 * with equals, so its case matters.
 */
package com.jalrivik.component.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * UTF-8字节的MD5，小写十六进制
     * @param str
     * @return
     */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatting a negative byte with %x uses its unsigned 8-bit value, so a byte of
                // -85 prints as ab, not ffffffab.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
