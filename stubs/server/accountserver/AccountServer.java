// Stand-in for the game's account server (POST /sdk/{method}, GET /page/{name}); it keeps all of its state in memory.
package accountserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class AccountServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static AccountServer running;

    private static final class Account {
        String username, password, mobile = "";
        int uid, balance;
        boolean legacy;
        final Set<String> devices = new LinkedHashSet<>();
    }

    private final String base;
    private final String rsaPrivateKey;
    private final JsonObject settings = new JsonObject();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, String> authkeys = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();

    private AccountServer(int port) throws IOException, NoSuchAlgorithmException {
        base = "http://127.0.0.1:" + port;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The RSA key pair is generated fresh at each start and only its private half is kept, so
        // no payment service holds the matching public key and nothing signed with it can be
        // verified there.
        rsaPrivateKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized AccountServer start(int port) {
        if (running == null) {
            try {
                running = new AccountServer(port);
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new IllegalStateException("account server could not start on port " + port, e);
            }
        }
        return running;
    }

    /**
     * reset reloads the settings from game.json on the class path and discards every account,
     * session, code, auth key and order made since, so all data lasts only until the next reset or
     * process exit.
     */
    public synchronized void reset() {
        try (InputStream in = AccountServer.class.getResourceAsStream("/accountserver/game.json")) {
            if (in == null) throw new IllegalStateException("/accountserver/game.json not on the class path");
            JsonObject fresh = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (String key : new ArrayList<>(settings.keySet())) settings.remove(key);
            for (Map.Entry<String, JsonElement> e : fresh.entrySet()) settings.add(e.getKey(), e.getValue());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accounts.clear();
        sessions.clear();
        codes.clear();
        authkeys.clear();
        orders.clear();
        for (JsonElement e : array(settings, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.username = str(o, "username");
            a.password = str(o, "password");
            a.uid = num(o, "uid");
            a.mobile = str(o, "mobile");
            a.balance = num(o, "balance");
            a.legacy = "true".equals(str(o, "legacy")) || "true".equals(str(o, "old"));
            for (JsonElement d : array(o, "devices")) a.devices.add(d.getAsString());
            accounts.put(a.username, a);
        }
    }

    public JsonObject settings() {
        return settings;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized int balance(String username) {
        Account a = accounts.get(username);
        return a == null ? 0 : a.balance;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/page/")) {
                send(ex, "text/html; charset=utf-8", page(path.substring(6), ex.getRequestURI().getRawQuery()));
                return;
            }
            JsonObject answer;
            try {
                JsonObject req = parse(new String(body, StandardCharsets.UTF_8));
                String method = path.startsWith("/sdk/") ? path.substring(5).replaceAll("/+$", "") : "";
                synchronized (this) {
                    answer = call(method, req);
                }
            } catch (RuntimeException e) {
                answer = answer(0, "服务器错误: " + e, null);
            }
            send(ex, "application/json; charset=utf-8", GSON.toJson(answer));
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String name, String rawQuery) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(name)).append("</title></head><body><h1>").append(html(name)).append("</h1><ul>");
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                sb.append("<li>").append(html(decode(kv[0]))).append(" = ")
                        .append(html(kv.length > 1 ? decode(kv[1]) : "")).append("</li>");
            }
        }
        return sb.append("</ul></body></html>").toString();
    }

    // ---- protocol ----

    private JsonObject call(String method, JsonObject q) {
        switch (method) {
            case "sdkPing":
                return bool(settings, "maintenance") ? answer(0, str(settings, "maintenance_msg"), null) : answer(1, "ok", null);
            case "getTelAndQQ": {
                JsonObject s = obj(settings, "service");
                JsonObject d = new JsonObject();
                d.addProperty("qq", str(s, "qq"));
                d.addProperty("tel", str(s, "tel"));
                return answer(1, "ok", d);
            }
            case "appUpdateVersion": {
                JsonObject v = obj(settings, "version");
                boolean update = num(q, "c") < num(v, "code");
                JsonObject d = new JsonObject();
                d.addProperty("version_name", str(v, "name"));
                d.addProperty("version", str(v, "code"));
                d.addProperty("url", str(v, "url"));
                d.addProperty("size", str(v, "size"));
                d.addProperty("is_last", update ? "0" : "1");
                d.addProperty("agent", str(q, "b"));
                d.addProperty("description", str(v, "description"));
                d.addProperty("is_update", update ? "1" : "0");
                JsonArray list = new JsonArray();
                list.add(d);
                return answer(1, "ok", list);
            }
            case "getGameMsg": {
                JsonObject d = new JsonObject();
                d.addProperty("url", str(settings, "message_url"));
                d.addProperty("is_have_msg", String.valueOf(contains(array(settings, "message_users"), str(q, "b"))));
                return answer(1, "ok", d);
            }
            case "loginOut": {
                String sign = sessions.get(str(q, "a"));
                if (sign == null || !sign.equals(str(q, "p"))) return answer(0, "未登录", null);
                sessions.remove(str(q, "a"));
                return answer(1, "注销成功", null);
            }
            case "isRealName":
                return answer(1, "ok", GSON.toJsonTree(contains(array(settings, "realname_users"), str(q, "c")) ? "2" : "1"));
            case "getGameAnnouncement": {
                JsonObject d = new JsonObject();
                int total = 0;
                for (String kind : new String[] {"official", "person", "multigame", "game"}) {
                    JsonArray items = array(obj(settings, "announcements"), kind).deepCopy();
                    total += items.size();
                    d.add(kind, items);
                }
                return total == 0 ? answer(0, "暂无公告", null) : answer(1, "ok", d);
            }
            case "getGameAccelerator":
                return answer(1, "ok", GSON.toJsonTree(str(settings, "accelerator")));
            case "getChannelMsg": {
                JsonArray list = new JsonArray();
                for (JsonElement e : array(settings, "channels")) {
                    JsonObject c = e.getAsJsonObject(), d = new JsonObject();
                    for (String k : new String[] {"parent_key", "key", "name", "icon", "clent_flag", "callbackurl"}) {
                        d.addProperty(k, str(c, k));
                    }
                    list.add(d);
                }
                return answer(1, "ok", list);
            }
            case "getTTB": {
                Account a = accounts.get(str(q, "b"));
                if (a == null) return answer(0, "用户不存在", null);
                JsonObject d = new JsonObject();
                d.addProperty("ttb", a.balance);
                d.addProperty("rate", num(settings, "ttb_rate"));
                return answer(1, "ok", d);
            }
            case "getGameKaifu": {
                JsonArray list = array(settings, "kaifu");
                return list.size() == 0 ? answer(0, "暂无开服信息", null) : answer(1, "ok", list.deepCopy());
            }
            case "getGameLibao": {
                JsonArray list = array(settings, "libao");
                return list.size() == 0 ? answer(0, "暂无礼包", null) : answer(1, "ok", list.deepCopy());
            }
            case "searchLoginUserinfoByImel": {
                JsonArray list = new JsonArray();
                for (Account a : accounts.values()) {
                    if (hasDevice(a, str(q, "b")) || hasDevice(a, str(q, "c"))) {
                        JsonObject d = new JsonObject();
                        d.addProperty("a", a.username);
                        d.addProperty("b", a.password);
                        d.addProperty("c", "1");
                        list.add(d);
                    }
                }
                return answer(1, "ok", list);
            }
            case "permitLogin":
            case "oldLogin": {
                Account a = accounts.get(str(q, "a"));
                if (a == null || !a.password.equals(str(q, "b"))) return answer(-1, "用户名或密码错误", null);
                boolean old = method.equals("oldLogin");
                if (a.legacy && !old) return answer(-99, "请使用旧接口", null);
                addDevice(a, str(q, "d"));
                return answer(old ? 1 : 2, "登录成功", openSession(a));
            }
            case "getIdentification": {
                String phone = str(q, "i");
                if (!phone.matches("\\d{11}")) return answer(0, "手机号格式错误", null);
                if ("1".equals(str(q, "m"))) {
                    int uid = num(q, "k");
                    for (Account a : accounts.values()) {
                        if (phone.equals(a.mobile) && a.uid != uid) return answer(0, "该手机号已绑定", null);
                    }
                } else if (phoneInUse(phone)) {
                    return answer(0, "该手机号已注册", null);
                }
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(phone, code);
                // The code is only printed to standard output and kept in codes for lastCode to
                // read, whereas the real account server sends it to the phone by SMS; the reply
                // still reports it as sent.
                System.out.println("SMS to " + phone + ": " + code);
                return answer(1, "验证码已发送", null);
            }
            case "getPermitUserName": {
                String name;
                do {
                    name = String.format("tt%06d", RANDOM.nextInt(1_000_000));
                } while (accounts.containsKey(name));
                JsonObject d = new JsonObject();
                d.addProperty("username", name);
                return answer(1, "ok", d);
            }
            case "permitRegister":
                return register(q);
            case "registerSDK": {
                Account a = byUid(num(q, "k"));
                String key = authkeys.get(num(q, "k"));
                if (a == null || key == null || !key.equals(str(q, "n"))) return answer(0, "注册失败", null);
                addDevice(a, str(q, "d"));
                return answer(1, "注册成功", openSession(a));
            }
            case "permitMobileBind": {
                Account a = byUid(num(q, "k"));
                String phone = str(q, "i");
                String code = codes.get(phone);
                if (a == null || phone.isEmpty() || code == null || !code.equals(str(q, "j"))) return answer(0, "验证码错误", null);
                a.mobile = phone;
                return answer(1, "绑定成功", null);
            }
            case "newPayOrder":
                return payOrder(q);
            default:
                return answer(0, "未知接口: " + method, null);
        }
    }

    private JsonObject register(JsonObject q) {
        String type = str(q, "l"), password = str(q, "b"), username;
        String mobile = "";
        if ("0".equals(type)) {
            username = str(q, "i");
            if (username.isEmpty() || password.isEmpty()) return answer(0, "手机号或密码不能为空", null);
            String code = codes.get(username);
            if (code == null || !code.equals(str(q, "j"))) return answer(0, "验证码错误", null);
            if (phoneInUse(username)) return answer(0, "该手机号已注册", null);
            mobile = username;
        } else if ("1".equals(type)) {
            username = str(q, "a");
            if (username.isEmpty() || password.isEmpty()) return answer(0, "用户名或密码不能为空", null);
            if (accounts.containsKey(username)) return answer(0, "用户名已存在", null);
        } else {
            return answer(0, "注册类型错误", null);
        }
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        a.uid = accounts.values().stream().mapToInt(x -> x.uid).max().orElse(1000) + 1;
        addDevice(a, str(q, "d"));
        accounts.put(username, a);
        String authkey = hex(16);
        authkeys.put(a.uid, authkey);
        JsonObject d = new JsonObject();
        d.addProperty("authkey", authkey);
        d.addProperty("uid", a.uid);
        d.addProperty("mobile", a.mobile);
        d.addProperty("username", a.username);
        return answer(1, "注册成功", d);
    }

    private JsonObject payOrder(JsonObject q) {
        JsonObject channel = null;
        for (JsonElement e : array(settings, "channels")) {
            if (str(e.getAsJsonObject(), "key").equals(str(q, "key"))) channel = e.getAsJsonObject();
        }
        if (channel == null) return answer(0, "不支持的支付方式", null);
        String parent = str(channel, "parent_key");
        JsonElement data;
        if ("1".equals(str(channel, "clent_flag")) || "nowpay".equals(parent)) {
            // The client is pointed at this server's own /page/pay, which only lists the decoded
            // query fields, so no payment page from a provider is shown and nothing is paid.
            data = GSON.toJsonTree(base + "/page/pay?order=" + URLEncoder.encode(str(q, "orderid"), StandardCharsets.UTF_8));
        } else if ("alipay".equals(parent)) {
            JsonObject ali = obj(settings, "alipay"), d = new JsonObject();
            d.addProperty("partner", str(ali, "partner"));
            d.addProperty("seller_email", str(ali, "seller_email"));
            d.addProperty("rsa_private_key", rsaPrivateKey);
            data = d;
        } else if ("wftpay".equals(parent)) {
            // The token is 16 random bytes in hex that no payment service issued, so the payment
            // plug-in could not complete a payment with it.
            data = GSON.toJsonTree(hex(16));
        } else if ("ttb".equals(parent)) {
            Account a = accounts.get(str(q, "username"));
            if (a == null) return answer(0, "用户不存在", null);
            int cost = num(q, "money") * num(settings, "ttb_rate");
            if (a.balance < cost) return answer(0, "奇币不足", null);
            a.balance -= cost;
            data = GSON.toJsonTree(str(q, "orderid"));
        } else {
            // Unknown parent keys also get the local /page/pay address, so every channel the
            // settings list is accepted here instead of being refused.
            data = GSON.toJsonTree(base + "/page/pay?order=" + URLEncoder.encode(str(q, "orderid"), StandardCharsets.UTF_8));
        }
        orders.add(q.deepCopy());
        return answer(1, "下单成功", data);
    }

    // ---- helpers ----

    private JsonObject openSession(Account a) {
        String sign = hex(16);
        sessions.put(a.username, sign);
        JsonObject d = new JsonObject();
        d.addProperty("username", a.username);
        d.addProperty("sign", sign);
        d.addProperty("logintime", System.currentTimeMillis() / 1000L);
        d.addProperty("uid", a.uid);
        d.addProperty("mobile", a.mobile == null ? "" : a.mobile);
        return d;
    }

    private boolean phoneInUse(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.mobile) || phone.equals(a.username)) return true;
        }
        return false;
    }

    private Account byUid(int uid) {
        for (Account a : accounts.values()) {
            if (a.uid == uid) return a;
        }
        return null;
    }

    private static boolean hasDevice(Account a, String device) {
        return !device.isEmpty() && a.devices.contains(device);
    }

    private static void addDevice(Account a, String device) {
        if (!device.isEmpty()) a.devices.add(device);
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = GSON.fromJson(body, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The value of key as text; "" when absent, null or not a plain value. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** The value of key as an int (numbers, or text holding a number); 0 when absent or not a number. */
    private static int num(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key)).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key));
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean contains(JsonArray list, String value) {
        if (value.isEmpty()) return false;
        for (JsonElement e : list) {
            if (e.isJsonPrimitive() && value.equals(e.getAsString())) return true;
        }
        return false;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
