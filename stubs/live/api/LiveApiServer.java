// Stand-in for the live APIs of Twitch, Facebook and Tamago: a small HTTP server on this machine.
package live.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each platform's API under /twitch, /facebook and /tamago. Users are known by their access token
 * (what a sign-in hands out); a created live gets a new stream key and is kept with its title,
 * category or target and privacy. Paths: GET /twitch/user, /twitch/categories, POST /twitch/live;
 * GET /facebook/me, POST /facebook/{target|me}/live_videos, GET /facebook/{live video} (its page); GET /tamago/user, /tamago/categories,
 * POST /tamago/live.
 */
public class LiveApiServer {
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final JSONArray categories = new JSONArray();
    public final List<JSONObject> lives = new ArrayList<>();

    public LiveApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl(String platform) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + platform;
    }

    public void addUser(String token, String id, String name) throws Exception {
        users.put(token, new JSONObject().put("userId", id).put("name", name).put("nickname", name)
                .put("channelUrl", "https://live.example/" + id));
    }

    public void addCategory(int id, String name) throws Exception {
        categories.put(new JSONObject().put("id", id).put("name", name));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7)
                : query != null && query.startsWith("access_token=") ? query.substring(13).split("&")[0] : null;
        JSONObject user = users.get(token);
        try {
            if (user == null) {
                reply(exchange, 401, new JSONObject().put("error", "unknown token"));
                return;
            }
            JSONObject body = readBody(exchange);
            if (path.equals("/twitch/user") || path.equals("/tamago/user")) {
                reply(exchange, 200, new JSONObject().put("data", user));
            } else if (path.equals("/facebook/me")) {
                reply(exchange, 200, new JSONObject().put("name", user.getString("name")));
            } else if (path.endsWith("/categories")) {
                reply(exchange, 200, new JSONObject().put("data", categories));
            } else if (path.equals("/twitch/live") || path.equals("/tamago/live")
                    || (path.startsWith("/facebook/") && path.endsWith("/live_videos"))) {
                String key = UUID.randomUUID().toString();
                String rtmp = "rtmp://localhost/live/" + key;
                body.put("user", user.getString("userId")).put("path", path).put("key", key);
                lives.add(body);
                JSONObject answer = path.startsWith("/facebook/")
                        ? new JSONObject().put("id", String.valueOf(lives.size()))
                        .put("stream_url", "rtmp://localhost/live/").put("stream_key", key)
                        : path.startsWith("/twitch/") ? new JSONObject().put("rtmp_url", rtmp)
                        : new JSONObject().put("data", rtmp);
                reply(exchange, 200, answer);
            } else if (path.startsWith("/facebook/") && path.matches("/facebook/\\d+")
                    && Integer.parseInt(path.substring(10)) <= lives.size()) {
                reply(exchange, 200, new JSONObject().put("permalink_url",
                        "https://live.example/videos/" + path.substring(10)));
            } else {
                reply(exchange, 404, new JSONObject().put("error", path));
            }
        } catch (Exception e) {
            reply(exchange, 400, new JSONObject());
        }
    }

    private static JSONObject readBody(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        String text = out.toString("UTF-8");
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
