// Stand-in for the restaurant's server (not available here): an HTTP server on 127.0.0.1 that
// answers the app's form posts (dispatched on the field "Method") from its data in
// stubs/server/data and its own in-memory state, and serves GET /agb.html, /datenschutz.html and /ip.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RestaurantServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Status texts for setStatus; PayPal orders start "offen". */
    private static final Map<String, String> STATUS = Map.of("0", "offen", "1", "bezahlt");

    private final Shop shop;
    private final HttpServer http;
    /** client_id -> ResId of each registered device. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** client_id -> the access token issued to it. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** push token -> the access token it was sent with. */
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** user id -> {id, email, password, f_name, l_name, companyName, phone, bill_address, bill_no, bill_pcode, bill_area}. */
    private final Map<Integer, JsonObject> users = new ConcurrentHashMap<>();
    private final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    private final List<String> resetMails = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private final AtomicInteger nextOrderId = new AtomicInteger(1000);
    private volatile Clock clock = Clock.systemDefaultZone();

    private RestaurantServer(Path data) throws IOException {
        shop = new Shop(data);
        for (JsonElement u : shop.read("users.json").getAsJsonArray()) {
            users.put(u.getAsJsonObject().get("id").getAsInt(), u.getAsJsonObject());
            nextUserId.set(Math.max(nextUserId.get(), u.getAsJsonObject().get("id").getAsInt() + 1));
        }
        for (JsonElement o : shop.read("orders.json").getAsJsonArray()) {
            orders.add(o.getAsJsonObject());
            nextOrderId.set(Math.max(nextOrderId.get(), o.getAsJsonObject().get("order_id").getAsInt() + 1));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state on a free port; data from -Dstandin.data or stubs/server/data. */
    public static RestaurantServer start() {
        try {
            return new RestaurantServer(Paths.get(System.getProperty("standin.data", "stubs/server/data")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Map<String, String> devices() {
        return devices;
    }

    public String tokenFor(String clientId) {
        return tokens.get(clientId);
    }

    public Set<String> pushTokens() {
        return pushTokens.keySet();
    }

    public Map<Integer, JsonObject> users() {
        return users;
    }

    /** The user's orders, oldest first: the posted fields plus order_id, date, time, order_total, bill, status. */
    public List<JsonObject> orders(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            if (o.get("user_id").getAsString().equals(String.valueOf(userId))) {
                list.add(o);
            }
        }
        return list;
    }

    /** The addresses a password reset was mailed to. */
    public List<String> resetMails() {
        return resetMails;
    }

    /** The restaurant record (active, preorder, timings, ...); changes show in the next reply. */
    public JsonObject restaurant() {
        return shop.restaurant;
    }

    /** The menu (categories, items with their price entries, extra sets); changes show in the next reply. */
    public JsonObject menu() {
        return shop.menu;
    }

    /** The postal-code rows (id, pcode, area, min, cost); changes show in the next reply. */
    public JsonArray postalCodeRows() {
        return shop.postalCodes;
    }

    /** The clock for the Open/Closed status and the order times. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            if (x.getRequestMethod().equals("POST")) {
                String sent = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
                Charset charset = sent.contains("charset=")
                        ? Charset.forName(sent.substring(sent.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
                body = GSON.toJson(answer(form(new String(x.getRequestBody().readAllBytes(), charset), charset)))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/ip")) {
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", x.getRemoteAddress().getAddress().getHostAddress());
                body = GSON.toJson(ip).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/agb.html") || path.equals("/datenschutz.html")) {
                type = "text/html; charset=utf-8";
                body = Files.readAllBytes(shop.dir.resolve(path.substring(1)));
            } else {
                code = 404;
                body = GSON.toJson(error("not found")).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            body = GSON.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of a form post, decoded with the charset the request names (UTF-8 if none). */
    private static Map<String, String> form(String body, Charset charset) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return f;
    }

    private synchronized JsonObject answer(Map<String, String> f) {
        String method = f.getOrDefault("Method", "");
        if (f.containsKey("ResId") && !f.get("ResId").equals(shop.restaurant.get("id").getAsString())) {
            return error("unknown restaurant");
        }
        if (method.equals("registerDevice")) {
            return registerDevice(f);
        }
        if (method.equals("getToken")) {
            return getToken(f);
        }
        if (!tokens.containsValue(f.getOrDefault("access_token", ""))) {
            return error("invalid access token");
        }
        switch (method) {
            case "getMainContent": return mainContent();
            case "sendRegistrationToServer": return registerPush(f);
            case "GetPcodeByResId": return postalCodes();
            case "CatAndSubCat": return ok("Catagory", shop.menu.getAsJsonArray("categories"));
            case "getMenus": return menus(f);
            case "getextras": return extras(f);
            case "getCartAmount": return cartAmount(f);
            case "addOrder": return addOrder(f);
            case "setStatus": return setStatus(f);
            case "last10orders": return lastOrders(f);
            case "login": return login(f);
            case "passReset": return passReset(f);
            case "signup": return signup(f);
            case "userprofile": return userProfile(f);
            case "updateuser": return updateUser(f);
            case "passChange": return passChange(f);
            default: return error("unknown method");
        }
    }

    private JsonObject registerDevice(Map<String, String> f) {
        String clientId = f.getOrDefault("client_id", "");
        if (clientId.isEmpty()) {
            return error("client_id missing");
        }
        devices.put(clientId, f.getOrDefault("ResId", ""));
        return ok();
    }

    private JsonObject getToken(Map<String, String> f) {
        String clientId = f.getOrDefault("client_id", "");
        if (!devices.containsKey(clientId)) {
            return error("unknown device");
        }
        JsonObject reply = ok();
        reply.addProperty("access_token", tokens.computeIfAbsent(clientId, k -> UUID.randomUUID().toString()));
        return reply;
    }

    private JsonObject mainContent() {
        return ok("pages", shop.cms);
    }

    private JsonObject registerPush(Map<String, String> f) {
        String token = f.getOrDefault("token", "");
        if (token.isEmpty()) {
            return error("token missing");
        }
        pushTokens.put(token, f.get("access_token"));
        return ok();
    }

    private JsonObject postalCodes() {
        JsonArray codes = new JsonArray();
        for (JsonElement e : shop.postalCodes) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.remove("cost");
            codes.add(row);
        }
        LocalDateTime now = LocalDateTime.now(clock);
        JsonObject r = shop.restaurant.deepCopy();
        r.remove("id");
        r.remove("paypal");
        String hours = shop.hours(now);
        r.addProperty("status", Shop.isOpen(hours, now.toLocalTime()) ? "Open" : "Closed");
        r.addProperty("time", hours);
        JsonArray restaurants = new JsonArray();
        restaurants.add(r);
        JsonObject reply = ok("PostalCodes", codes);
        reply.add("Restaurant", restaurants);
        return reply;
    }

    /** The items of a category; price is the single entry's Price or "ab " and the lowest one. */
    private JsonObject menus(Map<String, String> f) {
        int catId = number(f.get("CatId"));
        if (shop.category(catId) == null) {
            return error("unknown category");
        }
        JsonArray menu = new JsonArray();
        for (JsonElement e : shop.menu.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("CatId").getAsInt() != catId) {
                continue;
            }
            JsonArray prices = item.getAsJsonArray("prices");
            BigDecimal lowest = null;
            for (JsonElement p : prices) {
                BigDecimal price = p.getAsJsonObject().get("Price").getAsBigDecimal();
                lowest = lowest == null || price.compareTo(lowest) < 0 ? price : lowest;
            }
            JsonObject row = new JsonObject();
            row.add("Title", item.get("Title"));
            row.add("Desc", item.get("Desc"));
            row.addProperty("price", (prices.size() > 1 ? "ab " : "") + Shop.money(lowest));
            row.add("prices", prices);
            menu.add(row);
        }
        return ok("Menu", menu);
    }

    private JsonObject extras(Map<String, String> f) {
        JsonObject set = shop.set(number(f.get("setId")));
        return set == null ? error("unknown set") : ok("Group", set.getAsJsonArray("Group"));
    }

    private JsonObject cartAmount(Map<String, String> f) {
        JsonObject bill = shop.bill(f.get("order"), f.get("PCodeId"), f.get("area"), f.get("CouponId"));
        if (bill == null) {
            return error("order cannot be priced");
        }
        JsonObject reply = ok();
        bill.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        reply.add("payment", payment());
        return reply;
    }

    private JsonArray payment() {
        JsonArray methods = new JsonArray();
        JsonObject cash = new JsonObject();
        cash.addProperty("Title", "BAR");
        methods.add(cash);
        methods.add(shop.restaurant.getAsJsonObject("paypal"));
        return methods;
    }

    private JsonObject addOrder(Map<String, String> f) {
        String method = f.getOrDefault("ord_payment_method", "");
        JsonObject bill = shop.bill(f.get("order"), f.get("PCodeId"), f.get("area"), f.get("CouponId"));
        boolean offered = false;
        for (JsonElement p : payment()) {
            offered |= p.getAsJsonObject().get("Title").getAsString().equals(method);
        }
        if (user(f.get("user_id")) == null || bill == null || !offered) {
            return error("order refused");
        }
        LocalDateTime now = LocalDateTime.now(clock);
        JsonObject order = new JsonObject();
        f.forEach((k, v) -> order.addProperty(k, v));
        order.remove("Method");
        order.remove("access_token");
        order.addProperty("order_id", nextOrderId.getAndIncrement());
        order.addProperty("order_placed_date", now.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        order.addProperty("order_placed_time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        order.addProperty("order_total", bill.get("Gesamtpreis").getAsString());
        order.add("bill", bill);
        if (method.equals("PAYPAL")) {
            order.addProperty("status", STATUS.get("0"));
        }
        orders.add(order);
        JsonObject reply = ok();
        reply.addProperty("Z_orderId", order.get("order_id").getAsString());
        return reply;
    }

    private JsonObject setStatus(Map<String, String> f) {
        for (JsonObject o : orders) {
            if (o.get("order_id").getAsString().equals(f.get("order_Id")) && STATUS.containsKey(f.get("status"))) {
                o.addProperty("status", STATUS.get(f.get("status")));
                return ok();
            }
        }
        return error("unknown order or status");
    }

    /** Newest first, at most ten; a user without orders gets a reply without "error". */
    private JsonObject lastOrders(Map<String, String> f) {
        JsonObject user = user(f.get("user_Id"));
        if (user == null) {
            return error("unknown user");
        }
        List<JsonObject> list = orders(user.get("id").getAsInt());
        Collections.reverse(list);
        JsonArray rows = new JsonArray();
        for (JsonObject o : list.subList(0, Math.min(10, list.size()))) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"order_id", "order_placed_date", "order_placed_time", "order_total",
                    "ord_payment_method", "status"}) {
                if (o.has(key)) {
                    row.add(key, o.get(key));
                }
            }
            rows.add(row);
        }
        if (list.isEmpty()) {
            JsonObject none = new JsonObject();
            none.add("Orders", rows);
            return none;
        }
        return ok("Orders", rows);
    }

    private JsonObject login(Map<String, String> f) {
        JsonObject u = userByEmail(f.get("username"));
        if (u == null || !u.get("password").getAsString().equals(f.get("password"))) {
            return error("login failed");
        }
        JsonObject postal = shop.postalCode(u.get("bill_pcode").getAsString(), u.get("bill_area").getAsString());
        JsonObject reply = ok();
        reply.addProperty("message", "login successful");
        reply.add("UserId", u.get("id"));
        reply.add("PcodeId", u.get("bill_pcode"));
        reply.add("area", u.get("bill_area"));
        reply.addProperty("Level_min", postal == null ? 0 : postal.get("min").getAsInt());
        return reply;
    }

    private JsonObject passReset(Map<String, String> f) {
        JsonObject u = userByEmail(f.get("username"));
        if (u == null) {
            return error("unknown address");
        }
        resetMails.add(u.get("email").getAsString());
        return ok();
    }

    private JsonObject signup(Map<String, String> f) {
        String email = f.getOrDefault("email_address", "").trim();
        if (!email.contains("@") || userByEmail(email) != null || f.getOrDefault("password", "").isEmpty()
                || shop.postalCode(f.get("postalcode"), f.get("area")) == null) {
            return error("signup refused");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId.getAndIncrement());
        u.addProperty("email", email);
        u.addProperty("password", f.get("password"));
        u.addProperty("f_name", f.getOrDefault("first_name", ""));
        u.addProperty("l_name", f.getOrDefault("last_name", ""));
        u.addProperty("companyName", f.getOrDefault("Firm", ""));
        u.addProperty("phone", f.getOrDefault("phone", ""));
        u.addProperty("bill_address", f.getOrDefault("street", ""));
        u.addProperty("bill_no", f.getOrDefault("houseno", ""));
        u.addProperty("bill_pcode", f.get("postalcode"));
        u.addProperty("bill_area", f.get("area"));
        users.put(u.get("id").getAsInt(), u);
        return ok();
    }

    private JsonObject userProfile(Map<String, String> f) {
        JsonObject user = user(f.get("user_Id"));
        if (user == null) {
            return error("unknown user");
        }
        JsonObject profile = user.deepCopy();
        profile.remove("id");
        profile.remove("email");
        profile.remove("password");
        JsonObject reply = ok();
        reply.add("message", profile);
        return reply;
    }

    private JsonObject updateUser(Map<String, String> f) {
        JsonObject user = user(f.get("user_Id"));
        if (user == null || shop.postalCode(f.get("bill_pcode"), f.get("bill_area")) == null) {
            return error("update refused");
        }
        for (String key : new String[] {"f_name", "l_name", "phone", "bill_address", "bill_no", "bill_pcode",
                "companyName", "bill_area"}) {
            user.addProperty(key, f.getOrDefault(key, ""));
        }
        return ok();
    }

    private JsonObject passChange(Map<String, String> f) {
        JsonObject user = user(f.get("username"));
        if (user == null || !user.get("password").getAsString().equals(f.get("oldpassword"))
                || f.getOrDefault("password", "").isEmpty()) {
            return error("password not changed");
        }
        user.addProperty("password", f.get("password"));
        return ok();
    }

    private JsonObject user(String id) {
        return users.get(number(id));
    }

    /** The user with this email address, case and surrounding blanks ignored; null if none. */
    private JsonObject userByEmail(String email) {
        String wanted = email == null ? "" : email.trim();
        for (JsonObject u : users.values()) {
            if (u.get("email").getAsString().equalsIgnoreCase(wanted)) {
                return u;
            }
        }
        return null;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", "false");
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", "true");
        o.addProperty("message", message);
        return o;
    }
}
