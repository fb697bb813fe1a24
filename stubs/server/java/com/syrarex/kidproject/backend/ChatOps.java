package com.syrarex.kidproject.backend;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for the app's cloud back end (not rebuilt): the chat between the family and a watch
 * (timeline, hello_lt, the voice clips uploaded with usage "voice", rec_mnf_multi and the
 * multi-file download filetk_multi + /down_multi), the watch's recordings (record_manifest), its
 * safe-zone events (sz_events) and the pushes about them; the position that comes with an event
 * is kept where the watch's others are (LocationOps, gps_loc with the event's token). Its public
 * methods are the watches' own calls: leave a clip, answer a text with a receipt, raise a
 * safe-zone event, answer a "record" command, ... each pushed to the app as the push service
 * would (see {@link #push}).
 * <p>
 * Tokens are decimal numbers (the app reads several as int). Times are in seconds.
 */
public class ChatOps {

    /** The account names the app shows and compares: "int_" + phone + this domain. */
    private static final String ACCOUNT_DOMAIN = "@zendatro.com.cn";
    /** The Vietnamese texts the back end writes in a safe-zone event (RuleUtil reads them). */
    private static final String ZONE_ENTER = "Bé đã đi vào vùng an toàn";
    private static final String ZONE_EXIT = "Bé đã rời khỏi vùng an toàn";

    /** The state of each server, for the watches' own calls and the tests. */
    private static final Map<BackendServer, ChatOps> BY_SERVER = new WeakHashMap<BackendServer, ChatOps>();

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private int lastToken = 1000;
    /** Watch id -> the timeline in order: {cmd, text, token, by, ts}. */
    private final Map<String, List<JSONObject>> timelines = new HashMap<String, List<JSONObject>>();
    /** Watch id -> token -> the clip's {fn, r, len, ts}. */
    private final Map<String, Map<String, JSONObject>> clips = new HashMap<String, Map<String, JSONObject>>();
    /** Watch id -> its safe-zone events {cb, desc, addr}. */
    private final Map<String, List<JSONObject>> zoneEvents = new HashMap<String, List<JSONObject>>();
    /** The download tokens filetk_multi handed out -> the receipt each one grants. */
    private final Map<String, String> multiTokens = new HashMap<String, String>();

    private ChatOps(BackendServer server) {
        this.server = server;
    }

    /** Registers the handlers with the server. */
    static void register(BackendServer server) {
        ChatOps ops = new ChatOps(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, ops);
        }
        server.on("res/timeline", ops::timeline);
        server.on("ctrl/hello_lt", ops::helloLt);
        server.on("up/voice", ops::voiceUploaded);
        server.on("res/rec_mnf_multi", ops::recordManifests);
        server.on("res/record_manifest", ops::recordManifest);
        server.on("res/filetk_multi", ops::fileTokensMulti);
        server.on("res/sz_events", ops::zoneEvents);
    }

    /** The chat, clips and events of the server. */
    public static ChatOps of(BackendServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- the watches' own calls

    /**
     * The watch leaves a voice clip ("hello_record", or "sos_record" after an SOS): kept on the
     * file host, added to the timeline and pushed ("0:cmd:tk"). Returns its token.
     */
    public String leaveClip(String watchId, String cmd, byte[] audio, int seconds) throws Exception {
        JSONObject push;
        String tk;
        synchronized (server) {
            tk = nextToken();
            keepClip(watchId, tk, audio, seconds);
            entries(watchId).add(entry(cmd, "", tk, ""));
            push = message(watchId, "0:" + cmd + ":" + tk, "");
        }
        push(watchId, push);
        return tk;
    }

    /**
     * The watch tells that a text reached it (read false, status 1) or was read (status 0):
     * the "cmd_report" push with the text's token.
     */
    public void receipt(String watchId, String tk, boolean read) throws Exception {
        push(watchId, message(watchId, (read ? "0" : "1") + ":cmd_report:" + tk, ""));
    }

    /**
     * The watch enters (arrive) or leaves (leave) the safe zone of that alias at a position (from,
     * range and battery as in LocationOps.report): the event is kept (sz_events, gps_loc with its
     * token) and pushed. Returns its token.
     */
    public String zoneEvent(String watchId, boolean arrive, String alias, double latitude,
                            double longitude, int from, int range, int battery) throws Exception {
        JSONObject push;
        String tk;
        synchronized (server) {
            tk = nextToken();
            JSONObject position = position(watchId, tk, latitude, longitude, from, range, battery);
            String cb = "0:" + (arrive ? "arrive" : "leave") + ":" + tk;
            String desc = (arrive ? ZONE_ENTER : ZONE_EXIT) + " " + alias;
            list(zoneEvents, watchId).add(new JSONObject().put("cb", cb).put("desc", desc)
                    .put("addr", position.getString("addr")));
            push = message(watchId, cb, desc);
        }
        push(watchId, push);
        return tk;
    }

    /**
     * The watch answers a "record" command: its position ("record_loc" push) and then the clip
     * it recorded ("record" push, read through record_manifest), both under one token, which is
     * returned.
     */
    public String monitorRecord(String watchId, double latitude, double longitude, int from, int range,
                                int battery, byte[] audio, int seconds) throws Exception {
        JSONObject where;
        JSONObject what;
        String tk;
        synchronized (server) {
            tk = nextToken();
            position(watchId, tk, latitude, longitude, from, range, battery);
            keepClip(watchId, tk, audio, seconds);
            where = message(watchId, "0:record_loc:" + tk, "");
            what = message(watchId, "0:record:" + tk, "");
        }
        push(watchId, where);
        push(watchId, what);
        return tk;
    }

    /** The watch reports an urgent position ("urgent_loc" push). Returns its token. */
    public String urgentLocation(String watchId, double latitude, double longitude, int from, int range,
                                 int battery) throws Exception {
        JSONObject push;
        String tk;
        synchronized (server) {
            tk = nextToken();
            position(watchId, tk, latitude, longitude, from, range, battery);
            push = message(watchId, "0:urgent_loc:" + tk, "");
        }
        push(watchId, push);
        return tk;
    }

    /**
     * The watch starts with a new SIM card and reports where it is ("new_sim_loc" push): that
     * position carries cmd "new_sim_loc" until the watch reports another one.
     */
    public void newSim(String watchId, double latitude, double longitude, int from, int range, int battery)
            throws Exception {
        JSONObject push;
        synchronized (server) {
            String tk = nextToken();
            position(watchId, tk, latitude, longitude, from, range, battery).put("cmd", "new_sim_loc");
            push = message(watchId, "0:new_sim_loc:" + tk, "");
        }
        push(watchId, push);
    }

    /** The watch was bound to an account (the "bind" push). */
    public void bound(String watchId) throws Exception {
        JSONObject push;
        synchronized (server) {
            push = message(watchId, "0:bind:" + nextToken(), "");
        }
        push(watchId, push);
    }

    /**
     * Pushes a message about the watch to the phones of the accounts bound to it: each push
     * binding (bind_push_2 args "jpush,appkey,registration id") that names this install gets it
     * once, through the push client's broadcast. Runs on the caller's thread (the main one in
     * tests and runs).
     */
    public void push(String watchId, JSONObject message) {
        Context app = RuntimeEnvironment.getApplication();
        String here = JPushInterface.getRegistrationID(app);
        Set<String> phones = new LinkedHashSet<String>();
        synchronized (server) {
            Watch watch = server.watch(watchId);
            phones.add(watch.admin);
            phones.addAll(watch.followers);
        }
        for (String phone : phones) {
            String args = phone == null ? null : server.pushArgs(phone);
            if (args != null && args.startsWith("jpush,") && args.endsWith("," + here)) {
                JPushInterface.deliver(app, message.toString());
                return;
            }
        }
    }

    /** The watch's timeline as the stand-in keeps it ({cmd, text, token, by, ts}). */
    public JSONArray timeline(String watchId) {
        synchronized (server) {
            return new JSONArray(entries(watchId));
        }
    }

    /** The file of the clip kept under the token (a watch's clip or a voice clip sent to it). */
    public byte[] clipFile(String watchId, String tk) throws Exception {
        synchronized (server) {
            JSONObject clip = find(clips, watchId, tk);
            return clip == null ? null : server.file(clip.getString("r"));
        }
    }

    // ---------------------------------------------------------------- signed calls

    /** res/timeline{start}: {end, list} of the entries from start on. */
    private void timeline(Call call) throws Exception {
        List<JSONObject> all = entries(call.watch.id);
        int start = Math.min(Math.max(0, Integer.parseInt(call.params.get("start"))), all.size());
        call.ok(new JSONObject().put("end", all.size())
                .put("list", new JSONArray(all.subList(start, all.size()))));
    }

    /** ctrl/hello_lt{txt}: the text goes to the watch and into the timeline; answers {tk}. */
    private void helloLt(Call call) throws Exception {
        String tk = nextToken();
        entries(call.watch.id).add(entry("hello_lt", call.params.get("txt"), tk, name(call.account)));
        call.ok(new JSONObject().put("tk", tk));
    }

    /**
     * After an upload with usage "voice": the clip goes to the watch and into the timeline
     * under the upload's token (bi_token), with its length in seconds.
     */
    private void voiceUploaded(Call call) throws Exception {
        String tk = call.token;
        JSONObject clip = new JSONObject().put("fn", call.params.get("fn")).put("r", call.params.get("r"))
                .put("len", String.valueOf(seconds(server.file(call.params.get("r"))))).put("ts", now());
        map(clips, call.watch.id).put(tk, clip);
        entries(call.watch.id).add(entry("voice", "", tk, name(call.account)));
        call.ok("{}");
    }

    /** res/rec_mnf_multi{params "tk,tk"}: {tk: "{fn, r, len}"} of the clips known. */
    private void recordManifests(Call call) throws Exception {
        JSONObject reply = new JSONObject();
        for (String tk : call.params.get("params").split(",")) {
            JSONObject clip = find(clips, call.watch.id, tk);
            if (clip != null) {
                reply.put(tk, new JSONObject().put("fn", clip.get("fn")).put("r", clip.get("r"))
                        .put("len", clip.get("len")).toString());
            }
        }
        call.ok(reply);
    }

    /** res/record_manifest{token}: the clip's {fn, r, len, ts}; 400 for an unknown token. */
    private void recordManifest(Call call) throws Exception {
        JSONObject clip = find(clips, call.watch.id, call.params.get("token"));
        if (clip == null) {
            call.fail(400);
        } else {
            call.ok(clip);
        }
    }

    /**
     * res/filetk_multi{params "fn,share,1,r|..."}: a download token for each file kept on the
     * file host, {r: {tk}}.
     */
    private void fileTokensMulti(Call call) throws Exception {
        JSONObject reply = new JSONObject();
        for (String item : call.params.get("params").split("\\|")) {
            String[] parts = item.split(",");
            if (parts.length == 4 && server.file(parts[3]) != null) {
                byte[] bytes = new byte[8];
                random.nextBytes(bytes);
                StringBuilder tk = new StringBuilder();
                for (byte b : bytes) {
                    tk.append(String.format(Locale.ROOT, "%02x", b));
                }
                multiTokens.put(tk.toString(), parts[3]);
                reply.put(parts[3], new JSONObject().put("tk", tk.toString()));
            }
        }
        call.ok(reply);
    }

    /** res/sz_events: the watch's safe-zone events [{cb, desc, addr}]. */
    private void zoneEvents(Call call) {
        call.ok(new JSONArray(list(zoneEvents, call.watch.id)));
    }

    // ---------------------------------------------------------------- the multi-file download

    /**
     * GET /down_multi?params="tk,r,src|...": the files the tokens grant, in one body: two bytes
     * the client skips (0), the number of files, three bytes (big-endian) per file with its part's
     * length, then each part: the length of its name, the name (the receipt r) and the bytes.
     * An unknown token gets 401.
     */
    void downMulti(HttpExchange ex, Map<String, String> params) throws IOException {
        List<String> receipts = new ArrayList<String>();
        List<byte[]> datas = new ArrayList<byte[]>();
        synchronized (server) {
            for (String item : params.get("params").split("\\|")) {
                String[] parts = item.split(",");
                String r = multiTokens.get(parts[0]);
                if (r == null || parts.length < 2 || !r.equals(parts[1])) {
                    ex.sendResponseHeaders(401, -1);
                    return;
                }
                receipts.add(r);
                datas.add(server.file(r));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(0);
        body.write(receipts.size());
        for (int i = 0; i < receipts.size(); i++) {
            int length = 1 + receipts.get(i).length() + datas.get(i).length;
            body.write(length >> 16);
            body.write(length >> 8);
            body.write(length);
        }
        for (int i = 0; i < receipts.size(); i++) {
            byte[] name = receipts.get(i).getBytes(StandardCharsets.US_ASCII);
            body.write(name.length);
            body.write(name);
            body.write(datas.get(i));
        }
        byte[] bytes = body.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- helpers

    private String nextToken() {
        return String.valueOf(++lastToken);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The account name the app stores and compares ("by" of the timeline). */
    private static String name(Account account) {
        return "int_" + account.phone + ACCOUNT_DOMAIN;
    }

    private static JSONObject entry(String cmd, String text, String tk, String by) throws Exception {
        return new JSONObject().put("cmd", cmd).put("text", text).put("token", tk).put("by", by)
                .put("ts", now());
    }

    /** A push as the app reads it: title, description, id (the watch), cb "status:op:tk". */
    private static JSONObject message(String watchId, String cb, String description) throws Exception {
        return new JSONObject().put("title", "").put("description", description).put("id", watchId)
                .put("cb", cb);
    }

    private void keepClip(String watchId, String tk, byte[] audio, int seconds)
            throws GeneralSecurityException, org.json.JSONException {
        String r = server.putFile(audio);
        map(clips, watchId).put(tk, new JSONObject().put("fn", "rec" + tk + ".amr").put("r", r)
                .put("len", String.valueOf(seconds)).put("ts", now()));
    }

    /**
     * The watch reports the position that comes with an event (LocationOps.report: its last one,
     * in its history), kept under the event's token too; its address is written from the
     * coordinates, as the geocoder stand-in does.
     */
    private JSONObject position(String watchId, String tk, double latitude, double longitude, int from,
                                int range, int battery) throws Exception {
        LocationOps watches = LocationOps.of(server);
        JSONObject position = watches.report(watchId, latitude, longitude, from, range, battery, now())
                .put("addr", String.format(Locale.ROOT, "%.5f, %.5f", latitude, longitude));
        watches.keep(watchId, tk, position);
        return position;
    }

    /** AMR-NB: the size of a frame (its first byte included) by the frame type in that byte. */
    private static final int[] AMR_FRAME_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 7, 6, 6, 1, 1, 1, 1 };

    /** The length of an AMR-NB clip in whole seconds (rounded up): 20 ms a frame after "#!AMR\n". */
    private static int seconds(byte[] clip) {
        int frames = 0;
        if (new String(clip, 0, Math.min(6, clip.length), StandardCharsets.US_ASCII).equals("#!AMR\n")) {
            for (int i = 6; i < clip.length; i += AMR_FRAME_SIZES[(clip[i] >> 3) & 0x0F]) {
                frames++;
            }
        }
        return (frames * 20 + 999) / 1000;
    }

    private List<JSONObject> entries(String watchId) {
        return list(timelines, watchId);
    }

    private static <T> List<T> list(Map<String, List<T>> lists, String watchId) {
        List<T> list = lists.get(watchId);
        if (list == null) {
            list = new ArrayList<T>();
            lists.put(watchId, list);
        }
        return list;
    }

    private static Map<String, JSONObject> map(Map<String, Map<String, JSONObject>> maps, String watchId) {
        Map<String, JSONObject> map = maps.get(watchId);
        if (map == null) {
            map = new HashMap<String, JSONObject>();
            maps.put(watchId, map);
        }
        return map;
    }

    private static JSONObject find(Map<String, Map<String, JSONObject>> maps, String watchId, String tk) {
        return map(maps, watchId).get(tk);
    }
}
