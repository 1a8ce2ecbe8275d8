// Stands in for the game's server (the SDK's account, token, real-name, anti-addiction and order
// service, and the PeldaDex product/order/tourist service). One small in-process HTTP server
// (JDK com.sun.net.httpserver) on 127.0.0.1, port 0. Everything it answers is computed from the
// requests and kept in memory: accounts, tokens, verify codes, bind lists, real-name records,
// minor play time, orders, heartbeats.
//
// API
//   GameServer server = GameServer.start();   // a new server on a free port
//   server.baseUrl()                          // "http://127.0.0.1:<port>": give it to
//                                             // MiGameSdk.getInstance().setServerBaseUrl(..) before init
//   server.set(key, value)                    // a setting (keys below)
//   server.verifyCode(mobile)                 // the last code issued to that number (what the SMS carries)
//   server.calls()                            // the endpoint names called so far, in order
//   server.stop()
//
// Settings (set(key, value); value is a Boolean, Integer, or String as given):
//   subChannel         String  "mgpmobile"  loginConfig subChannel of channel 23: "neteasy" (NetEase
//                                           one-key), "flashMobile" (ShanYan one-key), other = SMS code
//   visitorTipMinutes  String  "10,30,50"   touristBindTip[].tipMinute
//   minorGuardian      Boolean true         fetchConfigs minorGuardian
//   realnameNotify     Boolean true         fetchConfigs realnameNotify
//   heartbeat          Boolean false        fetchRealnameStratgy heartStatus (1 on, 0 off)
//   loginCheckEnable, loginCheckMust, loginCheckDialog,
//   payCheckEnable, payCheckMust, payCheckDialog
//                      Boolean false        fetchRealnameStratgy flags of the same names
//   realnamePending    Boolean false        new real-name submissions stay pending (5504)
//   realnameExpired    Boolean false        verifyRealnameUrl answers 5503 for users with a record
//   payMinAge          Integer 8            a minor younger than this may not pay at all
//   singleLimit8, monthLimit8    Integer 5000, 20000    limits (fen) for ages payMinAge..15
//   singleLimit16, monthLimit16  Integer 10000, 40000   limits (fen) for ages 16..17
//   minorDailyMinutes  Integer 90           a minor's play minutes a day
//   minorWarnMinutes   Integer 10           warn (status 4 / 2) this many minutes before the end / curfew
//   minorClock         String  "12:00"      the server's time of day for curfew decisions (fixed, so
//                                           tests do not depend on when they run)
//   curfewStart, curfewEnd String "22:00", "08:00"  minors may not play between these times
//   expireToken        Boolean or String    true: the next token-type call, or "<endpoint name>": the
//                                           next call to that endpoint, answers 2003 (one shot). The
//                                           name is safer in tests: the SDK makes token calls of its
//                                           own in the background.
//   expireRefresh      Boolean              true: the next refreshToken call answers 2009 (one shot)
//   touristAllowed     Boolean true         PeldaDex tourist login allowed (E3/E4)
//   products           String  JSON array   PeldaDex catalogue [{productId, productName, productDesc,
//                                           price (fen), currency}]; default three products p1..p3
//
// Wire (the choices the client code leaves free; utils.net.Connection and ConnectionV3 agree)
//   Every URL is baseUrl + "/" + the UrlPath method name, e.g. /login, /queryOrder; POST of JSON.
//   Reply envelope: {"code": int, "msg": String, "data": String}; code 1 is success, with an empty msg.
//   Login-type request (no "token" in the envelope: login, refreshToken, and every call made while
//   the client has no MiToken): envelope {appid, timestamp, data, sign}; data = Base64(RSA/ECB/
//   PKCS1Padding of the payload JSON with SERVER_PUBLIC_KEY, in 117-byte chunks, 128-byte blocks).
//   The payload carries clientAesKey (16 chars); the reply data is Base64(AES/CBC/PKCS5Padding of
//   the reply JSON, key = clientAesKey bytes, IV = the same bytes).
//   Token-type request: envelope {appid, timestamp, data, token, sign}; data = Base64(AES-CBC of the
//   payload with the session's aesKey, IV = key); the reply data likewise. An unknown or expired
//   token answers 2003 (access token expired: the client refreshes and retries once).
//   The "sign" fields are not checked. Plain calls (getAntiHeartbeatUrl, payNotify): the JSON payload
//   is the body and the reply data is a JSON object.
//   Codes: 2002 already bound; 2003 access token expired; 2004 carrier/channel token not valid;
//   2005 verify code old (superseded or used); 2006 verify code wrong; 2008 call needs a login;
//   2009 refresh token expired; 2012 bind step (transId) not valid; 3001 unknown order; 3002 order
//   not paid; 5501 no real name; 5502 identity not valid; 5503 real name expired; 5504 real name
//   pending; 7001 bad mobile; 7002 no phone bound.
//   regStatus: 1 verified, 2 pending.
//
// Endpoints (request payload -> reply data)
//   login            channelId 22 (signInUser): extension{userId (the game's), token} -> account by game
//                    user id; 23: extension{loginType "mgpmobile", mobile, verifyCode} or
//                    {loginType "neteasy"/"flashMobile", token/accessToken = a CarrierTokens token}
//                    -> account by phone number. Reply {appid, userId, username, channelUsername,
//                    mobile, accessToken, token, refreshToken, aesKey, signKey}
//   refreshToken     {userId, refreshToken} -> the same fields, with new tokens (the old refresh token
//                    dies; the old access token stays valid, so calls already on their way still pass)
//   getVerifyCode    {mobile} -> {mobile}; getVerifyCodeV3 (session) -> a code to the bound phone
//   verifyBindInfoV3 {verifyCode} (for the bound phone) -> {transId}
//   modifyBindInfoV3 {transId, mobile, verifyCode} -> {mobile}
//   platformAccountBind {channelId, extension} -> {}; queryAccountBind(V3) -> {bindlist[{channelId, mobile}]}
//   fetchConfigs     -> {touristBindTip[{tipMinute}], loginConfig[{channelId 23, subChannel, appid,
//                    appKey}], serverNowTime, minorGuardian, realnameNotify, dialogTips{rn_verifyTip,
//                    rn_declineTip, minor_verifyTip, minor_declineTip: {title, content}}}
//   reportPrivacyUrl -> {}
//   fetchRealnameStratgy -> {bizId, heartStatus, loginCheckEnable, loginCheckMust, loginCheckDialog,
//                    payCheckEnable, payCheckMust, payCheckDialog}
//   realnameAuthUrl  {realname, idNumber} -> {adult, age, pi} (age from the id number's birth date)
//   verifyRealnameUrl -> {isTestUser, age, regStatus, pi}
//   queryUserRealnameUrl -> {realnameUser, testUser, realnameList[{adult, type, realname, idNumber, regStatus}]}
//   queryPurchaseLimitsUrl {money (fen)} -> {allowPay, age, monthRechargeOverstop,
//                    monthRechargeAccumulative, monthRechargeLimit, singleRechargeOverstop, singleRechargeLimit}
//   updateMinorStateUrl {playedTime (minutes)} -> {fatigueRemindStatus 1 ok / 2 curfew near /
//                    3 curfew / 4 time nearly up / 5 time up, fatigueRemindMsg}
//   getAntiHeartbeatUrl (plain) {fuid, heartbeatType, ...} -> {serverTimeStamp}
//   createOrder      {channelId, productId, money, cpOrderId, ...} -> {orderId, createtime, extension}
//   queryOrder       {orderId} -> {orderId, channelId, state (1 created, 3 paid)}; also for a
//                    peldadex/getOrder order, by its own id
//   validateReceipt  {orderId, receipt fields} -> {orderId, state 3} for an order the billing channel
//                    notified paid; 3002 for any other (the order stays unpaid)
//   payNotify (plain) {orderId} -> {orderId, state 3}: the billing channel's notice that it was paid;
//                    a peldadex/getOrder order named as the order's cpOrderId is paid with it
//   getPrivacyDetailsPage, getRealnameManagementPage, getRealnameNoticePage, getRealnameGuardPage: GET, HTML
//   PeldaDex (plain; parameters from the query string, a JSON body or a form body):
//   peldadex/productList  GET ?appID=..[&productIds=a,b] -> {"state":1,"data":{"list":[product...]}}
//   peldadex/getOrder     {appID, userID, token (the login accessToken), productId, price, ...}
//                         -> {"state":1,"order":orderId,"extension":..,"channelSDKExtension":..};
//                         state 9 when the token is not valid
//   peldadex/touristCheck {appID} -> {"state":1,"data":{"allowed":bool}}
//   peldadex/touristLogin {appID, type, deviceId} -> {"code":1,"suc":true,"userID","sdkUserID","token",
//                         "dataCenter":"cn","tourist":true}; code 1002 when tourists are not allowed
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {

    /** The private half of SERVER_PUBLIC_KEY (mi_osdk_configs.properties); PKCS#8, Base64. */
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBANgDpbLjdQMoIZ2MWuKRjalGMTynSfYPqnGPIM7b/jd02uOTAZVPx0RT/QKTjS+gflx6c6n9vZtPcf8tQc9ZXi1RFW4C8U+YcvypyVf8dSqiUVgQg7XyqPnVNH3mMYbzU+PYwJLQTHcEMFJpffKT0uAH+Agwyu3sz/LBwk1oZ4a/AgMBAAECgYEAuDhsEKKgwP9xo532SHEfYfRFu1dj4SA9GLmani/JntvebOSLHh46b5A9HvxdFPgHq7CWgauvDwvyyU98Z2vsvqCqGZa0kNfwImwASY+lLI7rVnhHl9hes3tmqII4B2yZjivZeyNSq5Mb33f8I812oJpaw4ArLuO1YAz9aWFCFKkCQQD+UTiI7Gs7FC6Gyq709+EWrEzjCZ56x/8XiHgRmO5meSQKR4UNbGiBDat7B9jC49fZkQXWeeiqiEzxxpRIpwr7AkEA2XGL2DC1rfdWk0raCgvkCkFKiOL1RFtLK9jPTn2EvxsEYIOe4+xcJmwtfSi+kFN0qFo0Bbk7dWeKr5t4WIJoDQJAAwrVsk2husMzC0nBbgzJFIxbHxwuWSmrU4y+YveBYphwZe8VGGQDnAed1YryfOJc4q1pdHdg4SlgQkQt4fCdoQJBANWZ+BEwkFhLv21Du3rhAWudhdWAdgVnVSnGeqcVIGEG7j7NLTmjB0brP6hSbRikEtYKfk4dDy6evxsQs6DmwcUCQQC4osQ0DsWGpt89YLUkvancoVLkURiL5Z+MDrM7/AZjI/c78Ty1q97b6NRyQztF6Uw1pyPmC4F6gunTduxtAEVF";

    private static final Set<String> PAGES = new HashSet<String>(java.util.Arrays.asList(
            "getPrivacyDetailsPage", "getRealnameManagementPage", "getRealnameNoticePage", "getRealnameGuardPage"));

    private static class Account {
        long userId;
        String gameUserId;
        String mobile = "";
        String username = "";
        String channelUsername = "";
        String deviceKey;
        final Map<Integer, String> binds = new LinkedHashMap<Integer, String>();
        Realname realname;
        String transId;
        String playDay;
        int playedMinutes;
    }

    private static class Session {
        Account account;
        String token;
        String accessToken;
        String refreshToken;
        String aesKey;
        String signKey;
    }

    private static class Realname {
        String name;
        String idNumber;
        int age;
        boolean pending;
        String pi;
    }

    private static class Order {
        String orderId;
        long userId;
        int channelId;
        String productId;
        long money;
        long createtime;
        String cpOrderId;
        int state = 1;
    }

    /** A reply: code, message and data (null for none). */
    private static class Reply {
        final int code;
        final String msg;
        final JSONObject data;

        Reply(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> settings = new HashMap<String, Object>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Session> refreshTokens = new HashMap<String, Session>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Set<String>> oldCodes = new HashMap<String, Set<String>>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, List<JSONObject>> heartbeats = new HashMap<String, List<JSONObject>>();
    private final List<JSONObject> privacyReports = new ArrayList<JSONObject>();
    private long nextUserId = 100001;
    private long nextOrder = 1;

    private GameServer() throws Exception {
        settings.put("subChannel", "mgpmobile");
        settings.put("visitorTipMinutes", "10,30,50");
        settings.put("minorGuardian", true);
        settings.put("realnameNotify", true);
        settings.put("payMinAge", 8);
        settings.put("singleLimit8", 5000);
        settings.put("monthLimit8", 20000);
        settings.put("singleLimit16", 10000);
        settings.put("monthLimit16", 40000);
        settings.put("minorDailyMinutes", 90);
        settings.put("minorWarnMinutes", 10);
        settings.put("minorClock", "12:00");
        settings.put("curfewStart", "22:00");
        settings.put("curfewEnd", "08:00");
        settings.put("touristAllowed", true);
        settings.put("products", "[{\"productId\":\"p1\",\"productName\":\"60 gems\",\"productDesc\":\"60 gems\",\"price\":600,\"currency\":\"CNY\"},"
                + "{\"productId\":\"p2\",\"productName\":\"300 gems\",\"productDesc\":\"300 gems\",\"price\":3000,\"currency\":\"CNY\"},"
                + "{\"productId\":\"p3\",\"productName\":\"Month card\",\"productDesc\":\"30 days\",\"price\":3000,\"currency\":\"CNY\"}]");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "GameServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        server.start();
    }

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void set(String key, Object value) {
        if (!settings.containsKey(key) && !key.matches("heartbeat|(login|pay)Check(Enable|Must|Dialog)"
                + "|realnamePending|realnameExpired|expireToken|expireRefresh")) {
            throw new IllegalArgumentException("unknown setting " + key);
        }
        settings.put(key, value);
    }

    public synchronized String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** The anti-addiction beats this user sent, in order. */
    public synchronized List<JSONObject> heartbeats(String fuid) {
        List<JSONObject> list = heartbeats.get(fuid);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange exchange) {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            calls.add(name);
            byte[] body = read(exchange.getRequestBody());
            String reply;
            String type = "application/json; charset=utf-8";
            synchronized (this) {
                if (PAGES.contains(name)) {
                    reply = "<html><body><h1>" + name + "</h1></body></html>";
                    type = "text/html; charset=utf-8";
                } else if (name.startsWith("peldadex/")) {
                    Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), new String(body, "UTF-8"));
                    JSONObject out = peldadex(name.substring("peldadex/".length()), params);
                    reply = out == null ? null : out.toString();
                } else if (name.equals("getAntiHeartbeatUrl") || name.equals("payNotify")) {
                    JSONObject payload = new JSONObject(new String(body, "UTF-8"));
                    Reply r = name.equals("payNotify") ? payNotify(payload) : heartbeat(payload);
                    reply = envelope(r, r.data);
                } else {
                    reply = v3(name, new JSONObject(new String(body, "UTF-8")));
                }
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] out = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        }
    }

    private String v3(String name, JSONObject envelope) throws Exception {
        String token = envelope.optString("token");
        String key;
        Session session = null;
        JSONObject payload;
        if (token.isEmpty()) {
            payload = new JSONObject(rsaDecrypt(envelope.getString("data")));
            key = payload.getString("clientAesKey");
        } else {
            session = sessions.get(token);
            if (session == null) {
                return envelope(new Reply(2003, "登录已过期", null), null);
            }
            Object expire = settings.get("expireToken");
            if (Boolean.TRUE.equals(expire) || name.equals(expire)) {
                settings.remove("expireToken");
                return envelope(new Reply(2003, "登录已过期", null), null);
            }
            key = session.aesKey;
            payload = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(envelope.getString("data"))), "UTF-8"));
        }
        Reply r = dispatch(name, payload, session);
        if (r == null) {
            return null;
        }
        String data = r.data == null ? null
                : Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, r.data.toString().getBytes("UTF-8")));
        return envelope(r, data);
    }

    private static String envelope(Reply r, Object data) throws Exception {
        JSONObject out = new JSONObject();
        out.put("code", r.code);
        out.put("msg", r.msg);
        if (data != null) {
            out.put("data", data);
        }
        return out.toString();
    }

    private Reply dispatch(String name, JSONObject p, Session s) throws Exception {
        Account a = s == null ? null : s.account;
        switch (name) {
            case "login": return login(p);
            case "refreshToken": return refresh(p);
            case "getVerifyCode": return sendCode(p.optString("mobile"));
            case "fetchConfigs": return ok(configs());
            case "reportPrivacyUrl": privacyReports.add(p); return ok(new JSONObject());
            case "fetchRealnameStratgy": return ok(strategy(p));
            default: break;
        }
        switch (name) {
            case "getVerifyCodeV3": case "verifyBindInfoV3": case "modifyBindInfoV3": case "platformAccountBind":
            case "queryAccountBind": case "queryAccountBindV3": case "realnameAuthUrl": case "verifyRealnameUrl":
            case "queryUserRealnameUrl": case "queryPurchaseLimitsUrl": case "updateMinorStateUrl":
            case "createOrder": case "queryOrder": case "validateReceipt":
                if (a == null) {
                    return new Reply(2008, "请先登录", null);
                }
                break;
            default:
                return null;
        }
        switch (name) {
            case "getVerifyCodeV3":
                if (a.mobile.isEmpty()) {
                    return new Reply(7002, "未绑定手机号", null);
                }
                return sendCode(a.mobile);
            case "verifyBindInfoV3": {
                if (a.mobile.isEmpty()) {
                    return new Reply(7002, "未绑定手机号", null);
                }
                Reply bad = checkCode(a.mobile, p.optString("verifyCode"));
                if (bad != null) {
                    return bad;
                }
                a.transId = UUID.randomUUID().toString();
                return ok(new JSONObject().put("transId", a.transId));
            }
            case "modifyBindInfoV3": {
                if (a.transId == null || !a.transId.equals(p.optString("transId"))) {
                    return new Reply(2012, "请先验证原手机号", null);
                }
                String mobile = p.optString("mobile");
                Reply bad = checkCode(mobile, p.optString("verifyCode"));
                if (bad != null) {
                    return bad;
                }
                if (byMobile(mobile) != null) {
                    return new Reply(2002, "该手机号已绑定其他账号", null);
                }
                a.transId = null;
                if (a.channelUsername.equals(a.mobile)) {
                    a.channelUsername = mobile;
                }
                a.mobile = mobile;
                a.binds.put(23, mobile);
                return ok(new JSONObject().put("mobile", mobile));
            }
            case "platformAccountBind":
                return bind(a, p.optInt("channelId"), p.optJSONObject("extension"));
            case "queryAccountBind":
            case "queryAccountBindV3": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> e : a.binds.entrySet()) {
                    list.put(new JSONObject().put("channelId", e.getKey()).put("mobile", e.getKey() == 23 ? e.getValue() : ""));
                }
                return ok(new JSONObject().put("bindlist", list));
            }
            case "realnameAuthUrl": return realnameAuth(a, p);
            case "verifyRealnameUrl": {
                Realname r = a.realname;
                if (r == null) {
                    return new Reply(5501, "请完成实名认证", null);
                }
                if (r.pending) {
                    return new Reply(5504, "实名认证审核中", null);
                }
                if (flag("realnameExpired")) {
                    return new Reply(5503, "实名信息已过期", null);
                }
                return ok(new JSONObject().put("isTestUser", false).put("age", r.age).put("regStatus", 1).put("pi", r.pi));
            }
            case "queryUserRealnameUrl": {
                JSONArray list = new JSONArray();
                Realname r = a.realname;
                if (r != null) {
                    list.put(new JSONObject().put("adult", r.age >= 18).put("type", 1).put("realname", r.name)
                            .put("idNumber", r.idNumber).put("regStatus", r.pending ? 2 : 1));
                }
                return ok(new JSONObject().put("realnameUser", r != null).put("testUser", false).put("realnameList", list));
            }
            case "queryPurchaseLimitsUrl": return limits(a, p.optLong("money"));
            case "updateMinorStateUrl": return minorState(a, p.optInt("playedTime"));
            case "createOrder": {
                Order o = newOrder(a.userId, p.optInt("channelId"), p.optString("productId"), parseLong(p.optString("money")));
                o.cpOrderId = p.optString("cpOrderId");
                JSONObject ext = new JSONObject().put("productId", o.productId).put("money", o.money);
                return ok(new JSONObject().put("orderId", o.orderId).put("createtime", o.createtime).put("extension", ext.toString()));
            }
            case "queryOrder": {
                Order o = orders.get(p.optString("orderId"));
                if (o == null || o.userId != a.userId) {
                    return new Reply(3001, "订单不存在", null);
                }
                return ok(new JSONObject().put("orderId", o.orderId).put("channelId", o.channelId).put("state", o.state));
            }
            case "validateReceipt": {
                Order o = orders.get(p.optString("orderId"));
                if (o == null || o.userId != a.userId) {
                    return new Reply(3001, "订单不存在", null);
                }
                if (o.state != 3) {
                    return new Reply(3002, "订单未支付", null);
                }
                return ok(new JSONObject().put("orderId", o.orderId).put("state", o.state));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts and tokens

    private Reply login(JSONObject p) throws Exception {
        int channelId = p.optInt("channelId");
        JSONObject ext = p.optJSONObject("extension");
        if (ext == null) {
            ext = new JSONObject();
        }
        Account a;
        if (channelId == 22) {
            String gameUserId = ext.optString("userId");
            if (gameUserId.isEmpty() || ext.optString("token").isEmpty()) {
                return new Reply(2004, "游戏登录信息无效", null);
            }
            a = null;
            for (Account x : accounts.values()) {
                if (gameUserId.equals(x.gameUserId)) {
                    a = x;
                }
            }
            if (a == null) {
                a = newAccount();
                a.gameUserId = gameUserId;
                a.channelUsername = gameUserId;
                a.binds.put(22, gameUserId);
            }
            if (!p.optString("userName").isEmpty()) {
                a.username = p.optString("userName");
            }
        } else if (channelId == 23) {
            String mobile;
            if ("mgpmobile".equals(ext.optString("loginType"))) {
                mobile = ext.optString("mobile");
                Reply bad = checkCode(mobile, ext.optString("verifyCode"));
                if (bad != null) {
                    return bad;
                }
            } else {
                mobile = CarrierTokens.number(ext.optString("accessToken"));
                if (mobile == null) {
                    mobile = CarrierTokens.number(ext.optString("token"));
                }
                if (mobile == null) {
                    return new Reply(2004, "一键登录凭证无效", null);
                }
            }
            a = byMobile(mobile);
            if (a == null) {
                a = newAccount();
                a.mobile = mobile;
                a.channelUsername = mobile;
                a.binds.put(23, mobile);
            }
        } else {
            return new Reply(2007, "不支持的登录方式", null);
        }
        return ok(sessionData(newSession(a), p.optLong("appid")));
    }

    private Reply refresh(JSONObject p) throws Exception {
        Session old = refreshTokens.get(p.optString("refreshToken"));
        if (flag("expireRefresh")) {
            settings.put("expireRefresh", false);
            old = null;
        }
        if (old == null || old.account.userId != p.optLong("userId")) {
            return new Reply(2009, "登录信息已过期，请重新登录", null);
        }
        refreshTokens.remove(old.refreshToken);
        return ok(sessionData(newSession(old.account), p.optLong("appid")));
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = nextUserId++;
        accounts.put(a.userId, a);
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account x : accounts.values()) {
            if (mobile.equals(x.mobile)) {
                return x;
            }
        }
        return null;
    }

    private Session newSession(Account a) {
        Session s = new Session();
        s.account = a;
        s.token = "tk" + hex(16);
        s.accessToken = "at" + hex(16);
        s.refreshToken = "rt" + hex(16);
        s.aesKey = hex(8);
        s.signKey = hex(8);
        sessions.put(s.token, s);
        refreshTokens.put(s.refreshToken, s);
        return s;
    }

    private static JSONObject sessionData(Session s, long appid) throws Exception {
        Account a = s.account;
        return new JSONObject().put("appid", appid).put("userId", a.userId).put("username", a.username)
                .put("channelUsername", a.channelUsername).put("mobile", a.mobile)
                .put("accessToken", s.accessToken).put("token", s.token).put("refreshToken", s.refreshToken)
                .put("aesKey", s.aesKey).put("signKey", s.signKey);
    }

    private Reply sendCode(String mobile) throws Exception {
        if (!mobile.matches("1\\d{10}")) {
            return new Reply(7001, "手机号格式不正确", null);
        }
        String old = codes.get(mobile);
        if (old != null) {
            oldCodes(mobile).add(old);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        oldCodes(mobile).remove(code);
        codes.put(mobile, code);
        return ok(new JSONObject().put("mobile", mobile));
    }

    /** null when the code is the number's current one, not yet used (it is then used up). */
    private Reply checkCode(String mobile, String code) {
        if (oldCodes(mobile).contains(code)) {
            return new Reply(2005, "验证码已失效", null);
        }
        if (code.equals(codes.get(mobile))) {
            oldCodes(mobile).add(code);
            return null;
        }
        return new Reply(2006, "验证码错误", null);
    }

    private Set<String> oldCodes(String mobile) {
        Set<String> set = oldCodes.get(mobile);
        if (set == null) {
            set = new HashSet<String>();
            oldCodes.put(mobile, set);
        }
        return set;
    }

    private Reply bind(Account a, int channelId, JSONObject ext) throws Exception {
        if (ext == null) {
            ext = new JSONObject();
        }
        if (a.binds.containsKey(channelId)) {
            return new Reply(2002, "该账号已绑定", null);
        }
        String value;
        if (channelId == 23) {
            value = ext.optString("mobile");
            Reply bad = checkCode(value, ext.optString("verifyCode"));
            if (bad != null) {
                return bad;
            }
            if (byMobile(value) != null) {
                return new Reply(2002, "该手机号已绑定其他账号", null);
            }
            a.mobile = value;
        } else {
            value = ext.optString("userId", ext.optString("openId", ext.toString()));
            for (Account x : accounts.values()) {
                if (value.equals(x.binds.get(channelId))) {
                    return new Reply(2002, "该账号已绑定", null);
                }
            }
        }
        a.binds.put(channelId, value);
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- configs, real name, minors

    private JSONObject configs() throws Exception {
        JSONArray tips = new JSONArray();
        for (String m : String.valueOf(settings.get("visitorTipMinutes")).split(",")) {
            if (!m.trim().isEmpty()) {
                tips.put(new JSONObject().put("tipMinute", Integer.parseInt(m.trim())));
            }
        }
        JSONArray loginConfig = new JSONArray().put(new JSONObject().put("channelId", 23)
                .put("subChannel", String.valueOf(settings.get("subChannel"))).put("appid", "").put("appKey", ""));
        JSONObject dialogTips = new JSONObject()
                .put("rn_verifyTip", tip("实名认证", "根据国家规定，游戏用户需要进行实名认证。"))
                .put("rn_declineTip", tip("提示", "未完成实名认证将无法继续游戏。"))
                .put("minor_verifyTip", tip("未成年人保护", "未成年人的游戏时间与充值受到限制。"))
                .put("minor_declineTip", tip("提示", "未成年人保护规则未同意将无法继续游戏。"));
        return new JSONObject().put("touristBindTip", tips).put("loginConfig", loginConfig)
                .put("serverNowTime", System.currentTimeMillis()).put("minorGuardian", flag("minorGuardian"))
                .put("realnameNotify", flag("realnameNotify")).put("dialogTips", dialogTips);
    }

    private static JSONObject tip(String title, String content) throws Exception {
        return new JSONObject().put("title", title).put("content", content);
    }

    private JSONObject strategy(JSONObject p) throws Exception {
        JSONObject out = new JSONObject().put("bizId", "biz" + p.optLong("appid")).put("heartStatus", flag("heartbeat") ? 1 : 0);
        for (String k : new String[] {"loginCheckEnable", "loginCheckMust", "loginCheckDialog", "payCheckEnable", "payCheckMust", "payCheckDialog"}) {
            out.put(k, flag(k));
        }
        return out;
    }

    private Reply realnameAuth(Account a, JSONObject p) throws Exception {
        String name = p.optString("realname").trim();
        String id = p.optString("idNumber").trim().toUpperCase();
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dX]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (Exception ignored) {
                birth = null;
            }
        }
        if (name.isEmpty() || birth == null || birth.isAfter(LocalDate.now())) {
            return new Reply(5502, "身份信息无效", null);
        }
        Realname r = new Realname();
        r.name = name;
        r.idNumber = id;
        r.age = Period.between(birth, LocalDate.now()).getYears();
        r.pending = flag("realnamePending");
        r.pi = r.pending ? "" : "pi" + md5(id).substring(0, 24);
        a.realname = r;
        if (r.pending) {
            return new Reply(5504, "实名认证审核中", null);
        }
        return ok(new JSONObject().put("adult", r.age >= 18).put("age", r.age).put("pi", r.pi));
    }

    private Reply limits(Account a, long money) throws Exception {
        int age = a.realname == null ? 18 : a.realname.age;
        JSONObject out = new JSONObject().put("age", age);
        if (age >= 18) {
            return ok(out.put("allowPay", true));
        }
        if (age < num("payMinAge")) {
            return ok(out.put("allowPay", false));
        }
        int single = num(age < 16 ? "singleLimit8" : "singleLimit16");
        int month = num(age < 16 ? "monthLimit8" : "monthLimit16");
        long spent = 0;
        String thisMonth = YearMonth.now().toString();
        for (Order o : orders.values()) {
            if (o.userId == a.userId && o.state == 3 && thisMonth.equals(YearMonth.from(
                    java.time.Instant.ofEpochMilli(o.createtime).atZone(java.time.ZoneId.systemDefault())).toString())) {
                spent += o.money;
            }
        }
        boolean singleOver = money > single;
        boolean monthOver = spent + money > month;
        return ok(out.put("allowPay", !singleOver && !monthOver).put("singleRechargeOverstop", singleOver)
                .put("singleRechargeLimit", single).put("monthRechargeOverstop", monthOver)
                .put("monthRechargeAccumulative", spent).put("monthRechargeLimit", month));
    }

    private Reply minorState(Account a, int playedTime) throws Exception {
        JSONObject out = new JSONObject();
        if (a.realname == null || a.realname.age >= 18) {
            return ok(out.put("fatigueRemindStatus", 1).put("fatigueRemindMsg", ""));
        }
        String today = LocalDate.now().toString();
        if (!today.equals(a.playDay)) {
            a.playDay = today;
            a.playedMinutes = 0;
        }
        a.playedMinutes += playedTime;
        int warn = num("minorWarnMinutes");
        LocalTime now = LocalTime.parse(String.valueOf(settings.get("minorClock")));
        LocalTime start = LocalTime.parse(String.valueOf(settings.get("curfewStart")));
        LocalTime end = LocalTime.parse(String.valueOf(settings.get("curfewEnd")));
        boolean inCurfew = start.isAfter(end) ? (!now.isBefore(start) || now.isBefore(end)) : (!now.isBefore(start) && now.isBefore(end));
        int left = num("minorDailyMinutes") - a.playedMinutes;
        if (inCurfew) {
            return ok(out.put("fatigueRemindStatus", 3).put("fatigueRemindMsg", "当前为未成年人禁止游戏时段（" + start + "-" + end + "）"));
        }
        if (!now.isBefore(start.minusMinutes(warn)) && now.isBefore(start)) {
            return ok(out.put("fatigueRemindStatus", 2).put("fatigueRemindMsg", start + " 起为未成年人禁止游戏时段"));
        }
        if (left <= 0) {
            return ok(out.put("fatigueRemindStatus", 5).put("fatigueRemindMsg", "今日游戏时间已用完"));
        }
        if (left <= warn) {
            return ok(out.put("fatigueRemindStatus", 4).put("fatigueRemindMsg", "今日剩余游戏时间 " + left + " 分钟"));
        }
        return ok(out.put("fatigueRemindStatus", 1).put("fatigueRemindMsg", ""));
    }

    private Reply heartbeat(JSONObject p) throws Exception {
        String fuid = p.optString("fuid");
        List<JSONObject> list = heartbeats.get(fuid);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            heartbeats.put(fuid, list);
        }
        long now = System.currentTimeMillis();
        list.add(p.put("serverTimeStamp", now));
        return ok(new JSONObject().put("serverTimeStamp", now));
    }

    // ---------------------------------------------------------------- orders

    private Order newOrder(long userId, int channelId, String productId, long money) {
        Order o = new Order();
        o.orderId = "MG" + System.currentTimeMillis() + (nextOrder++);
        o.userId = userId;
        o.channelId = channelId;
        o.productId = productId;
        o.money = money;
        o.createtime = System.currentTimeMillis();
        orders.put(o.orderId, o);
        return o;
    }

    private Reply payNotify(JSONObject p) throws Exception {
        Order o = orders.get(p.optString("orderId"));
        if (o == null) {
            return new Reply(3001, "订单不存在", null);
        }
        o.state = 3;
        Order cp = orders.get(o.cpOrderId);
        if (cp != null) {
            cp.state = 3;
        }
        return ok(new JSONObject().put("orderId", o.orderId).put("state", o.state));
    }

    // ---------------------------------------------------------------- PeldaDex

    private JSONObject peldadex(String name, Map<String, String> q) throws Exception {
        switch (name) {
            case "productList": {
                if (q.get("appID") == null || q.get("appID").isEmpty()) {
                    return new JSONObject().put("state", 0).put("msg", "appID missing");
                }
                Set<String> wanted = new HashSet<String>();
                if (q.get("productIds") != null && !q.get("productIds").isEmpty()) {
                    Collections.addAll(wanted, q.get("productIds").split(","));
                }
                JSONArray all = new JSONArray(String.valueOf(settings.get("products")));
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    if (wanted.isEmpty() || wanted.contains(item.optString("productId"))) {
                        list.put(item);
                    }
                }
                return new JSONObject().put("state", 1).put("data", new JSONObject().put("list", list));
            }
            case "getOrder": {
                Session s = null;
                for (Session x : sessions.values()) {
                    if (x.accessToken.equals(q.get("token")) || x.token.equals(q.get("token"))) {
                        s = x;
                    }
                }
                if (s == null) {
                    return new JSONObject().put("state", 9).put("msg", "token invalid");
                }
                Order o = newOrder(s.account.userId, 0, q.get("productId"), parseLong(q.get("price")));
                return new JSONObject().put("state", 1).put("order", o.orderId)
                        .put("extension", q.get("extension") == null ? "" : q.get("extension"))
                        .put("channelSDKExtension", new JSONObject().put("productId", o.productId).put("money", o.money).toString());
            }
            case "touristCheck":
                return new JSONObject().put("state", 1).put("data", new JSONObject().put("allowed", flag("touristAllowed")));
            case "touristLogin": {
                if (!flag("touristAllowed")) {
                    return new JSONObject().put("code", 1002).put("suc", false);
                }
                String deviceKey = q.get("type") + ":" + q.get("deviceId");
                Account a = null;
                for (Account x : accounts.values()) {
                    if (deviceKey.equals(x.deviceKey)) {
                        a = x;
                    }
                }
                if (a == null) {
                    a = newAccount();
                    a.deviceKey = deviceKey;
                }
                Session s = newSession(a);
                return new JSONObject().put("code", 1).put("suc", true).put("userID", String.valueOf(a.userId))
                        .put("sdkUserID", String.valueOf(a.userId)).put("token", s.accessToken)
                        .put("dataCenter", "cn").put("tourist", true);
            }
            default:
                return null;
        }
    }

    private static Map<String, String> params(String query, String body) throws Exception {
        Map<String, String> out = new HashMap<String, String>();
        List<String> parts = new ArrayList<String>();
        if (query != null) {
            parts.add(query);
        }
        String b = body.trim();
        if (b.startsWith("{")) {
            JSONObject jo = new JSONObject(b);
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String k = it.next();
                out.put(k, String.valueOf(jo.get(k)));
            }
        } else if (!b.isEmpty()) {
            parts.add(b);
        }
        for (String part : parts) {
            for (String kv : part.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(JSONObject data) {
        return new Reply(1, "", data);
    }

    private boolean flag(String key) {
        Object v = settings.get(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    private int num(String key) {
        return Integer.parseInt(String.valueOf(settings.get(key)));
    }

    private static long parseLong(String s) {
        try {
            return Math.round(Double.parseDouble(s));
        } catch (Exception e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] k = key.getBytes("UTF-8");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return cipher.doFinal(data);
    }

    private static String rsaDecrypt(String data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] in = Base64.getDecoder().decode(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < in.length; offset += 128) {
            out.write(cipher.doFinal(in, offset, Math.min(128, in.length - offset)));
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
