package com.koushikdutta.async.http;

/**
 * Stand-in: the response a request's callback hears about.
 */
public class AsyncHttpResponse {
}
