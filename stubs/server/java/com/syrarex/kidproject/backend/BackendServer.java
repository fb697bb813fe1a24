package com.syrarex.kidproject.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's cloud back end (not rebuilt): the service that keeps the accounts,
 * relays commands to the watches and keeps their data. A plain HTTP server on 127.0.0.1 with its
 * state in memory; it answers the app's SSO host (token, registration) and API host (signed
 * res, ctrl, dev and account calls) from what it was sent and from what its own public methods
 * (playing the watches and the SMS gateway) put in. The three hosts the SDK reads from its
 * native library are all this one server.
 * <p>
 * It also plays the JVM's HTTP proxy for the outside addresses the app names: a request line
 * with an absolute URI (http://other.host/...) is routed by its host; unknown hosts get 404.
 * <p>
 * Signed calls are dispatched on (kind, op): {@link #ops} maps "kind/op" to its {@link Op}. A
 * call whose token is unknown or expired gets 401, a bad signature 400, an op without handler or
 * a watch the caller is not bound to 400, a handler failure 500 (the client switches hosts on
 * any other status).
 */
public class BackendServer {

    /** How long a token stays valid. */
    private static final long TOKEN_LIFETIME = 24 * 3600 * 1000L;
    /** How long an SMS code stays valid. */
    private static final long SMS_CODE_LIFETIME = 10 * 60 * 1000L;
    /** Least time between two codes asked through pwd_lost_2. */
    private static final long SMS_INTERVAL = 60 * 1000L;
    /** Most codes pwd_lost_2 sends to one phone in a day. */
    private static final int SMS_PER_DAY = 5;
    private static final long DAY = 24 * 3600 * 1000L;

    private static final String ACC_PREFIX = "int_";

    /**
     * The app's own key and secret: the manifest meta-data CSS_APPKEY and CSS_APPSECRET that
     * DemoApplication reads must carry these values (accepted by default).
     */
    public static final String APP_KEY = "kidproject-app-key";
    public static final String APP_SECRET = "kidproject-app-secret";

    /** A token the token request handed out. */
    private static class Token {
        final String phone;
        final String appKey;
        final long issued;

        Token(String phone, String appKey, long issued) {
            this.phone = phone;
            this.appKey = appKey;
            this.issued = issued;
        }
    }

    /** The last SMS code "sent" to a phone, and how many were sent that day. */
    private static class Sms {
        String code;
        long sentAt;
        long day;
        int countToday;
    }

    private HttpServer server;
    private ExecutorService executor;
    private final Clock clock = Clock.systemUTC();
    private final SecureRandom random = new SecureRandom();

    /** App key -> app secret, for checking signatures. */
    private final Map<String, String> appSecrets = new HashMap<String, String>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
    /** Handlers of the signed calls, keyed "kind/op" (kind: res, ctrl, dev, account). */
    private final Map<String, Op> ops = new HashMap<String, Op>();
    /** The file host: contents by receipt (r), and the file tokens res/file_tk handed out. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Map<String, String>> fileTokens = new HashMap<String, Map<String, String>>();
    /** Handlers of the outside hosts reached through the proxy role, keyed by host. */
    private final Map<String, HttpHandler> outside = new HashMap<String, HttpHandler>();

    public BackendServer() {
        appSecrets.put(APP_KEY, APP_SECRET);
        ops.put("account/token", this::accountToken);
        ops.put("account/bind_push_2", this::bindPush);
        ops.put("account/unbind_push", this::unbindPush);
        ops.put("dev/list", this::devList);
        ops.put("res/info", this::resInfo);
        ops.put("res/file_tk", this::fileToken);
        outside.put("ditu.google.cn", this::geocode);
        ChatOps.register(this);
        RewardOps.register(this);
        LocationOps.register(this);
        DeviceOps.register(this);
    }

    // ---------------------------------------------------------------- public API (runs, tests)

    /**
     * Registers the handler of the signed calls of one "kind/op" (the jobs' own handler files);
     * "up/usage" is run after each upload of that usage, with the upload's grant, query and r.
     */
    synchronized void on(String kindAndOp, Op handler) {
        ops.put(kindAndOp, handler);
    }

    /** The handler of "kind/op" registered so far, or null (a later one may pass calls on to it). */
    synchronized Op op(String kindAndOp) {
        return ops.get(kindAndOp);
    }

    /** The watches, in the order they were added. */
    synchronized java.util.List<Watch> watches() {
        return new java.util.ArrayList<Watch>(watches.values());
    }

    /** The account a valid token was handed to, or null (outside services check tokens with it). */
    synchronized Account accountOf(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || clock.millis() - t.issued >= TOKEN_LIFETIME ? null : accounts.get(t.phone);
    }

    /** Keeps a file on the file host, as a watch's upload does; returns its receipt (r). */
    public synchronized String putFile(byte[] data) throws GeneralSecurityException {
        StringBuilder r = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            r.append(String.format(Locale.ROOT, "%02x", b));
        }
        files.put(r.toString(), data);
        return r.toString();
    }

    /** The file kept under the receipt, or null. */
    public synchronized byte[] file(String r) {
        return files.get(r);
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port the server listens on. */
    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Adds (or resets the password of) an account; phone or account name as the app sends it. */
    public synchronized Account addAccount(String phone, String password) {
        String key = phoneOf(phone);
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account(key, password);
            accounts.put(key, account);
        }
        account.password = password;
        return account;
    }

    /** The account's password, or null when there is no such account. */
    public synchronized String password(String phoneOrAccount) {
        Account account = accounts.get(phoneOf(phoneOrAccount));
        return account == null ? null : account.password;
    }

    /**
     * Adds a watch (or takes the existing one with this id) and binds it to the account: as its
     * admin, or as a follower.
     */
    public synchronized Watch addWatch(String phone, String id, String qr, String pid, String ak,
                                       String sim, boolean admin) {
        Watch watch = watches.get(id);
        if (watch == null) {
            watch = new Watch(id);
            watches.put(id, watch);
        }
        watch.qr = qr;
        watch.pid = pid;
        watch.ak = ak;
        watch.sim = sim;
        String key = phoneOf(phone);
        if (admin) {
            watch.followers.remove(key);
            watch.admin = key;
        } else if (!key.equals(watch.admin)) {
            watch.followers.add(key);
        }
        return watch;
    }

    /** The watch reports its firmware versions (answered by res/info). */
    public synchronized void setWatchVersions(String id, String qscVer, String wifiVer) {
        Watch watch = watches.get(id);
        watch.qscVer = qscVer;
        watch.wifiVer = wifiVer;
    }

    public synchronized Watch watch(String id) {
        return watches.get(id);
    }

    /** The last SMS code "sent" to the phone (or account name), or null. */
    public synchronized String lastSmsCode(String phoneOrAccount) {
        Sms sms = smsCodes.get(phoneOf(phoneOrAccount));
        return sms == null ? null : sms.code;
    }

    /** The push "args" the account bound through bind_push_2, or null while unbound. */
    public synchronized String pushArgs(String phoneOrAccount) {
        Account account = accounts.get(phoneOf(phoneOrAccount));
        return account == null ? null : account.pushArgs;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            if (uri.getHost() != null) {
                HttpHandler handler = outside.get(uri.getHost().toLowerCase(Locale.ROOT));
                if (handler == null) {
                    send(ex, 404, "");
                } else {
                    handler.handle(ex);
                }
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String path = uri.getRawPath();
            String[] parts = path.substring(1).split("/");
            if (path.equals("/shanxi_tk")) {
                tokenRequest(ex, body);
            } else if (path.equals("/3rd_reg") || path.equals("/active/sms")
                    || path.equals("/pwd_lost_2") || path.equals("/pwd_new_2")) {
                registration(ex, path.substring(1), body);
            } else if (path.equals("/up") || path.equals("/down")) {
                fileHost(ex, path.substring(1), params(ex, new byte[0]), body);
            } else if (path.equals("/down_multi")) {
                ChatOps.of(this).downMulti(ex, params(ex, new byte[0]));
            } else if (parts.length == 4 && (parts[0].equals("res") || parts[0].equals("ctrl"))) {
                signed(ex, parts[0], parts[2], parts[3], body);
            } else if (parts.length == 2 && (parts[0].equals("dev") || parts[0].equals("account"))) {
                signed(ex, parts[0], null, parts[1], body);
            } else {
                send(ex, 404, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    /** A signed call: checks _tk (401) and _sign (400), then runs the handler of (kind, op). */
    private void signed(HttpExchange ex, String kind, String devId, String op, byte[] body)
            throws Exception {
        Map<String, String> params = params(ex, body);
        String sign = params.remove("_sign");
        String tk = params.remove("_tk");
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
        Call call;
        synchronized (this) {
            Token token = tk == null ? null : tokens.get(tk);
            if (token == null || clock.millis() - token.issued >= TOKEN_LIFETIME) {
                send(ex, 401, "{}");
                return;
            }
            String secret = appSecrets.get(token.appKey);
            String expected = OAuthUtil.getSignature(url, new HashMap<String, String>(params),
                    ex.getRequestMethod(), token.appKey, secret);
            if (sign == null || !sign.equals(expected)) {
                send(ex, 400, "{}");
                return;
            }
            Account account = accounts.get(token.phone);
            Watch watch = null;
            if (devId != null) {
                watch = watches.get(devId);
                if (watch == null || !watch.isBoundTo(account.phone)) {
                    send(ex, 400, "{}");
                    return;
                }
            }
            Op handler = ops.get(kind + "/" + op);
            if (handler == null) {
                send(ex, 400, "{}");
                return;
            }
            call = new Call(kind, op, watch, account, params, tk);
            handler.run(call);
        }
        send(ex, call.status, call.body);
    }

    // ---------------------------------------------------------------- files

    /**
     * res/file_tk{fn, share, m, r?}: a token for one upload (m=0) or download (m=1) on the file
     * host, and the host to use ("by").
     */
    private void fileToken(Call call) throws Exception {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        String tk = MiscUtil.encodeBase64(bytes).replaceAll("[^A-Za-z0-9]", "");
        Map<String, String> grant = new HashMap<String, String>(call.params);
        grant.put("dev", call.watch.id);
        grant.put("account", call.account.phone);
        fileTokens.put(tk, grant);
        call.ok(new JSONObject().put("tk", tk).put("by", "127.0.0.1:" + port()));
    }

    /**
     * POST /up?tk (raw body) keeps the file and answers {bi_token, r}; GET /down?tk&r answers its
     * bytes. A token is good for its own direction only; an unknown one gets 401.
     */
    private synchronized void fileHost(HttpExchange ex, String op, Map<String, String> params, byte[] body)
            throws Exception {
        Map<String, String> grant = fileTokens.get(params.get("tk"));
        if (grant == null || !grant.get("m").equals(op.equals("up") ? "0" : "1")) {
            send(ex, 401, "{}");
        } else if (op.equals("up")) {
            String r = putFile(body);
            Op after = ops.get("up/" + params.get("usage"));
            if (after != null) {
                Map<String, String> upload = new HashMap<String, String>(grant);
                upload.putAll(params);
                upload.put("r", r);
                after.run(new Call("up", params.get("usage"), watches.get(grant.get("dev")),
                        accounts.get(grant.get("account")), upload, params.get("tk")));
            }
            send(ex, 200, new JSONObject().put("bi_token", params.get("tk")).put("r", r).toString());
        } else if (files.containsKey(params.get("r"))) {
            byte[] data = files.get(params.get("r"));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            ex.getResponseBody().write(data);
        } else {
            send(ex, 404, "");
        }
    }

    // ---------------------------------------------------------------- token and registration

    /**
     * The token request (OAuthUtil.getToken): a form with oauth_consumer_key, username, password,
     * oauth_timestamp, oauth_nonce and _sign (OAuthUtil.getSignature over this URL, POST and the
     * other parameters). Answers HTTP 200 with {"status": 200, "token": ...}, {"status": 1010}
     * for an unknown account, {"status": 1011} for a wrong password, {"status": 401} for an
     * unknown app key or a bad signature.
     */
    private void tokenRequest(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> params = params(ex, body);
        String sign = params.remove("_sign");
        String appKey = params.get("oauth_consumer_key");
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
        JSONObject reply = new JSONObject();
        synchronized (this) {
            String secret = appKey == null ? null : appSecrets.get(appKey);
            String username = params.get("username");
            Account account = username == null ? null : accounts.get(phoneOf(username));
            if (secret == null || sign == null || !sign.equals(OAuthUtil.getSignature(url,
                    new HashMap<String, String>(params), "POST", appKey, secret))) {
                reply.put("status", 401);
            } else if (account == null) {
                reply.put("status", 1010);
            } else if (!account.password.equals(params.get("password"))) {
                reply.put("status", 1011);
            } else {
                reply.put("status", 200).put("token", newToken(account.phone, appKey));
            }
        }
        send(ex, 200, reply.toString());
    }

    /**
     * The registration requests (APP2SVSrgister, bodies from RegisterInteface): one JSON object
     * of strings with app_key, account ("int_" + phone), the op's own fields (code, pwd, name)
     * and sign, the Base64 of HMAC-SHA1 keyed with the app secret over the other fields as
     * MiscUtil.joinString(fields, true). Answers HTTP 200 with {"state": n}; an unknown app key
     * or a bad sign gives state 1 for active/sms, 7 for the others.
     */
    private void registration(HttpExchange ex, String op, byte[] body) throws Exception {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        Map<String, String> fields = new HashMap<String, String>();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, request.getString(key));
        }
        String sign = fields.remove("sign");
        String phone = phoneOf(request.optString("account"));
        String code = request.optString("code");
        String pwd = request.optString("pwd");
        int state;
        if (!signedByApp(fields, sign)) {
            state = op.equals("active/sms") ? 1 : 7;
        } else if (op.equals("3rd_reg")) {
            state = checkRegister(phone);
        } else if (op.equals("active/sms")) {
            state = register(phone, code, pwd);
        } else if (op.equals("pwd_lost_2")) {
            state = lostPassword(phone);
        } else {
            state = newPassword(phone, code, pwd);
        }
        send(ex, 200, new JSONObject().put("state", state).toString());
    }

    /** True when the app key is known and sign is the HMAC-SHA1 of the fields with its secret. */
    private synchronized boolean signedByApp(Map<String, String> fields, String sign)
            throws GeneralSecurityException {
        String secret = appSecrets.get(fields.get("app_key"));
        if (secret == null || sign == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = mac.doFinal(MiscUtil.joinString(fields, true).getBytes(StandardCharsets.UTF_8));
        return sign.equals(MiscUtil.encodeBase64(expected));
    }

    /** 3rd_reg: 7 bad number, 6 registered, 5 unregistered (a code is sent). */
    private synchronized int checkRegister(String phone) {
        if (!validPhone(phone)) {
            return 7;
        }
        if (accounts.containsKey(phone)) {
            return 6;
        }
        sendSms(phone);
        return 5;
    }

    /** active/sms: 3 bad number, 5 already registered, 2 wrong code, 0 account made. */
    private synchronized int register(String phone, String code, String password) {
        if (!validPhone(phone)) {
            return 3;
        }
        if (accounts.containsKey(phone)) {
            return 5;
        }
        if (!codeMatches(phone, code)) {
            return 2;
        }
        smsCodes.remove(phone);
        accounts.put(phone, new Account(phone, password));
        return 0;
    }

    /**
     * pwd_lost_2: 5 no such account, 1 asked again too soon, 3 too many codes today, 2 the still
     * valid code sent again, 0 a new code sent.
     */
    private synchronized int lostPassword(String phone) {
        if (!accounts.containsKey(phone)) {
            return 5;
        }
        long now = clock.millis();
        Sms sms = smsCodes.get(phone);
        if (sms != null && now - sms.sentAt < SMS_INTERVAL) {
            return 1;
        }
        if (sms != null && sms.day == now / DAY && sms.countToday >= SMS_PER_DAY) {
            return 3;
        }
        return sendSms(phone) ? 0 : 2;
    }

    /** pwd_new_2: 5 no such account, 4 wrong code, 0 password changed. */
    private synchronized int newPassword(String phone, String code, String password) {
        Account account = accounts.get(phone);
        if (account == null) {
            return 5;
        }
        if (!codeMatches(phone, code)) {
            return 4;
        }
        smsCodes.remove(phone);
        account.password = password;
        return 0;
    }

    /** "Sends" a code to the phone: the still valid one again, else a new one (then true). */
    private boolean sendSms(String phone) {
        long now = clock.millis();
        Sms sms = smsCodes.get(phone);
        boolean fresh = sms == null || now - sms.sentAt >= SMS_CODE_LIFETIME;
        if (sms == null) {
            sms = new Sms();
            smsCodes.put(phone, sms);
        }
        if (fresh) {
            sms.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        }
        if (sms.day != now / DAY) {
            sms.day = now / DAY;
            sms.countToday = 0;
        }
        sms.countToday++;
        sms.sentAt = now;
        return fresh;
    }

    private boolean codeMatches(String phone, String code) {
        Sms sms = smsCodes.get(phone);
        return sms != null && sms.code.equals(code) && clock.millis() - sms.sentAt < SMS_CODE_LIFETIME;
    }

    /** Hands out a new token for the account and app key. */
    private synchronized String newToken(String phone, String appKey) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        String token = sb.toString();
        tokens.put(token, new Token(phone, appKey, clock.millis()));
        return token;
    }

    // ---------------------------------------------------------------- signed calls

    /** account/token: the caller's own token. */
    private void accountToken(Call call) throws Exception {
        call.ok(new JSONObject().put("token", call.token));
    }

    /** account/bind_push_2{os,ver,args}: keeps the phone's push binding. */
    private void bindPush(Call call) {
        call.account.pushOs = call.params.get("os");
        call.account.pushVer = call.params.get("ver");
        call.account.pushArgs = call.params.get("args");
        call.ok("{}");
    }

    /** account/unbind_push: drops the push binding. */
    private void unbindPush(Call call) {
        call.account.pushOs = null;
        call.account.pushVer = null;
        call.account.pushArgs = null;
        call.ok("{}");
    }

    /** dev/list: [{p: 1 admin / 0 follower, id}] of the caller's watches. */
    private void devList(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Watch watch : watches.values()) {
            if (watch.isBoundTo(call.account.phone)) {
                list.put(new JSONObject().put("p", call.account.phone.equals(watch.admin) ? 1 : 0)
                        .put("id", watch.id));
            }
        }
        call.ok(list);
    }

    /** res/info: the firmware versions the watch reported. */
    private void resInfo(Call call) throws Exception {
        JSONObject info = new JSONObject();
        info.putOpt("qsc_ver", call.watch.qscVer);
        info.putOpt("wifi_ver", call.watch.wifiVer);
        call.ok(info);
    }

    // ---------------------------------------------------------------- outside hosts

    /**
     * The geocoder (GoogleMapAddrThread): GET /maps/api/geocode/json?latlng=LAT,LNG; answers one
     * result whose formatted_address is made from the coordinates.
     */
    private void geocode(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/maps/api/geocode/json")) {
            send(ex, 404, "");
            return;
        }
        String latlng = params(ex, new byte[0]).get("latlng");
        JSONObject reply = new JSONObject();
        try {
            String[] ll = latlng == null ? new String[0] : latlng.split(",");
            if (ll.length != 2) {
                reply.put("status", "INVALID_REQUEST").put("results", new JSONArray());
            } else {
                double lat = Double.parseDouble(ll[0].trim());
                double lng = Double.parseDouble(ll[1].trim());
                String address = String.format(Locale.ROOT, "%.5f, %.5f", lat, lng);
                reply.put("status", "OK").put("results",
                        new JSONArray().put(new JSONObject().put("formatted_address", address)));
            }
        } catch (Exception e) {
            send(ex, 400, "");
            return;
        }
        send(ex, 200, reply.toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The account key: the account name without the "int_" prefix and "@domain" suffix. */
    static String phoneOf(String name) {
        String phone = name.startsWith(ACC_PREFIX) ? name.substring(ACC_PREFIX.length()) : name;
        int at = phone.indexOf('@');
        return at < 0 ? phone : phone.substring(0, at);
    }

    private static boolean validPhone(String phone) {
        return phone.matches("[0-9]{6,20}");
    }

    /** Query parameters, plus the form parameters of a urlencoded body. */
    private static Map<String, String> params(HttpExchange ex, byte[] body)
            throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into)
            throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }
}
