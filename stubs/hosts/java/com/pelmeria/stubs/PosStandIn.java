// A stand-in for the restaurant's POS, written here: HTTP form API on httpPort and line-based JSON socket on socketPort.
package com.pelmeria.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

/**
 * Keeps tables, open orders (with their lines) and pending service calls in memory, loaded from the restaurant data
 * file, and answers the app's POS requests (shared/CONTRACTS.md parts 2 and 3) from that state.
 * HTTP replies: {"error_code":int, "error_msg":"Successes" or a reason, "data":"<JSON text>"} (data, data.order,
 * order.detail and service_list are JSON text, as the app reads them with getString and parses again).
 * Socket: one flat JSON object per line, both ways; pushes carry "method" and "directTo":"main".
 */
public class PosStandIn {
    private static final String OK = "Successes";
    private final int httpPortWanted, socketPortWanted;
    private final File dataFile;
    private HttpServer http;
    private ServerSocket server;
    private ExecutorService pool;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final List<JsonObject> httpLog = new CopyOnWriteArrayList<>(), socketLog = new CopyOnWriteArrayList<>();

    // POS state, guarded by this
    private final Map<Integer, Tbl> tables = new LinkedHashMap<>();
    private final List<String> rooms = new ArrayList<>();
    private final Map<Integer, JsonObject> dishes = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, Order> codeOrders = new LinkedHashMap<>();   // held under a code, no table yet
    private final List<JsonObject> serviceCalls = new ArrayList<>();
    private final Set<String> loggedIn = new HashSet<>(), requestSigns = new HashSet<>(), orderSigns = new HashSet<>();
    private JsonObject menuVersion = new JsonObject(), fixCost;
    private int version, forceFixcost, printers = 1, orderCounter, serviceCounter;
    private String soldOut = "", nextOrderError;

    static final class Tbl { int id, ordering; String name, room; boolean appended; }

    static final class Order {
        int tableId, people, group, discount = 100, orderstatus = 1, round, fixCost;
        String orderId, staff, code, orderCode, discountType = "", start, time;
        BigDecimal tips = BigDecimal.ZERO, discountReal = BigDecimal.ZERO;
        final List<JsonObject> lines = new ArrayList<>();
    }

    final class Client {
        final Socket socket; final Writer out; String device = "";
        Client(Socket s) throws IOException { socket = s; out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8); }
        synchronized void send(JsonObject m) {
            try { out.write(m + "\n"); out.flush(); } catch (IOException e) { clients.remove(this); }
        }
    }

    public PosStandIn(int httpPort, int socketPort, File dataFile) {
        this.httpPortWanted = httpPort; this.socketPortWanted = socketPort; this.dataFile = dataFile;
    }

    /** Usage: PosStandIn [httpPort (5001)] [socketPort (8900)] [data file (stubs/hosts/restaurant.json)] */
    public static void main(String[] a) throws Exception {
        PosStandIn p = new PosStandIn(a.length > 0 ? Integer.parseInt(a[0]) : 5001, a.length > 1 ? Integer.parseInt(a[1]) : 8900,
                new File(a.length > 2 ? a[2] : "stubs/hosts/restaurant.json"));
        p.start();
        System.out.println("PosStandIn: HTTP " + p.getHttpPort() + ", socket " + p.getSocketPort());
    }

    public synchronized void start() throws IOException {
        load();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "PosStandIn"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(httpPortWanted), 0);
        http.createContext("/", ex -> { try { handleHttp(ex); } catch (RuntimeException e) { e.printStackTrace(); ex.close(); } });
        http.setExecutor(pool);
        http.start();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(socketPortWanted));
        pool.execute(this::acceptLoop);
    }

    public void stop() {
        if (http != null) http.stop(0);
        try { if (server != null) server.close(); } catch (IOException ignored) { }
        for (Client c : clients) try { c.socket.close(); } catch (IOException ignored) { }
        clients.clear();
        if (pool != null) pool.shutdownNow();
    }

    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getSocketPort() { return server.getLocalPort(); }

    // ---- settings and views for tests ----
    public synchronized void setMenuVersion(int v) { version = v; }
    public synchronized void setSoldOut(String csv) { soldOut = csv == null ? "" : csv; }
    public synchronized void setForceFixcost(int f) { forceFixcost = f; }
    /** The next MobileOrderMessage / OrderMessageFromMobile fails with this code (once); null clears it. */
    public synchronized void setNextOrderError(String code) { nextOrderError = code; }
    /** Forgets logged-in devices: their next ask / order gets 1032 until they log in again. */
    public synchronized void forgetLogins() { loggedIn.clear(); }
    public synchronized void addServiceCall(String room, String table, String service) {
        serviceCalls.add(put(new JsonObject(), "callway", 1, "service_md5", md5(room + table + service + now() + ++serviceCounter),
                "table_room", room, "table_name", table, "service_name", service, "display_status", "1"));
    }
    /** Opens a table from the POS side (as at the till) and pushes openTable; returns the order id. */
    public String openTable(int tableId, int people, String staff) {
        String id;
        synchronized (this) { id = open(tableId, people, staff, "", 0).orderId; }
        pushToAll(msg("openTable", "deviceids", "" + tableId));
        return id;
    }
    /** An order held under a code with no table (taken at the counter); returns the code. The app's first order
     *  for it names the table it goes to. */
    public synchronized String openCodeOrder(int people, String staff) {
        Order o = open(0, people, staff, "", 0);
        codeOrders.put(o.orderCode, orders.remove(0));
        return o.orderCode;
    }
    /** Dishes ordered at the till on an open table (a new sending round); false if the table is closed. */
    public synchronized boolean orderAtTill(int tableId, int dishId, int number) {
        Order o = orders.get(tableId);
        if (o != null) merge(o, List.of(put(new JsonObject(), "dishid", "" + dishId, "number", number)));
        return o != null;
    }
    /** The table is paid at the till: closes it and pushes FinishTable {group, orderid, tableId}. */
    public void finishTable(int tableId) {
        Order o;
        synchronized (this) { o = orders.remove(tableId); }
        if (o != null) pushToAll(msg("FinishTable", "group", o.group, "orderid", o.orderId, "tableId", tableId));
    }
    /** Marks every line of the table's order labeled (status 1): cancelling it then fails (109). */
    public synchronized void markLabeled(int tableId) {
        Order o = orders.get(tableId);
        if (o != null) for (JsonObject l : o.lines) l.addProperty("status", 1);
    }
    public synchronized boolean isTableOpen(int tableId) { return orders.containsKey(tableId); }
    /** The stored order in the socket tableInfo shape (detail is an array), or null if the table is closed. */
    public synchronized JsonObject orderOf(int tableId) {
        Order o = orders.get(tableId);
        return o == null ? null : orderJson(o, "", false);
    }
    public synchronized Integer tableIdByName(String name) {
        for (Tbl t : tables.values()) if (t.name.equalsIgnoreCase(name)) return t.id;
        return null;
    }
    /** Every HTTP request received, with all its form fields: {method, content (text), md5sign?} or {keyword}. */
    public List<JsonObject> receivedHttpRequests() { return new ArrayList<>(httpLog); }
    /** Every socket message received from clients, as sent (PrintKitchenMessage, PrintMessage, login, ...). */
    public List<JsonObject> receivedSocketMessages() { return new ArrayList<>(socketLog); }
    public int socketClientCount() { return clients.size(); }

    // ---- pushes (POS -> every socket client) ----
    public void pushSyncPrinter(String content) { pushToAll(msg("OnSyncPrinter", "content", content)); }
    public void pushSyncData(String content) { pushToAll(msg("OnSyncData", "content", content)); }
    public void pushActivecodeSetting(String info) { pushToAll(msg("getActivecodeSetting", "info", info)); }
    public void pushRefreshMenuTime() { pushToAll(msg("refreshmenutime")); }
    public void pushRefreshHappyHour() { pushToAll(msg("refreshhappyhour")); }
    public void pushUpdateOrderInfo(String deviceid, String orderId, int tableId) {
        pushToAll(msg("updateOrderInfo", "deviceid", deviceid, "orderId", orderId, "tableId", tableId));
    }
    public void pushToAll(JsonObject m) { for (Client c : clients) c.send(m); }

    /** Adds key/value pairs: JsonElement, Number, else text (null as ""). */
    private static JsonObject put(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i]; Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else j.addProperty(k, v == null ? "" : v.toString());
        }
        return j;
    }

    private static JsonObject msg(String method, Object... kv) {
        return put(put(new JsonObject(), "method", method, "directTo", "main"), kv);
    }

    // ---- data file ----
    private synchronized void load() throws IOException {
        if (dataFile == null || !dataFile.exists()) { System.err.println("PosStandIn: no data file " + dataFile); return; }
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : rows(d, "room")) rooms.add(text(e.getAsJsonObject().get("room")));
        for (JsonElement e : rows(d, "table")) {
            JsonObject r = e.getAsJsonObject(); Tbl t = new Tbl();
            t.id = r.get("id").getAsInt(); t.name = text(r.get("table_name")); t.room = text(r.get("room"));
            t.ordering = intOf(r, "ordering", 0); tables.put(t.id, t);
        }
        for (JsonElement e : rows(d, "dish")) dishes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        JsonArray mv = rows(d, "menu_version");
        if (mv.size() > 0) menuVersion = mv.get(0).getAsJsonObject();
        version = intOf(menuVersion, "version", 0);
        if (d.has("printer")) printers = rows(d, "printer").size();
        for (JsonElement e : rows(d, "fix_cost")) {
            fixCost = e.getAsJsonObject();
            if (intOf(fixCost, "is_force", 0) == 1) forceFixcost = 1;
        }
    }

    private static JsonArray rows(JsonObject d, String key) {
        JsonElement e = d.get(key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (e != null && !e.isJsonNull()) a.add(e);
        return a;
    }

    /** A value that may be {"en":..,"cn":..}: takes "en". */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonObject() ? text(e.getAsJsonObject().get("en")) : e.getAsString();
    }

    // ---- HTTP ----
    private void handleHttp(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> f = type != null && type.startsWith("multipart/") ? multipart(body, type) : form(body);
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery()).forEach(f::putIfAbsent);
        JsonObject logged = new JsonObject();
        f.forEach(logged::addProperty);
        httpLog.add(logged);
        String method = f.get("method"), reply;
        if (method == null) {
            reply = "POS stand-in got " + (f.isEmpty() ? "nothing" : f.toString());   // MainActivity.postTest
        } else {
            JsonObject c;
            try { c = JsonParser.parseString(f.getOrDefault("content", "{}")).getAsJsonObject(); } catch (RuntimeException e) { c = new JsonObject(); }
            reply = answer(method, c, f.get("md5sign")).toString();
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (method == null ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Map<String, String> multipart(String body, String type) {
        Map<String, String> m = new LinkedHashMap<>();
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) continue;
            String value = part.substring(h + 4);
            m.put(part.substring(n + 6, part.indexOf('"', n + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return m;
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        return put(new JsonObject(), "error_code", code, "error_msg", msg, "data", data.toString());
    }

    private JsonObject answer(String method, JsonObject c, String md5sign) {
        List<JsonObject> pushes = new ArrayList<>();
        JsonObject r;
        synchronized (this) {
            switch (method) {
                case "login": r = login(c); break;
                case "getTableInfo": r = reply(0, OK, put(new JsonObject(), "info", tableInfo())); break;
                case "MobileCallService": r = callService(); break;
                case "MobileAskTableInfo": r = askTable(c); break;
                case "MobileOpenTable": r = openTableHttp(c, pushes); break;
                case "MobileCancelOpenTable": r = reply(0, OK, echo(c, "device_id", "table_id")); break;
                case "MobileOrderMessage": r = orderHttp(c, md5sign, pushes); break;
                case "MobileModifyAdditionOrder": r = modifyHttp(c, pushes); break;
                case "MobileCancelTable": r = cancelHttp(c, pushes); break;
                default: r = reply(404, "Unknown method " + method, new JsonObject());
            }
        }
        for (JsonObject p : pushes) pushToAll(p);
        return r;
    }

    private static JsonObject echo(JsonObject c, String... keys) {
        JsonObject d = new JsonObject();
        for (String k : keys) d.add(k, c.has(k) ? c.get(k) : new JsonPrimitive(""));
        return d;
    }

    private JsonObject login(JsonObject c) {
        loggedIn.add(str(c, "device_id"));
        return reply(0, OK, put(new JsonObject(), "version", version, "auto_update", intOf(menuVersion, "auto_update", 1),
                "is_updated", 1, "auto_upgrade_app", intOf(menuVersion, "auto_upgrade_app", 0),
                "last_update", str(menuVersion, "last_update"), "prnsize", printers, "soldoutDishIds", soldOut,
                "is_force_fixcost", forceFixcost));
    }

    /** Open tables only (the app marks every listed table open): id=group=orderId=code=orderstatus=0 (no group name);
     *  tables added with -5 go on with =1(is_append)=name=ordering=order_code. */
    private String tableInfo() {
        StringJoiner rows = new StringJoiner(";");
        for (Order o : orders.values()) {
            Tbl t = tables.get(o.tableId);
            String row = o.tableId + "=" + o.group + "=" + o.orderId + "=" + clean(o.code) + "=" + o.orderstatus + "=0";
            if (t != null && t.appended) row += "=1=" + clean(t.name) + "=" + t.ordering + "=" + clean(o.orderCode);
            rows.add(row);
        }
        return rows.toString();
    }

    private static String clean(String s) { return s == null ? "" : s.replace('=', '-').replace(';', ','); }

    private JsonObject callService() {
        JsonArray list = new JsonArray();
        serviceCalls.forEach(list::add);
        serviceCalls.clear();
        return reply(0, OK, put(new JsonObject(), "service_size", list.size(), "service_list", list.toString()));
    }

    private Integer tableByCode(String code) {
        for (Order o : orders.values()) if (o.orderCode.equalsIgnoreCase(code)) return o.tableId;
        return null;
    }

    private JsonObject askTable(JsonObject c) {
        String dev = str(c, "device_id"), code = str(c, "order_code");
        if (!loggedIn.contains(dev)) return reply(1032, "Device not logged in", echo(c, "device_id", "table_id"));
        int tid = intOf(c, "table_id", 0), relate = 0;
        if (!code.isEmpty()) {
            Integer t = tableByCode(code);
            Order held = codeOrders.get(code);
            if (held != null) return reply(0, OK, put(new JsonObject(), "relate_tableid", 0, "is_table_open", 1,
                    "order", orderJson(held, dev, true).toString()));
            if (t == null) return reply(101, "No table with this code", echo(c, "device_id", "order_code"));
            tid = relate = t;
        }
        Order o = orders.get(tid);
        JsonObject d = put(new JsonObject(), "relate_tableid", relate, "is_table_open", o == null ? 0 : 1);
        if (o != null) return reply(0, OK, put(d, "order", orderJson(o, dev, true).toString()));
        return reply(0, OK, put(d, "device_id", dev, "device_ip", str(c, "device_ip"), "table_id", tid,
                "can_open", tables.containsKey(tid) ? 1 : 0));
    }

    private JsonObject openTableHttp(JsonObject c, List<JsonObject> pushes) {
        String name = str(c, "table_name");
        int tid = intOf(c, "table_id", 0), code = tid == -5 ? 103 : 102;
        if (tid == -5) {
            Integer found = tableIdByName(name);
            if (found != null) tid = found;
            else if (!name.isEmpty()) {
                Tbl t = new Tbl(); t.appended = true; t.name = name;
                t.id = tables.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                String room = str(c, "device_name");
                t.room = !room.isEmpty() ? room : rooms.isEmpty() ? "" : rooms.get(0);
                tables.put(tid = t.id, t);
            }
        }
        JsonObject d = put(echo(c, "md5_sign", "device_id"), "table_id", tid);
        Tbl t = tables.get(tid);
        if (t == null) return reply(101, "No such table", d);
        put(d, "table_name", t.name, "device_name", t.room);
        if (orders.containsKey(tid)) return reply(code, "Table is already open", d);
        Order o = open(tid, intOf(c, "personnum", 1), str(c, "staff"), str(c, "activecode"), intOf(c, "fix_cost", 0));
        pushes.add(msg("openTable", "deviceids", "" + tid));
        return reply(0, OK, put(d, "order_id", o.orderId));
    }

    private Order open(int tid, int people, String staff, String code, int fix) {
        Order o = orders.get(tid);
        if (o != null) return o;
        o = new Order();
        o.tableId = tid; o.people = Math.max(1, people); o.staff = staff; o.code = code; o.fixCost = fix;
        o.orderId = new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%04d", ++orderCounter);
        do { o.orderCode = String.valueOf(1000 + new Random().nextInt(9000)); } while (tableByCode(o.orderCode) != null || codeOrders.containsKey(o.orderCode));
        o.start = o.time = now();
        int fixDish = intOf(fixCost, "dish_id", 0);
        if (fix == 1 && dishes.containsKey(fixDish))   // fixed cost line: type 1 = one per person, else one per table
            merge(o, List.of(put(new JsonObject(), "dishid", "" + fixDish, "number", intOf(fixCost, "type", 1) == 1 ? o.people : 1)));
        orders.put(tid, o);
        return o;
    }

    private JsonObject orderHttp(JsonObject c, String md5sign, List<JsonObject> pushes) {
        String dev = str(c, "device_id"), sign = str(c, "orderPay_md5sign"), oid = str(c, "orderId");
        int tid = intOf(c, "table_id", 0);
        if (tid <= 0 && tableByCode(str(c, "order_code")) != null) tid = tableByCode(str(c, "order_code"));
        Order held = codeOrders.get(str(c, "order_code"));
        if (held != null && tid > 0 && !orders.containsKey(tid) && loggedIn.contains(dev)) {   // tied to the app's table
            held.tableId = tid;
            orders.put(tid, codeOrders.remove(held.orderCode));
        }
        JsonObject d = put(new JsonObject(), "orderPay_md5sign", sign, "device_id", dev, "table_id", tid, "orderId", oid);
        if (md5sign != null && !md5sign.isEmpty() && !requestSigns.add(md5sign)) return reply(1033, "Duplicate request sign", d);
        int err = orderError(dev, tid, oid, c.has("menu_version") ? intOf(c, "menu_version", version) : version);
        if (err != 0) return reply(err, "Failed", d);
        Order o = orders.get(tid);
        if (sign.isEmpty() || orderSigns.add(sign)) {   // a resend of a stored order is answered, not stored again
            merge(o, lines(c.get("detail")));
            o.discount = intOf(c, "discount", o.discount);
            o.discountReal = num(c, "discount_real", o.discountReal);
            int dt = intOf(c, "discount_type_int", 0);
            o.discountType = dt == 2 ? "percent" : dt == 1 ? "cash" : "";
            o.tips = num(c, "tips", o.tips);
        }
        pushes.add(updateMsg(dev, tid));
        return reply(0, OK, put(d, "lines", o.lines.size()));
    }

    /** 0 when an order may be stored, else: the test's code (once), 1032 device not logged in, 104 table not open,
     *  103 orderId is not the table's open order, 110 the app's menu version is older than the POS's. */
    private int orderError(String dev, int tid, String oid, int appMenuVersion) {
        if (nextOrderError != null) {
            String e = nextOrderError; nextOrderError = null;
            try { return Integer.parseInt(e.trim()); } catch (NumberFormatException x) { return 105; }
        }
        Order o = orders.get(tid);
        return !loggedIn.contains(dev) ? 1032 : o == null ? 104 : !oid.isEmpty() && !oid.equals(o.orderId) ? 103
                : appMenuVersion < version ? 110 : 0;
    }

    private static List<JsonObject> lines(JsonElement detail) {
        List<JsonObject> out = new ArrayList<>();
        if (detail == null || detail.isJsonNull()) return out;
        JsonElement e = detail.isJsonPrimitive() ? JsonParser.parseString(detail.getAsString()) : detail;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
        return out;
    }

    /** A line with a known seq (or md5_sign) replaces that line, keeping its seq, num, status and starttime; others
     *  are added with the next seq, num = this sending round and status -1 (sent). */
    private void merge(Order o, List<JsonObject> in) {
        int round = o.round + 1, maxSeq = 0;
        for (JsonObject l : o.lines) maxSeq = Math.max(maxSeq, intOf(l, "seq", 0));
        for (JsonObject x : in) {
            int seq = intOf(x, "seq", 0), at = -1;
            String sign = str(x, "md5_sign");
            for (int i = 0; i < o.lines.size() && at < 0; i++) {
                JsonObject l = o.lines.get(i);
                if ((seq > 0 && intOf(l, "seq", 0) == seq) || (!sign.isEmpty() && sign.equals(str(l, "md5_sign")))) at = i;
            }
            JsonObject l = line(x, o);
            if (at < 0) { o.lines.add(put(l, "seq", ++maxSeq, "num", round, "status", -1)); o.round = round; continue; }
            JsonObject old = o.lines.get(at);
            o.lines.set(at, put(l, "seq", old.get("seq"), "num", old.get("num"), "status", old.get("status"), "starttime", old.get("starttime")));
        }
        o.time = now();
    }

    /** A stored line with every field both of the app's detail parsers read, in types both accept. */
    private JsonObject line(JsonObject x, Order o) {
        String dishid = str(x, "dishid");
        JsonObject dish = null;
        try { dish = dishes.get(Integer.parseInt(dishid)); } catch (NumberFormatException ignored) { }
        int number = intOf(x, "number", 1);
        BigDecimal price = num(x, "dish_price", num(dish, "dish_price", BigDecimal.ZERO));
        JsonObject l = put(new JsonObject(), "dishid", dishid.isEmpty() ? "0" : dishid, "number", number, "dish_price", price,
                "totalprice", num(x, "totalprice", price.multiply(BigDecimal.valueOf(number))),
                "discount", "" + intOf(x, "discount", 100), "discount_real", num(x, "discount_real", BigDecimal.ZERO),
                "discount_type", intOf(x, "discount_type", 0),
                "discount_item", x.has("discount_item") ? str(x, "discount_item") : dish != null && dish.has("discount_item") ? str(dish, "discount_item") : "No",
                "orderid", o.orderId, "deviceid", "" + o.tableId, "printer", intOf(x, "printer", intOf(dish, "dish_printer_id", 0)),
                "subtotalprice", num(x, "subtotalprice", BigDecimal.ZERO), "extraPrice", num(x, "extraPrice", BigDecimal.ZERO),
                "starttime", str(x, "starttime").isEmpty() ? now() : str(x, "starttime"),
                "is_combo", intOf(x, "is_combo", 0), "category_id", intOf(x, "category_id", 0));
        for (String k : new String[]{"memo", "additions", "addtionids", "parent_md5", "md5_sign", "staff"}) l.addProperty(k, str(x, k));
        return l;
    }

    private JsonObject modifyHttp(JsonObject c, List<JsonObject> pushes) {
        int tid = intOf(c, "table_id", 0);
        JsonObject d = echo(c, "md5_sign", "device_id", "table_id", "orderid", "seq");
        int err = modifyLine(c, tid, "subinfo", "subinfoids", "totalprice", "addition_price", "extra_price");
        if (err != 0) return reply(err, err == 104 ? "Table or order not open" : "No line with this seq", d);
        BigDecimal price = num(c, "dish_price", null);
        if (price != null) findLine(tid, intOf(c, "seq", 0)).addProperty("dish_price", price);
        pushes.add(updateMsg(str(c, "device_id"), tid));
        return reply(0, OK, d);
    }

    private JsonObject findLine(int tid, int seq) {
        Order o = orders.get(tid);
        if (o != null) for (JsonObject l : o.lines) if (intOf(l, "seq", 0) == seq) return l;
        return null;
    }

    /** Updates additions, their ids, prices, memo and chasetip of line c.seq: 0, or 104 / 107 (no such order / line). */
    private int modifyLine(JsonObject c, int tid, String sub, String ids, String total, String add, String extra) {
        Order o = orders.get(tid);
        if (o == null || (!str(c, "orderid").isEmpty() && !str(c, "orderid").equals(o.orderId))) return 104;
        JsonObject l = findLine(tid, intOf(c, "seq", 0));
        if (l == null) return 107;
        put(l, "additions", str(c, sub), "addtionids", str(c, ids), "memo", str(c, "memo"), "chasetip", str(c, "chasetip"),
                "totalprice", num(c, total, num(l, "totalprice", BigDecimal.ZERO)),
                "subtotalprice", num(c, add, num(l, "subtotalprice", BigDecimal.ZERO)),
                "extraPrice", num(c, extra, num(l, "extraPrice", BigDecimal.ZERO)));
        o.time = now();
        return 0;
    }

    private JsonObject updateMsg(String dev, int tid) {
        Order o = orders.get(tid);
        return msg("updateOrderInfo", "deviceid", dev, "orderId", o == null ? "" : o.orderId, "tableId", tid);
    }

    private JsonObject cancelHttp(JsonObject c, List<JsonObject> pushes) {
        int tid = intOf(c, "table_id", 0), code = close(tid, str(c, "orderId"));
        if (code == 0) pushes.add(msg("cancelTable", "tableId", tid));
        return reply(code, code == 0 ? OK : code == 108 ? "Order already closed" : "Order is labeled",
                put(echo(c, "md5_sign", "device_id"), "table_id", tid, "order_id", str(c, "orderId")));
    }

    /** 0 closed; 108 no such open order; 109 a line is labeled (status 1). */
    private int close(int tid, String oid) {
        Order o = orders.get(tid);
        if (o == null || (!oid.isEmpty() && !oid.equals(o.orderId))) return 108;
        for (JsonObject l : o.lines) if (intOf(l, "status", 0) == 1) return 109;
        orders.remove(tid);
        return 0;
    }

    /** The order, flat: HTTP's data.order (detail as JSON text) or socket tableInfo / cartData (detail array). */
    private JsonObject orderJson(Order o, String todevice, boolean detailAsText) {
        JsonArray a = new JsonArray();
        for (JsonObject l : o.lines) a.add(l.deepCopy());
        return put(new JsonObject(), "todevice", todevice, "deviceid", "" + o.tableId, "tableId", o.tableId, "status", 2,
                "orderid", o.orderId, "orderstatus", o.orderstatus, "staffid", o.staff, "group", o.group, "tips", o.tips,
                "number", o.people, "discount", o.discount, "discount_type", o.discountType, "discount_real", o.discountReal,
                "starttime", o.start, "ordertime", o.time, "code", o.code, "order_code", o.orderCode, "fix_cost", o.fixCost,
                "detail", detailAsText ? new JsonPrimitive(a.toString()) : a);
    }

    // ---- socket ----
    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                pool.execute(() -> readLoop(c));
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void readLoop(Client c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                try { onSocket(c, JsonParser.parseString(line).getAsJsonObject()); }
                catch (RuntimeException e) { System.err.println("PosStandIn: bad socket line " + line + ": " + e); }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(c);
            try { c.socket.close(); } catch (IOException ignored) { }
        }
    }

    private void onSocket(Client c, JsonObject m) {
        socketLog.add(m);
        List<JsonObject> toSender = new ArrayList<>(), toAll = new ArrayList<>();
        synchronized (this) {
            String dev = m.has("devicecode") ? str(m, "devicecode") : c.device;
            switch (str(m, "method")) {
                case "login":
                    loggedIn.add(c.device = str(m, "deviceid"));
                    toSender.add(msg("onLogin", "serverResponse", "Login success", "prnsize", printers));
                    break;
                case "waiteraskTableInfo": toSender.add(tableMsg("tableInfo", intOf(m, "tableid", 0), dev)); break;
                case "mobileRefreshCartData": toSender.add(tableMsg("cartData", intOf(m, "tableId", 0), dev)); break;
                case "readyOpenTable": {
                    int tid = intOf(m, "tableids", 0);
                    toSender.add(msg("canOpenTable", "tableids", str(m, "tableids"), "way", tables.containsKey(tid) && !orders.containsKey(tid) ? 1 : 0));
                    break;
                }
                case "openTable": {
                    int tid = intOf(m, "deviceids", 0);
                    if (!tables.containsKey(tid)) break;
                    open(tid, intOf(m, "number", 1), str(m, "uid"), str(m, "code"), 0);
                    toSender.add(tableMsg("tableInfo", tid, str(m, "deviceid")));
                    toAll.add(msg("openTable", "deviceids", "" + tid));
                    break;
                }
                case "cancelTable": {
                    int tid = intOf(m, "deviceid", 0);
                    if (close(tid, str(m, "orderid")) == 0) toAll.add(msg("cancelTable", "tableId", tid));
                    break;
                }
                case "OrderMessageFromMobile": orderSocket(m, toSender, toAll); break;
                case "ModifyAdditionOrderMobile":
                case "AppendAdditionOrder": {
                    int tid = intOf(m, "tableid", 0);
                    if (modifyLine(m, tid, "subinfo", "subinfoids", "price", "additionprice", "extraprice") == 0) toAll.add(updateMsg(dev, tid));
                    break;
                }
                default: break;   // PrintMessage, PrintKitchenMessage, ...: recorded only
            }
        }
        for (JsonObject r : toSender) c.send(r);
        for (JsonObject r : toAll) pushToAll(r);
    }

    private JsonObject tableMsg(String method, int tid, String todevice) {
        Order o = orders.get(tid);
        if (o == null) return msg("tableNotOpen", "tableid", "" + tid, "deviceid", "" + tid);
        return put(orderJson(o, todevice, false), "method", method, "directTo", "main");
    }

    private void orderSocket(JsonObject m, List<JsonObject> toSender, List<JsonObject> toAll) {
        String dev = str(m, "deviceid"), oid = str(m, "orderId"), sign = str(m, "md5_sign");
        int tid = intOf(m, "tableId", 0), err = orderError(dev, tid, oid, version);
        if (err != 0) { toSender.add(msg("OnOrderMessageFail", "error", "" + err, "tableId", tid, "orderId", oid)); return; }
        Order o = orders.get(tid);
        if (sign.isEmpty() || orderSigns.add(sign)) {
            merge(o, lines(m.get("detail")));
            o.discount = intOf(m, "discount", o.discount);
            o.tips = num(m, "tips", o.tips);
        }
        toSender.add(msg("OrderMessage", "tableId", tid, "orderId", o.orderId, "discount", o.discount, "tips", o.tips,
                "detail", orderJson(o, dev, false).get("detail")));
        toSender.add(msg("OnOrderMessage", "tableId", tid, "orderId", o.orderId, "md5_sign", sign));
        toAll.add(updateMsg(dev, tid));
    }

    // ---- small helpers ----
    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String k, int def) {
        try { return new BigDecimal(str(o, k).trim()).intValue(); } catch (RuntimeException e) { return def; }
    }

    private static BigDecimal num(JsonObject o, String k, BigDecimal def) {
        try { return new BigDecimal(str(o, k).trim()); } catch (RuntimeException e) { return def; }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
