/*
 * Each request body is read in full, then routed while holding the server's lock, so the four
 * worker threads never touch the maps at once; any exception becomes a 500 carrying its text.
 * /oss/ and /feed have their own handlers, and api answers sms/send, user/enter, GET user/profile
 * and announce/public to anyone. Every other call is answered only when the X-User-Id and
 * X-Session headers match the session from that user's latest user/enter. Replies are JSON holding
 * code 0 with data, or an error code with msg. Construct the server, then call start.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's outside servers, in memory on this machine: the REST API under
 * /v1/silk/, the SMS sender (it prints the code), the file store under /oss/ and the news feed
 * under /feed, which serves the cards of a JSON data file published within the interval asked.
 * The file store starts with the pictures of the images folder beside that file.
 * Every answer is computed from what it was sent.
 */
public final class StubServer {
    private static final String API = "/v1/silk/";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Limits of the stand-in's own: blacklist and collection size, posting interval and posts a day. */
    public int listLimit = 20;
    public long postIntervalMillis = 60 * 1000;
    public int postsPerDay = 3;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    private final File feedFile;

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Announce> announces = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;
    private long lastTime;

    private static final class User {
        long id;
        String phone;
        String name;
        int sex;
        String sign;
        String avatar = "";
        String session;
        long createTime;
        final Set<Long> black = new LinkedHashSet<>();
        final Set<Long> collection = new LinkedHashSet<>();
        final List<Long> posts = new ArrayList<>();
    }

    private static final class Announce {
        long id;
        long fromId;
        String file;
        int type;
        long createTime;
    }

    private static final class Message {
        long id;
        long fromId;
        long toId;
        String content;
        int type;
        long createTime;
        boolean fetched;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public StubServer(int port, File feedFile) throws IOException {
        this.feedFile = feedFile;
        // the feed's pictures: the files in the images folder beside the feed file
        File[] images = new File(feedFile.getAbsoluteFile().getParentFile(), "images").listFiles();
        if (images != null) {
            for (File image : images) {
                files.put(image.getName(), Files.readAllBytes(image.toPath()));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File feed = new File(args.length > 1 ? args[1] : "stubs/feed.json");
        new StubServer(port, feed).start();
        System.out.println("stub server on http://localhost:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent to phone (as the app sends it, with "86"), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Forgets every user, announce, message and file, and restores the limits. */
    public synchronized void reset() {
        smsCodes.clear();
        users.clear();
        announces.clear();
        messages.clear();
        files.clear();
        listLimit = 20;
        postIntervalMillis = 60 * 1000;
        postsPerDay = 3;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/oss/")) {
            String name = path.substring("/oss/".length());
            if ("PUT".equals(method) || "POST".equals(method)) {
                files.put(name, body);
                return new Reply(200, "text/plain", new byte[0]);
            }
            byte[] file = files.get(name);
            return file == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "application/octet-stream", file);
        }
        if (path.equals("/feed")) {
            return new Reply(200, "application/json; charset=utf-8", feed(Long.parseLong(query.getOrDefault("interval", "0"))));
        }
        if (!path.startsWith(API)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        JsonObject request = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject result = api(method + " " + path.substring(API.length()), request, query, exchange);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject api(String call, JsonObject request, Map<String, String> query, HttpExchange exchange) {
        switch (call) {
            case "POST sms/send":
                return sendSms(string(request, "phone"));
            case "POST user/enter":
                return enter(request);
            case "GET user/profile":
                User user = users.get(Long.parseLong(query.getOrDefault("id", "0")));
                return user == null ? error(2002, "user not found") : ok(profile(user));
            case "GET announce/public":
                return publicAnnounces(Long.parseLong(query.getOrDefault("c_time", "0")));
            default:
                break;
        }
        User caller = caller(exchange);
        if (caller == null) {
            return error(2001, "user not found");
        }
        switch (call) {
            case "POST user/profile":
                caller.sex = request.get("sex").getAsInt();
                caller.sign = string(request, "sign");
                caller.name = string(request, "name");
                caller.avatar = string(request, "avatar");
                return ok(null);
            case "GET user/black":
                return ok(profiles(caller.black));
            case "GET user/collection":
                return ok(profiles(caller.collection));
            case "POST user/black":
                return operate(caller.black, request);
            case "POST user/collection":
                return operate(caller.collection, request);
            case "POST announce/create":
                return createAnnounce(caller, request);
            case "POST msg/create":
                return createMessage(caller, request);
            case "GET msg/record":
                return records(caller);
            default:
                return error(404, "no such call: " + call);
        }
    }

    private JsonObject sendSms(String phone) {
        // Only prints the random four-digit code and sends no text message, and smsCode reads the
        // code back.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null);
    }

    private JsonObject enter(JsonObject request) {
        String phone = string(request, "phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(string(request, "code"))) {
            return error(701, "wrong verify code");
        }
        User user = null;
        for (User candidate : users.values()) {
            if (candidate.phone.equals(phone)) {
                user = candidate;
            }
        }
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.phone = phone;
            user.sex = request.get("sex").getAsInt();
            user.sign = string(request, "sign");
            user.name = string(request, "name");
            user.createTime = now();
            users.put(user.id, user);
        }
        // a new session ends the phone's previous one
        user.session = UUID.randomUUID().toString();
        JsonObject data = profile(user);
        data.addProperty("c_time", user.createTime);
        data.addProperty("u_time", now());
        data.addProperty("status", 0);
        data.addProperty("device", 0);
        data.addProperty("session", user.session);
        data.addProperty("phone", user.phone);
        return ok(data);
    }

    private JsonObject operate(Set<Long> list, JsonObject request) {
        long userId = request.get("user_id").getAsLong();
        if (request.get("type").getAsInt() == 0) {
            list.remove(userId);
            return ok(null);
        }
        if (list.contains(userId)) {
            return error(3001, "already in the list");
        }
        if (list.size() >= listLimit) {
            return error(3002, "the list is full");
        }
        list.add(userId);
        return ok(null);
    }

    private JsonObject publicAnnounces(long before) {
        JsonArray list = new JsonArray();
        for (int i = announces.size() - 1; i >= 0 && list.size() < 20; i--) {
            Announce announce = announces.get(i);
            if (before > 0 && announce.createTime >= before) {
                continue;
            }
            User author = users.get(announce.fromId);
            JsonObject item = profile(author);
            item.addProperty("id", announce.id);
            item.addProperty("from_id", announce.fromId);
            item.addProperty("file", announce.file);
            item.addProperty("type", announce.type);
            item.addProperty("c_time", announce.createTime);
            list.add(item);
        }
        return ok(list);
    }

    private JsonObject createAnnounce(User caller, JsonObject request) {
        long now = now();
        int today = 0;
        for (long time : caller.posts) {
            if (now - time < DAY_MILLIS) {
                today++;
            }
        }
        if (today >= postsPerDay) {
            return error(3002, "no posts left today");
        }
        if (!caller.posts.isEmpty() && now - caller.posts.get(caller.posts.size() - 1) < postIntervalMillis) {
            return error(3003, "posted too recently");
        }
        String file = string(request, "file");
        if (file == null) {
            return error(3004, "may post");
        }
        Announce announce = new Announce();
        announce.id = nextId++;
        announce.fromId = caller.id;
        announce.file = file;
        announce.type = request.get("type").getAsInt();
        announce.createTime = now;
        announces.add(announce);
        caller.posts.add(now);
        return ok(null);
    }

    private JsonObject createMessage(User caller, JsonObject request) {
        long toId = request.get("to_id").getAsLong();
        User receiver = users.get(toId);
        if (receiver != null && receiver.black.contains(caller.id)) {
            return error(4001, "you are on the receiver's blacklist");
        }
        Message message = new Message();
        message.id = nextId++;
        message.fromId = caller.id;
        message.toId = toId;
        message.content = string(request, "content");
        message.type = request.get("type").getAsInt();
        message.createTime = now();
        messages.add(message);
        return ok(record(message));
    }

    private JsonObject records(User caller) {
        JsonArray list = new JsonArray();
        for (Message message : messages) {
            if (message.toId == caller.id && !message.fetched) {
                message.fetched = true;
                list.add(record(message));
            }
        }
        return ok(list);
    }

    private byte[] feed(long interval) throws IOException {
        JsonArray cards = new JsonArray();
        if (feedFile.isFile()) {
            long since = System.currentTimeMillis() - interval;
            for (JsonElement card : JsonParser.parseString(new String(Files.readAllBytes(feedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (card.getAsJsonObject().get("time").getAsLong() > since) {
                    cards.add(card);
                }
            }
        }
        return gson.toJson(cards).getBytes(StandardCharsets.UTF_8);
    }

    private User caller(HttpExchange exchange) {
        String id = exchange.getRequestHeaders().getFirst("X-User-Id");
        String session = exchange.getRequestHeaders().getFirst("X-Session");
        User user = id == null ? null : users.get(Long.parseLong(id));
        return user != null && user.session != null && user.session.equals(session) ? user : null;
    }

    private JsonArray profiles(Set<Long> ids) {
        JsonArray list = new JsonArray();
        for (long id : ids) {
            User user = users.get(id);
            if (user != null) {
                list.add(profile(user));
            }
        }
        return list;
    }

    private static JsonObject profile(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("name", user.name);
        data.addProperty("sex", user.sex);
        data.addProperty("avatar", user.avatar);
        data.addProperty("sign", user.sign);
        return data;
    }

    private static JsonObject record(Message message) {
        JsonObject data = new JsonObject();
        data.addProperty("id", message.id);
        data.addProperty("from_id", message.fromId);
        data.addProperty("to_id", message.toId);
        data.addProperty("content", message.content);
        data.addProperty("type", message.type);
        data.addProperty("c_time", message.createTime);
        return data;
    }

    /** Strictly increasing, so items made in the same millisecond still have an order. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.add("data", data);
        return result;
    }

    private static JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", message);
        return result;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
