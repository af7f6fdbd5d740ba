// A stand-in for the game platform's servers (api.game-platform.example, api.sdk.example) and
// the Midas billing server, which can't be reached here: a plain HTTP server on loopback whose
// answers all come from the state it keeps (accounts, bindings, orders, the opening, the balance).
// The platform's MD5 signs are not verified; the Midas balance query's sig is, with the app's
// placeholder key.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.tencent.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    private static final class Order {
        final String username, goodsname, goodsdesc;
        final int money;
        int status = 2;

        Order(String username, int money, String goodsname, String goodsdesc) {
            this.username = username;
            this.money = money;
            this.goodsname = goodsname;
            this.goodsdesc = goodsdesc;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int accountCount, orderCount, balance;
    private String openDate, deviceInfo;
    private long openAtMillis;
    private boolean deductionFails, openCheckBroken;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized String createAccount() {
        String username = "u" + (++accountCount);
        accounts.put(username, String.format("%032x", new BigInteger(128, random)));
        return username;
    }

    public synchronized String tokenOf(String username) { return accounts.get(username); }
    public synchronized void bind(String openid, String username) { bindings.put(openid, username); }
    public synchronized String userOf(String openid) { return bindings.get(openid); }

    public synchronized String createOrder(String username, int money, String goodsname, String goodsdesc) {
        String orderNo = String.format("ORD%d%04d", System.currentTimeMillis(), ++orderCount);
        orders.put(orderNo, new Order(username, money, goodsname, goodsdesc));
        return orderNo;
    }

    public synchronized int orderStatus(String orderNo) {
        Order order = orders.get(orderNo);
        return order == null ? 0 : order.status;
    }

    public synchronized void openAt(String date, long secondsLeft) {
        openDate = date;
        openAtMillis = System.currentTimeMillis() + secondsLeft * 1000;
    }

    public synchronized void setBalance(int balance) { this.balance = balance; }
    public synchronized void setDeductionFails(boolean fails) { deductionFails = fails; }
    public synchronized void setOpenCheckBroken(boolean broken) { openCheckBroken = broken; }
    public synchronized String deviceInfo() { return deviceInfo; }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return obj;
    }

    private static JSONObject ok(JSONObject data) {
        return json("errno", 1001, "data", data);
    }

    private static JSONObject fail(int statusCode, String message) {
        return json("errno", 0, "statusCode", statusCode, "message", message);
    }

    /** HMAC-SHA1 over GET, the path and the sorted parameters but sig, keyed with the app key and "&". */
    private static String midasSig(String path, Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : sorted.entrySet()) {
            if (!param.getKey().equals("sig")) {
                sb.append(sb.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        String base = "GET&" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&" + URLEncoder.encode(sb.toString(), StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((Config.MIDAS_APPKEY + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
            if (reply == null) {
                status = 404;
                reply = fail(404, "接口不存在");
            }
            answer = reply.toString();
        } catch (RuntimeException e) {
            status = 500;
            answer = fail(500, String.valueOf(e)).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(String path, String query, String body) {
        JSONObject in;
        try {
            in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            in = new JSONObject();
        }
        String openid = in.optString("openid");
        switch (path) {
            case "/api/app/quickLogin": {
                String username = in.optString("username");
                if (username.isEmpty()) {
                    username = createAccount();
                } else if (!in.optString("token").equals(accounts.get(username))) {
                    return json("errno", 1002, "message", "登陆信息已失效，请重新登陆");
                }
                return ok(json("username", username, "api_token", accounts.get(username), "logbind", 0, "roletype", 0));
            }
            case "/api/appsdk/login": {
                if (in.optInt("type") == 3 && in.optString("code").isEmpty()) {
                    return fail(108, "验证码错误");
                }
                if (openid.isEmpty()) {
                    return fail(400, "缺少openid");
                }
                boolean logbind = "1".equals(in.optString("logbind"));
                String bound = bindings.get(openid);
                String named = accounts.containsKey(in.optString("username")) ? in.optString("username") : null;
                if (bound != null && named != null && !bound.equals(named) && !logbind) {
                    return fail(109, "该账号已被绑定");
                }
                String target = bound != null ? bound : named != null ? named : createAccount();
                bindings.putIfAbsent(openid, target);
                return ok(json("api_token", accounts.get(target), "username", target,
                        "logbind", logbind ? 1 : 0, "roletype", in.optInt("type")));
            }
            case "/api/app/login": {
                String bound = bindings.get(openid);
                return bound == null ? fail(110, "账号未绑定") : ok(json("api_token", accounts.get(bound), "username", bound));
            }
            case "/api/appsdk/openprep": {
                if (openCheckBroken) {
                    return "<html>服务器维护中</html>";
                }
                long left = openAtMillis - System.currentTimeMillis();
                if (openDate != null && left > 0) {
                    return json("errno", 0, "data", json("date", openDate, "time", (left + 999) / 1000));
                }
                return ok(new JSONObject());
            }
            case "/api/appsdk/createorder":
                if (!in.has("money") || in.optString("uid").isEmpty()) {
                    return fail(400, "缺少money或uid");
                }
                return ok(json("order_no", createOrder(in.optString("uid"), in.optInt("money"),
                        in.optString("goodsname"), in.optString("goodsdesc"))));
            case "/api/appsdk/getorder": {
                String orderNo = in.optString("order_no");
                Order order = orders.get(orderNo);
                return order == null ? fail(404, "订单不存在") : ok(json("order_no", orderNo, "money", order.money,
                        "goodsname", order.goodsname, "goodsdesc", order.goodsdesc, "status", order.status));
            }
            case "/api/appsdk/yybyxbnotify": {
                String orderNo = in.optString("billno");
                Order order = orders.get(orderNo);
                if (order == null) {
                    return fail(404, "订单不存在");
                }
                if (deductionFails) {
                    return fail(611, "扣款失败");
                }
                order.status = 1;
                return ok(json("order_no", orderNo));
            }
            case "/api/appsdk/deviceinfo":
                deviceInfo = body;
                return json("errno", 1001);
            case "/v3/r/mpay/get_balance_m": {
                Map<String, String> params = new TreeMap<>();
                for (String pair : (query == null ? "" : query).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
                if (!midasSig(path, params).equals(params.get("sig"))) {
                    return json("ret", 1018, "msg", "签名错误");
                }
                // The balance is one shared value set through setBalance, so every openid gets the
                // same amount, echoed back with that openid; a real billing server would answer
                // from the account the openid names.
                return json("ret", 0, "balance", balance, "openid", params.get("openid"));
            }
            default:
                return null;
        }
    }
}
