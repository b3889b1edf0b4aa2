/*
 * Holds only a URL and headers, so no body is sent, whereas the library's POST can carry one.
 */
package com.koushikdutta.async.http;

import java.util.LinkedHashMap;

/**
 * Stand-in: a POST request with headers.
 */
public class AsyncHttpPost {
    final String url;
    final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public AsyncHttpPost(String url) {
        this.url = url;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
