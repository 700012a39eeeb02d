package com.example.wholeprocess.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the wholeprocess backend (identity service, the REST services and the push WebSocket), for tests and
 * the start command. It runs in-process on 127.0.0.1 and a free port on okhttp's MockWebServer, and answers from the
 * data of stubs/server/data.json:
 * - "users": user name, password, nickName, joinDate and the claims of client AndroidApp; connect/token checks the
 *   password (400 when wrong) and hands out a token, Account/GetUserMsgWithDetailAsync answers that user's claims;
 * - "routes": "METHOD /path" → a route. A GET route answers the records of its "records" that match the request's
 *   query (a parameter filters a record only if the record has that field and the value is not empty; dates match by
 *   day; xStart/xEnd and the pairs named in "window" bound a time field), as a list, or the first match when "one"
 *   is true ("empty" sets the status when none matches). A record with "_status" answers that status with its
 *   "_body". A POST route with "keep" merges its JSON body into the records of the route named by "keep", by the
 *   fields of "key" (a list value in a key field makes one record per element), stamping the fields of "stamp" with
 *   the time and setting those of "set"; it answers "reply" (default {}), or, when the POST route has "records" of
 *   its own, the first of them that matches the body's fields as a GET's query would (e.g. an answer by bag code).
 * - Account/ChangePassword changes the user's password when the old one is right (400 otherwise);
 * - CommonFile/Upload stores each uploaded file and answers its guid; GetUploadFile / GetUploadFileMsg return it
 *   (and the "files" of data.json, guid → text content).
 * - the WebSocket at /socket keeps each "reg:user|role" registration; push(user, message) sends to that user.
 * Strings of data.json may hold dates relative to the run ("@today", "@now+2h", see resolve).
 * Every request is kept, so a test can read what the app sent.
 */
public class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static Backend instance;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonObject> routes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileNames = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final List<RecordedRequest> received = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    private final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts the stand-in once for this JVM and points the app's addresses at it.
     */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            instance = new Backend();
            instance.server.setDispatcher(instance.new Routes());
            instance.server.start(InetAddress.getByName("127.0.0.1"), 0);
            String base = "http://127.0.0.1:" + instance.server.getPort();
            System.setProperty("wholeprocess.internalIp", base);
            System.setProperty("wholeprocess.externalIp", base);
            System.setProperty("wholeprocess.localIp", base + "/local");
            System.setProperty("wholeprocess.maintenanceUrl", base + "/maintenance/");
            System.setProperty("wholeprocess.internalSocket", "ws://127.0.0.1:" + instance.server.getPort() + "/socket");
            System.setProperty("wholeprocess.externalSocket", "ws://127.0.0.1:" + instance.server.getPort() + "/socket");
        }
        instance.load(new File("stubs/server/data.json"));
        return instance;
    }

    /**
     * (Re)loads the users and routes, forgetting what earlier requests kept.
     */
    public void load(File data) throws IOException {
        JsonObject root = resolve(JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))).getAsJsonObject();
        users.clear();
        for (JsonElement user : root.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userName").getAsString(), user.getAsJsonObject());
        }
        routes.clear();
        for (Map.Entry<String, JsonElement> route : root.getAsJsonObject("routes").entrySet()) {
            routes.put(route.getKey(), route.getValue().getAsJsonObject());
        }
        received.clear();
        registrations.clear();
        files.clear();
        if (root.has("files")) {
            for (Map.Entry<String, JsonElement> file : root.getAsJsonObject("files").entrySet()) {
                files.put(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                fileNames.put(file.getKey(), file.getKey());
            }
        }
    }

    /**
     * The records a route holds now (a GET route's data, with what POSTs kept).
     */
    public JsonArray records(String route) {
        JsonObject r = routes.get(route);
        return r == null || !r.has("records") ? new JsonArray() : r.getAsJsonArray("records");
    }

    /**
     * The requests received on a path (e.g. "/api/delaybag/DelayBag/MarkDelayBag"), oldest first.
     */
    public List<RecordedRequest> received(String path) {
        List<RecordedRequest> list = new ArrayList<>();
        synchronized (received) {
            for (RecordedRequest request : received) {
                if (request.getRequestUrl() != null && request.getRequestUrl().encodedPath().equals(path)) list.add(request);
            }
        }
        return list;
    }

    /**
     * The JSON bodies posted to a path, oldest first.
     */
    public List<JsonObject> posted(String path) {
        List<JsonObject> list = new ArrayList<>();
        for (RecordedRequest request : received(path)) {
            list.add(JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject());
        }
        return list;
    }

    public List<String> registrations() {
        return new ArrayList<>(registrations);
    }

    /**
     * Pushes a message to the user's registered WebSocket.
     */
    public boolean push(String user, String message) {
        WebSocket socket = sockets.get(user);
        return socket != null && socket.send(message);
    }

    public byte[] file(String guid) {
        return files.get(guid);
    }

    public int fileCount() {
        return files.size();
    }

    /**
     * Dates relative to the run: "@today", "@tomorrow", "@yesterday" (yyyy-MM-dd) and "@now", "@now+2h", "@now-30m"
     * (yyyy-MM-dd HH:mm:ss) inside any string of data.json.
     */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(resolve(f.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("@")) {
            Matcher m = Pattern.compile("@(today|tomorrow|yesterday|now)(?:([+-]\\d+)([hm]))?").matcher(e.getAsString());
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                long ms = System.currentTimeMillis() + (m.group(1).equals("tomorrow") ? 86400000L : m.group(1).equals("yesterday") ? -86400000L : 0);
                if (m.group(2) != null) ms += Long.parseLong(m.group(2)) * (m.group(3).equals("h") ? 3600000L : 60000L);
                m.appendReplacement(out, new SimpleDateFormat(m.group(1).equals("now") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(new Date(ms)));
            }
            m.appendTail(out);
            return new JsonPrimitive(out.toString());
        }
        return e;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body instanceof String ? (String) body : GSON.toJson(body));
    }

    private class Routes extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            received.add(request);
            HttpUrl url = request.getRequestUrl();
            String path = url.encodedPath();
            try {
                if (path.equals("/socket")) return socket();
                if (path.endsWith("connect/token")) return token(request);
                if (path.endsWith("Account/ChangePassword")) return changePassword(request);
                if (path.endsWith("Account/GetUserMsgWithDetailAsync")) return user(request);
                if (path.endsWith("CommonFile/Upload")) return upload(request);
                if (path.endsWith("CommonFile/GetUploadFile")) return download(url);
                if (path.endsWith("CommonFile/GetUploadFileMsg")) return fileMsg(url);
                JsonObject route = routes.get(request.getMethod() + " " + path);
                if (route == null) return json(404, "{\"remark\":\"no such route\"}");
                return request.getMethod().equals("GET") ? read(route, url) : write(route, request);
            } catch (RuntimeException e) {
                return json(500, "{\"remark\":\"" + e + "\"}");
            }
        }

        private MockResponse socket() {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    if (text.startsWith("reg:")) {
                        registrations.add(text);
                        sockets.put(text.substring(4).split("\\|", -1)[0], webSocket);
                    }
                }

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                }
            });
        }

        private MockResponse token(RecordedRequest request) {
            Map<String, String> form = new HashMap<>();
            for (String pair : request.getBody().clone().readUtf8().split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(HttpUrl.parse("http://x/?k=" + kv[0]).queryParameter("k"), kv.length > 1 ? HttpUrl.parse("http://x/?v=" + kv[1]).queryParameter("v") : "");
            }
            JsonObject user = users.get(String.valueOf(form.get("username")));
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                return json(400, "{\"error\":\"invalid_grant\"}");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.get("userName").getAsString());
            JsonObject body = new JsonObject();
            body.addProperty("access_token", token);
            body.addProperty("token_type", "Bearer");
            return json(200, body);
        }

        private MockResponse changePassword(RecordedRequest request) {
            JsonObject body = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
            JsonObject user = users.get(body.get("userName").getAsString());
            if (user == null || !user.get("password").equals(body.get("oldPassword"))) {
                return json(400, "\"原密码错误\"");
            }
            user.add("password", body.get("newPassword"));
            return json(200, "{}");
        }

        private MockResponse user(RecordedRequest request) {
            String auth = String.valueOf(request.getHeader("Authorization"));
            String name = tokens.get(auth.replace("Bearer ", ""));
            if (name == null) return json(401, "{}");
            JsonObject user = users.get(name);
            JsonArray claims = new JsonArray();
            for (Map.Entry<String, JsonElement> claim : user.getAsJsonObject("claims").entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("claimType", claim.getKey());
                c.add("claimValue", claim.getValue());
                claims.add(c);
            }
            JsonObject client = new JsonObject();
            client.addProperty("client", "AndroidApp");
            client.add("cliamList", claims);
            JsonArray clients = new JsonArray();
            clients.add(client);
            JsonObject body = new JsonObject();
            body.addProperty("userName", name);
            body.add("nickName", user.get("nickName"));
            body.add("joinDate", user.get("joinDate"));
            body.add("claimsData", clients);
            return json(200, body);
        }

        private MockResponse upload(RecordedRequest request) {
            String type = String.valueOf(request.getHeader("Content-Type"));
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            byte[] body = request.getBody().clone().readByteArray();
            JsonArray result = new JsonArray();
            for (byte[] part : parts(body, boundary)) {
                String head = headOf(part);
                if (!head.contains("filename=")) continue;
                String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                byte[] content = java.util.Arrays.copyOfRange(part, head.length() + 4, part.length - 2);
                String guid = UUID.randomUUID().toString();
                files.put(guid, content);
                fileNames.put(guid, name);
                result.add(fileInfo(guid));
            }
            JsonObject answer = new JsonObject();
            answer.add("resultObj", result);
            return json(200, answer);
        }

        private MockResponse download(HttpUrl url) {
            byte[] content = files.get(String.valueOf(url.queryParameter("guid")));
            if (content == null) return json(404, "{}");
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(content));
        }

        private MockResponse fileMsg(HttpUrl url) {
            String guid = String.valueOf(url.queryParameter("guid"));
            return files.containsKey(guid) ? json(200, fileInfo(guid)) : json(404, "{}");
        }

        private JsonObject fileInfo(String guid) {
            JsonObject info = new JsonObject();
            info.addProperty("fileId", guid);
            info.addProperty("displayName", fileNames.get(guid));
            info.addProperty("contentType", "image/jpeg");
            return info;
        }

        private MockResponse read(JsonObject route, HttpUrl url) {
            Map<String, String> query = new HashMap<>();
            for (String name : url.queryParameterNames()) query.put(name, url.queryParameter(name));
            List<JsonObject> matches = new ArrayList<>();
            for (JsonElement record : records(route)) {
                if (matches(record.getAsJsonObject(), query, route)) matches.add(record.getAsJsonObject());
            }
            if (!matches.isEmpty() && matches.get(0).has("_status")) {
                return json(matches.get(0).get("_status").getAsInt(), matches.get(0).get("_body"));
            }
            if (matches.isEmpty() && route.has("empty")) return new MockResponse().setResponseCode(route.get("empty").getAsInt());
            if (route.has("one") && route.get("one").getAsBoolean()) {
                return matches.isEmpty() ? json(404, "{}") : json(200, matches.get(0));
            }
            return json(200, matches);
        }

        private JsonArray records(JsonObject route) {
            if (!route.has("records")) route.add("records", new JsonArray());
            return route.getAsJsonArray("records");
        }

        private boolean matches(JsonObject record, Map<String, String> query, JsonObject route) {
            JsonObject window = route.has("window") ? route.getAsJsonObject("window") : new JsonObject();
            for (String name : query.keySet()) {
                String value = query.get(name);
                if (value == null || value.isEmpty()) continue;
                String field = name;
                boolean start = false;
                boolean end = false;
                if (window.has(name)) {
                    field = window.get(name).getAsString();
                    start = name.toLowerCase().contains("start");
                    end = !start;
                } else if (name.endsWith("Start") || name.endsWith("End")) {
                    start = name.endsWith("Start");
                    end = !start;
                    field = name.substring(0, name.length() - (start ? 5 : 3));
                }
                JsonElement have = record.get(field);
                if (have == null || have.isJsonNull()) continue;
                if (start || end) {
                    String time = have.getAsString();
                    if (start && time.compareTo(value) < 0) return false;
                    if (end && time.compareTo(value) > 0) return false;
                } else if (!same(have, value)) {
                    return false;
                }
            }
            return true;
        }

        private boolean same(JsonElement have, String value) {
            if (have.isJsonArray()) {
                for (JsonElement e : have.getAsJsonArray()) if (same(e, value)) return true;
                return false;
            }
            String text = have.isJsonPrimitive() ? have.getAsString() : have.toString();
            if (text.equalsIgnoreCase(value)) return true;
            return text.matches("\\d{4}-\\d{2}-\\d{2}.*") && value.matches("\\d{4}-\\d{2}-\\d{2}.*")
                    && text.substring(0, 10).equals(value.substring(0, 10));
        }

        private MockResponse write(JsonObject route, RecordedRequest request) {
            String text = request.getBody().clone().readUtf8();
            if (route.has("keep")) {
                JsonObject body = JsonParser.parseString(text).getAsJsonObject();
                JsonObject target = routes.get(route.get("keep").getAsString());
                for (JsonObject one : expand(body, route.has("key") ? route.getAsJsonArray("key") : new JsonArray())) {
                    if (route.has("stamp")) for (JsonElement f : route.getAsJsonArray("stamp")) one.addProperty(f.getAsString(), now());
                    if (route.has("set")) for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) one.add(f.getKey(), f.getValue());
                    merge(records(target), one, route.has("key") ? route.getAsJsonArray("key") : new JsonArray());
                }
            }
            if (route.has("records")) {
                Map<String, String> fields = new HashMap<>();
                for (Map.Entry<String, JsonElement> f : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (f.getValue().isJsonPrimitive()) fields.put(f.getKey(), f.getValue().getAsString());
                }
                for (JsonElement record : records(route)) {
                    JsonObject r = record.getAsJsonObject();
                    if (!matches(r, fields, route)) continue;
                    return r.has("_status") ? json(r.get("_status").getAsInt(), r.get("_body")) : json(200, r);
                }
            }
            return json(200, route.has("reply") ? route.get("reply") : new JsonObject());
        }

        private List<JsonObject> expand(JsonObject body, JsonArray key) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement k : key) {
                JsonElement value = body.get(k.getAsString());
                if (value != null && value.isJsonArray()) {
                    for (JsonElement v : value.getAsJsonArray()) {
                        JsonObject one = body.deepCopy();
                        one.add(k.getAsString(), v);
                        list.add(one);
                    }
                    return list;
                }
            }
            list.add(body.deepCopy());
            return list;
        }

        private void merge(JsonArray records, JsonObject one, JsonArray key) {
            for (JsonElement record : records) {
                JsonObject r = record.getAsJsonObject();
                boolean same = key.size() > 0;
                for (JsonElement k : key) {
                    JsonElement a = r.get(k.getAsString());
                    JsonElement b = one.get(k.getAsString());
                    if (a == null || b == null || !a.equals(b)) same = false;
                }
                if (same) {
                    for (Map.Entry<String, JsonElement> f : one.entrySet()) {
                        if (!(f.getValue() instanceof JsonNull)) r.add(f.getKey(), f.getValue());
                    }
                    return;
                }
            }
            records.add(one);
        }
    }

    private static List<byte[]> parts(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int from = indexOf(body, mark, 0);
        while (from >= 0) {
            int start = from + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            parts.add(java.util.Arrays.copyOfRange(body, start, next));
            from = next;
        }
        return parts;
    }

    private static String headOf(byte[] part) {
        String text = new String(part, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        return end < 0 ? text : text.substring(0, end);
    }

    private static int indexOf(byte[] data, byte[] mark, int from) {
        outer:
        for (int i = from; i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++) if (data[i + j] != mark[j]) continue outer;
            return i;
        }
        return -1;
    }

}
