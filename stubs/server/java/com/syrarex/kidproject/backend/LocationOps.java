package com.syrarex.kidproject.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's cloud back end (not rebuilt): where the watches are. The positions a
 * watch reports (gps_loc, gps_history), the commands the app sends it (normal_loc, urgent_loc,
 * record, each answered {na, tk}; the watch answers them with its next position, kept under the
 * command's token, and a recording with the clip it leaves, read through record_manifest), the
 * safe zones (seczone) and the token of a command sent by SMS (tk_sn). Its public methods are the
 * watches' own calls (the number of a new SIM goes through the devices' patch_tid).
 * <p>
 * The positions that come with the chat's pushed events are kept here too (under the event's
 * token); record_manifest is also answered by the chat's handler (clips of pushed events): a
 * request this file knows nothing of is passed on to it. Tokens are decimal numbers from 700001
 * on, apart from the chat's.
 */
public class LocationOps {

    /** The state of each server, for the watches' own calls and the tests. */
    private static final Map<BackendServer, LocationOps> BY_SERVER = new WeakHashMap<BackendServer, LocationOps>();

    private final BackendServer server;
    private int lastToken = 700000;
    private int lastZone = 0;
    /** The handler registered before this file's for record_manifest, or null. */
    private Op chatRecordManifest;
    /** Watch id -> every position it reported, in order. */
    private final Map<String, List<JSONObject>> reported = new HashMap<String, List<JSONObject>>();
    /** Watch id -> token -> the position that answered that command. */
    private final Map<String, Map<String, JSONObject>> answered = new HashMap<String, Map<String, JSONObject>>();
    /** Watch id -> the tokens of the location and record commands its next position answers. */
    private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();
    /** Watch id -> token of the record command still waiting for its clip. */
    private final Map<String, String> recording = new HashMap<String, String>();
    /** Watch id -> token -> the clip {fn, r, len, ts} left for a record command. */
    private final Map<String, Map<String, JSONObject>> clips = new HashMap<String, Map<String, JSONObject>>();
    /** Watch id -> zone id -> {by, p: {addr, alias, days, in_ts, out_ts, latitude, longitude, radius}}. */
    private final Map<String, Map<String, JSONObject>> zones = new HashMap<String, Map<String, JSONObject>>();
    /** Watch id -> the calls made about it: "kind/op" plus its parameters, in order. */
    private final Map<String, List<String[]>> calls = new HashMap<String, List<String[]>>();

    private LocationOps(BackendServer server) {
        this.server = server;
    }

    /** Registers the handlers with the server (after the chat's, which it passes calls on to). */
    static void register(BackendServer server) {
        LocationOps ops = new LocationOps(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, ops);
        }
        ops.chatRecordManifest = server.op("res/record_manifest");
        server.on("res/gps_loc", ops::gpsLoc);
        server.on("res/gps_history", ops::gpsHistory);
        server.on("res/record_manifest", ops::recordManifest);
        server.on("res/tk_sn", ops::tkSn);
        server.on("res/seczone", ops::zones);
        server.on("ctrl/normal_loc", ops::command);
        server.on("ctrl/urgent_loc", ops::command);
        server.on("ctrl/record", ops::command);
        server.on("ctrl/seczone", ops::setZone);
    }

    /** The positions, commands and safe zones of the server. */
    public static LocationOps of(BackendServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- the watches' own calls

    /**
     * The watch reports a position: from 1 GPS, 2 WiFi, 3 mixed, 4 base station; range in metres,
     * battery in percent, timestamp in seconds; no address (the app looks it up). It becomes the
     * watch's last one (gps_loc), joins its history and answers the commands waiting for it.
     */
    public JSONObject report(String watchId, double latitude, double longitude, int from, int range,
                             int battery, long timestamp) throws Exception {
        JSONObject position = new JSONObject().put("from", from).put("timestamp", timestamp)
                .put("range", range).put("longitude", longitude).put("latitude", latitude)
                .put("battery", battery);
        synchronized (server) {
            list(reported, watchId).add(position);
            for (String tk : list(waiting, watchId)) {
                map(answered, watchId).put(tk, position);
            }
            list(waiting, watchId).clear();
        }
        return position;
    }

    /** Keeps a position the watch reported with a pushed event (ChatOps) under the event's token. */
    void keep(String watchId, String tk, JSONObject position) {
        synchronized (server) {
            map(answered, watchId).put(tk, position);
        }
    }

    /**
     * The watch leaves what it heard for the record command still waiting (kept on the file
     * host); returns the clip's receipt.
     */
    public String listenIn(String watchId, byte[] audio, int seconds) throws Exception {
        synchronized (server) {
            String tk = recording.remove(watchId);
            String r = server.putFile(audio);
            map(clips, watchId).put(tk, new JSONObject().put("fn", "mon" + tk + ".amr").put("r", r)
                    .put("len", String.valueOf(seconds)).put("ts", System.currentTimeMillis() / 1000));
            return r;
        }
    }

    /** The calls made about the watch with this "kind/op", each one's parameters. */
    public List<Map<String, String>> calls(String watchId, String kindAndOp) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (server) {
            for (String[] call : list(calls, watchId)) {
                if (call[0].equals(kindAndOp)) {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    for (int i = 1; i < call.length; i += 2) {
                        params.put(call[i], call[i + 1]);
                    }
                    found.add(params);
                }
            }
        }
        return found;
    }

    /** The watch's safe zones as res/seczone answers them. */
    public JSONObject zones(String watchId) {
        synchronized (server) {
            return new JSONObject(map(zones, watchId));
        }
    }

    /** Adds a safe zone, as another family member's phone would; returns its id. */
    public String addZone(String watchId, String alias, String addr, double latitude, double longitude,
                          int radius, int inTs, int outTs, int days) throws Exception {
        synchronized (server) {
            String id = String.valueOf(++lastZone);
            map(zones, watchId).put(id, new JSONObject().put("by", "").put("p", new JSONObject()
                    .put("addr", addr).put("alias", alias).put("days", days).put("in_ts", inTs)
                    .put("out_ts", outTs).put("latitude", latitude).put("longitude", longitude)
                    .put("radius", radius)));
            return id;
        }
    }

    // ---------------------------------------------------------------- signed calls

    /**
     * res/gps_loc{token?}: the position that answered that command or came with that event, or
     * the watch's last one without a token; 400 when there is none.
     */
    private void gpsLoc(Call call) throws Exception {
        log(call);
        String tk = call.params.get("token");
        List<JSONObject> positions = list(reported, call.watch.id);
        JSONObject position = tk == null ? (positions.isEmpty() ? null : positions.get(positions.size() - 1))
                : map(answered, call.watch.id).get(tk);
        if (position != null) {
            call.ok(position);
        } else {
            call.fail(400);
        }
    }

    /**
     * res/gps_history{begin, end} (seconds): the positions reported from begin until before end,
     * [{latitude, longitude, timestamp, from, range}] (addr, optional, is not known here), as
     * mapUtils.GetData reads them.
     */
    private void gpsHistory(Call call) throws Exception {
        log(call);
        long begin = Long.parseLong(call.params.get("begin"));
        long end = Long.parseLong(call.params.get("end"));
        JSONArray day = new JSONArray();
        for (JSONObject p : list(reported, call.watch.id)) {
            long ts = p.getLong("timestamp");
            if (ts >= begin && ts < end) {
                day.put(new JSONObject().put("latitude", p.get("latitude")).put("longitude", p.get("longitude"))
                        .put("timestamp", ts).put("from", p.get("from")).put("range", p.get("range")));
            }
        }
        call.ok(day);
    }

    /** res/record_manifest{token}: the clip left for that record command; the chat's otherwise. */
    private void recordManifest(Call call) throws Exception {
        log(call);
        JSONObject clip = map(clips, call.watch.id).get(call.params.get("token"));
        if (clip != null) {
            call.ok(clip);
        } else if (chatRecordManifest != null) {
            chatRecordManifest.run(call);
        } else {
            call.fail(400);
        }
    }

    /** res/tk_sn: a token for a command the app sends the watch by SMS, {tk_sn}. */
    private void tkSn(Call call) throws Exception {
        log(call);
        call.ok(new JSONObject().put("tk_sn", nextToken()));
    }

    /**
     * ctrl/normal_loc, ctrl/urgent_loc{len}, ctrl/record{len}: the command goes to the watch,
     * whose next position answers it (a recording also waits for its clip); {na: "0", tk}.
     */
    private void command(Call call) throws Exception {
        log(call);
        String tk = nextToken();
        list(waiting, call.watch.id).add(tk);
        if (call.op.equals("record")) {
            recording.put(call.watch.id, tk);
        }
        call.ok(new JSONObject().put("na", "0").put("tk", tk));
    }

    /** res/seczone: {id: {by, p}} of the watch's zones. */
    private void zones(Call call) {
        log(call);
        call.ok(new JSONObject(map(zones, call.watch.id)));
    }

    /**
     * ctrl/seczone{op, id, addr, alias, days, in_ts, out_ts, latitude, longitude, radius}
     * (SafeZone.packHashMapData): op 0 adds a zone, 1 deletes zone id, 2 replaces it; 400 for an
     * unknown id or op.
     */
    private void setZone(Call call) throws Exception {
        log(call);
        Map<String, JSONObject> mine = map(zones, call.watch.id);
        String op = call.params.get("op");
        String id = call.params.get("id");
        if ("1".equals(op) && mine.remove(id) != null) {
            call.ok("{}");
            return;
        }
        if ("0".equals(op)) {
            id = String.valueOf(++lastZone);
        } else if (!"2".equals(op) || !mine.containsKey(id)) {
            call.fail(400);
            return;
        }
        JSONObject p = new JSONObject();
        for (String key : new String[] { "addr", "alias", "days", "in_ts", "out_ts", "latitude",
                "longitude", "radius" }) {
            p.put(key, call.params.get(key));
        }
        mine.put(id, new JSONObject().put("by", "int_" + call.account.phone + "@zendatro.com.cn").put("p", p));
        call.ok(new JSONObject().put("id", id));
    }

    // ---------------------------------------------------------------- helpers

    private String nextToken() {
        return String.valueOf(++lastToken);
    }

    private void log(Call call) {
        String[] entry = new String[1 + 2 * call.params.size()];
        entry[0] = call.kind + "/" + call.op;
        int i = 1;
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            entry[i++] = param.getKey();
            entry[i++] = param.getValue();
        }
        list(calls, call.watch.id).add(entry);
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
            map = new LinkedHashMap<String, JSONObject>();
            maps.put(watchId, map);
        }
        return map;
    }
}
