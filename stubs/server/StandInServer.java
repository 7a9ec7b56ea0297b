// Stand-in for the TalreVik SDK's server (service_url + the paths in AccountClient and PaymentClient) and for the
// game's upgrade server (IConstants.UPGRADE_LINK, asked at /version.php), run on this machine at 127.0.0.1.
// It answers the form-encoded requests of the SDK tasks with JSON named as the SDK's beans (errorCode 0 on
// success, else another code and errorMessage), keeps accounts, tokens, reset codes, orders, device tokens and role
// data in memory, and reads its settings from stubs/server/settings.json (system property server.settings overrides
// the path). A reset code is written to stdout in place of a mail.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** Error codes; 3 is left out because the app uses it for an answer it cannot read. */
    static final int E_BAD_REQUEST = 1, E_BAD_APP = 2, E_BAD_USER = 4, E_EMAIL_TAKEN = 5, E_BAD_LOGIN = 6,
            E_BAD_CODE = 7, E_BAD_ORDER = 8;

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String GAME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Game</title>"
            + "</head><body><h1>Game</h1><p>Stand-in game page for the online runtime.</p></body></html>";

    /**
     * The JSON endpoints and the keys their task puts in the params map (HttpUtil adds "language" and "sign").
     * HttpUtil signs md5(values in key order + sign key) and counts a null value as "null" but does not send it,
     * so a key missing here is put back as "null" for the check.
     */
    private static final Map<String, String> SIGNED = Map.ofEntries(
            Map.entry("/user/init", "appid appkey appver idfa package"),
            Map.entry("/user/quickreg", "idfa appid package"),
            Map.entry("/user/reg", "email password idfa appid package"),
            Map.entry("/user/login", "email password appid package"),
            Map.entry("/user/quicklogin", "userId appid access_token package"),
            Map.entry("/user/thirdpartyreg", "appid channel thirdpartytoken thirdpartyuserId thirdpartyuserName "
                    + "thirdpartyEmail thirdpartyBusinessToken package"),
            Map.entry("/user/bind", "userId appid token access_token email password package"),
            Map.entry("/user/extdata", "roleId roleName zoneId zoneName level userId appid package"),
            Map.entry("/user/mofpwd", "userId appid oldPassword newPassword package access_token"),
            Map.entry("/user/sendcode", "email appid package"),
            Map.entry("/user/confirmcode", "appid email code package"),
            Map.entry("/user/resetpwd", "appid email resetPwdToken newPassword package"),
            Map.entry("/user/devicetokenreg", "appid deviceToken idfa platform package"),
            Map.entry("/user/localnotificationbytype", "appid type package"),
            Map.entry("/user/localnotificationbyid", "appid id package"),
            Map.entry("/order/regorder", "userId appid serverId cpOrderId goodsId payChannel extParams roleId "
                    + "package access_token"),
            Map.entry("/order/confirmorder", "userId appid orderId payStatus goodsId transactionNumber purchaseData "
                    + "package access_token"));

    /** bindStatus: 0 guest, 1 third-party account, 2 email account. */
    public record Account(String userId, String token, String email, String password, int bindStatus,
                          String channel, String thirdPartyUserId, String showName) {
    }

    /** status: "unpaid", "paid" or "failed". */
    public record Order(String orderId, String userId, String goodsId, double price, String unit, String payChannel,
                        String status, String cpOrderId, String serverId, String roleId, String extParams) {
    }

    public record Role(String roleId, String roleName, String zoneId, String zoneName, String level) {
    }

    private final JsonObject settings;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Role> roles = new HashMap<>();
    private final Set<String> deviceTokens = new LinkedHashSet<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private long nextUserId = 100001;
    private long nextOrderId = 1000001;
    private HttpServer http;
    private ExecutorService executor;
    private volatile String upgradeInfo;

    private StandInServer() throws IOException {
        String file = System.getProperty("server.settings", "stubs/server/settings.json");
        settings = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
    }

    /** Starts on the port of the settings file. */
    public static StandInServer start() throws IOException {
        return start(-1);
    }

    /** Starts on the given port (0: any free port, see port(); below 0: the settings' port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        int p = port < 0 ? s.settings.get("port").getAsInt() : port;
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.out.println("[StandInServer] listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : -1);
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Replaces the upgrade info answered at /version.php (JSON; null: the settings' again), for tests. */
    public void setUpgradeInfo(String json) {
        upgradeInfo = json;
    }

    // ---- read-only state for tests ----

    public synchronized Account account(String email) {
        for (Account a : accounts.values()) {
            if (a.email() != null && a.email().equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account userById(String userId) {
        return accounts.get(userId);
    }

    public synchronized List<Order> orders(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId().equals(userId)) {
                list.add(o);
            }
        }
        return list;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized Role role(String userId) {
        return roles.get(userId);
    }

    public synchronized List<String> deviceTokens() {
        return new ArrayList<>(deviceTokens);
    }

    public synchronized String lastResetCode(String email) {
        return resetCodes.get(email.toLowerCase());
    }

    /** The app's sign over a params map (without "sign"), for requests a test makes itself. */
    public String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) {
            sb.append(value);
        }
        sb.append(settings.get("signKey").getAsString());
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md5.digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("[StandInServer] " + ex.getRequestMethod() + " " + path);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            switch (path) {
                case "/version.php" -> send(ex, 200, JSON,
                        upgradeInfo != null ? upgradeInfo : settings.get("upgrade").toString());
                case "/game/index.html" -> send(ex, 200, HTML, GAME_PAGE);
                case "/order/reqthirdpayment" -> thirdPaymentPage(ex, p);
                case "/order/pay/success" -> settlePage(ex, p.get("orderId"), true);
                case "/order/pay/fail" -> settlePage(ex, p.get("orderId"), false);
                case "/order/orderlist" -> orderListPage(ex, p);
                default -> {
                    if (!SIGNED.containsKey(path)) {
                        send(ex, 404, HTML, page("Not found", "No page at " + path + "."));
                    } else {
                        JsonObject answer = signOk(path, p) ? api(path, p) : error(E_BAD_REQUEST, "Bad sign");
                        send(ex, 200, JSON, answer.toString());
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, HTML, page("Error", "Server error."));
        } finally {
            ex.close();
        }
    }

    private boolean signOk(String path, Map<String, String> p) {
        Map<String, String> sent = new TreeMap<>(p);
        String given = sent.remove("sign");
        if (given == null) {
            return false;
        }
        if (given.equals(sign(sent))) {
            return true;
        }
        for (String key : (SIGNED.get(path) + " language").split(" ")) {
            sent.putIfAbsent(key, "null");
        }
        return given.equals(sign(sent));
    }

    private synchronized JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/user/init": {
                if (!str("appId").equals(p.get("appid")) || !str("appKey").equals(p.get("appkey"))) {
                    return error(E_BAD_APP, "Unknown app id or key");
                }
                JsonObject o = settings.getAsJsonObject("initParams").deepCopy();
                o.addProperty("errorCode", 0);
                return o;
            }
            case "/user/quickreg":
                return userJson(newAccount(null, null, 0, null, null, null));
            case "/user/reg": {
                String email = p.get("email");
                if (blank(email) || blank(p.get("password"))) {
                    return error(E_BAD_REQUEST, "Email and password are required");
                }
                if (account(email) != null) {
                    return error(E_EMAIL_TAKEN, "This email is already registered");
                }
                return userJson(newAccount(email, p.get("password"), 2, null, null, email));
            }
            case "/user/login": {
                Account a = account(p.get("email"));
                if (a == null || a.password() == null || !a.password().equals(p.get("password"))) {
                    return error(E_BAD_LOGIN, "Wrong email or password");
                }
                return userJson(a);
            }
            case "/user/quicklogin": {
                Account a = authed(p);
                return a == null ? error(E_BAD_USER, "Please log in again") : userJson(a);
            }
            case "/user/mofpwd": {
                Account a = authed(p);
                if (a == null) {
                    return error(E_BAD_USER, "Please log in again");
                }
                if (a.password() == null || !a.password().equals(p.get("oldPassword"))) {
                    return error(E_BAD_LOGIN, "Wrong password");
                }
                if (blank(p.get("newPassword"))) {
                    return error(E_BAD_REQUEST, "The new password is required");
                }
                return userJson(save(new Account(a.userId(), a.token(), a.email(), p.get("newPassword"),
                        a.bindStatus(), a.channel(), a.thirdPartyUserId(), a.showName())));
            }
            case "/user/bind": {
                Account a = authed(p);
                String email = p.get("email");
                if (a == null) {
                    return error(E_BAD_USER, "Please log in again");
                }
                if (blank(email) || blank(p.get("password"))) {
                    return error(E_BAD_REQUEST, "Email and password are required");
                }
                Account owner = account(email);
                if (owner != null && !owner.userId().equals(a.userId())) {
                    return error(E_EMAIL_TAKEN, "This email is already registered");
                }
                return userJson(save(new Account(a.userId(), a.token(), email, p.get("password"), 2, a.channel(),
                        a.thirdPartyUserId(), email)));
            }
            case "/user/extdata": {
                if (!accounts.containsKey(p.get("userId"))) {
                    return error(E_BAD_USER, "Unknown user");
                }
                roles.put(p.get("userId"), new Role(p.get("roleId"), p.get("roleName"), p.get("zoneId"),
                        p.get("zoneName"), p.get("level")));
                return ok();
            }
            case "/user/sendcode": {
                Account a = account(p.get("email"));
                if (a == null) {
                    return error(E_BAD_LOGIN, "No account with this email");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                resetCodes.put(a.email().toLowerCase(), code);
                System.out.println("[StandInServer] reset code for " + a.email() + ": " + code);
                return ok();
            }
            case "/user/confirmcode": {
                String email = String.valueOf(p.get("email")).toLowerCase();
                String code = resetCodes.get(email);
                if (code == null || !code.equals(p.get("code"))) {
                    return error(E_BAD_CODE, "Wrong verification code");
                }
                resetCodes.remove(email);
                String token = newToken();
                resetTokens.put(email, token);
                JsonObject o = ok();
                o.addProperty("email", p.get("email"));
                o.addProperty("resetPwdToken", token);
                return o;
            }
            case "/user/resetpwd": {
                String email = String.valueOf(p.get("email")).toLowerCase();
                String token = resetTokens.get(email);
                Account a = account(email);
                if (a == null || token == null || !token.equals(p.get("resetPwdToken"))) {
                    return error(E_BAD_CODE, "The reset has expired, ask for a new code");
                }
                if (blank(p.get("newPassword"))) {
                    return error(E_BAD_REQUEST, "The new password is required");
                }
                resetTokens.remove(email);
                return userJson(save(new Account(a.userId(), a.token(), a.email(), p.get("newPassword"),
                        a.bindStatus(), a.channel(), a.thirdPartyUserId(), a.showName())));
            }
            case "/user/thirdpartyreg": {
                String channel = p.get("channel");
                String thirdUid = p.get("thirdpartyuserId");
                if (blank(channel) || blank(thirdUid)) {
                    return error(E_BAD_REQUEST, "Channel and third-party user id are required");
                }
                for (Account a : accounts.values()) {
                    if (channel.equals(a.channel()) && thirdUid.equals(a.thirdPartyUserId())) {
                        return userJson(a);
                    }
                }
                String name = p.get("thirdpartyuserName");
                return userJson(newAccount(null, null, 1, channel, thirdUid, blank(name) ? null : name));
            }
            case "/user/devicetokenreg": {
                if (blank(p.get("deviceToken"))) {
                    return error(E_BAD_REQUEST, "The device token is required");
                }
                deviceTokens.add(p.get("deviceToken"));
                return ok();
            }
            case "/user/localnotificationbytype": {
                JsonElement list = settings.getAsJsonObject("notificationsByType").get(String.valueOf(p.get("type")));
                JsonObject o = ok();
                o.add("list", list == null ? new JsonArray() : list.deepCopy());
                return o;
            }
            case "/user/localnotificationbyid": {
                JsonElement data = settings.getAsJsonObject("notificationsById").get(String.valueOf(p.get("id")));
                if (data == null) {
                    return error(E_BAD_REQUEST, "Unknown notification");
                }
                JsonObject o = ok();
                o.add("data", data.deepCopy());
                return o;
            }
            case "/order/regorder": {
                Account a = authed(p);
                if (a == null) {
                    return error(E_BAD_USER, "Please log in again");
                }
                JsonObject goods = goods(p.get("goodsId"));
                if (goods == null) {
                    return error(E_BAD_ORDER, "Unknown goods");
                }
                return paymentJson(newOrder(a, goods, p.get("payChannel"), p.get("cpOrderId"), p.get("serverId"),
                        p.get("roleId"), p.get("extParams")));
            }
            case "/order/confirmorder": {
                Account a = authed(p);
                if (a == null) {
                    return error(E_BAD_USER, "Please log in again");
                }
                Order o = orders.get(p.get("orderId"));
                if (o == null || !o.userId().equals(a.userId()) || !o.status().equals("unpaid")) {
                    return error(E_BAD_ORDER, "No unpaid order with this id");
                }
                return paymentJson(settle(o, "paid"));
            }
            default:
                throw new IllegalArgumentException(path);
        }
    }

    // ---- pages for the SDK's web views ----

    /** GET with the query that ThirdPartyPaymentActivity builds: makes an order and links to settle it. */
    private synchronized void thirdPaymentPage(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = authed(p);
        JsonObject goods = goods(p.get("productId"));
        if (a == null) {
            send(ex, 403, HTML, page("Payment", "Please log in again."));
        } else if (goods == null) {
            send(ex, 404, HTML, page("Payment", "Unknown goods."));
        } else {
            Order o = newOrder(a, goods, p.get("payChannel"), p.get("gameOrderNo"), p.get("serverId"),
                    p.get("roleId"), p.get("extparams"));
            send(ex, 200, HTML, page("Payment", "Order " + esc(o.orderId()) + ": " + esc(o.goodsId()) + ", "
                    + o.price() + " " + esc(o.unit()) + "</p>"
                    + "<p><a id=\"pay\" href=\"/order/pay/success?orderId=" + o.orderId() + "\">Pay</a></p>"
                    + "<p><a id=\"cancel\" href=\"/order/pay/fail?orderId=" + o.orderId() + "\">Cancel payment</a>"));
        }
    }

    /** The addresses ThirdPartyPaymentActivity watches for ("pay/success", "pay/fail"). */
    private synchronized void settlePage(HttpExchange ex, String orderId, boolean paid) throws IOException {
        Order o = orders.get(orderId);
        if (o == null || !o.status().equals("unpaid")) {
            send(ex, 404, HTML, page("Payment", "No unpaid order with this id."));
        } else {
            settle(o, paid ? "paid" : "failed");
            send(ex, 200, HTML, page("Payment", paid ? "Payment done." : "Payment cancelled."));
        }
    }

    /** POST from WebViewCenterActivity: the user's orders. */
    private synchronized void orderListPage(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = authed(p);
        if (a == null) {
            send(ex, 403, HTML, page("Orders", "Please log in again."));
            return;
        }
        StringBuilder sb = new StringBuilder("Orders of " + esc(a.showName()) + "</p><table border=\"1\">"
                + "<tr><th>Order</th><th>Goods</th><th>Price</th><th>Channel</th><th>Game order</th><th>Status</th></tr>");
        for (Order o : orders(a.userId())) {
            sb.append("<tr><td>").append(esc(o.orderId())).append("</td><td>").append(esc(o.goodsId()))
                    .append("</td><td>").append(o.price()).append(' ').append(esc(o.unit()))
                    .append("</td><td>").append(esc(o.payChannel())).append("</td><td>").append(esc(o.cpOrderId()))
                    .append("</td><td>").append(o.status()).append("</td></tr>");
        }
        send(ex, 200, HTML, page("Orders", sb.append("</table><p>").toString()));
    }

    // ---- helpers ----

    private Account authed(Map<String, String> p) {
        Account a = accounts.get(p.get("userId"));
        return a != null && a.token().equals(p.get("access_token")) ? a : null;
    }

    private Account newAccount(String email, String password, int bindStatus, String channel, String thirdUid,
                               String showName) {
        String id = String.valueOf(nextUserId++);
        return save(new Account(id, newToken(), email, password, bindStatus, channel, thirdUid,
                showName != null ? showName : (bindStatus == 1 ? "Player " : "Guest ") + id));
    }

    private Account save(Account a) {
        accounts.put(a.userId(), a);
        return a;
    }

    private Order newOrder(Account a, JsonObject goods, String payChannel, String cpOrderId, String serverId,
                           String roleId, String extParams) {
        Order o = new Order(String.valueOf(nextOrderId++), a.userId(), goods.get("goodsId").getAsString(),
                goods.get("price").getAsDouble(), goods.get("unit").getAsString(), payChannel, "unpaid", cpOrderId,
                serverId, roleId, extParams);
        orders.put(o.orderId(), o);
        return o;
    }

    private Order settle(Order o, String status) {
        Order settled = new Order(o.orderId(), o.userId(), o.goodsId(), o.price(), o.unit(), o.payChannel(), status,
                o.cpOrderId(), o.serverId(), o.roleId(), o.extParams());
        orders.put(o.orderId(), settled);
        return settled;
    }

    private JsonObject goods(String goodsId) {
        for (JsonElement g : settings.getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("goodsId").getAsString().equals(goodsId)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** Fields of the bean User. */
    private static JsonObject userJson(Account a) {
        JsonObject o = ok();
        o.addProperty("userId", a.userId());
        o.addProperty("token", a.token());
        o.addProperty("email", a.email());
        o.addProperty("loginName", a.email() != null ? a.email() : a.showName());
        o.addProperty("formalBind", a.bindStatus() == 2 ? 1 : 0);
        o.addProperty("status", 1);
        o.addProperty("bindStatus", a.bindStatus());
        o.addProperty("showName", a.showName());
        if (a.channel() != null) {
            JsonObject third = new JsonObject();
            third.addProperty("uid", a.userId());
            third.addProperty("channel", a.channel());
            third.addProperty("thirdparty_uid", a.thirdPartyUserId());
            third.addProperty("thirdparty_name", a.showName());
            JsonArray list = new JsonArray();
            list.add(third);
            o.add("third", list);
        }
        return o;
    }

    /** Fields of the bean Payment. */
    private static JsonObject paymentJson(Order order) {
        JsonObject o = ok();
        o.addProperty("orderId", order.orderId());
        o.addProperty("price", order.price());
        o.addProperty("unit", order.unit());
        o.addProperty("payChannel", order.payChannel());
        o.addProperty("goodsId", order.goodsId());
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        return o;
    }

    private String str(String key) {
        return settings.get(key).getAsString();
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    /** Form or query text; a value the app did not encode (the web views' params) is kept as it came. */
    private static void parseForm(String text, Map<String, String> into) {
        if (blank(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
