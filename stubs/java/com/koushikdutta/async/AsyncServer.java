package com.koushikdutta.async;

import java.util.ArrayList;

/**
 * Stand-in for the maker's socket reactor: it keeps the servers that listen, so stop closes them.
 */
public class AsyncServer {
    static final AsyncServer instance = new AsyncServer();
    final ArrayList<com.sun.net.httpserver.HttpServer> servers = new ArrayList<com.sun.net.httpserver.HttpServer>();

    public static AsyncServer getDefault() {
        return instance;
    }

    public synchronized void add(com.sun.net.httpserver.HttpServer server) {
        servers.add(server);
    }

    public synchronized void stop() {
        for (com.sun.net.httpserver.HttpServer server: servers)
            server.stop(0);
        servers.clear();
    }
}
