/*
 * Answers GET /2/users/show.json over plain HTTP on a random loopback port, looking up accounts
 * kept in memory by access token; a match gives only id, screen_name, profile_image_url and
 * gender, while an unknown token or a uid that is not the token's gives status 400 with error code
 * 21332.
 */
package weiboapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Weibo's open API server, for tests and the example: an HTTP server on 127.0.0.1
 * that answers GET /2/users/show.json for the accounts a run adds, and Weibo's error form for a
 * token it does not know or a uid that is not the token's.
 */
public class WeiboApiServer {
    private final HttpServer server;
    private final Map<String, String[]> accountsByToken = new ConcurrentHashMap<>();

    public WeiboApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2/users/show.json", this::showUser);
        server.start();
    }

    /** @return the scheme, host and port that replace https://api.weibo.com */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** @param gender m or f */
    public void addAccount(String uid, String token, String screenName, String imageUrl,
            String gender) {
        accountsByToken.put(token, new String[] {uid, screenName, imageUrl, gender});
    }

    public void stop() {
        server.stop(0);
    }

    private void showUser(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] account = accountsByToken.get(String.valueOf(query.get("access_token")));
        JSONObject reply = new JSONObject();
        int status;
        try {
            if (account != null && account[0].equals(query.get("uid"))) {
                status = 200;
                reply.put("id", Long.parseLong(account[0]));
                reply.put("screen_name", account[1]);
                reply.put("profile_image_url", account[2]);
                reply.put("gender", account[3]);
            } else {
                status = 400;
                reply.put("error", "invalid_access_token");
                reply.put("error_code", 21332);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery)
            throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
