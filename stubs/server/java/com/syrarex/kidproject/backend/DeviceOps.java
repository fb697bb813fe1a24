package com.syrarex.kidproject.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's cloud back end (not rebuilt): the watches an account adds, follows and
 * manages. dev: verify_iot, patch_tid, bind, bind_pid, follow_req, check_follow_val_code,
 * qr_review, members, alias, unbind, balance; ctrl: volume, time_format, shutdown. It also plays
 * the billing service behind the pay gateway (pay.example, reached through {@link PayGateway}).
 * The device file the app keeps for each watch goes through the file sync RewardOps answers.
 * <p>
 * Its public methods are the outside world's own calls: a watch fresh from the box, the admin
 * reading the code a follow request sent, the carrier's balance, a top-up card that is paid.
 */
public class DeviceOps {

    /** The state of each server, for the outside calls and the tests. */
    private static final Map<BackendServer, DeviceOps> BY_SERVER = new WeakHashMap<BackendServer, DeviceOps>();

    /** Most followers a watch takes (follow_req state 5 beyond). */
    private static final int MAX_FOLLOWERS = 5;
    private static final int MIN_VOLUME = 1;
    private static final int MAX_VOLUME = 6;

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** Watch id -> phone -> the relation that account gave itself (alias). */
    private final Map<String, Map<String, String>> aliases = new HashMap<String, Map<String, String>>();
    /** "watch id/phone" -> the code a follow request sent to the watch's admin. */
    private final Map<String, String> followCodes = new HashMap<String, String>();
    /** Watch id -> {balance, promotion balance, free data in MB} as the carrier reports them. */
    private final Map<String, long[]> balances = new HashMap<String, long[]>();
    private final Map<String, Integer> volumes = new HashMap<String, Integer>();
    private final Map<String, String> timeFormats = new HashMap<String, String>();
    /** Watch id -> ok_until of the last power-off command. */
    private final Map<String, String> shutdowns = new HashMap<String, String>();
    /** Top-up cards the billing service holds as paid (pin -> value in dong), and those used. */
    private final Map<String, Long> paidCards = new HashMap<String, Long>();
    private final Set<String> usedCards = new HashSet<String>();

    private DeviceOps(BackendServer server) {
        this.server = server;
    }

    /** Registers the handlers with the server, and the billing service with the pay gateway. */
    static void register(BackendServer server) {
        DeviceOps ops = new DeviceOps(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, ops);
        }
        server.on("dev/verify_iot", ops::verifyIot);
        server.on("dev/patch_tid", ops::patchTid);
        server.on("dev/bind", ops::bind);
        server.on("dev/bind_pid", ops::bind);
        server.on("dev/follow_req", ops::followReq);
        server.on("dev/check_follow_val_code", ops::checkFollowCode);
        server.on("dev/qr_review", ops::qrReview);
        server.on("dev/members", ops::members);
        server.on("dev/alias", ops::alias);
        server.on("dev/unbind", ops::unbind);
        server.on("dev/balance", ops::balance);
        server.on("ctrl/volume", ops::volume);
        server.on("ctrl/time_format", ops::timeFormat);
        server.on("ctrl/shutdown", ops::shutdown);
        PayGateway.route(ops::pay);
    }

    /** The device state of the server. */
    public static DeviceOps of(BackendServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- the outside calls

    /** A watch fresh from the box: known by its QR code, PID and security code, bound to nobody. */
    public Watch addUnboundWatch(String id, String qr, String pid, String ak, String sim) {
        synchronized (server) {
            // added as if the admin "" had bound it, then freed
            Watch watch = server.addWatch("", id, qr, pid, ak, sim, true);
            watch.admin = null;
            return watch;
        }
    }

    /** The code the watch's admin got for the follow request of this account (phone), or null. */
    public String followCode(String watchId, String phone) {
        synchronized (server) {
            return followCodes.get(watchId + "/" + phone);
        }
    }

    /** The relation the account (phone) gave itself for the watch, or null. */
    public String alias(String watchId, String phone) {
        synchronized (server) {
            return aliasesOf(watchId).get(phone);
        }
    }

    /** The account (phone) names its relation to the child, as its own app would (alias). */
    public void setAlias(String watchId, String phone, String alias) {
        synchronized (server) {
            aliasesOf(watchId).put(phone, alias);
        }
    }

    /** The carrier reports the watch SIM's balance, promotion balance and free data. */
    public void setBalance(String watchId, long balance, long promotion, long dataMb) {
        synchronized (server) {
            balances.put(watchId, new long[] { balance, promotion, dataMb });
        }
    }

    /** The watch's volume step (1-6, 3 until changed). */
    public int volume(String watchId) {
        synchronized (server) {
            return volumes.containsKey(watchId) ? volumes.get(watchId) : 3;
        }
    }

    /** The watch's clock format ("12" or "24"), or null until set. */
    public String timeFormat(String watchId) {
        synchronized (server) {
            return timeFormats.get(watchId);
        }
    }

    /** ok_until of the last power-off command sent to the watch, or null. */
    public String shutdown(String watchId) {
        synchronized (server) {
            return shutdowns.get(watchId);
        }
    }

    /** The billing service takes this top-up card as paid, for the given value in dong. */
    public void payCard(String pin, long dong) {
        synchronized (server) {
            paidCards.put(pin, dong);
        }
    }

    // ---------------------------------------------------------------- adding a watch

    /** The watch named by qr (or code), or by pid with its security code ak; null if none. */
    private Watch find(Map<String, String> params) {
        String qr = params.containsKey("qr") ? params.get("qr") : params.get("code");
        for (Watch watch : server.watches()) {
            if (qr != null ? qr.equals(watch.qr)
                    : watch.pid != null && watch.pid.equals(params.get("pid")) && watch.ak != null
                    && watch.ak.equals(params.get("ak"))) {
                return watch;
            }
        }
        return null;
    }

    /** dev/verify_iot{qr | pid, ak}: {state} 2 unknown watch, 0 no SIM number yet, 1 {no}. */
    private void verifyIot(Call call) throws Exception {
        Watch watch = find(call.params);
        if (watch == null) {
            call.ok(new JSONObject().put("state", 2));
        } else if (watch.sim == null || watch.sim.isEmpty()) {
            call.ok(new JSONObject().put("state", 0));
        } else {
            call.ok(new JSONObject().put("state", 1).put("no", watch.sim));
        }
    }

    /** dev/patch_tid{qr | pid, ak, mcc, mnc, no}: the watch's SIM number. */
    private void patchTid(Call call) {
        Watch watch = find(call.params);
        String no = call.params.get("no");
        if (watch == null || no == null || no.isEmpty()) {
            call.fail(400);
            return;
        }
        watch.sim = no;
        call.ok("{}");
    }

    /**
     * dev/bind{code} and dev/bind_pid{pid, ak}: {state, id}: 0 the caller is now the admin, -1 it
     * was bound already, 3 another account administers the watch (no id), 2 unknown watch.
     */
    private void bind(Call call) throws Exception {
        Watch watch = find(call.params);
        String me = call.account.phone;
        if (watch == null) {
            call.ok(new JSONObject().put("state", 2));
        } else if (watch.admin == null) {
            watch.admin = me;
            call.ok(new JSONObject().put("state", 0).put("id", watch.id));
        } else if (watch.isBoundTo(me)) {
            call.ok(new JSONObject().put("state", -1).put("id", watch.id));
        } else {
            call.ok(new JSONObject().put("state", 3));
        }
    }

    /**
     * dev/follow_req{code | pid, ak}: sends a 4-digit code to the admin; {state 0, id, account
     * (the admin)}. States: 2 unknown or unbound watch, 4 the caller is the admin, 8 already a
     * follower, 5 too many followers.
     */
    private void followReq(Call call) throws Exception {
        Watch watch = find(call.params);
        String me = call.account.phone;
        if (watch == null || watch.admin == null) {
            call.ok(new JSONObject().put("state", 2));
        } else if (me.equals(watch.admin)) {
            call.ok(new JSONObject().put("state", 4));
        } else if (watch.followers.contains(me)) {
            call.ok(new JSONObject().put("state", 8));
        } else if (watch.followers.size() >= MAX_FOLLOWERS) {
            call.ok(new JSONObject().put("state", 5));
        } else {
            followCodes.put(watch.id + "/" + me, String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
            call.ok(new JSONObject().put("state", 0).put("id", watch.id).put("account", accountName(watch.admin)));
        }
    }

    /** dev/check_follow_val_code{id, account, val}: {state} 0 the caller follows now, 5 wrong code. */
    private void checkFollowCode(Call call) throws Exception {
        Watch watch = server.watch(call.params.get("id"));
        if (watch == null || watch.admin == null) {
            call.fail(400);
            return;
        }
        String key = watch.id + "/" + call.account.phone;
        String code = followCodes.get(key);
        if (code == null || !code.equals(call.params.get("val"))
                || !accountName(watch.admin).equals(call.params.get("account"))) {
            call.ok(new JSONObject().put("state", 5));
            return;
        }
        followCodes.remove(key);
        watch.followers.add(call.account.phone);
        call.ok(new JSONObject().put("state", 0));
    }

    // ---------------------------------------------------------------- a bound watch

    /** The watch named by params[key] when the caller is bound to it, else null (answered 400). */
    private Watch boundWatch(Call call, String key) {
        Watch watch = server.watch(call.params.get(key));
        if (watch == null || !watch.isBoundTo(call.account.phone)) {
            call.fail(400);
            return null;
        }
        return watch;
    }

    private Map<String, String> aliasesOf(String watchId) {
        if (!aliases.containsKey(watchId)) {
            aliases.put(watchId, new HashMap<String, String>());
        }
        return aliases.get(watchId);
    }

    /** dev/qr_review{id}: {qr, no}. */
    private void qrReview(Call call) throws Exception {
        Watch watch = boundWatch(call, "id");
        if (watch != null) {
            call.ok(new JSONObject().put("qr", watch.qr).putOpt("no", watch.sim));
        }
    }

    /** dev/members{id}: {me, primary, list: {account: alias}}, the admin first. */
    private void members(Call call) throws Exception {
        Watch watch = boundWatch(call, "id");
        if (watch == null) {
            return;
        }
        Map<String, String> names = aliasesOf(watch.id);
        Map<String, String> list = new LinkedHashMap<String, String>();
        list.put(accountName(watch.admin), names.containsKey(watch.admin) ? names.get(watch.admin) : "");
        for (String follower : watch.followers) {
            list.put(accountName(follower), names.containsKey(follower) ? names.get(follower) : "");
        }
        call.ok(new JSONObject().put("me", accountName(call.account.phone))
                .put("primary", accountName(watch.admin)).put("list", new JSONObject(list)));
    }

    /** dev/alias{id, alias}: the caller's relation to the child. */
    private void alias(Call call) {
        Watch watch = boundWatch(call, "id");
        String alias = call.params.get("alias");
        if (watch != null && (alias == null || alias.isEmpty())) {
            call.fail(400);
        } else if (watch != null) {
            aliasesOf(watch.id).put(call.account.phone, alias);
            call.ok("{}");
        }
    }

    /** dev/unbind{id}: the admin frees the watch (followers too); a follower stops following. */
    private void unbind(Call call) {
        Watch watch = boundWatch(call, "id");
        if (watch == null) {
            return;
        }
        if (call.account.phone.equals(watch.admin)) {
            watch.admin = null;
            watch.followers.clear();
            aliases.remove(watch.id);
        } else {
            watch.followers.remove(call.account.phone);
            aliasesOf(watch.id).remove(call.account.phone);
        }
        call.ok("{}");
    }

    /** dev/balance{pid}: {balance, promobalance, data} of the watch's SIM (whole numbers). */
    private void balance(Call call) throws Exception {
        Watch watch = boundWatch(call, "pid");
        if (watch != null) {
            long[] b = balances.containsKey(watch.id) ? balances.get(watch.id) : new long[3];
            call.ok(new JSONObject().put("balance", b[0]).put("promobalance", b[1]).put("data", b[2]));
        }
    }

    // ---------------------------------------------------------------- commands to the watch

    /** ctrl/volume{vo}: "Add" or "Reduce" one step (kept within 1-6); {na: 0} the watch took it. */
    private void volume(Call call) throws Exception {
        String vo = call.params.get("vo");
        int step = "Add".equals(vo) ? 1 : "Reduce".equals(vo) ? -1 : 0;
        if (step == 0) {
            call.fail(400);
            return;
        }
        int level = Math.max(MIN_VOLUME, Math.min(MAX_VOLUME, volume(call.watch.id) + step));
        volumes.put(call.watch.id, level);
        call.ok(new JSONObject().put("na", 0));
    }

    /** ctrl/time_format{f}: "12" or "24". */
    private void timeFormat(Call call) {
        String f = call.params.get("f");
        if (!"12".equals(f) && !"24".equals(f)) {
            call.fail(400);
            return;
        }
        timeFormats.put(call.watch.id, f);
        call.ok("{}");
    }

    /** ctrl/shutdown{up_close, ok_until}: the admin only. */
    private void shutdown(Call call) {
        if (!call.account.phone.equals(call.watch.admin) || call.params.get("ok_until") == null) {
            call.fail(400);
            return;
        }
        shutdowns.put(call.watch.id, call.params.get("ok_until"));
        call.ok("{}");
    }

    // ---------------------------------------------------------------- the billing service

    /**
     * GET /pay/vn?pid&pin&auth&sign on the pay gateway: tops up the watch's balance with a paid
     * card. auth is the caller's token (HTTP 401 when unknown), pid a watch bound to it (400
     * otherwise). Answers {code, message, ...}: 200 with cardValue, phoneNumber (the watch's
     * SIM), balance and sequenceId; 1001 the card is refused (not paid), 1002 already used.
     */
    private void pay(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply = new JSONObject();
        int status;
        synchronized (server) {
            try {
                status = ex.getRequestURI().getPath().equals("/pay/vn") ? bill(params, reply) : 404;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] body = status == 200 ? reply.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    /** One top-up: fills the reply and returns the HTTP status. */
    private int bill(Map<String, String> params, JSONObject reply) throws JSONException {
        Account account = server.accountOf(params.get("auth"));
        Watch watch = params.get("pid") == null ? null : server.watch(params.get("pid"));
        String pin = params.get("pin");
        if (account == null) {
            return 401;
        } else if (watch == null || !watch.isBoundTo(account.phone) || pin == null) {
            return 400;
        } else if (usedCards.contains(pin)) {
            reply.put("code", "1002").put("message", "Card already used");
        } else if (!paidCards.containsKey(pin)) {
            reply.put("code", "1001").put("message", "Card refused");
        } else {
            long value = paidCards.remove(pin);
            usedCards.add(pin);
            if (!balances.containsKey(watch.id)) {
                balances.put(watch.id, new long[3]);
            }
            balances.get(watch.id)[0] += value;
            reply.put("code", "200").put("message", "OK").put("cardValue", String.valueOf(value))
                    .put("phoneNumber", watch.sim).put("balance", String.valueOf(balances.get(watch.id)[0]))
                    .put("sequenceId", String.valueOf(usedCards.size()));
        }
        return 200;
    }

    /** The app's account name of a phone. */
    private static String accountName(String phone) {
        return "int_" + phone + "@zendatro.com.cn";
    }
}
