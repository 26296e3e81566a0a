// Stand-in for the vendor's cloud API (api.menuhub.example & co., api.pos-service.example), written here from CONTRACTS.md part 1; not vendor code.
package com.pelmeria.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server answering every cloud call the app makes, at "/" and under "/api/", for any
 * Host header. Replies are built from the data file (held in memory, see {@link #data()}):
 * sync calls return the rows whose id is above the {@code id} parameter (absent = 0), with
 * {"en":..,"cn":..} values resolved by {@code lan} (0 or absent = en, anything else = cn) and JSON
 * arrays inside rows sent as JSON text. The licence is always refused: Ord 0 and inlimit 0.
 */
public class CloudStandIn {

    /** One request as the app sent it: query and form parameters merged (form wins). */
    public static final class Request {
        public final String method, host, path, script;
        public final Map<String, String> params;
        public final int bodyLength;

        Request(String method, String host, String path, String script, Map<String, String> params, int bodyLength) {
            this.method = method; this.host = host; this.path = path; this.script = script;
            this.params = Collections.unmodifiableMap(params); this.bodyLength = bodyLength;
        }

        public String param(String name) { return params.get(name); }

        @Override public String toString() { return method + " " + host + path + " " + params; }
    }

    /** Row calls: script, data file key, reply key. */
    private static final String[][] ROW_CALLS = {
            {"get_table_update.php", "table", "table"},
            {"get_service_setting.php", "service_setting", "setting"},
            {"get_category_update_ver_2.php", "category", "category"},
            {"get_dishes_update_ver6.php", "dish", "dish"},
            {"get_printer_update_ver_3.php", "printer", "printer"},
            {"get_dishes_combo.php", "combo", "data"},
            {"get_dishes_addit_update_ver_2.php", "dish_addit", "dish_addit"},
            {"get_addit_group_ver_4.php", "group", "group"},
            {"get_payment_update.php", "payment", "payment"},
            {"get_user_update.php", "user", "user"},
            {"get_room_update.php", "room", "room"},
            {"get_menu_time_update.php", "menu_time", "menu_time"},
            {"get_happy_hour.php", "happy_hour", "happy_hour"},
            {"get_fix_cost.php", "fix_cost", "data"},
    };

    private final int port;
    private final File dataFile;
    private JsonObject data;
    private HttpServer server;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> hashkeys = new ConcurrentHashMap<>();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final List<String> released = new CopyOnWriteArrayList<>();
    private final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    private volatile String posIp = "127.0.0.1";
    private volatile boolean refuseRelease;

    public CloudStandIn(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
        reload();
    }

    // ---- state and accessors for tests ----

    /** Re-reads the data file, dropping changes made through {@link #data()}. */
    public synchronized void reload() {
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
    }

    /** The live data; change it between requests (or while holding this object's lock). */
    public synchronized JsonObject data() { return data; }

    /** Adds a dish row (same shape as the file's "dish" rows); the next sync above the old max id gets it. */
    public synchronized void addDish(JsonObject row) { data.getAsJsonArray("dish").add(row); }

    public synchronized void setMenuVersion(int version) { data.getAsJsonObject("menu_version").addProperty("version", version); }

    public synchronized int menuVersion() { return data.getAsJsonObject("menu_version").get("version").getAsInt(); }

    /** The POS IP given by get_auth_ver3 / get_waiter_host ("" or "[]" = POS not found). */
    public void setPosIp(String ip) { posIp = ip; }

    /** While set, release_mobile_ver2 keeps the device and answers success 0 (a failed logout). */
    public void setRefuseRelease(boolean refuse) { refuseRelease = refuse; }

    /** Every request so far, oldest first (thread-safe, live). */
    public List<Request> requests() { return requests; }

    /** The requests to one script, e.g. "get_auth_ver3.php". */
    public List<Request> requests(String script) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) if (r.script.equals(script)) out.add(r);
        return out;
    }

    /** The last hashkey handed to this (encrypted hex) user, or null. */
    public String hashkeyFor(String user) { return hashkeys.get(user); }

    /** Registered device ids (live; tests may add one to see it released). */
    public Set<String> devices() { return devices; }

    /** Device ids sent to release_mobile_ver2.php, in order. */
    public List<String> releasedDevices() { return released; }

    /** Bodies POSTed to upload_log.php, in order. */
    public List<byte[]> uploads() { return uploads; }

    public byte[] lastUpload() { return uploads.isEmpty() ? null : uploads.get(uploads.size() - 1); }

    /** The bound port (useful when constructed with port 0). */
    public int port() { return server != null ? server.getAddress().getPort() : port; }

    // ---- server ----

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().contains("x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath();
            String script = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            requests.add(new Request(ex.getRequestMethod(), host == null ? "" : host, path, script, params, body.length));
            reply = answer(script, params, body);
            if (reply == null) { status = 404; reply = "Not Found"; }
        } catch (RuntimeException e) {
            status = 500;
            reply = "Error: " + e;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (reply.startsWith("{") ? "application/json" : "text/html") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** The reply body for one call, or null for an unknown script. */
    private synchronized String answer(String script, Map<String, String> p, byte[] body) {
        boolean cn = intParam(p, "lan", 0) != 0;
        JsonObject o = new JsonObject();
        switch (script) {
            case "check_status.php":
                return "1";
            case "get_hash_ver_1.php": {
                String user = p.get("user");
                if (user == null || user.isEmpty()) {
                    o.addProperty("code", 1);
                    o.addProperty("msg", "missing user");
                } else {
                    String key = randomHex(16);
                    hashkeys.put(user, key);
                    o.addProperty("code", 0);
                    o.addProperty("msg", key);
                }
                return o.toString();
            }
            case "get_auth_ver3.php": {
                boolean given = notEmpty(p.get("user")) && notEmpty(p.get("pwd"));
                o.addProperty("User_id", given ? userId() : 0);
                licence(o);
                o.addProperty("ip", posIp);
                return o.toString();
            }
            case "get_waiter_host.php":
                o.addProperty("User_id", userId());
                o.addProperty("www_ip", "127.0.0.1");
                o.addProperty("ip", posIp);
                o.addProperty("has_menu", rows("dish").size() > 0 ? 1 : 0);
                licence(o);
                return o.toString();
            case "update_mobile.php":
                // LICENCE: the device limit is always refused, whatever is sent.
                o.addProperty("inlimit", 0);
                o.addProperty("username", data.has("username") ? data.get("username").getAsString() : "");
                return o.toString();
            case "release_mobile_ver2.php": {
                String device = p.getOrDefault("device_id", "");
                if (refuseRelease) {
                    o.addProperty("success", 0);
                    return o.toString();
                }
                devices.remove(device);
                released.add(device);
                o.addProperty("success", 1);
                return o.toString();
            }
            case "upload_log.php":
                uploads.add(body);
                return "OK";
            case "get_time.php":
                o.addProperty("nowHour", LocalTime.now().getHour());
                return o.toString();
            case "get_menu_version.php":
                return single("setting", data.getAsJsonObject("menu_version"), cn);
            case "get_pos_setting_ver_3.php":
                return single("setting", data.getAsJsonObject("setting"), cn);
            case "get_contact_ver_4.php":
                return single("contact", data.getAsJsonObject("contact"), cn);
            default:
                for (String[] call : ROW_CALLS) {
                    if (!call[0].equals(script)) continue;
                    int above = intParam(p, "id", 0);
                    JsonArray out = new JsonArray();
                    for (JsonElement e : rows(call[1])) {
                        JsonObject row = e.getAsJsonObject();
                        if (row.get("id").getAsInt() > above) out.add(localize(row, cn));
                    }
                    o.add(call[2], out);
                    return o.toString();
                }
                return null;
        }
    }

    /** LICENCE: Ord (product bought) is always 0; Dev and email 0. Nothing can change this. */
    private static void licence(JsonObject o) {
        o.addProperty("Ord", 0);
        o.addProperty("Dev", 0);
        o.addProperty("email", 0);
    }

    private int userId() { return data.get("user_id").getAsInt(); }

    private JsonArray rows(String key) {
        JsonArray a = data.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    private String single(String replyKey, JsonObject row, boolean cn) {
        JsonArray a = new JsonArray();
        if (row != null) a.add(localize(row, cn));
        JsonObject o = new JsonObject();
        o.add(replyKey, a);
        return o.toString();
    }

    /** Copies a row: {"en","cn"} objects become the chosen text, arrays become their JSON text. */
    static JsonObject localize(JsonObject row, boolean cn) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject() && (v.getAsJsonObject().has("en") || v.getAsJsonObject().has("cn"))) {
                JsonObject t = v.getAsJsonObject();
                JsonElement pick = cn && t.has("cn") ? t.get("cn") : t.has("en") ? t.get("en") : t.get("cn");
                out.add(e.getKey(), pick.deepCopy());
            } else if (v.isJsonArray()) {
                out.add(e.getKey(), new JsonPrimitive(v.toString()));
            } else {
                out.add(e.getKey(), v.deepCopy());
            }
        }
        return out;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            String v = p.get(name);
            return v == null || v.trim().isEmpty() ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static boolean notEmpty(String s) { return s != null && !s.isEmpty(); }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Usage: CloudStandIn [port (default 80)] [data file (default stubs/hosts/restaurant.json)] */
    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 80;
        File file = new File(a.length > 1 ? a[1] : "stubs/hosts/restaurant.json");
        CloudStandIn s = new CloudStandIn(port, file);
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("CloudStandIn (cloud API stand-in) listening on 127.0.0.1:" + s.port() + ", data " + file);
    }
}
