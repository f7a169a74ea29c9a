/*
 * Answers HTTP requests under /api on the loopback address with JSON, serving users, characters,
 * chat rooms, messages, gifts, creator statistics, memories and crash reports. Each request's body
 * is read in full, and its path is keyed as method plus path, with each numeric segment of up to
 * nine digits replaced by {id} and the last such number kept as the id. The matching handler then
 * runs while holding the lock, so the id counters and collections change together. An ApiError is
 * answered with its own status and an error object, a JSONException or IllegalArgumentException
 * with 400, and any other failure with 500.
 */
package com.sysalor.showcase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small in-memory stand-in for the app's server, for tests and local runs.
 * Its chat reply is a plain stand-in for a language model, built from the message,
 * the room's settings and the user's profile.
 *
 * <p>Every request acts as user 1 (there is no sign-in). All data lives in plain
 * collections guarded by one lock and is lost when the server stops.
 */
public final class StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MM-dd");
    private static final String[] USER_FIELDS = {"name", "avatar", "bio", "birthday", "city", "job", "school",
            "mbti", "hobbies", "likes", "dislikes", "call_me", "about", "gender", "relation", "model"};
    private static final String[] CHARACTER_FIELDS = {"name", "intro", "gender", "personality", "background",
            "greeting", "tags", "instructions", "avatar"};
    private static final String[] ROOM_FIELDS = {"title", "style", "instructions", "scene", "mask"};
    private static final Map<String, Integer> GIFT_PRICES = Map.of("rose", 1, "heart", 5, "crown", 20, "ship", 66);
    private static final int ME = 1;
    private static final int DEFAULT_MEMORY_LIMIT = 50;

    /** Each crash report body received, as its JSON text. */
    public final List<String> crashReports = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Object lock = new Object();
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<Integer, JSONObject> characters = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> rooms = new LinkedHashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> memories = new ArrayList<>();
    private final Map<Integer, Integer> memoryLimits = new HashMap<>();
    private final List<Gift> gifts = new ArrayList<>();
    private int nextCharacterId = 1;
    private int nextRoomId = 1;
    private int nextMessageId = 1;
    private int nextMemoryId = 1;
    private LocalDate lastCheckin;

    private record Gift(int characterId, LocalDate day) {}

    /** An answer with status 4xx and {"error": message}. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(HttpServer server) throws Exception {
        this.server = server;
        seed();
    }

    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer stub = new StubServer(http);
            http.createContext("/api", stub::handle);
            http.start();
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start stub server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("http://127.0.0.1:" + stub.port() + "/api/");
    }

    // ---- seed data ----

    private void seed() throws Exception {
        users.put(ME, newUser(ME, "星旅人", false));
        users.put(2, newUser(2, "星野工作室", true));
        addCharacter(2, "林夏", "海边咖啡店的店长", "female", "温柔细心，爱笑，记得每位熟客的口味。",
                "在海边小镇经营一家咖啡店，每天看着潮起潮落。", "欢迎光临，今天想喝点什么？",
                "恋爱,治愈", 12800, "2026-01-05 10:00:00");
        addCharacter(2, "墨尘", "浪迹江湖的古风剑客", "male", "寡言少语，重情重义，剑不轻出。",
                "出身没落剑派，独自行走江湖，寻找失散的师门。", "江湖路远，阁下从何处来？",
                "古风,冒险", 5300, "2026-03-01 09:00:00");
        addCharacter(2, "零号侦探", "雨夜里追查真相的侦探", "other", "冷静理性，观察入微，偶尔毒舌。",
                "在常年下雨的城市开了一家小侦探社，专接没人敢接的案子。", "又一个雨夜，你带来了什么线索？",
                "悬疑,冒险", 860, "2026-05-20 21:00:00");
    }

    private static JSONObject newUser(int id, String name, boolean creator) throws Exception {
        JSONObject u = new JSONObject().put("id", id);
        for (String f : USER_FIELDS) {
            u.put(f, "");
        }
        return u.put("name", name).put("model", "standard").put("coins", 20).put("streak", 0)
                .put("is_creator", creator);
    }

    private void addCharacter(int owner, String name, String intro, String gender, String personality,
                              String background, String greeting, String tags, int chatCount,
                              String createdAt) throws Exception {
        int id = nextCharacterId++;
        characters.put(id, new JSONObject().put("id", id).put("owner_id", owner).put("name", name)
                .put("intro", intro).put("gender", gender).put("personality", personality)
                .put("background", background).put("greeting", greeting).put("tags", tags)
                .put("instructions", "").put("avatar", "").put("chat_count", chatCount)
                .put("created_at", createdAt));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String text;
        try {
            String raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String path = ex.getRequestURI().getRawPath();
            if (!path.equals("/api") && !path.startsWith("/api/")) {
                throw new ApiError(404, "not found");
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            synchronized (lock) {
                text = route(ex.getRequestMethod(), path.substring(4), query, raw).toString();
            }
        } catch (ApiError e) {
            status = e.status;
            text = errorText(e.getMessage());
        } catch (Exception e) {
            // org.json's exception is checked on Android, unchecked in org.json:json
            boolean bad = e instanceof JSONException || e instanceof IllegalArgumentException;
            status = bad ? 400 : 500;
            text = errorText(bad ? "请求格式错误" : String.valueOf(e));
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String errorText(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (Exception e) {
            return "{\"error\":\"error\"}";
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private JSONObject route(String method, String path, Map<String, String> q, String raw) throws Exception {
        // Numeric segments become {id}, e.g. "PUT /rooms/{id}".
        StringBuilder key = new StringBuilder(method).append(' ');
        int id = 0;
        for (String s : path.split("/")) {
            if (s.isEmpty()) {
                continue;
            }
            if (s.matches("\\d{1,9}")) {
                id = Integer.parseInt(s);
                s = "{id}";
            }
            key.append('/').append(s);
        }
        return switch (key.toString()) {
            case "GET /me" -> obj("user", me());
            case "PUT /me" -> obj("user", merge(me(), body(raw), USER_FIELDS));
            case "POST /checkin" -> checkin();
            case "GET /characters" -> listCharacters(q);
            case "GET /characters/{id}" -> obj("character", character(id));
            case "POST /characters" -> createCharacter(body(raw));
            case "PUT /characters/{id}" -> updateCharacter(id, body(raw));
            case "POST /characters/{id}/rooms" -> openRoom(id, str(body(raw), "mode"));
            case "GET /rooms" -> listRooms();
            case "PUT /rooms/{id}" -> updateRoom(id, body(raw));
            case "GET /rooms/{id}/messages" -> obj("messages", roomMessages(room(id).optInt("id")));
            case "POST /rooms/{id}/messages" -> sendMessage(id, str(body(raw), "content"));
            case "POST /rooms/{id}/rewind" -> rewind(id, body(raw));
            case "POST /rooms/{id}/gifts" -> giveGift(id, str(body(raw), "gift"));
            case "GET /creator/stats" -> creatorStats();
            case "GET /memories" -> listMemories(intParam(q, "character_id"));
            case "POST /memories" -> addMemory(body(raw));
            case "GET /memories/graph" -> memoryGraph(intParam(q, "character_id"));
            case "PUT /memories/settings" -> memorySettings(body(raw));
            case "DELETE /memories/{id}" -> deleteMemory(id);
            case "POST /client-crash" -> crash(raw);
            default -> throw new ApiError(404, "not found");
        };
    }

    // ---- small helpers ----

    private static JSONObject body(String raw) throws Exception {
        return raw.isBlank() ? new JSONObject() : new JSONObject(raw);
    }

    private static JSONObject obj(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    /** The string at key, or "" when missing or null. */
    private static String str(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? o.optString(key) : "";
    }

    private static int intParam(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject merge(JSONObject target, JSONObject body, String[] fields) throws Exception {
        for (String f : fields) {
            if (body.has(f) && !body.isNull(f)) {
                target.put(f, body.optString(f));
            }
        }
        return target;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            c.put(k, o.get(k));
        }
        return c;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private JSONObject me() {
        return users.get(ME);
    }

    private JSONObject character(int id) {
        JSONObject c = characters.get(id);
        if (c == null) {
            throw new ApiError(404, "角色不存在");
        }
        return c;
    }

    private JSONObject room(int id) {
        JSONObject r = rooms.get(id);
        if (r == null) {
            throw new ApiError(404, "房间不存在");
        }
        return r;
    }

    // ---- user ----

    private JSONObject checkin() throws Exception {
        LocalDate today = LocalDate.now();
        if (today.equals(lastCheckin)) {
            throw new ApiError(400, "今天已经签到过了");
        }
        JSONObject u = me();
        int streak = today.minusDays(1).equals(lastCheckin) ? u.optInt("streak") + 1 : 1;
        lastCheckin = today;
        u.put("streak", streak).put("coins", u.optInt("coins") + 10);
        return new JSONObject().put("streak", streak).put("coins", u.optInt("coins"));
    }

    // ---- characters ----

    private JSONObject listCharacters(Map<String, String> q) throws Exception {
        boolean mine = "1".equals(q.get("mine"));
        String tag = q.getOrDefault("tag", "");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : characters.values()) {
            if ((!mine || c.optInt("owner_id") == ME) && (tag.isEmpty() || hasTag(c, tag))) {
                list.add(c);
            }
        }
        if ("new".equals(q.get("sort"))) {
            list.sort(Comparator.comparing((JSONObject c) -> c.optString("created_at"))
                    .thenComparingInt(c -> c.optInt("id")).reversed());
        } else {
            list.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("chat_count")).reversed());
        }
        return obj("characters", new JSONArray(list));
    }

    private static boolean hasTag(JSONObject c, String tag) {
        for (String t : c.optString("tags").split(",")) {
            if (t.trim().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject createCharacter(JSONObject body) throws Exception {
        String name = str(body, "name").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "请填写角色名字");
        }
        int id = nextCharacterId++;
        JSONObject c = new JSONObject().put("id", id).put("owner_id", ME);
        for (String f : CHARACTER_FIELDS) {
            c.put(f, str(body, f));
        }
        c.put("name", name).put("chat_count", 0).put("created_at", now());
        characters.put(id, c);
        me().put("is_creator", true);
        return obj("character", c);
    }

    private JSONObject updateCharacter(int id, JSONObject body) throws Exception {
        JSONObject c = character(id);
        if (c.optInt("owner_id") != ME) {
            throw new ApiError(403, "只能修改自己的角色");
        }
        if (body.has("name") && str(body, "name").isBlank()) {
            throw new ApiError(400, "请填写角色名字");
        }
        merge(c, body, CHARACTER_FIELDS);
        return obj("character", c);
    }

    // ---- rooms and messages ----

    private JSONObject openRoom(int characterId, String mode) throws Exception {
        JSONObject c = character(characterId);
        if (!mode.equals("chat") && !mode.equals("scene")) {
            throw new ApiError(400, "模式只能是 chat 或 scene");
        }
        for (JSONObject r : rooms.values()) {
            if (r.optInt("character_id") == characterId && r.optString("mode").equals(mode)) {
                return obj("room", roomJson(r));
            }
        }
        int id = nextRoomId++;
        JSONObject r = new JSONObject().put("id", id).put("character_id", characterId).put("mode", mode)
                .put("title", c.optString("name")).put("style", "").put("instructions", "")
                .put("scene", "").put("mask", "").put("created_at", now());
        rooms.put(id, r);
        addMessage(id, "assistant", c.optString("greeting"));
        return obj("room", roomJson(r));
    }

    /** The stored room plus the fields derived from its character and messages. */
    private JSONObject roomJson(JSONObject r) throws Exception {
        JSONObject c = characters.get(r.optInt("character_id"));
        JSONObject out = copy(r);
        out.put("character_name", c == null ? "" : c.optString("name"));
        out.put("character_avatar", c == null ? "" : c.optString("avatar"));
        JSONObject last = newestMessage(r.optInt("id"));
        out.put("last_message", last == null ? "" : last.optString("content"));
        return out;
    }

    private JSONObject newestMessage(int roomId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).optInt("room_id") == roomId) {
                return messages.get(i);
            }
        }
        return null;
    }

    private JSONObject listRooms() throws Exception {
        List<JSONObject> list = new ArrayList<>(rooms.values());
        // Newest message first; rooms without messages go last, newest room first.
        list.sort(Comparator.comparingInt((JSONObject r) -> {
            JSONObject m = newestMessage(r.optInt("id"));
            return m == null ? 0 : m.optInt("id");
        }).thenComparingInt(r -> r.optInt("id")).reversed());
        JSONArray arr = new JSONArray();
        for (JSONObject r : list) {
            arr.put(roomJson(r));
        }
        return obj("rooms", arr);
    }

    private JSONObject updateRoom(int id, JSONObject body) throws Exception {
        JSONObject r = room(id);
        merge(r, body, ROOM_FIELDS);
        if (r.optString("title").isBlank()) {
            r.put("title", character(r.optInt("character_id")).optString("name"));
        }
        return obj("room", roomJson(r));
    }

    private JSONObject addMessage(int roomId, String role, String content) throws Exception {
        JSONObject m = new JSONObject().put("id", nextMessageId++).put("room_id", roomId).put("role", role)
                .put("content", content).put("created_at", now());
        messages.add(m);
        return m;
    }

    private JSONArray roomMessages(int roomId) {
        JSONArray arr = new JSONArray();
        for (JSONObject m : messages) {
            if (m.optInt("room_id") == roomId) {
                arr.put(m);
            }
        }
        return arr;
    }

    private JSONObject sendMessage(int roomId, String content) throws Exception {
        JSONObject r = room(roomId);
        if (content.isBlank()) {
            throw new ApiError(400, "内容不能为空");
        }
        JSONObject c = character(r.optInt("character_id"));
        JSONObject message = addMessage(roomId, "user", content);
        JSONObject reply = addMessage(roomId, "assistant", replyText(r, c, content));
        c.put("chat_count", c.optInt("chat_count") + 1);
        return new JSONObject().put("message", message).put("reply", reply);
    }

    /** The stand-in for a language model: 1, 2 or 3 fixed sentences by the user's model. */
    private String replyText(JSONObject room, JSONObject character, String content) {
        JSONObject u = me();
        String style = room.optString("style");
        String scene = room.optString("scene");
        String instructions = room.optString("instructions");
        String name = !room.optString("mask").isBlank() ? room.optString("mask")
                : !u.optString("call_me").isBlank() ? u.optString("call_me") : u.optString("name");
        List<String> sentences = List.of(
                (style.isEmpty() ? "" : "（" + style + "）") + name + "，你说「" + content + "」，我记下了。",
                "我是" + character.optString("name") + (scene.isEmpty() ? "" : "，此刻在" + scene) + "，会一直陪着你。",
                (instructions.isEmpty() ? "" : "按你的设定「" + instructions + "」，") + "我们慢慢聊下去吧。");
        int n = switch (u.optString("model")) {
            case "lite" -> 1;
            case "pro" -> 3;
            default -> 2;
        };
        return String.join("", sentences.subList(0, n));
    }

    private JSONObject rewind(int roomId, JSONObject body) throws Exception {
        room(roomId);
        if (!body.has("message_id") || body.isNull("message_id")) {
            throw new ApiError(400, "缺少 message_id");
        }
        long keepUpTo = body.optLong("message_id");
        messages.removeIf(m -> m.optInt("room_id") == roomId && m.optLong("id") > keepUpTo);
        return obj("messages", roomMessages(roomId));
    }

    private JSONObject giveGift(int roomId, String gift) throws Exception {
        JSONObject r = room(roomId);
        Integer price = GIFT_PRICES.get(gift);
        if (price == null) {
            throw new ApiError(400, "礼物不存在");
        }
        JSONObject u = me();
        int coins = u.optInt("coins");
        if (coins < price) {
            throw new ApiError(400, "金币不足");
        }
        u.put("coins", coins - price);
        gifts.add(new Gift(r.optInt("character_id"), LocalDate.now()));
        return obj("coins", coins - price);
    }

    // ---- creator stats ----

    private JSONObject creatorStats() throws Exception {
        LocalDate today = LocalDate.now();
        Set<Integer> mine = new HashSet<>();
        for (JSONObject c : characters.values()) {
            if (c.optInt("owner_id") == ME) {
                mine.add(c.optInt("id"));
            }
        }
        int[] chats = new int[7];
        int[] fans = new int[7];
        int[] giftCounts = new int[7];
        for (JSONObject m : messages) {
            JSONObject r = rooms.get(m.optInt("room_id"));
            if (r != null && m.optString("role").equals("user") && mine.contains(r.optInt("character_id"))) {
                count(chats, today, LocalDate.parse(m.optString("created_at").substring(0, 10)));
            }
        }
        for (JSONObject r : rooms.values()) {
            if (mine.contains(r.optInt("character_id"))) {
                count(fans, today, LocalDate.parse(r.optString("created_at").substring(0, 10)));
            }
        }
        for (Gift g : gifts) {
            if (mine.contains(g.characterId())) {
                count(giftCounts, today, g.day());
            }
        }
        JSONArray labels = new JSONArray();
        for (int i = 0; i < 7; i++) {
            labels.put(today.minusDays(6 - i).format(LABEL));
        }
        return new JSONObject().put("labels", labels).put("chats", new JSONArray(chats)).put("fans", new JSONArray(fans))
                .put("gifts", new JSONArray(giftCounts));
    }

    /** Counts day into slot 0..6 (today is slot 6); older days are skipped. */
    private static void count(int[] slots, LocalDate today, LocalDate day) {
        long i = 6 - ChronoUnit.DAYS.between(day, today);
        if (i >= 0 && i < 7) {
            slots[(int) i]++;
        }
    }

    // ---- memories ----

    private int memoryLimit(int characterId) {
        return memoryLimits.getOrDefault(characterId, DEFAULT_MEMORY_LIMIT);
    }

    private List<JSONObject> memoriesOf(int characterId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : memories) {
            if (m.optInt("character_id") == characterId) {
                list.add(m);
            }
        }
        return list;
    }

    private JSONObject listMemories(int characterId) throws Exception {
        character(characterId);
        return obj("memories", new JSONArray(memoriesOf(characterId)));
    }

    private JSONObject addMemory(JSONObject body) throws Exception {
        int characterId = body.optInt("character_id");
        character(characterId);
        String content = str(body, "content");
        if (content.isBlank()) {
            throw new ApiError(400, "内容不能为空");
        }
        if (memoriesOf(characterId).size() >= memoryLimit(characterId)) {
            throw new ApiError(400, "记忆已满");
        }
        String category = "event";
        int score = 50;
        if (content.contains("喜欢") || content.contains("习惯")) {
            category = "preference";
        } else if (content.contains("重要") || content.contains("一定")) {
            category = "important";
            score = 80;
        }
        JSONObject m = new JSONObject().put("id", nextMemoryId++).put("character_id", characterId)
                .put("title", str(body, "title")).put("content", content).put("category", category)
                .put("importance_score", score).put("created_at", now());
        memories.add(m);
        return obj("memory", m);
    }

    private JSONObject memoryGraph(int characterId) throws Exception {
        character(characterId);
        return new JSONObject().put("memory_limit", memoryLimit(characterId))
                .put("count", memoriesOf(characterId).size());
    }

    private JSONObject memorySettings(JSONObject body) throws Exception {
        int characterId = body.optInt("character_id");
        character(characterId);
        int limit = body.optInt("memory_limit", -1);
        if (limit < 0) {
            throw new ApiError(400, "记忆上限无效");
        }
        memoryLimits.put(characterId, limit);
        return obj("memory_limit", limit);
    }

    private JSONObject deleteMemory(int id) throws Exception {
        if (!memories.removeIf(m -> m.optInt("id") == id)) {
            throw new ApiError(404, "记忆不存在");
        }
        return obj("ok", true);
    }

    // ---- crash reports ----

    private JSONObject crash(String raw) throws Exception {
        JSONObject b = body(raw);
        crashReports.add(raw.isBlank() ? "{}" : raw.strip());
        String exception = "";
        for (String line : str(b, "report").split("\\r?\\n")) {
            if (line.startsWith("exception: ")) {
                exception = line;
                break;
            }
        }
        System.out.println(("crash report: " + str(b, "app_version") + " " + exception).stripTrailing());
        return obj("ok", true);
    }
}
