package com.koushikdutta.async.http.server;

import java.util.regex.Matcher;

/**
 * Stand-in: a request, with the match of its route's pattern against the path.
 */
public class AsyncHttpServerRequest {
    final Matcher matcher;

    AsyncHttpServerRequest(Matcher matcher) {
        this.matcher = matcher;
    }

    public Matcher getMatcher() {
        return matcher;
    }
}
