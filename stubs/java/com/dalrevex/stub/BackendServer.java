// A plain stand-in for the SDK's backend server (a game's server): JDK HTTP server on loopback,
// state in memory, answers in the Resp shape {code, message, data} computed from the requests.
package com.dalrevex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int PORT = 18766;
    public static final String URL = "http://127.0.0.1:" + PORT;

    /** A user account: visitor (deviceId), e-mail account (username/password), bound third ids. */
    public static class Account {
        public String userId;
        public String deviceId;
        public String username;
        public String password;
        public final Map<String, String> thirds = new ConcurrentHashMap<>();
    }

    // State a test can read (and set).
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();  // by userId
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> userId
    public static final Map<String, String> guardCodes = new ConcurrentHashMap<>(); // e-mail -> code
    public static final Map<String, String> cloudData = new ConcurrentHashMap<>();  // userId -> data
    public static final Map<String, Integer> vipStatus = new ConcurrentHashMap<>(); // roleId -> status
    public static final Map<String, Integer> csUnread = new ConcurrentHashMap<>();  // userId -> unread replies
    public static final Map<String, String> shareContents = new ConcurrentHashMap<>(); // shareName -> content
    public static final Set<String> answeredQuestionnaires = ConcurrentHashMap.newKeySet(); // userId + " " + url
    public static final List<JsonObject> roles = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> pointLogs = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> adReports = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> announcements = new CopyOnWriteArrayList<>(); // serverId "" = all servers
    public static final List<String> paths = new CopyOnWriteArrayList<>();           // every path asked, in order
    public static final JsonObject config = new JsonObject();                         // the UnionConfig answer
    public static volatile int latestVersionCode = 0;   // an app below it gets latestUpdateType
    public static volatile int latestUpdateType = 1;
    public static volatile String psts = "1";           // payment route checkPst answers

    /** A request: its JSON body and headers. */
    public static class Call {
        public final JsonObject body;
        public final Headers headers;
        public final String remote;

        Call(JsonObject body, Headers headers, String remote) {
            this.body = body;
            this.headers = headers;
            this.remote = remote;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public String header(String key) {
            String v = headers.getFirst(key);
            return v == null ? "" : v;
        }

        /** The logged-in account by the token header; code 101 when the token is unknown. */
        public Account user() {
            String userId = tokens.get(header("token"));
            if (userId == null) {
                throw new Fail(101, "token invalid, please login again");
            }
            return accounts.get(userId);
        }
    }

    /** Thrown by a handler: answers code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Call call);
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static int nextId = 10000;

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    // ================= routes =================
    private static void routes() {
        route("/api/config", c -> config);
        route("/api/login/visitor", c -> {
            String deviceId = c.header("deviceId");
            if (deviceId.isEmpty()) {
                throw new Fail(1000, "device id is missing");
            }
            Account a = find(x -> deviceId.equals(x.deviceId));
            if (a != null) {
                return login(a, false);
            }
            a = newAccount();
            a.deviceId = deviceId;
            return login(a, true);
        });
        route("/api/login/token", c -> {
            Account a = c.user();
            return userJson(a, c.header("token"), false);
        });
        route("/api/login/account", c -> {
            Account a = find(x -> c.str("username").equals(x.username));
            if (a == null) {
                throw new Fail(1001, "account does not exist");
            }
            if (!a.password.equals(c.str("password"))) {
                throw new Fail(1002, "password is incorrect");
            }
            return login(a, false);
        });
        route("/api/login/third", c -> loginThird(c.str("type"), c.str("openId")));
        route("/api/login/bind-third", c -> {
            JsonObject data = JsonParser.parseString(c.str("data")).getAsJsonObject();
            String id = data.has("open_id") ? data.get("open_id").getAsString() : data.get("code").getAsString();
            return loginThird(c.str("type"), id);
        });
        route("/api/bind/third", c -> {
            Account a = c.user();
            String type = c.str("type");
            String id = c.str("openId").isEmpty() ? c.str("code") : c.str("openId");
            if (id.isEmpty()) {
                throw new Fail(1005, "third id is missing");
            }
            Account owner = find(x -> id.equals(x.thirds.get(type)));
            if (owner != null && owner != a) {
                throw new Fail(1010, type + " account is bound to another user");
            }
            a.thirds.put(type, id);
            return userJson(a, c.header("token"), false);
        });
        route("/api/guard-code", c -> {
            String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
            guardCodes.put(c.str("email"), code);
            return null;
        });
        route("/api/bind/account", c -> {
            Account a = c.user();
            String username = c.str("username");
            checkGuardCode(username, c.str("guardCode"));
            Account owner = find(x -> username.equals(x.username));
            if (owner != null && owner != a) {
                throw new Fail(1004, "account already exists");
            }
            a.username = username;
            a.password = c.str("password");
            return userJson(a, c.header("token"), false);
        });
        route("/api/password/forgot", c -> {
            Account a = find(x -> c.str("username").equals(x.username));
            if (a == null) {
                throw new Fail(1001, "account does not exist");
            }
            checkGuardCode(a.username, c.str("captcha"));
            a.password = c.str("password");
            return null;
        });
        route("/api/password/change", c -> {
            Account a = c.user();
            if (a.password == null || !a.password.equals(c.str("password"))) {
                throw new Fail(1002, "password is incorrect");
            }
            a.password = c.str("newPassword");
            return null;
        });
        route("/api/logout", c -> {
            c.user();
            tokens.remove(c.header("token"));
            return null;
        });
        route("/api/pst/check", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("psts", psts);
            JsonObject ch = new JsonObject();
            ch.addProperty("name", "card");
            ch.addProperty("url", URL + "/pst/card?sku=" + c.str("skuId") + "&amount=" + c.str("amount"));
            JsonArray channels = new JsonArray();
            channels.add(ch);
            r.add("channels", channels);
            return r;
        });
        route("/api/share", c -> {
            Account a = c.user();
            JsonObject r = new JsonObject();
            r.addProperty("title", c.str("shareName"));
            r.addProperty("content", shareContents.getOrDefault(c.str("shareName"), "Join me in the game!"));
            r.addProperty("image", URL + "/share/" + c.str("shareName") + ".png");
            r.addProperty("link", URL + "/share/" + c.str("shareName") + "?user=" + a.userId + "&role=" + c.str("roleId"));
            return r;
        });
        route("/api/cs/unread", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("unread", csUnread.getOrDefault(c.user().userId, 0));
            return r;
        });
        route("/api/announcement", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("total", announcements.size());
            r.add("latest", announcements.isEmpty() ? null : announcements.get(announcements.size() - 1));
            return r;
        });
        route("/api/announcement/list", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : announcements) {
                String serverId = a.get("serverId").getAsString();
                if (serverId.isEmpty() || serverId.equals(c.str("serverId"))) {
                    list.add(a);
                }
            }
            int size = c.body.get("pageSize").getAsInt();
            int from = Math.min(list.size(), Math.max(0, c.body.get("pageIndex").getAsInt() - 1) * size);
            JsonObject r = new JsonObject();
            r.addProperty("total", list.size());
            r.add("list", GSON.toJsonTree(list.subList(from, Math.min(list.size(), from + size))));
            return r;
        });
        route("/api/announcement/detail", c -> {
            for (JsonObject a : announcements) {
                if (a.get("id").getAsInt() == c.body.get("messageId").getAsInt()) {
                    return a;
                }
            }
            throw new Fail(1404, "announcement not found");
        });
        route("/api/cloud-data", c -> {
            cloudData.put(c.user().userId, c.str("data"));
            return null;
        });
        route("/api/role", c -> keep(roles, c));
        route("/api/point-log", c -> keep(pointLogs, c));
        route("/api/ad/report", c -> keep(adReports, c));
        route("/api/questionnaire", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("url", c.str("url"));
            r.addProperty("status", answeredQuestionnaires.contains(c.user().userId + " " + c.str("url")) ? 1 : 0);
            return r;
        });
        route("/api/user/status", c -> {
            c.user();
            JsonObject r = new JsonObject();
            r.addProperty("vipStatus", vipStatus.getOrDefault(c.str("roleId"), 0));
            return r;
        });
        route("/api/ip", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("ip", c.remote);
            r.addProperty("country", c.header("country"));
            return r;
        });
        route("/api/translate", c -> {
            // No dictionary here: the text comes back as is, tagged with the asked language.
            JsonObject r = new JsonObject();
            r.addProperty("source", c.str("source").isEmpty() ? "auto" : c.str("source"));
            r.addProperty("target", c.str("target"));
            r.addProperty("content", c.str("content"));
            return r;
        });
        route("/api/app/update", c -> {
            int code = c.str("versionCode").isEmpty() ? 0 : Integer.parseInt(c.str("versionCode"));
            JsonObject r = new JsonObject();
            r.addProperty("updateType", code < latestVersionCode ? latestUpdateType : 0);
            r.addProperty("versionName", String.valueOf(latestVersionCode));
            r.addProperty("content", "A new version is out.");
            r.addProperty("url", "market://details?id=" + c.header("packageName"));
            return r;
        });
        // Screens: UI texts by language, account cancellation, phone bind, a role's activities.
        route("/api/ui/texts", c -> {
            String language = c.str("language");
            JsonObject content = uiTexts.get(language.contains("_") ? language.substring(0, language.indexOf('_')) : language);
            JsonObject r = new JsonObject();
            r.add("content", content == null ? uiTexts.get("en") : content);
            return r;
        });
        route("/api/account/cancel/info", c -> {
            c.user();
            JsonObject r = new JsonObject();
            r.addProperty("regretTime", regretTime);
            return r;
        });
        route("/api/account/cancel", c -> {
            Account a = c.user();
            if (!"confirm".equals(c.str("step"))) {
                throw new Fail(1020, "cancellation not confirmed");
            }
            accounts.remove(a.userId);
            tokens.values().removeIf(a.userId::equals);
            cancelledUsers.add(a.userId);
            return null;
        });
        route("/api/phone/code", c -> {
            c.user();
            if (c.str("phone").isEmpty()) {
                throw new Fail(1030, "phone is empty");
            }
            phoneCodes.put(c.str("phone"), String.format(Locale.US, "%06d", new Random().nextInt(1000000)));
            return null;
        });
        route("/api/phone/bind", c -> {
            Account a = c.user();
            String code = phoneCodes.get(c.str("phone"));
            if (code == null || !code.equals(c.str("code"))) {
                throw new Fail(1031, "phone code is wrong");
            }
            phoneCodes.remove(c.str("phone"));
            phones.put(a.userId, c.str("phone"));
            return null;
        });
        route("/api/activities", c -> {
            c.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : activities) {
                String serverId = a.get("serverId").getAsString();
                if (serverId.isEmpty() || serverId.equals(c.str("serverId"))) {
                    list.add(a);
                }
            }
            return list;
        });
        // Ads: the game's ad positions (identify, positionId, advertise {id, identify = ad unit id}).
        route("/api/ad/positions", c -> adPositions);
        // Payment: an order for a purchase, then the verification of the store's purchase for it.
        route("/api/pay/order", c -> {
            Account a = c.user();
            for (String key : new String[]{"skuId", "currency", "serverId", "roleId"}) {
                if (c.str(key).isEmpty()) {
                    throw new Fail(1040, key + " is missing");
                }
            }
            if (c.body.get("amount").getAsDouble() <= 0) {
                throw new Fail(1041, "amount must be positive");
            }
            JsonObject order = c.body.deepCopy();
            order.addProperty("orderId", UUID.randomUUID().toString());
            order.addProperty("userId", a.userId);
            order.addProperty("status", "created");
            orders.put(order.get("orderId").getAsString(), order);
            return order;
        });
        route("/api/pay/verify", c -> {
            Account a = c.user();
            JsonObject p = JsonParser.parseString(c.str("purchaseJson")).getAsJsonObject();
            if (p.get("purchaseState").getAsInt() != 0) {
                throw new Fail(1042, "purchase is not paid");
            }
            String token = p.get("purchaseToken").getAsString();
            JsonObject order = paidOrders.get(token);
            if (order != null) {
                return order; // verified before: the same order, delivered once
            }
            String orderId = p.get("obfuscatedProfileId").getAsString();
            String productId = p.get("productId").getAsString();
            if (orderId.isEmpty()) { // bought outside the game: a new order for the role sent
                if (c.str("roleId").isEmpty()) {
                    throw new Fail(1040, "roleId is missing");
                }
                order = c.body.deepCopy();
                order.remove("purchaseJson");
                order.remove("signature");
                order.addProperty("orderId", UUID.randomUUID().toString());
                order.addProperty("skuId", productId);
                order.addProperty("userId", a.userId);
                orders.put(order.get("orderId").getAsString(), order);
            } else {
                order = orders.get(orderId);
                if (order == null || !a.userId.equals(order.get("userId").getAsString())) {
                    throw new Fail(1043, "order not found");
                }
                if (!productId.equals(order.get("skuId").getAsString())) {
                    throw new Fail(1044, "purchase does not match the order");
                }
            }
            order.addProperty("status", "paid");
            order.addProperty("purchaseToken", token);
            paidOrders.put(token, order);
            return order;
        });
        // Tracking: the SDK's events, install/activation records, online beats, touch logs.
        route("/api/event/track", c -> keep(events, c));
        route("/api/log/install", c -> keep(installLogs, c));
        route("/api/log/heartbeat", c -> keep(heartbeats, c));
        route("/api/log/hb", c -> keep(hbLogs, c));
        // Pre-register reward: once per role of a user in preRegistered. Network diagnosis reports.
        route("/api/pre-register/reward", c -> {
            Account a = c.user();
            if (!preRegistered.contains(a.userId)) {
                throw new Fail(1060, "not pre-registered");
            }
            if (!preRewarded.add(a.userId + " " + c.str("roleId"))) {
                throw new Fail(1061, "reward already received");
            }
            JsonObject reward = new JsonObject();
            reward.addProperty("roleId", c.str("roleId"));
            reward.addProperty("serverId", c.str("serverId"));
            reward.addProperty("rewarded", true);
            return reward;
        });
        route("/api/network/report", c -> keep(netReports, c));
        // Plugins: a user's cloud messaging token; the attribution reward, once per role.
        route("/api/push/token", c -> {
            pushTokens.put(c.user().userId, c.str("token"));
            return null;
        });
        route("/api/attribution/reward", c -> {
            c.user();
            if (c.str("roleId").isEmpty() || c.str("conversionData").isEmpty()) {
                throw new Fail(1070, "role or conversion data is missing");
            }
            for (JsonObject claim : attributionClaims) {
                if (claim.get("roleId").getAsString().equals(c.str("roleId")) && claim.get("serverId").getAsString().equals(c.str("serverId"))) {
                    throw new Fail(1071, "reward already received");
                }
            }
            return keep(attributionClaims, c);
        });
    }
    // ================= end of routes =================

    public static final Map<String, String> pushTokens = new ConcurrentHashMap<>(); // userId -> token
    public static final List<JsonObject> attributionClaims = new CopyOnWriteArrayList<>();

    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> installLogs = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> heartbeats = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> hbLogs = new CopyOnWriteArrayList<>();
    public static final Set<String> preRegistered = ConcurrentHashMap.newKeySet();  // userIds
    public static final Set<String> preRewarded = ConcurrentHashMap.newKeySet();    // userId + " " + roleId
    public static final List<JsonObject> netReports = new CopyOnWriteArrayList<>();

    // Payment: orders by order id, paid orders by purchase token.
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    public static final Map<String, JsonObject> paidOrders = new ConcurrentHashMap<>();

    public static final List<JsonObject> adPositions = new CopyOnWriteArrayList<>(List.of(
            JsonParser.parseString("{\"identify\":\"reward_video\",\"positionId\":\"1\",\"advertise\":{\"id\":\"101\",\"identify\":\"max-reward-unit\"}}").getAsJsonObject()));

    // Screens' state: UI texts by language ("en" is the fallback), the regret days, the cancelled
    // users, phone codes sent (phone -> code), bound phones (userId -> phone), activities
    // ({serverId ("" = all), url}).
    public static final Map<String, JsonObject> uiTexts = new ConcurrentHashMap<>();
    public static volatile int regretTime = 7;
    public static final Set<String> cancelledUsers = ConcurrentHashMap.newKeySet();
    public static final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    public static final Map<String, String> phones = new ConcurrentHashMap<>();
    public static final List<JsonObject> activities = new CopyOnWriteArrayList<>();

    static {
        String[][] en = {{"logoffAgreementHeadline", "Before you delete your account"},
                {"logoffAgreementContent", "Your account is deleted after {n1} days; logging in before then keeps it."},
                {"logoffAgreementCheck", "I have read and agree"}, {"logoffHeadline", "Delete account"},
                {"logoffContent", "Delete this account? You have {n1} days to change your mind."},
                {"logoffDismiss", "Cancel"}, {"logoffConform", "Confirm"}, {"ageHeadline", "How old are you?"},
                {"privacyHeadline", "Privacy policy"}, {"privacyContent", "Please read and agree to our privacy policy."},
                {"privacyDisagree", "Disagree"}, {"privacyAgree", "Agree"}, {"pstResultContent", "Payment finished."},
                {"updateHeadline", "New version"}, {"updateLater", "Later"}, {"updateNow", "Update"},
                {"switchHeadline", "Switch account"}, {"bindHeadline", "Bind account"}, {"phoneHeadline", "Bind phone"},
                {"phoneHint", "Phone number"}, {"codeHint", "Code"}, {"sendCode", "Send code"}};
        JsonObject content = new JsonObject();
        for (String[] kv : en) {
            content.addProperty(kv[0], kv[1]);
        }
        content.add("ageOptions", GSON.toJsonTree(new String[]{"Under 16", "16 to 19", "20 or over"}));
        uiTexts.put("en", content);
    }

    private static void defaults() {
        for (String[] kv : new String[][]{{"cs_url", "/cs"}, {"user_center_url", "/user-center"}, {"game_url", "/game"},
                {"privacy_agreement_url", "/privacy"}, {"service_agreement_url", "/terms"}, {"gt_py_url", "/pay"}}) {
            config.addProperty(kv[0], URL + kv[1]);
        }
        config.addProperty("timestamp", System.currentTimeMillis() / 1000);
        config.addProperty("review_status", 0);
        config.addProperty("upload_track_event", true);
        config.addProperty("can_recharge", true);
        for (int i = 1; i <= 2; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", i);
            a.addProperty("serverId", "");
            a.addProperty("title", "Notice " + i);
            a.addProperty("content", "Maintenance window " + i);
            announcements.add(a);
        }
    }

    private static synchronized Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(nextId++);
        accounts.put(a.userId, a);
        return a;
    }

    private static Account find(java.util.function.Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject loginThird(String type, String id) {
        if (id.isEmpty()) {
            throw new Fail(1005, "third id is missing");
        }
        Account a = find(x -> id.equals(x.thirds.get(type)));
        boolean create = a == null;
        if (create) {
            a = newAccount();
            a.thirds.put(type, id);
        }
        return login(a, create);
    }

    private static void checkGuardCode(String email, String code) {
        if (code.isEmpty() || !code.equals(guardCodes.get(email))) {
            throw new Fail(1003, "guard code is wrong");
        }
        guardCodes.remove(email);
    }

    /** Issues a new token for the account. */
    private static JsonObject login(Account a, boolean create) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.userId);
        return userJson(a, token, create);
    }

    private static JsonObject userJson(Account a, String token, boolean create) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.userId);
        u.addProperty("unionId", "union-" + a.userId);
        u.addProperty("token", token);
        u.addProperty("sourceToken", token); // the token web pages get (questionnaire links)
        u.addProperty("create", create);
        return u;
    }

    private static Object keep(List<JsonObject> list, Call c) {
        JsonObject o = c.body.deepCopy();
        o.addProperty("userId", c.header("userId"));
        list.add(o);
        return null;
    }

    /** Starts the server once per JVM; waits up to 60 s while another JVM holds the port. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        defaults();
        routes();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("port " + PORT + " stays busy", e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            JsonObject answer = new JsonObject();
            Handler handler = ROUTES.get(path);
            try {
                if (handler == null) {
                    throw new Fail(404, "no such path " + path);
                }
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                Object data = handler.handle(new Call(body.getAsJsonObject(), exchange.getRequestHeaders(),
                        exchange.getRemoteAddress().getAddress().getHostAddress()));
                answer.addProperty("code", 0);
                answer.addProperty("message", "success");
                answer.add("data", data == null ? null : GSON.toJsonTree(data));
            } catch (Fail f) {
                answer.addProperty("code", f.code);
                answer.addProperty("message", f.getMessage());
            } catch (RuntimeException e) {
                answer.addProperty("code", 400);
                answer.addProperty("message", "bad request: " + e);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }
}
