/*
 * Posts a map as a UTF-8 form and returns the response body as text, opening a new HttpClient for
 * each call and closing it with the response.
 */
package com.jalrivik.component.httpclient;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单POST请求
 */
public class HttpXmlClient {

    /**
     * UTF-8表单提交，返回响应内容；请求失败抛出UncheckedIOException
     * @param url
     * @param params
     * @return
     */
    public static String post(String url, Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        // Pairs follow the map's iteration order, which a HashMap does not fix, so the receiver
        // must not rely on field order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            // UTF-8 is only the fallback for a response that declares no charset; the status code
            // is not checked.
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any IOException, such as a refused connection when no server listens, is rethrown
            // unchecked with the URL in its message, so callers need no throws clause.
            throw new UncheckedIOException("POST " + url + " failed", e);
        }
    }
}
