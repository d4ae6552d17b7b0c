/*
 * Sends GET requests through one HttpClient 4 client that is built once with a timeout and a
 * redirect policy and reused until shutdown. doGet URL-encodes the HttpParameter pairs into the
 * query string, reads the whole response body into an HttpResp and closes the response; the caller
 * picks the charset later through getText.
 */
package com.jalrivik.component.httpclient;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 基于HttpClient 4的GET请求
 */
public class HttpClient4Util {
    private CloseableHttpClient client;

    /**
     * @param timeout 连接与读取超时（毫秒）
     * @param followRedirects 是否跟随重定向
     */
    public HttpClient4Util(int timeout, boolean followRedirects) {
        // The same value serves as connect and read timeout; HttpClient 4 treats 0 as no timeout
        // at all.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                .setRedirectsEnabled(followRedirects).build();
        client = HttpClients.custom().setDefaultRequestConfig(config).build();
    }

    /**
     * GET请求，参数按charset编码在查询串中
     */
    public HttpResp doGet(String url, HttpParameter params, String charset) throws IOException {
        // A ? is always appended, so url must not already carry a query string; with no parameters
        // the request URL ends in a bare ?.
        HttpGet get = new HttpGet(url + "?" + URLEncodedUtils.format(params.params, charset));
        try (CloseableHttpResponse response = client.execute(get)) {
            // The body is read in full before try-with-resources closes the response; the status
            // code is not checked, so an error page comes back like any other body.
            return new HttpResp(EntityUtils.toByteArray(response.getEntity()));
        }
    }

    public void shutdown() throws IOException {
        // After close the client cannot send any more requests.
        client.close();
    }
}
