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
import java.util.LinkedHashMap;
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
 * - "routes": "METHOD /path" → a route.
 *   Reading (a GET, or a POST route without "keep" that has "records" or "from", its JSON body's top-level values
 *   then serving as the query): the route's "records" (or those of the route named by "from") whose fields hold the
 *   values of "where" ({field: value or [values]}) and match the query — a parameter filters a record only if the
 *   record has that field and the value is not empty; "a,b" matches a or b; dates match by day; xStart/xEnd and the
 *   pairs named in "window" bound a time field. With "group" ({"by": [fields], "into": "list"}) they are answered
 *   per value of those fields, the first record holding the group in its field "list"; "count" ({field: route})
 *   adds to each answered record's field the number of that route's records matching the same query. The answer
 *   is the list, or the first match when "one" is true ("empty" sets the status when none matches), put into the
 *   field of "wrap" whose value is "$" when there is a "wrap"; a record with "_status" answers that status and its
 *   "_body".
 *   Writing (a POST with "keep"): the first of "replies" whose "when" ({"a.b": value}: field b of the body's field
 *   a, of any element when a list) holds and, given "unlike", whose body differs in one of those fields from the
 *   kept record of the same key, gives the status (default 200) and body ("reply", "$field" strings taking the kept
 *   record's field); an answer of 400 and above keeps nothing. Else the body is merged (objects field by field) into
 *   the records of the route named by "keep" (it may name itself), by the fields of "key" (compared as text; a list
 *   value in a key field makes one record per element), stamping the fields of "stamp" with the time (those of
 *   "first" only while the record has none), storing body fields under other names ("rename": {bodyField:
 *   recordField}), keeping a date (yyyy-MM-dd) of the fields of "day" as "yyyy-MM-dd 00:00:00", giving the fields of
 *   "today" posted empty the kept record's value (today's date on a new record), giving the fields of "number" of a
 *   record that has none one more than the greatest number they hold, taking fields from the first record of another
 *   route that holds the same values ("lookup": {"from": route, "by": [fields], "copy": {field: itsField}}), copying
 *   into each field of "copy" ("a.b": field b of the object in field a) the body's field it names, setting those of
 *   "set" and joining the list values of the fields of "join" with ","; it answers "reply" (default {}; "$field"
 *   strings take the written record's field), or, when the route has "records" of its own, reads them as above.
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
                if (request.getMethod().equals("GET")) return read(route, query(url));
                if (route.has("keep")) return write(route, request);
                if (route.has("records") || route.has("from")) return read(route, body(request));
                return json(200, route.has("reply") ? route.get("reply") : new JsonObject());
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

        private Map<String, String> query(HttpUrl url) {
            Map<String, String> query = new HashMap<>();
            for (String name : url.queryParameterNames()) query.put(name, url.queryParameter(name));
            return query;
        }

        private Map<String, String> body(RecordedRequest request) {
            Map<String, String> query = new HashMap<>();
            String text = request.getBody().clone().readUtf8();
            if (!text.trim().startsWith("{")) return query;
            for (Map.Entry<String, JsonElement> f : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonPrimitive()) query.put(f.getKey(), f.getValue().getAsString());
            }
            return query;
        }

        private MockResponse read(JsonObject route, Map<String, String> query) {
            List<JsonObject> matches = new ArrayList<>();
            for (JsonElement record : records(route.has("from") ? routes.get(route.get("from").getAsString()) : route)) {
                if (where(record.getAsJsonObject(), route) && matches(record.getAsJsonObject(), query, route)) matches.add(record.getAsJsonObject());
            }
            if (route.has("group")) matches = group(matches, route.getAsJsonObject("group"));
            if (route.has("count")) {
                for (int i = 0; i < matches.size(); i++) {
                    JsonObject one = matches.get(i).deepCopy();
                    for (Map.Entry<String, JsonElement> c : route.getAsJsonObject("count").entrySet()) {
                        JsonObject of = routes.get(c.getValue().getAsString());
                        int n = one.has(c.getKey()) ? one.get(c.getKey()).getAsInt() : 0;
                        for (JsonElement kept : records(of)) if (matches(kept.getAsJsonObject(), query, of)) n++;
                        one.addProperty(c.getKey(), n);
                    }
                    matches.set(i, one);
                }
            }
            if (!matches.isEmpty() && matches.get(0).has("_status")) {
                return json(matches.get(0).get("_status").getAsInt(), matches.get(0).get("_body"));
            }
            if (matches.isEmpty() && route.has("empty")) return new MockResponse().setResponseCode(route.get("empty").getAsInt());
            if (route.has("one") && route.get("one").getAsBoolean()) {
                return matches.isEmpty() ? json(404, "{}") : json(200, wrap(route, matches.get(0)));
            }
            return json(200, wrap(route, GSON.toJsonTree(matches)));
        }

        private JsonElement wrap(JsonObject route, JsonElement answer) {
            if (!route.has("wrap")) return answer;
            JsonObject wrapped = route.getAsJsonObject("wrap").deepCopy();
            for (Map.Entry<String, JsonElement> f : wrapped.entrySet()) {
                if (f.getValue().isJsonPrimitive() && f.getValue().getAsString().equals("$")) f.setValue(answer);
            }
            return wrapped;
        }

        private boolean where(JsonObject record, JsonObject route) {
            if (!route.has("where")) return true;
            for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("where").entrySet()) {
                JsonArray allowed = new JsonArray();
                if (w.getValue().isJsonArray()) allowed.addAll(w.getValue().getAsJsonArray()); else allowed.add(w.getValue());
                if (!allowed.contains(record.get(w.getKey()))) return false;
            }
            return true;
        }

        private List<JsonObject> group(List<JsonObject> records, JsonObject group) {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            String into = group.get("into").getAsString();
            for (JsonObject record : records) {
                StringBuilder key = new StringBuilder();
                for (JsonElement by : group.getAsJsonArray("by")) key.append(record.get(by.getAsString())).append('|');
                JsonObject g = groups.get(key.toString());
                if (g == null) {
                    g = record.deepCopy();
                    g.add(into, new JsonArray());
                    groups.put(key.toString(), g);
                }
                g.getAsJsonArray(into).add(record);
            }
            return new ArrayList<>(groups.values());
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
            if (value.contains(",")) {
                for (String one : value.split(",")) if (text.equalsIgnoreCase(one.trim())) return true;
            }
            return text.matches("\\d{4}-\\d{2}-\\d{2}.*") && value.matches("\\d{4}-\\d{2}-\\d{2}.*")
                    && text.substring(0, 10).equals(value.substring(0, 10));
        }

        private MockResponse write(JsonObject route, RecordedRequest request) {
            JsonObject body = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
            JsonObject target = routes.get(route.get("keep").getAsString());
            JsonArray key = route.has("key") ? route.getAsJsonArray("key") : new JsonArray();
            JsonObject kept = find(records(target), body, key);
            int status = 200;
            JsonElement reply = null;
            for (JsonElement r : route.has("replies") ? route.getAsJsonArray("replies") : new JsonArray()) {
                JsonObject candidate = r.getAsJsonObject();
                if (holds(body, candidate) && unlike(body, candidate, kept)) {
                    status = candidate.has("status") ? candidate.get("status").getAsInt() : 200;
                    reply = fill(candidate.get("reply"), kept);
                    break;
                }
            }
            if (status >= 400) return json(status, reply);
            JsonObject written = null;
            for (JsonObject one : expand(body, key)) {
                for (Map.Entry<String, JsonElement> f : route.has("rename") ? route.getAsJsonObject("rename").entrySet() : new JsonObject().entrySet()) {
                    if (one.has(f.getKey())) one.add(f.getValue().getAsString(), one.remove(f.getKey()));
                }
                for (JsonElement f : route.has("stamp") ? route.getAsJsonArray("stamp") : new JsonArray()) one.addProperty(f.getAsString(), now());
                for (JsonElement f : route.has("first") ? route.getAsJsonArray("first") : new JsonArray()) one.addProperty(f.getAsString(), now());
                JsonObject same = find(records(target), one, key);
                for (JsonElement f : route.has("day") ? route.getAsJsonArray("day") : new JsonArray()) {
                    if (text(one.get(f.getAsString())).matches("\\d{4}-\\d{2}-\\d{2}")) one.addProperty(f.getAsString(), text(one.get(f.getAsString())) + " 00:00:00");
                }
                for (JsonElement f : route.has("today") ? route.getAsJsonArray("today") : new JsonArray()) {
                    if (!text(one.get(f.getAsString())).isEmpty()) continue;
                    if (same == null) one.addProperty(f.getAsString(), now().substring(0, 10)); else one.remove(f.getAsString());
                }
                for (JsonElement f : route.has("number") ? route.getAsJsonArray("number") : new JsonArray()) {
                    if (text(one.get(f.getAsString())).matches("0?") && (same == null || text(same.get(f.getAsString())).matches("0?"))) one.addProperty(f.getAsString(), next(records(target), f.getAsString()));
                }
                if (route.has("lookup")) lookup(one, route.getAsJsonObject("lookup"));
                for (Map.Entry<String, JsonElement> f : route.has("copy") ? route.getAsJsonObject("copy").entrySet() : new JsonObject().entrySet()) {
                    if (one.has(f.getValue().getAsString())) put(one, f.getKey(), one.get(f.getValue().getAsString()));
                }
                if (route.has("set")) for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) one.add(f.getKey(), f.getValue());
                for (JsonElement f : route.has("join") ? route.getAsJsonArray("join") : new JsonArray()) join(one, f.getAsString());
                written = merge(records(target), one, key, route.has("first") ? route.getAsJsonArray("first") : new JsonArray());
            }
            if (route.has("records") && target != route) return read(route, body(request));
            return json(status, reply != null ? reply : fill(route.has("reply") ? route.get("reply") : new JsonObject(), written));
        }

        /** One more than the greatest number that the field holds in the records (1 when none does). */
        private long next(JsonArray records, String field) {
            long max = 0;
            for (JsonElement record : records) {
                String value = text(record.getAsJsonObject().get(field));
                if (value.matches("\\d+")) max = Math.max(max, Long.parseLong(value));
            }
            return max + 1;
        }

        /** Copies into the record the fields of the first record of route "from" that holds its values of "by". */
        private void lookup(JsonObject one, JsonObject lookup) {
            JsonObject record = find(records(routes.get(lookup.get("from").getAsString())), one, lookup.getAsJsonArray("by"));
            if (record == null) return;
            for (Map.Entry<String, JsonElement> f : lookup.getAsJsonObject("copy").entrySet()) {
                if (!one.has(f.getKey())) one.add(f.getKey(), record.get(f.getValue().getAsString()));
            }
        }

        /** Sets a field, "a.b" naming field b of the object in field a. */
        private void put(JsonObject one, String path, JsonElement value) {
            String[] names = path.split("\\.");
            for (int i = 0; i < names.length - 1; i++) {
                if (!one.has(names[i]) || !one.get(names[i]).isJsonObject()) one.add(names[i], new JsonObject());
                one = one.getAsJsonObject(names[i]);
            }
            one.add(names[names.length - 1], value);
        }

        private boolean holds(JsonObject body, JsonObject reply) {
            for (Map.Entry<String, JsonElement> w : (reply.has("when") ? reply.getAsJsonObject("when") : new JsonObject()).entrySet()) {
                JsonElement have = body;
                for (String name : w.getKey().split("\\.")) have = field(have, name);
                if (have == null || have.isJsonNull() || !same(have, w.getValue().getAsString())) return false;
            }
            return true;
        }

        private JsonElement field(JsonElement e, String name) {
            if (e != null && e.isJsonArray()) {
                JsonArray all = new JsonArray();
                for (JsonElement x : e.getAsJsonArray()) if (field(x, name) != null) all.add(field(x, name));
                return all;
            }
            return e != null && e.isJsonObject() ? e.getAsJsonObject().get(name) : null;
        }

        private boolean unlike(JsonObject body, JsonObject reply, JsonObject kept) {
            if (!reply.has("unlike")) return true;
            if (kept == null) return false;
            for (JsonElement f : reply.getAsJsonArray("unlike")) {
                JsonElement have = kept.get(f.getAsString());
                JsonElement got = body.get(f.getAsString());
                if (have != null && !have.isJsonNull() && (got == null || got.isJsonNull() || !same(have, got.getAsString()))) return true;
            }
            return false;
        }

        private JsonElement fill(JsonElement e, JsonObject kept) {
            if (e == null) return new JsonObject();
            if (kept != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("$")) {
                return kept.get(e.getAsString().substring(1));
            }
            if (!e.isJsonObject()) return e;
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) out.add(f.getKey(), fill(f.getValue(), kept));
            return out;
        }

        private JsonObject find(JsonArray records, JsonObject body, JsonArray key) {
            if (key.size() == 0) return null;
            for (JsonElement record : records) {
                boolean same = true;
                for (JsonElement k : key) same &= text(body.get(k.getAsString())).equals(text(record.getAsJsonObject().get(k.getAsString())));
                if (same) return record.getAsJsonObject();
            }
            return null;
        }

        private void join(JsonObject one, String field) {
            if (!one.has(field) || !one.get(field).isJsonArray()) return;
            List<String> parts = new ArrayList<>();
            for (JsonElement e : one.getAsJsonArray(field)) parts.add(e.getAsString());
            one.addProperty(field, String.join(",", parts));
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

        private JsonObject merge(JsonArray records, JsonObject one, JsonArray key, JsonArray first) {
            for (JsonElement record : records) {
                JsonObject r = record.getAsJsonObject();
                boolean same = key.size() > 0;
                for (JsonElement k : key) {
                    JsonElement a = r.get(k.getAsString());
                    JsonElement b = one.get(k.getAsString());
                    if (a == null || b == null || !text(a).equals(text(b))) same = false;
                }
                if (same) {
                    into(r, one, first);
                    return r;
                }
            }
            records.add(one);
            return one;
        }

        /** Writes the fields into the record, those of objects field by field. */
        private void into(JsonObject r, JsonObject one, JsonArray first) {
            for (Map.Entry<String, JsonElement> f : one.entrySet()) {
                JsonElement have = r.get(f.getKey());
                boolean keep = first.contains(new JsonPrimitive(f.getKey())) && have != null && !have.isJsonNull();
                if (f.getValue().isJsonObject() && have != null && have.isJsonObject()) into(have.getAsJsonObject(), f.getValue().getAsJsonObject(), new JsonArray());
                else if (!(f.getValue() instanceof JsonNull) && !keep) r.add(f.getKey(), f.getValue());
            }
        }

        private String text(JsonElement e) {
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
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
