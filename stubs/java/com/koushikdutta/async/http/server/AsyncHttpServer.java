/*
 * Requests run on the JDK server's cached thread pool, so callbacks for two requests can run at
 * the same time. The library's server calls back on its single reactor thread instead.
 */
package com.koushikdutta.async.http.server;

import android.content.Context;
import android.util.Pair;

import com.koushikdutta.async.AsyncServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's HTTP server, over the JDK's: GET routes are patterns that must match
 * the whole path, tried in the order they were added; a path no route takes gets 404.
 */
public class AsyncHttpServer {
    final ArrayList<Pair<Pattern, HttpServerRequestCallback>> routes = new ArrayList<Pair<Pattern, HttpServerRequestCallback>>();
    HttpServer server;

    public void get(String regex, HttpServerRequestCallback callback) {
        routes.add(new Pair<Pattern, HttpServerRequestCallback>(Pattern.compile(regex), callback));
    }

    public void listen(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                AsyncHttpServerResponse response = new AsyncHttpServerResponse(exchange);
                for (Pair<Pattern, HttpServerRequestCallback> route: routes) {
                    Matcher matcher = route.first.matcher(exchange.getRequestURI().getPath());
                    if ("GET".equals(exchange.getRequestMethod()) && matcher.matches()) {
                        route.second.onRequest(new AsyncHttpServerRequest(matcher), response);
                        return;
                    }
                }
                response.responseCode(404);
                response.end();
            }
        });
        server.start();
        AsyncServer.getDefault().add(server);
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    /** An asset's length and stream. */
    public static Pair<Long, InputStream> getAssetStream(Context context, String asset) throws IOException {
        InputStream in = context.getAssets().open(asset);
        return new Pair<Long, InputStream>((long) in.available(), in);
    }

    /** Serves the assets under the folder, by the path that follows the route's match. */
    public void directory(final Context context, String regex, final String assetPath) {
        get(regex, new HttpServerRequestCallback() {
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                String path = request.getMatcher().group().replaceFirst("^/", "");
                try {
                    InputStream in = getAssetStream(context, assetPath + path).second;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; )
                        out.write(buffer, 0, count);
                    in.close();
                    // Only .css and .js get their own type here, and any other asset, even an
                    // image, goes out as text/html, whereas the library picks the type from a
                    // wider table of extensions.
                    String type = path.endsWith(".css") ? "text/css" : path.endsWith(".js") ? "application/javascript" : "text/html";
                    response.send(type, out.toByteArray());
                }
                catch (IOException ex) {
                    response.responseCode(404);
                    response.end();
                }
            }
        });
    }
}
