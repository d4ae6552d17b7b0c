/*
 * Keeps the raw response bytes so the caller chooses the charset; an unknown charset name makes
 * getText throw.
 */
package com.jalrivik.component.httpclient;

import java.io.UnsupportedEncodingException;

/**
 * 响应内容
 */
public class HttpResp {
    private byte[] body;//响应体

    public HttpResp(byte[] body) {
        this.body = body;
    }

    public String getText(String charset) throws UnsupportedEncodingException {
        return new String(body, charset);
    }
}
