/*
 * Builds and checks signatures over the text key=value&key=value of a message's fields in key
 * order. Senders pass a TreeMap to handleRSA or handleMD5 so the keys are already sorted, and add
 * the result as the sign field. Receivers go the other way: checkDecryptAndSign RSA-decrypts the
 * AES key, AES-decrypts the JSON and checks the RSA signature, while checkMD5Sign URL-decodes the
 * JSON and recomputes the MD5. Both return the fields with sign included, or null on any failure.
 */
package com.jalrivik.component.encrypt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrivik.component.util.MD5;

import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名与验签：签名原文为按key排序的 key=value&key=value（不含sign及空值）
 */
public class EncryUtil {

    /**
     * RSA签名
     * @param map
     * @param privateKey 签名方私钥
     * @return
     * @throws Exception
     */
    public static String handleRSA(TreeMap<String, ?> map, String privateKey) throws Exception {
        // For {amount=100.00, orderid=M1, sign=x} the signed text is amount=100.00&orderid=M1.
        return RSA.sign(signText(map), privateKey);
    }

    /**
     * MD5签名：原文后接md5key
     * @param map
     * @param md5key
     * @return
     */
    public static String handleMD5(TreeMap<String, ?> map, String md5key) {
        // The md5key is appended with no separator, so the digest covers amount=100.00&orderid=M1
        // followed straight by the key.
        return MD5.getMD5Str(signText(map) + md5key);
    }

    /**
     * 解密并验签（RSA方式）：encryptkey为RSA加密的AES密钥，data为AES密文
     * @return 含sign的报文字段，解密或验签失败返回null
     */
    public static TreeMap<String, String> checkDecryptAndSign(String data, String encryptkey, String publicKey, String privateKey) {
        try {
            String aesKey = RSA.decrypt(encryptkey, privateKey);
            // Parsing into a TreeMap re-sorts the keys, so signText rebuilds the text in the
            // signer's order whatever order the JSON fields came in.
            TreeMap<String, String> map = toMap(AES.decryptFromBase64(data, aesKey));
            String sign = map.get("sign");
            // A message without a sign field gives null rather than an exception.
            return sign != null && RSA.checkSign(signText(map), sign, publicKey) ? map : null;
        } catch (Exception e) {
            // Bad Base64, a wrong key, text that is not JSON or a failed check all end here as
            // null, so callers cannot tell these cases apart.
            return null;
        }
    }

    /**
     * 验签（MD5方式）：data为URL编码的JSON，先解码再验签
     * @return 含sign的报文字段，验签失败返回null
     */
    public static TreeMap<String, String> checkMD5Sign(String data, String md5key) {
        try {
            TreeMap<String, String> map = toMap(URLDecoder.decode(data, "UTF-8"));
            // MD5.getMD5Str gives lowercase hex and equals is case-sensitive; a missing sign
            // compares as false.
            return handleMD5(map, md5key).equals(map.get("sign")) ? map : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static TreeMap<String, String> toMap(String json) {
        JSONObject obj = JSON.parseObject(json);
        TreeMap<String, String> map = new TreeMap<>();
        for (String key : obj.keySet()) {
            map.put(key, obj.getString(key));
        }
        return map;
    }

    private static String signText(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Only null values are skipped, so an empty string still adds key= to the text.
            if (entry.getValue() == null || "sign".equals(entry.getKey())) {
                continue;
            }
            // The & goes only between entries, with none before the first or after the last.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
