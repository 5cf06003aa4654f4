// Stand-in for the YouTube live API, Google's token endpoint and the app's own live endpoints (categories, donations, VIP, gifts, message robot): an in-memory HTTP server on localhost.
package youtube.live;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One signed-up account (its channel), the authorization codes its sign-in gives, and what the
 * recorder makes and sets: broadcasts with their ingest streams, live chat, donation settings,
 * VIP requests, the message robot's settings and replies, subscriptions; and the video feed,
 * other channels (their lives, donate pages), videos' info and their comments. Paths are those the recorder calls
 * under its live server address (LiveConfig.getApiUrl()).
 */
public class LiveApiServer {
    private final HttpServer server;
    public final JsonObject channel = new JsonObject();
    private final Set<String> codes = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    public final Map<String, JsonObject> broadcasts = new LinkedHashMap<>();
    public final Map<String, JsonObject> streams = new HashMap<>();
    public final Map<String, JsonArray> chats = new HashMap<>();
    public final JsonArray categories = new JsonArray();
    public final JsonObject donation = new JsonObject();
    public final JsonArray vipRequests = new JsonArray();
    public final Map<String, Double> gifts = new HashMap<>();
    public final JsonObject robot = new JsonObject();
    public final Map<Long, JsonObject> replies = new LinkedHashMap<>();
    public final JsonArray feedCategories = new JsonArray();
    /** How the feed's videos play: 1 in the app's player, 0 in the YouTube app. */
    public int playBehavior;
    /** Videos of each feed category (by id). */
    public final Map<Integer, JsonArray> feedVideos = new HashMap<>();
    /** Lives of other channels (by channel id), their donate pages, and the account's subscriptions. */
    public final Map<String, JsonArray> channelVideos = new HashMap<>();
    public final Map<String, JsonObject> donatePages = new HashMap<>();
    public final Set<String> subscriptions = new HashSet<>();
    /** Other channels (by id) and videos (by id: title, thumbnailUrl, channelId, live, viewers, viewCount, liveChatId). */
    public final Map<String, JsonObject> channels = new HashMap<>();
    public final Map<String, JsonObject> videos = new HashMap<>();
    /** Comments of each video (by id); a video with "commentsDisabled" refuses them. */
    public final Map<String, JsonArray> comments = new HashMap<>();
    public long donationMin = 100;
    public long donationMax = 50000;
    public boolean donationAvailable = true;

    public LiveApiServer() throws IOException {
        channel.addProperty("id", "UC-test");
        channel.addProperty("title", "Test Channel");
        channel.addProperty("photo", "http://localhost/photo.png");
        channel.addProperty("subscriberCount", 0);
        channel.addProperty("embedEnabled", true);
        channel.addProperty("liveStreamingEnabled", true);
        donation.addProperty("enabled", false);
        donation.addProperty("minReward", 100);
        robot.addProperty("robotEnabled", false);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to set as the recorder's live server. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** What the sign-in page hands back after the account signed in: a one-time code. */
    public String signIn() {
        String code = "code-" + UUID.randomUUID();
        codes.add(code);
        return code;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject body = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement parsed = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean signedIn = auth != null && accessTokens.contains(auth.substring("Bearer ".length()));
        JsonElement reply;
        try {
            if (path.equals("oauth/token")) {
                reply = token(body);
            } else if (path.equals("categories")) {
                JsonObject category = new JsonObject();
                category.add("channels", categories);
                JsonObject result = new JsonObject();
                result.add("category", category);
                reply = result;
            } else if (path.equals("feed/categories")) {
                JsonObject feed = wrap("categories", feedCategories);
                feed.addProperty("playBehavior", playBehavior);
                reply = feed;
            } else if (path.equals("feed/videos")) {
                int category = Integer.parseInt(query.get("category"));
                JsonArray videos = new JsonArray();
                for (Map.Entry<Integer, JsonArray> e : feedVideos.entrySet()) {
                    if (category == 0 || e.getKey() == category) {
                        videos.addAll(e.getValue());
                    }
                }
                reply = wrap("videos", videos);
            } else if (path.equals("channel/videos")) {
                JsonArray all = channelVideos.getOrDefault(query.get("channelId"), new JsonArray());
                int size = Integer.parseInt(query.get("size"));
                int from = (Integer.parseInt(query.get("page")) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = from; i < Math.min(all.size(), from + size); i++) {
                    page.add(all.get(i));
                }
                reply = wrap("videos", page);
            } else if (path.equals("youtube/v3/channels") && channels.containsKey(query.get("id"))) {
                reply = channels.get(query.get("id"));
            } else if (path.equals("youtube/v3/videos")) {
                reply = video(query.get("id"));
            } else if (path.equals("youtube/v3/commentThreads")) {
                reply = commentThreads(query, body, signedIn);
            } else if (path.equals("donation/info")) {
                JsonObject donate = donatePages.get(query.get("channelId"));
                if (donate == null) {
                    throw new Fail(404, "donateNotFound");
                }
                reply = donate;
            } else if (!signedIn) {
                throw new Fail(401, "unauthorized");
            } else {
                reply = route(path, query, body);
            }
            send(exchange, 200, reply);
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("message", f.getMessage());
            JsonObject wrapper = new JsonObject();
            wrapper.add("error", error);
            send(exchange, f.code, wrapper);
        }
    }

    private JsonObject token(JsonObject body) throws Fail {
        String grant = body.has("grant_type") ? body.get("grant_type").getAsString() : "";
        if (grant.equals("authorization_code") && codes.remove(body.get("code").getAsString())) {
            // A code is good once.
        } else if (!(grant.equals("refresh_token") && refreshTokens.contains(body.get("refresh_token").getAsString()))) {
            throw new Fail(400, "invalid_grant");
        }
        String access = "at-" + UUID.randomUUID();
        accessTokens.add(access);
        String refresh = grant.equals("refresh_token") ? body.get("refresh_token").getAsString() : "rt-" + UUID.randomUUID();
        refreshTokens.add(refresh);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("account_id", channel.get("id").getAsString());
        token.addProperty("name", channel.get("title").getAsString());
        token.addProperty("photo", channel.get("photo").getAsString());
        return token;
    }

    private JsonElement route(String path, Map<String, String> query, JsonObject body) throws Fail {
        switch (path) {
            case "youtube/v3/channels":
                return channel;
            case "youtube/v3/liveBroadcasts":
                if (body.size() == 0) {
                    if (broadcasts.isEmpty()) {
                        throw new Fail(404, "liveBroadcastNotFound");
                    }
                    JsonObject last = null;
                    for (JsonObject b : broadcasts.values()) {
                        last = b;
                    }
                    return last;
                }
                if (!channel.get("liveStreamingEnabled").getAsBoolean()) {
                    throw new Fail(403, "liveStreamingNotEnabled");
                }
                String id = "b" + (broadcasts.size() + 1);
                body.addProperty("id", id);
                body.addProperty("status", "created");
                body.addProperty("url", "https://www.youtube.com/watch?v=" + id);
                body.addProperty("liveChatId", "chat-" + id);
                broadcasts.put(id, body);
                chats.put("chat-" + id, new JsonArray());
                return body;
            case "youtube/v3/liveStreams":
                String streamId = "s" + (streams.size() + 1);
                body.addProperty("id", streamId);
                body.addProperty("ingestionAddress", "rtmp://localhost/live2");
                body.addProperty("streamName", UUID.randomUUID().toString());
                streams.put(streamId, body);
                return body;
            case "youtube/v3/liveBroadcasts/bind": {
                JsonObject b = broadcast(body);
                if (!streams.containsKey(body.get("streamId").getAsString())) {
                    throw new Fail(404, "liveStreamNotFound");
                }
                b.addProperty("streamId", body.get("streamId").getAsString());
                b.addProperty("status", "ready");
                return b;
            }
            case "youtube/v3/liveBroadcasts/transition": {
                JsonObject b = broadcast(body);
                if (!b.has("streamId")) {
                    throw new Fail(403, "invalidTransition");
                }
                b.addProperty("status", body.get("broadcastStatus").getAsString());
                return b;
            }
            case "youtube/v3/liveChat/messages": {
                JsonArray messages = chats.get(query.get("liveChatId"));
                if (messages == null) {
                    throw new Fail(404, "liveChatNotFound");
                }
                if (body.size() > 0) {
                    body.addProperty("id", UUID.randomUUID().toString());
                    body.addProperty("author", channel.get("title").getAsString());
                    body.addProperty("time", System.currentTimeMillis());
                    messages.add(body);
                    return body;
                }
                JsonObject list = new JsonObject();
                list.add("items", messages);
                return list;
            }
            case "youtube/v3/liveChat/messages/delete": {
                JsonArray messages = chats.getOrDefault(query.get("liveChatId"), new JsonArray());
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getAsJsonObject().get("id").getAsString().equals(body.get("id").getAsString())) {
                        return messages.remove(i);
                    }
                }
                throw new Fail(404, "liveChatMessageNotFound");
            }
            case "youtube/v3/subscriptions":
                if (body.size() == 0) {
                    return wrap("subscribed", new com.google.gson.JsonPrimitive(subscriptions.contains(query.get("channelId"))));
                }
                if (body.get("channelId").getAsString().equals(channel.get("id").getAsString())) {
                    throw new Fail(403, "subscriptionForbidden");
                }
                subscriptions.add(body.get("channelId").getAsString());
                return body;
            case "youtube/v3/subscriptions/delete":
                if (!subscriptions.remove(body.get("channelId").getAsString())) {
                    throw new Fail(404, "subscriptionNotFound");
                }
                return body;
            case "donation/available": {
                JsonObject result = new JsonObject();
                result.addProperty("available", donationAvailable);
                return wrap("result", result);
            }
            case "donation/range": {
                JsonObject result = new JsonObject();
                result.addProperty("min", donationMin);
                result.addProperty("max", donationMax);
                JsonObject reply = wrap("result", result);
                reply.addProperty("code", 200);
                return reply;
            }
            case "donation/settings":
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    donation.add(e.getKey(), e.getValue());
                }
                if (donation.has("paypalEmail")) {
                    donation.addProperty("rewardUrl", "https://localhost/donate/" + channel.get("id").getAsString());
                }
                return wrap("result", donation);
            case "vip/request":
                body.addProperty("status", 2);
                body.addProperty("id", "vip" + (vipRequests.size() + 1));
                vipRequests.add(body);
                return body;
            case "gift": {
                JsonObject data = new JsonObject();
                data.addProperty("amount", gifts.getOrDefault(query.get("url"), 0.0));
                data.addProperty("id", query.get("url"));
                return wrap("data", data);
            }
            case "robot/config":
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    robot.add(e.getKey(), e.getValue());
                }
                JsonArray items = new JsonArray();
                for (JsonObject r : replies.values()) {
                    items.add(r);
                }
                robot.add("items", items);
                return robot;
            case "robot/moderator":
                if (!channel.get("liveStreamingEnabled").getAsBoolean()) {
                    throw new Fail(403, "liveStreamingNotEnabled");
                }
                return wrap("accountId", channel.get("id"));
            case "robot/replies":
                replies.put(body.get("id").getAsLong(), body);
                return body;
            case "robot/replies/delete":
                if (replies.remove(body.get("id").getAsLong()) == null) {
                    throw new Fail(404, "replyNotFound");
                }
                return body;
            default:
                throw new Fail(404, "notFound");
        }
    }

    /** A video put in {@link #videos}, or one of the account's broadcasts (live while its status is "live"). */
    private JsonObject video(String id) throws Fail {
        if (videos.containsKey(id)) {
            return videos.get(id);
        }
        JsonObject b = broadcasts.get(id);
        if (b == null) {
            throw new Fail(404, "videoNotFound");
        }
        JsonObject video = new JsonObject();
        video.add("title", b.get("title"));
        video.add("channelId", channel.get("id"));
        video.addProperty("live", "live".equals(b.get("status").getAsString()));
        video.add("liveChatId", b.get("liveChatId"));
        video.addProperty("viewers", 0);
        return video;
    }

    /** Lists a video's comments (anyone) or adds one (signed in: body videoId, text). */
    private JsonObject commentThreads(Map<String, String> query, JsonObject body, boolean signedIn) throws Fail {
        String videoId = body.size() > 0 ? body.get("videoId").getAsString() : query.get("videoId");
        JsonObject video = video(videoId);
        if (video.has("commentsDisabled") && video.get("commentsDisabled").getAsBoolean()) {
            throw new Fail(403, "commentsDisabled");
        }
        JsonArray list = comments.computeIfAbsent(videoId, k -> new JsonArray());
        if (body.size() == 0) {
            return wrap("items", list);
        }
        if (!signedIn) {
            throw new Fail(401, "unauthorized");
        }
        body.addProperty("author", channel.get("title").getAsString());
        list.add(body);
        return body;
    }

    private JsonObject broadcast(JsonObject body) throws Fail {
        JsonObject b = broadcasts.get(body.get("id").getAsString());
        if (b == null) {
            throw new Fail(404, "liveBroadcastNotFound");
        }
        return b;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static void send(HttpExchange exchange, int status, JsonElement reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
