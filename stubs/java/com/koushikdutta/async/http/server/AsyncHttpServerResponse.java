/*
 * Answers one request through the JDK's HttpExchange, writing on the calling thread, where the
 * library's response writes through its own non-blocking socket reactor.
 */
package com.koushikdutta.async.http.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Stand-in: the response to one request. send writes a whole body; write streams one, which end
 * closes.
 */
public class AsyncHttpServerResponse {
    final HttpExchange exchange;
    int code = 200;
    OutputStream body;

    AsyncHttpServerResponse(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public void responseCode(int code) {
        this.code = code;
    }

    public void setContentType(String type) {
        exchange.getResponseHeaders().set("Content-Type", type);
    }

    void send(String type, byte[] bytes) {
        try {
            if (!exchange.getResponseHeaders().containsKey("Content-Type"))
                setContentType(type);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        exchange.close();
    }

    public void send(String text) {
        send("text/html", text.getBytes());
    }

    public void send(JSONObject json) {
        send("application/json", json.toString().getBytes());
    }

    public void redirect(String location) {
        exchange.getResponseHeaders().set("Location", location);
        code = 302;
        end();
    }

    /** Streams a part of the body; the length of the whole is not known ahead. */
    public void write(byte[] bytes, int count) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, 0);
            body = exchange.getResponseBody();
        }
        body.write(bytes, 0, count);
    }

    public void end() {
        if (body == null)
            send("text/plain", new byte[0]);
        else
            exchange.close();
    }
}
