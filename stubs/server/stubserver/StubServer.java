package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server the app names (manifest.example, manifests.example,
 * developer.rommaker.example, backup.example, tickle.example, licensing.example), on 127.0.0.1:80
 * and, with the certificate in target/stub.jks, :443. stubs/hosts points those names here when the
 * JVM runs with -Djdk.net.hosts.file=stubs/hosts.
 *
 * Files come from stubs/server/data by path. Ratings and comments, download counts, cloud backups
 * and web connect registrations are kept in memory. The sign-in service's login only hands out a
 * cookie; the purchase and licence server always refuses.
 */
public class StubServer implements HttpHandler {
    static StubServer running;

    final File data;
    /** developer/modversion to user id to that user's rating and comment */
    public final Map<String, Map<String, JSONObject>> ratings = new LinkedHashMap<String, Map<String, JSONObject>>();
    public final Map<String, Integer> downloads = new LinkedHashMap<String, Integer>();
    public final Map<String, JSONArray> backups = new LinkedHashMap<String, JSONArray>();
    public final List<String> registrations = new ArrayList<String>();

    StubServer(File data) throws Exception {
        this.data = data;
        JSONObject seed = new JSONObject(read(new File(data, "ratings.json")));
        for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray comments = seed.getJSONArray(key);
            for (int i = 0; i < comments.length(); i++)
                rated(key).put(comments.getJSONObject(i).getString("id"), comments.getJSONObject(i));
        }
    }

    /** Starts the server once for this JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (running != null)
            return running;
        StubServer stub = new StubServer(new File("stubs/server/data"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", stub);
        http.start();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("target/stub.jks"), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", stub);
        https.start();
        running = stub;
        return stub;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on 127.0.0.1:80 and :443");
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    synchronized Map<String, JSONObject> rated(String key) {
        Map<String, JSONObject> ret = ratings.get(key);
        if (ret == null)
            ratings.put(key, ret = new LinkedHashMap<String, JSONObject>());
        return ret;
    }

    static Map<String, List<String>> query(String query) throws IOException {
        Map<String, List<String>> ret = new LinkedHashMap<String, List<String>>();
        if (query == null)
            return ret;
        for (String pair: query.split("&")) {
            String[] kv = pair.split("=", 2);
            String name = URLDecoder.decode(kv[0], "UTF-8");
            if (!ret.containsKey(name))
                ret.put(name, new ArrayList<String>());
            ret.get(name).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return ret;
    }

    static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void send(HttpExchange exchange, int code, Object json) throws IOException {
        send(exchange, code, "application/json", json.toString().getBytes("UTF-8"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", ex.toString().getBytes());
        }
    }

    void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.equals("/purchase")) {
            send(exchange, 200, new JSONObject().put("error", "refused"));
        }
        else if (path.startsWith("/api/rating//download/")) {
            synchronized (this) {
                String key = parts[5] + "/" + parts[6];
                downloads.put(key, downloads.containsKey(key) ? downloads.get(key) + 1 : 1);
            }
            send(exchange, 200, "text/plain", "ok".getBytes());
        }
        else if (path.startsWith("/api/rating/")) {
            Map<String, JSONObject> comments = rated(parts[3] + "/" + parts[4]);
            if ("POST".equals(exchange.getRequestMethod())) {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                if (token == null || !token.startsWith("token:")) {
                    send(exchange, 401, new JSONObject().put("error", "login"));
                    return;
                }
                String user = token.substring("token:".length());
                JSONObject comment = new JSONObject().put("id", user).put("name", user.split("@")[0])
                    .put("rating", (int) Float.parseFloat(first(query, "rating"))).put("comment", first(query, "comment"));
                synchronized (this) {
                    comments.put(user, comment);
                }
                send(exchange, 200, comment);
            }
            else {
                synchronized (this) {
                    send(exchange, 200, new JSONObject().put("comments", new JSONArray(comments.values())));
                }
            }
        }
        else if (path.equals("/api/delta")) {
            JSONObject deltas = new JSONObject(read(new File(data, "deltas.json")));
            JSONArray zips = new JSONArray();
            List<String> urls = query.get("url");
            for (int i = 0; urls != null && i < urls.size(); i++) {
                String delta = deltas.optString(first(query, "modversion") + " " + urls.get(i), null);
                zips.put(delta == null ? JSONObject.NULL : new JSONObject().put("url", delta));
            }
            send(exchange, 200, new JSONObject().put("zips", zips));
        }
        else if (path.startsWith("/backup/")) {
            synchronized (this) {
                if (!backups.containsKey(parts[2]))
                    backups.put(parts[2], new JSONArray());
                JSONArray list = backups.get(parts[2]);
                if ("POST".equals(exchange.getRequestMethod())) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    exchange.getRequestBody().transferTo(body);
                    list.put(new JSONObject().put("device", parts[3]).put("name", "backup-" + (list.length() + 1))
                        .put("date", System.currentTimeMillis()).put("size", body.size()));
                    send(exchange, 200, list.getJSONObject(list.length() - 1));
                }
                else {
                    send(exchange, 200, new JSONObject().put("backups", list));
                }
            }
        }
        else if (path.equals("/_ah/login")) {
            // The auth parameter is never read, so any request, with or without a token, gets a
            // fresh ACSID cookie and a redirect to continue; App Engine's login hands out that
            // cookie only for a valid auth token.
            exchange.getResponseHeaders().add("Set-Cookie", "ACSID=" + UUID.randomUUID() + "; Path=/");
            exchange.getResponseHeaders().set("Location", first(query, "continue"));
            send(exchange, 302, "text/plain", new byte[0]);
        }
        else if (path.equals("/register")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            synchronized (this) {
                registrations.add(body.toString("UTF-8"));
            }
            send(exchange, 200, "text/plain", "OK".getBytes());
        }
        else {
            File file = new File(data, path.startsWith("/devices/") ? "ROMManagerManifest" + path.substring("/devices".length()) : path);
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes());
                return;
            }
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            in.close();
            send(exchange, 200, "application/octet-stream", body.toByteArray());
        }
    }
}
