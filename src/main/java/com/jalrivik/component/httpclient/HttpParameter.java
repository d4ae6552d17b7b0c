/*
 * Collects name/value pairs in the order they are added; duplicate names are kept, and
 * HttpClient4Util reads the list directly to build its query string.
 */
package com.jalrivik.component.httpclient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数
 */
public class HttpParameter {
    List<NameValuePair> params = new ArrayList<>();//参数

    public void add(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }
}
