/*
 * Builds random strings of letters and digits from a SecureRandom; PlatformStub uses a
 * 16-character one as the fresh AES key of each RSA-mode answer.
 */
package com.jalrivik.component.comm;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class RandomUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成n位由字母和数字组成的随机字符串
     * @param n
     * @return
     */
    public static String getRandom(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is one of 62, picked uniformly; n of 0 gives an empty string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
