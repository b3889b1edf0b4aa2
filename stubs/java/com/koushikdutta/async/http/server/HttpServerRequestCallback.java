package com.koushikdutta.async.http.server;

/**
 * Stand-in: answers one request of a route.
 */
public interface HttpServerRequestCallback {
    void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response);
}
