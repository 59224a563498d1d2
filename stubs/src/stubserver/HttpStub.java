// Stand-in for the game's HTTP(S) servers (game API /quizup/v1.1, account service, config file, notification
// service, image host, survey page): HTTP on 127.0.0.1 ports 80, 8888 and 8892, HTTPS on 8993 with the keystore
// named by the system property "stub.keystore" (default target/stub-server.jks, password "changeit").
// Routes by path only; answers from GameData.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpStub {

    private static final List<HttpServer> servers = new ArrayList<HttpServer>();

    /** Starts the four listeners once per JVM. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-stub");
            t.setDaemon(true);
            return t;
        });
        for (int port : new int[]{80, 8888, 8892}) {
            servers.add(HttpServer.create(new InetSocketAddress(StubServers.IP, port), 50));
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(StubServers.IP, 8993), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servers.add(https);
        for (HttpServer s : servers) {
            s.createContext("/", HttpStub::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** Stops the listeners (for tests that need the ports back). */
    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    if (!p.containsKey(e.getKey()) && !e.getValue().isJsonNull()) {
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else if (body.contains("=")) {
                p.putAll(params(body));
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5)));
                return;
            }
            if (path.equals("/survey.html")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>Khảo sát</title></head>"
                        + "<body><h1>Khảo sát người chơi</h1><p>Cảm ơn bạn đã tham gia khảo sát!</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement out;
            synchronized (GameData.class) {
                out = route(path, p, body);
            }
            if (out == null) {
                send(ex, 404, "text/plain", ("no stub for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    /** The player signed in last: the lookup by code carries no user, and this stand-in serves one device. */
    private static volatile int signedIn = -1;

    private static JsonElement route(String path, Map<String, String> p, String body) {
        if (path.endsWith("/config/config.json")) return GameData.config;
        if (path.matches(".*/user/[^/]+/publicProfile")) {
            GameData.User u = GameData.getUser(path.replaceAll(".*/user/([^/]+)/publicProfile", "$1"));
            if (u == null) return code(404);
            JsonObject user = new JsonObject();
            user.addProperty("avatarUrl", u.avatar);
            user.addProperty("name", u.name);
            JsonObject o = new JsonObject();
            o.add("user", user);
            return o;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        GameData.User me = GameData.getUser(nz(p.get("userId")));
        int uid = me == null ? -1 : me.id;
        String topicId = p.get("topicId");
        switch (name) {
            // ---- account service ----
            case "signup": {
                if (GameData.userByAccount(p.get("provider"), p.get("username")) != null) return code(409);
                GameData.User u = GameData.createUser(p.get("provider"), p.get("username"), p.get("name"), p.get("avatar_url"));
                signedIn = u.id;
                return account(u);
            }
            case "signin": {
                GameData.User u = GameData.userByAccount(p.get("provider"), p.get("username"));
                if (u != null) signedIn = u.id;
                return u == null ? code(404) : account(u);
            }
            case "user": {                                       // public/user?code=, no other player has your own code
                GameData.User u = GameData.userByCode(nz(p.get("code")));
                if (u == null || u.id == signedIn) return code(404);
                JsonObject o = account(u);
                o.getAsJsonObject("user").remove("user_token");   // a public lookup carries no token
                return o;
            }
            case "active": {                                     // notification registration
                GameData.devices.put(p.containsKey("uid") ? p.get("uid") : nz(p.get("did")),
                        JsonParser.parseString(body).getAsJsonObject());
                return code(200);
            }
            // ---- topics ----
            case "get-root-topic-list": {
                JsonArray a = new JsonArray();
                for (JsonObject t : GameData.rootTopics()) a.add(topic(t));
                return a;
            }
            case "get-user-sub-topic-list":
                return userTopics(uid, GameData.subTopics(nz(topicId)), null, p);
            case "get-user-all-sub-topic-list":
                return userTopics(uid, GameData.subTopics(null), null, p);
            case "get-user-new-topic-list":
                return userTopics(uid, GameData.subTopics(null), "new", p);
            case "get-user-hot-topic-list":
                return userTopics(uid, GameData.subTopics(null), "hot", p);
            case "get-user-topic-full-list": {                  // favourites: the topics played, most XP first
                List<GameData.UserTopic> l = GameData.userTopicsOf(uid);
                l.sort(Comparator.comparingInt((GameData.UserTopic t) -> -t.totalXP));
                List<JsonObject> topics = new ArrayList<JsonObject>();
                for (GameData.UserTopic t : l) topics.add(GameData.topic(t.topicId));
                return userTopics(uid, topics, null, p);
            }
            case "get-user-event-topic-list": {
                JsonArray a = new JsonArray();
                if (GameData.eventTopicId() != null) a.add(topic(GameData.topic(GameData.eventTopicId())));
                return a;
            }
            case "get-user-topic": {
                GameData.UserTopic t = GameData.userTopic(uid, nz(topicId));
                JsonObject o = new JsonObject();
                o.addProperty("level", t.level);
                o.addProperty("levelXP", t.levelXP);
                o.addProperty("totalXP", t.totalXP);
                return o;
            }
            // ---- user: title, stats, badges, friends ----
            case "get-user-status": {
                JsonObject o = new JsonObject();
                if (me != null && me.title != null && GameData.badges.containsKey(me.title)) {
                    o = badge(GameData.badges.get(me.title));
                }
                return o;
            }
            case "create-user-status": {
                String b = p.get("badgeId");
                GameData.setTitle(uid, b == null || b.isEmpty() || b.equals("-1") ? null : Integer.valueOf(b));
                return code(200);
            }
            case "get-user-play-stats": {
                JsonObject o = new JsonObject();
                o.addProperty("totalScore", me == null ? 0 : me.totalScore);
                o.addProperty("totalMatch", me == null ? 0 : me.totalMatch);
                o.addProperty("winMatch", me == null ? 0 : me.winMatch);
                o.addProperty("answerTime", me == null ? 0 : me.answerTime);
                o.addProperty("tieMatch", me == null ? 0 : me.tieMatch);
                o.addProperty("loseMatch", me == null ? 0 : me.loseMatch);
                o.addProperty("totalQues", me == null ? 0 : me.totalQues);
                return o;
            }
            case "get-user-topic-stats": {                       // up to 5 topics by level, then the rest summed
                List<GameData.UserTopic> l = GameData.userTopicsOf(uid);
                l.sort(Comparator.comparingInt((GameData.UserTopic t) -> -t.level));
                JsonArray a = new JsonArray();
                int restPlays = 0, restLevel = 0;
                for (int i = 0; i < l.size(); i++) {
                    if (i < 5) {
                        JsonObject o = new JsonObject();
                        o.addProperty("topicId", l.get(i).topicId);
                        o.addProperty("playTimes", l.get(i).playTimes);
                        o.addProperty("level", l.get(i).level);
                        a.add(o);
                    } else {
                        restPlays += l.get(i).playTimes;
                        restLevel += l.get(i).level;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("playTimes", restPlays);
                o.addProperty("level", restLevel);
                a.add(o);
                return a;
            }
            case "get-full-reward-badge-list": {
                JsonArray a = new JsonArray();
                for (JsonObject b : GameData.badges.values()) a.add(badge(b));
                return a;
            }
            case "get-user-achiev-list": {
                JsonArray a = new JsonArray();
                for (JsonObject b : GameData.badges.values()) {
                    int id = b.get("id").getAsInt(), max = b.get("countScore").getAsInt();
                    JsonObject o = new JsonObject();
                    o.addProperty("badgeId", String.valueOf(id));
                    o.addProperty("finished", GameData.hasBadge(uid, id));
                    o.addProperty("max", max);
                    o.addProperty("count", Math.min(GameData.badgeCount(uid, id), max));
                    a.add(o);
                }
                return a;
            }
            case "get-user-full-friend-service": {
                JsonArray a = new JsonArray();
                for (int f : GameData.friendsOf(uid)) a.add(user(GameData.getUser(f)));
                return a;
            }
            case "create-user-friend": {
                GameData.User f = GameData.getUser(nz(p.get("friendId")));
                if (me == null || f == null) return code(404);
                if (!GameData.friendsOf(uid).contains(f.id)) {
                    GameData.addFriend(uid, f.id);
                    GameData.progress(uid, "friend", 1);
                }
                return code(200);
            }
            case "remove-user-friend":
                GameData.removeFriend(uid, GameData.idOf(nz(p.get("friendId"))));
                return code(200);
            // ---- rankings ----
            case "get-topic-user-score-week":
            case "get-topic-user-friend-score-week":
                return page(scoreRanking(name.contains("friend") ? uid : -1, nz(topicId), t -> t.weekScore), p);
            case "get-topic-user-score-month":
            case "get-topic-user-friend-score-month":
                return page(scoreRanking(name.contains("friend") ? uid : -1, nz(topicId), t -> t.monthScore), p);
            case "get-topic-user-list":
            case "get-topic-user-friend-list": {
                JsonArray a = scoreRanking(name.contains("friend") ? uid : -1, nz(topicId), t -> t.totalXP);
                for (JsonElement e : a) {
                    JsonObject o = e.getAsJsonObject();
                    GameData.UserTopic t = GameData.userTopic(o.getAsJsonObject("user").get("userId").getAsInt(), nz(topicId));
                    o.remove("score");
                    o.addProperty("level", t.level);
                    o.addProperty("totalXP", t.totalXP);
                }
                return page(a, p);
            }
            case "get-user-topic-week-rank":
            case "get-user-topic-rank": {
                JsonArray a = scoreRanking(-1, nz(topicId), name.contains("week") ? t -> t.weekScore : t -> t.totalXP);
                JsonObject o = new JsonObject();
                for (JsonElement e : a) {
                    if (e.getAsJsonObject().getAsJsonObject("user").get("userId").getAsInt() == uid) {
                        o.add("rank", e.getAsJsonObject().get("rank"));
                    }
                }
                return o;
            }
            case "get-topic-current-score-week": {                // my row with `previous` rows above, `next` below
                JsonArray a = scoreRanking(-1, nz(topicId), t -> t.weekScore);
                int mine = 0;
                for (int i = 0; i < a.size(); i++) {
                    if (a.get(i).getAsJsonObject().getAsJsonObject("user").get("userId").getAsInt() == uid) mine = i;
                }
                JsonArray r = new JsonArray();
                int from = Math.max(0, mine - num(p.get("previous"), 5));
                int to = Math.min(a.size(), mine + num(p.get("next"), 93) + 1);
                for (int i = from; i < to; i++) r.add(a.get(i));
                return r;
            }
            case "get-top-user-score-week": {                     // tower: best floor
                JsonArray a = new JsonArray();
                for (GameData.User u : GameData.towerRanking()) {
                    JsonObject o = new JsonObject();
                    o.add("user", user(u));
                    o.addProperty("score", u.bestFloor);
                    o.addProperty("rank", a.size() + 1);
                    a.add(o);
                }
                return page(a, p);
            }
            case "get-user-activity-list": {
                JsonArray a = new JsonArray();
                List<GameData.Match> l = new ArrayList<GameData.Match>(GameData.matches.values());
                for (int i = l.size() - 1; i >= 0; i--) {
                    GameData.Match m = l.get(i);
                    if (m.first != uid && m.second != uid) continue;
                    int result = m.first == uid ? m.result : -m.result;
                    JsonObject content = new JsonObject();
                    content.addProperty("action", result > 0 ? "win" : result < 0 ? "lose" : "tie");
                    content.add("object", user(GameData.getUser(m.first == uid ? m.second : m.first)));
                    content.add("context", topic(GameData.topic(m.topicId)));
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "MatchResult");
                    o.addProperty("activityId", "a-" + m.matchId);
                    o.addProperty("matchId", m.matchId);
                    o.addProperty("createdDate", m.time);
                    o.add("content", content);
                    a.add(o);
                }
                return page(a, p);
            }
            // ---- challenges, messages, feedback ----
            case "get-full-unseen-receiver-challenge-list": {
                JsonArray a = new JsonArray();
                for (GameData.Challenge c : GameData.challengesFor(uid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("challengeId", c.id);
                    o.addProperty("matchId", c.matchId);
                    o.addProperty("topicId", c.topicId);
                    o.addProperty("topicName", GameData.topic(c.topicId).get("name").getAsString());
                    o.add("user", user(GameData.getUser(c.from)));
                    a.add(o);
                }
                return a;
            }
            case "remove-challenge":
                GameData.removeChallenge(nz(p.get("challengeId")));
                return code(200);
            case "get-detail-talk-list": {
                JsonArray a = new JsonArray();
                for (GameData.Message m : GameData.lastMessages(uid)) {
                    JsonObject o = user(GameData.getUser(m.from == uid ? m.to : m.from));
                    o.addProperty("message", m.content);
                    a.add(o);
                }
                return page(a, p);
            }
            case "get-user-message-list": {                       // newest first
                JsonArray a = new JsonArray();
                GameData.User other = GameData.getUser(nz(p.get("talkId")));
                if (other != null) {
                    for (GameData.Message m : GameData.conversation(uid, other.id)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("senderId", String.valueOf(m.from));
                        o.addProperty("content", m.content);
                        o.addProperty("createdDate", m.time);
                        a.add(o);
                    }
                }
                return page(a, p);
            }
            case "send-feedback":
                GameData.feedback.add(JsonParser.parseString(body).getAsJsonObject());
                return code(200);
            // ---- matches ----
            case "get-full-match": {
                GameData.Match m = GameData.getMatch(nz(p.get("matchId")));
                if (m == null) return null;
                JsonObject o = new JsonObject();
                o.addProperty("matchId", m.matchId);
                o.add("firstUser", user(GameData.getUser(m.first)));
                o.add("secondUser", user(GameData.getUser(m.second)));
                o.add("topic", topic(GameData.topic(m.topicId)));
                o.add("firstLog", quesLog(m.firstPoints));
                o.add("secondLog", quesLog(m.secondPoints));
                JsonObject result = new JsonObject();
                result.addProperty("result", m.result);
                o.add("result", result);
                o.addProperty("createdDate", m.time);
                return o;
            }
            case "get-user-topic-score":
            case "get-user-score": {
                int a = GameData.idOf(nz(p.get("firstId"))), b = GameData.idOf(nz(p.get("secondId")));
                JsonObject o = new JsonObject();
                o.addProperty("firstScore", GameData.winsAgainst(a, b, topicId));
                o.addProperty("secondScore", GameData.winsAgainst(b, a, topicId));
                return o;
            }
            default:
                return null;
        }
    }

    // ---- JSON shapes ----

    /** U: {userId, userName, avatarURL}. */
    private static JsonObject user(GameData.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", String.valueOf(u.id));
        o.addProperty("userName", u.name);
        o.addProperty("avatarURL", u.avatar);
        return o;
    }

    /** T: {topicId, title, description, iconURL}. */
    private static JsonObject topic(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("topicId", t.get("id").getAsString());
        o.addProperty("title", t.get("name").getAsString());
        o.addProperty("description", t.get("description").getAsString());
        o.addProperty("iconURL", t.get("icon").getAsString());
        return o;
    }

    /** UT list: T plus this user's level, playTimes, levelXP and totalXP, for topics having flag (or all). */
    private static JsonArray userTopics(int uid, List<JsonObject> topics, String flag, Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (JsonObject t : topics) {
            if (flag != null && !(t.has(flag) && t.get(flag).getAsBoolean())) continue;
            GameData.UserTopic ut = GameData.userTopic(uid, t.get("id").getAsString());
            JsonObject o = topic(t);
            o.addProperty("level", ut.level);
            o.addProperty("playTimes", ut.playTimes);
            o.addProperty("levelXP", ut.levelXP);
            o.addProperty("totalXP", ut.totalXP);
            a.add(o);
        }
        return page(a, p);
    }

    /** Badge list entry: {badgeId, iconURL, title, description, countScore, reward}; also get-user-status. */
    private static JsonObject badge(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("badgeId", b.get("id").getAsString());
        o.addProperty("iconURL", b.get("icon").getAsString());
        o.addProperty("title", b.get("title").getAsString());
        o.addProperty("description", b.get("description").getAsString());
        o.addProperty("countScore", b.get("countScore").getAsInt());
        o.addProperty("reward", b.get("reward").getAsInt());
        return o;
    }

    /** [{user:U, score, rank}] of the players (all, or uid and friends when uid >= 0) with a score > 0 on a topic. */
    private static JsonArray scoreRanking(int uid, String topicId, ToIntFunction<GameData.UserTopic> score) {
        List<GameData.User> l = new ArrayList<GameData.User>();
        for (GameData.User u : GameData.allUsers()) {
            if (uid >= 0 && u.id != uid && !GameData.friendsOf(uid).contains(u.id)) continue;
            if (score.applyAsInt(GameData.userTopic(u.id, topicId)) > 0) l.add(u);
        }
        l.sort(Comparator.comparingInt((GameData.User u) -> -score.applyAsInt(GameData.userTopic(u.id, topicId))));
        JsonArray a = new JsonArray();
        for (GameData.User u : l) {
            JsonObject o = new JsonObject();
            o.add("user", user(u));
            o.addProperty("score", score.applyAsInt(GameData.userTopic(u.id, topicId)));
            o.addProperty("rank", a.size() + 1);
            a.add(o);
        }
        return a;
    }

    private static JsonObject quesLog(List<Integer> points) {
        JsonArray a = new JsonArray();
        for (int v : points) {
            JsonObject o = new JsonObject();
            o.addProperty("point", v);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("quesLog", a);
        return o;
    }

    private static JsonObject account(GameData.User u) {
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("name", u.name);
        user.addProperty("avatar_url", u.avatar);
        user.addProperty("code", u.code);
        user.addProperty("user_token", u.token);
        JsonObject o = code(200);
        o.add("user", user);
        return o;
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    /** Rows start..end-1 (parameters start, and end or size; a missing or negative end/size means all). */
    private static JsonArray page(JsonArray a, Map<String, String> p) {
        int start = Math.max(0, num(p.get("start"), 0));
        int end = p.containsKey("end") ? num(p.get("end"), -1) : p.containsKey("size") && num(p.get("size"), -1) >= 0
                ? start + num(p.get("size"), 0) : -1;
        if (end < 0 || end > a.size()) end = a.size();
        JsonArray r = new JsonArray();
        for (int i = start; i < end; i++) r.add(a.get(i));
        return r;
    }

    // ---- plumbing ----

    private static final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /** A 64x64 PNG of one colour derived from the name; names with "_black" are grey (locked badges). */
    private static synchronized byte[] png(String name) throws Exception {
        byte[] b = images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = name.contains("_black") ? 0x555555 : Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, b = out.toByteArray());
        }
        return b;
    }

    private static Map<String, String> params(String query) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
