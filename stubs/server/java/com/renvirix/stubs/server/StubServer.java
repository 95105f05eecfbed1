// Stand-in for the app's backend and the forum's post endpoint, used by the app's runs and tests.
// Plain JDK only; all state is kept in memory and replies are computed from it and the data dir.
package com.renvirix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small in-memory HTTP server standing in for the app's backend and the forum's post endpoint. */
public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    private static final int SIGNATURE_WINDOW_SECONDS = 300;
    private static final String[] USER_FIELDS =
            {"user_id", "install_id", "device_id", "app_id", "push_token", "app_version"};
    private static final String[] FAVORITE_FIELDS = {"forum_userid", "forum_username", "push_notifications",
            "push_notifications_pms", "push_notifications_newposts", "pushtoken"};
    private static final String TOO_SHORT = "The message you have entered is too short.";
    private static final String NO_TITLE = "Please enter a title for your topic.";
    private static final Pattern PART_NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");

    private final File dataDir;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private HttpServer server;

    // All state below is guarded by lock.
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> favorites = new LinkedHashMap<>();
    private final List<String> recorded = new ArrayList<>();
    private final List<Map<String, String>> posts = new ArrayList<>();
    private final Map<String, List<String>> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> attachments = new HashMap<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private int nextUserId = 1001;
    private int nextInstallId = 5001;
    private int nextAttachmentId = 9001;
    private int nextPostId = 70001;
    private int nextTopicId = 3001;

    public StubServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create();
        server.bind(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        StubServer stub = new StubServer(dir, port);
        try {
            stub.start();
            System.out.println("Stub server listening on http://localhost:" + port + "/ (data: " + dir + ")");
            Thread.currentThread().join();
        } catch (IOException e) {
            System.err.println("Cannot start: " + e);
            System.exit(1);
        } catch (InterruptedException e) {
            stub.stop();
        }
    }

    // ---- read-back for tests ----

    public List<String> userIds() {
        synchronized (lock) {
            return new ArrayList<>(users.keySet());
        }
    }

    public Map<String, String> user(String userId) {
        synchronized (lock) {
            Map<String, String> u = users.get(userId);
            if (u == null) {
                return null;
            }
            Map<String, String> copy = new LinkedHashMap<>();
            for (String field : USER_FIELDS) {
                if (u.containsKey(field)) {
                    copy.put(field, u.get(field));
                }
            }
            return copy;
        }
    }

    public Map<String, Map<String, String>> favorites(String userId) {
        synchronized (lock) {
            Map<String, Map<String, String>> copy = new LinkedHashMap<>();
            favorites.getOrDefault(userId, new LinkedHashMap<>())
                    .forEach((forumId, fields) -> copy.put(forumId, new LinkedHashMap<>(fields)));
            return copy;
        }
    }

    public List<String> recordedRequests() {
        synchronized (lock) {
            return new ArrayList<>(recorded);
        }
    }

    public List<Map<String, String>> posts() {
        synchronized (lock) {
            List<Map<String, String>> copy = new ArrayList<>();
            posts.forEach(p -> copy.add(new LinkedHashMap<>(p)));
            return copy;
        }
    }

    public Map<String, List<String>> uploads() {
        synchronized (lock) {
            Map<String, List<String>> copy = new LinkedHashMap<>();
            uploads.forEach((hash, ids) -> copy.put(hash, new ArrayList<>(ids)));
            return copy;
        }
    }

    public int requestCount(String path) {
        synchronized (lock) {
            return counts.getOrDefault(path, 0);
        }
    }

    // ---- request dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = parseForm(rawQuery);
            synchronized (lock) {
                counts.merge(path, 1, Integer::sum);
            }
            String reply;
            switch (path) {
                case "/appinfo":
                    requireMethod(method, "GET");
                    verify(query, false);
                    // the data files' JSON is embedded verbatim
                    reply = "{\"forums\":" + read("forums.json").trim() + ",\"adunits\":"
                            + read("adunits.json").trim() + ",\"renvirix\":" + toJson(renvirix()) + "}";
                    break;
                case "/ping":
                    requireMethod(method, "GET");
                    verify(query, true);
                    reply = toJson(obj("renvirix", renvirix()));
                    break;
                case "/favorites":
                    requireMethod(method, "POST");
                    reply = toJson(favorite(verify(query, true), parseForm(text(body))));
                    break;
                case "/users/register":
                    requireMethod(method, "POST");
                    reply = toJson(register(parseForm(text(body))));
                    break;
                case "/users/pushtoken":
                    requireMethod(method, "POST");
                    reply = toJson(pushToken(verify(query, true), parseForm(text(body))));
                    break;
                case "/forum/plugin.php":
                    requireMethod(method, "POST");
                    reply = toJson(forumPost(query, ex.getRequestHeaders().getFirst("Content-Type"), body));
                    break;
                case "/forum/attachment":
                    requireMethod(method, "GET");
                    send(ex, 200, "image/jpeg", attachment(query.get("id")));
                    return;
                case "/_state":
                    requireMethod(method, "GET");
                    reply = toJson(state());
                    break;
                default:
                    synchronized (lock) {
                        recorded.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
                    }
                    reply = toJson(obj());
            }
            sendJson(ex, 200, reply);
        } catch (HttpError e) {
            sendJson(ex, e.status, e.body);
        } catch (IOException | RuntimeException e) {
            sendJson(ex, 500, toJson(obj("error", e.toString())));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> renvirix() throws IOException {
        byte[] index = Files.readAllBytes(new File(dataDir, "index.html").toPath());
        long newest = Math.max(new File(dataDir, "forums.json").lastModified(),
                new File(dataDir, "adunits.json").lastModified());
        return obj("release_number", Integer.parseInt(read("release.txt").trim()),
                "index", new String(index, StandardCharsets.UTF_8),
                "index_hash", md5Hex(index),
                "last_updated", newest / 1000);
    }

    /** Checks the signature params; returns the signing user, or null if optional and absent. */
    private Map<String, String> verify(Map<String, String> query, boolean required) {
        String signature = query.get("signature");
        String userId = query.get("user_id");
        String installId = query.get("install_id");
        if (!required && signature == null && userId == null && installId == null) {
            return null;
        }
        if (signature == null || userId == null || installId == null) {
            throw fail(403, "missing signature, user_id or install_id");
        }
        Map<String, String> user;
        synchronized (lock) {
            user = users.get(userId);
        }
        if (user == null) {
            throw fail(403, "unknown user");
        }
        if (!user.get("install_id").equals(installId)) {
            throw fail(403, "install id mismatch");
        }
        long now = nowSeconds();
        for (long t = now - SIGNATURE_WINDOW_SECONDS; t <= now + SIGNATURE_WINDOW_SECONDS; t++) {
            String expected = md5Hex((user.get("security_token") + t + user.get("user_key"))
                    .getBytes(StandardCharsets.UTF_8));
            if (expected.equals(signature)) {
                return user;
            }
        }
        throw fail(403, "bad signature");
    }

    private Object favorite(Map<String, String> user, Map<String, String> form) {
        String forumId = form.get("forum_id");
        if (forumId == null || forumId.isEmpty()) {
            throw fail(400, "missing forum_id");
        }
        String flag = form.get("favorite");
        synchronized (lock) {
            Map<String, Map<String, String>> mine =
                    favorites.computeIfAbsent(user.get("user_id"), k -> new LinkedHashMap<>());
            if ("1".equals(flag)) {
                Map<String, String> fav = mine.computeIfAbsent(forumId, k -> new LinkedHashMap<>());
                for (String field : FAVORITE_FIELDS) {
                    if (form.containsKey(field)) {
                        fav.put(field, form.get(field));
                    }
                }
            } else if ("0".equals(flag)) {
                mine.remove(forumId);
            } else {
                throw fail(400, "favorite must be 1 or 0");
            }
        }
        return obj("result", "ok");
    }

    private Object register(Map<String, String> form) {
        for (String field : new String[] {"app_id", "device_id", "password", "push_token"}) {
            if (form.get(field) == null) {
                throw fail(400, "missing " + field);
            }
        }
        Map<String, String> user = new LinkedHashMap<>();
        synchronized (lock) {
            user.put("user_id", String.valueOf(nextUserId++));
            user.put("install_id", String.valueOf(nextInstallId++));
            user.put("device_id", form.get("device_id"));
            user.put("app_id", form.get("app_id"));
            user.put("push_token", form.get("push_token"));
            user.put("password", form.get("password"));
            user.put("user_key", randomHex());
            user.put("security_token", randomHex());
            users.put(user.get("user_id"), user);
        }
        return obj("user_id", Long.parseLong(user.get("user_id")), "user_key", user.get("user_key"),
                "security_token", user.get("security_token"),
                "install_id", Long.parseLong(user.get("install_id")));
    }

    private Object pushToken(Map<String, String> user, Map<String, String> form) {
        synchronized (lock) {
            if (form.containsKey("push_token")) {
                user.put("push_token", form.get("push_token"));
            }
            if (form.containsKey("app_version")) {
                user.put("app_version", form.get("app_version"));
            }
        }
        return obj("result", "ok");
    }

    // ---- the forum's post endpoint ----

    private Object forumPost(Map<String, String> query, String contentType, byte[] body) {
        String type = query.get("type");
        if ("upload".equals(type)) {
            return upload(query, contentType, body);
        } else if ("deleteattachment".equals(type)) {
            return deleteAttachment(query.get("delete"));
        } else if (type != null) {
            throw fail(400, "unknown type " + type);
        }
        return post(parseForm(text(body)));
    }

    private Object upload(Map<String, String> query, String contentType, byte[] body) {
        byte[] file = parseMultipart(contentType, body).get("files[]");
        if (file == null || file.length == 0) {
            throw fail(400, "no file uploaded");
        }
        String hash = query.get("posthash");
        String start = query.get("poststarttime");
        String id;
        synchronized (lock) {
            if (hash == null || hash.isEmpty()) {
                hash = randomHex();
                start = null;
            }
            id = String.valueOf(nextAttachmentId++);
            attachments.put(id, file);
            uploads.computeIfAbsent(hash, k -> new ArrayList<>()).add(id);
        }
        long startTime = start == null || start.isEmpty() ? nowSeconds() : number(start, "poststarttime");
        return obj("result", "Done", "ids", List.of(Long.parseLong(id)),
                "assign", obj("posthash", hash, "poststarttime", startTime));
    }

    private Object deleteAttachment(String id) {
        synchronized (lock) {
            if (id == null || attachments.remove(id) == null) {
                throw fail(404, "unknown attachment " + id);
            }
            uploads.values().forEach(ids -> ids.remove(id));
        }
        return obj("result", "Done");
    }

    private byte[] attachment(String id) {
        synchronized (lock) {
            byte[] data = id == null ? null : attachments.get(id);
            if (data == null) {
                throw fail(404, "unknown attachment " + id);
            }
            return data;
        }
    }

    private Object post(Map<String, String> form) {
        String message = form.get("message");
        if (message == null || message.trim().isEmpty()) {
            throw forumError(TOO_SHORT);
        }
        String kind = form.get("type");
        Map<String, String> record = new LinkedHashMap<>(form);
        synchronized (lock) {
            String postId;
            String topicId;
            if ("reply".equals(kind)) {
                topicId = form.get("topic");
                if (topicId == null || !topicId.matches("\\d+")) {
                    throw forumError("Invalid topic specified.");
                }
                postId = String.valueOf(nextPostId++);
            } else if ("topic".equals(kind)) {
                String title = form.get("title");
                if (title == null || title.trim().isEmpty()) {
                    throw forumError(NO_TITLE);
                }
                topicId = String.valueOf(nextTopicId++);
                postId = String.valueOf(nextPostId++);
            } else if ("edit".equals(kind)) {
                postId = form.get("relpostid");
                topicId = null;
                for (Map<String, String> p : posts) {
                    if (p.get("id").equals(postId)) {
                        topicId = p.get("topic");
                    }
                }
                if (topicId == null) {
                    throw forumError("Invalid post specified.");
                }
            } else {
                throw forumError("Invalid post type.");
            }
            String hash = form.get("posthash");
            if (hash != null && !hash.isEmpty()) {
                record.put("attachments", String.join(",", uploads.getOrDefault(hash, List.of())));
            }
            record.put("id", postId);
            record.put("topic", topicId);
            posts.add(record);
        }
        Map<String, Object> data = obj("id", Long.parseLong(record.get("id")),
                "topic", Long.parseLong(record.get("topic")));
        return obj("post", obj("data", List.of(data)));
    }

    private static HttpError forumError(String message) {
        return new HttpError(400, toJson(obj("message", obj("data", List.of(obj("message", message))))));
    }

    private static HttpError fail(int status, String message) {
        return new HttpError(status, toJson(obj("error", message)));
    }

    private Object state() {
        synchronized (lock) {
            List<Object> userList = new ArrayList<>();
            users.keySet().forEach(id -> userList.add(user(id)));
            Map<String, Object> favs = new LinkedHashMap<>();
            favorites.keySet().forEach(id -> favs.put(id, favorites(id)));
            return obj("users", userList, "favorites", favs, "posts", posts(), "uploads", uploads(),
                    "recorded_requests", recordedRequests(), "request_counts", new LinkedHashMap<>(counts));
        }
    }

    // ---- helpers ----

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void requireMethod(String method, String expected) {
        if (!expected.equals(method)) {
            throw fail(405, "use " + expected);
        }
    }

    private static long number(String value, String name) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw fail(400, "bad " + name);
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Decodes a query string or x-www-form-urlencoded body; the first value of a name wins. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(name, value);
        }
        return out;
    }

    /** Splits a multipart/form-data body into part name -> bytes (first part of a name wins). */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("boundary=");
        if (at < 0) {
            throw fail(400, "expected multipart/form-data with a boundary");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1);
            int dataStart = headersEnd + headerEnd.length;
            int end = indexOf(body, nextDelimiter, dataStart);
            if (end < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(headers);
            if (m.find()) {
                parts.putIfAbsent(m.group(1), Arrays.copyOfRange(body, dataStart, end));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Writes maps, lists, strings, numbers and null as JSON. */
    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An error reply: an HTTP status and its JSON body. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String body;

        HttpError(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }
}
