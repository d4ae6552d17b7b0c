/*
 * Wraps RSA for the message scheme: public-key encrypt and private-key decrypt with PKCS#1 v1.5
 * padding, and SHA256withRSA signing and checking. Keys arrive as Base64 text, public keys as
 * X.509 and private keys as PKCS#8, and are parsed again on every call. EncryUtil signs and checks
 * the sorted field text with these methods, and PlatformStub uses encrypt to send the AES key of
 * each answer.
 */
package com.jalrivik.component.encrypt;

import javax.crypto.Cipher;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * RSA非对称加密与签名；密钥为Base64文本，公钥X.509，私钥PKCS#8
 */
public class RSA {

    /**
     * PKCS#1 padding limits one doFinal to the key size in bytes minus 11, e.g. 245 bytes for a
     * 2048-bit key; longer data makes encrypt throw, while a 16-character AES key fits easily.
     */
    private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * The signature hashes the data first, so sign and checkSign take data of any length.
     */
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    /**
     * 公钥加密，返回Base64
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
        // The padding is random, so encrypting the same text twice gives different Base64 output.
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 私钥解密Base64密文
     */
    public static String decrypt(String data, String privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKey));
        // A wrong private key or altered ciphertext makes doFinal throw, which EncryUtil turns
        // into null.
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /**
     * 私钥签名，返回Base64
     */
    public static String sign(String data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(getPrivateKey(privateKey));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * 公钥验签
     */
    public static boolean checkSign(String data, String sign, String publicKey) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(getPublicKey(publicKey));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // A signature that does not match gives false, but a sign that is not valid Base64 makes
        // the decoder throw IllegalArgumentException instead.
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    private static PublicKey getPublicKey(String key) throws Exception {
        // The basic Base64 decoder rejects line breaks, so the key must be the bare Base64 body of
        // the DER bytes, without PEM header lines.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
    }

    private static PrivateKey getPrivateKey(String key) throws Exception {
        // The bytes must be PKCS#8; a PKCS#1 RSA private key body is rejected with
        // InvalidKeySpecException.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
    }
}
