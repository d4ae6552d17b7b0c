package com.jalrivik.stub;

import com.jalrivik.component.util.MD5;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Stand-in for the 5DD payout service, for development and tests only: it checks and records
 * payouts in memory and answers queries in 5DD's {KEY:value|KEY:value} form. It is not the real
 * 5DD. It runs on the same loopback server as PlatformStub, under /5dd/settleOut and /5dd/query.
 */
public class UddStub {

    private final String key = ResourceBundle.getBundle("stub").getString("uddKey");
    private final String desiv = ResourceBundle.getBundle("5dd").getString("desiv");

    // plain DATA of each payout, by BN
    private final Map<String, String> payouts = new HashMap<>();

    static void register(HttpServer server) {
        UddStub stub = new UddStub();
        server.createContext("/5dd/settleOut", exchange ->
                PlatformStub.send(exchange, stub.settleOut(PlatformStub.readForm(exchange.getRequestBody()))));
        server.createContext("/5dd/query", exchange ->
                PlatformStub.send(exchange, stub.query(PlatformStub.parseQuery(exchange.getRequestURI().getRawQuery()))));
    }

    private synchronized String settleOut(Map<String, String> form) {
        String bn = form.get("BN");
        String data;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 8).getBytes(), "DES"),
                    new IvParameterSpec(desiv.getBytes()));
            data = new String(cipher.doFinal(Base64.getMimeDecoder().decode(form.get("DATA"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "{BN:" + bn + "|STATUS:FAIL|MSG:DATA cannot be decrypted}";
        }
        if (!MD5.getMD5Str(data + key).equals(form.get("SIGN"))) {
            return "{BN:" + bn + "|STATUS:FAIL|MSG:SIGN does not match}";
        }
        payouts.put(bn, data);
        return "{BN:" + bn + "|STATUS:SUCCESS}";
    }

    private synchronized String query(Map<String, String> params) {
        String bn = params.get("BN");
        if (!MD5.getMD5Str(bn + key).equals(params.get("SIGN"))) {
            return "{BN:" + bn + "|STATUS:FAIL|MSG:SIGN does not match}";
        }
        if (!payouts.containsKey(bn)) {
            return "{BN:" + bn + "|STATUS:FAIL|MSG:no payout with this BN}";
        }
        return "{BN:" + bn + "|STATUS:SUCCESS|DATA:" + payouts.get(bn) + "}";
    }
}
