// Stand-in for the app's backend (stubs/server): a small HTTP server on 127.0.0.1 that the app
// reaches through the JVM proxy settings (http.proxyHost/http.proxyPort), so the app's host names
// stay. It keeps its state in memory, seeded from data.json (what only the server creates).
// Calls are found by path ("login.html") or, for upstream/downstream.html, by "type/function";
// each area adds its calls in its own XxxCalls class (see AccountCalls).
package com.mn.dameinong.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    /** One call's work: returns the answer, a JsonElement (sent as JSON) or a String (sent as is). */
    interface Call {
        Object answer(Request req) throws Refusal;
    }

    /** A refused call: answered as {"code":code,"data":message}. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String DATA_FILE = "com/mn/dameinong/server/data.json";

    private final HttpServer mServer;
    private final Map<String, Call> mCalls = new HashMap<String, Call>();
    /** Calls that need no live session. */
    private final Set<String> mOpenCalls = new HashSet<String>();
    /** Calls answered to a GET of their path: services outside the app's backend (e.g. the weather). */
    private final Map<String, Call> mGets = new HashMap<String, Call>();
    private final Map<String, List<JsonObject>> mTables = new HashMap<String, List<JsonObject>>();
    /** token -> user id */
    private final Map<String, String> mSessions = new HashMap<String, String>();
    /** phone -> last SMS code sent */
    final Map<String, String> mSmsCodes = new HashMap<String, String>();
    /** picture path -> bytes */
    private final Map<String, byte[]> mPictures = new HashMap<String, byte[]>();

    private BackendServer(int port) throws IOException {
        loadData();
        AccountCalls.install(this);
        BidCalls.install(this);
        ServiceCalls.install(this);
        FinanceCalls.install(this);
        MallCalls.install(this);
        ShopCalls.install(this);
        PersonalCalls.install(this);
        OrderCalls.install(this);
        ManageCalls.install(this);
        call("picture/upload.html", this::storePicture);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        mServer.start();
        log("listening on 127.0.0.1:" + port());
    }

    /** Starts the stand-in in this process on a free port. */
    public static BackendServer start() {
        try {
            return new BackendServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start command: port from the first argument (default 8080); runs until killed. */
    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public synchronized String lastSmsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A table of the stand-in's state (created empty if new); tests may add rows between requests. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = mTables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            mTables.put(name, rows);
        }
        return rows;
    }

    /** Adds a row as the stand-in's own calls do (next id, create/update times); tests add rows only the other side makes. */
    public synchronized JsonObject add(String table, JsonObject row) {
        return insert(table, row);
    }

    // ---- registering calls

    /** A call that needs a live session; key "type/function" or the path after /axiom-mobile/. */
    void call(String key, Call call) {
        mCalls.put(key, call);
    }

    /** A call that needs no session. */
    void open(String key, Call call) {
        mCalls.put(key, call);
        mOpenCalls.add(key);
    }

    /** A GET of this path (any host), answered as JSON. */
    void get(String path, Call call) {
        mGets.put(path, call);
    }

    // ---- serving

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Call get = "GET".equals(exchange.getRequestMethod()) ? mGets.get(path) : null;
        if (get != null) {
            Object answer;
            try {
                answer = get.answer(Request.parse(exchange));
            } catch (Refusal refusal) {
                answer = answer(refusal.code, refusal.getMessage());
            }
            log("GET " + exchange.getRequestURI() + " -> " + answer);
            send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] picture = mPictures.get(path);
            log("GET " + path + (picture == null ? " -> 404" : ""));
            if (picture == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture);
            }
            return;
        }
        Request req = Request.parse(exchange);
        String name = path.substring(path.indexOf("/axiom-mobile/") + "/axiom-mobile/".length());
        String key = name.equals("upstream.html") || name.equals("downstream.html")
                ? req.field("type") + "/" + req.field("function") : name;
        req.user = sessionUser(req.field("token"));
        Call call = mCalls.get(key);
        Object answer;
        if (call == null) {
            answer = answer("404", "未知的请求: " + key);
        } else if (req.user == null && !mOpenCalls.contains(key)) {
            answer = answer("501", "登录已失效,请重新登录");
        } else {
            try {
                answer = call.answer(req);
            } catch (Refusal refusal) {
                answer = answer(refusal.code, refusal.getMessage());
            }
        }
        String body = answer.toString();
        log(key + " " + req.fields + " -> " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        send(exchange, 200, answer instanceof String ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** picture/upload.html: keeps the file "picture" and answers its path, which a GET then returns. */
    private String storePicture(Request req) throws Refusal {
        byte[] bytes = req.files.get("picture");
        if (bytes == null) {
            throw new Refusal("400", "没有图片");
        }
        String fileName = req.fileNames.get("picture");
        String ext = fileName.lastIndexOf('.') < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf('.'));
        String path = "/upload/picture/" + (mPictures.size() + 1) + ext;
        mPictures.put(path, bytes);
        return path;
    }

    // ---- answers

    /** One page (json page from 1, size, else defaultSize rows) of the rows. */
    static JsonArray page(Request req, List<JsonObject> rows, int defaultSize) {
        int size = req.json("size") == null ? defaultSize : Integer.parseInt(req.json("size"));
        int from = (req.json("page") == null ? 0 : Integer.parseInt(req.json("page")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** The rows of the table whose key is the value (status "0" rows are deleted ones), newest first. */
    synchronized List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key)) && !"0".equals(str(row, "status"))) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    static JsonObject ok(Object data) {
        return answer("200", data);
    }

    static JsonObject answer(String code, Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    // ---- sessions

    String openSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, str(user, "id"));
        return token;
    }

    void endSession(String token) {
        mSessions.remove(token);
    }

    private JsonObject sessionUser(String token) {
        String id = token == null ? null : mSessions.get(token);
        return id == null ? null : find("mobile_users", "id", id);
    }

    // ---- the store

    /** The first row whose key has this value, or null. */
    JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    /** The number of rows that have all the given key/value pairs. */
    int count(String table, String... keyValues) {
        int n = 0;
        rows:
        for (JsonObject row : table(table)) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] == null || !keyValues[i + 1].equals(str(row, keyValues[i]))) {
                    continue rows;
                }
            }
            n++;
        }
        return n;
    }

    /** Adds a row with the next id and the current create/update times. */
    JsonObject insert(String table, JsonObject row) {
        long id = 0;
        for (JsonObject other : table(table)) {
            id = Math.max(id, Long.parseLong(str(other, "id")));
        }
        row.addProperty("id", String.valueOf(id + 1));
        row.addProperty("create_time", now());
        row.addProperty("update_time", now());
        table(table).add(row);
        return row;
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /**
     * data.json from the class path, else from the source folder (the working directory is the project).
     * Rows lacking them get status "1", create/update by "1" and the seed time.
     */
    private void loadData() throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(DATA_FILE);
        byte[] bytes = in != null ? Request.readAll(in) : Files.readAllBytes(Paths.get("stubs/server", DATA_FILE));
        JsonObject data = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        String seeded = data.get("seed_time").getAsString();
        for (Map.Entry<String, JsonElement> table : data.getAsJsonObject("tables").entrySet()) {
            for (JsonElement element : (JsonArray) table.getValue()) {
                JsonObject row = element.getAsJsonObject();
                for (String column : new String[] {"status", "create_time", "update_time", "create_by", "update_by"}) {
                    if (!row.has(column)) {
                        row.addProperty(column, column.endsWith("time") ? seeded : "1");
                    }
                }
                table(table.getKey()).add(row);
            }
        }
    }
}
