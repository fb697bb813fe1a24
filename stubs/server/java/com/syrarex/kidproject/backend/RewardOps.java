package com.syrarex.kidproject.backend;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.RsyncUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's cloud back end (not rebuilt): the rewards (bonus_stat, bonus_top,
 * bonus_incre), the pedometer (stat_steps_with_date) and the file sync the app keeps its award
 * target and other small files with (syncto_req, syncto_done, syncfrom_req, run with the SDK's
 * RsyncUtils). Its public methods are the watches' own calls: a watch records the steps of a day.
 */
public class RewardOps {

    /** The state of each server, for the watches' own calls and the tests. */
    private static final Map<BackendServer, RewardOps> BY_SERVER = new WeakHashMap<BackendServer, RewardOps>();

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** Watch id -> {cur, top}: hearts given and the target. */
    private final Map<String, int[]> bonus = new HashMap<String, int[]>();
    /** Watch id -> day -> steps the watch recorded. */
    private final Map<String, Map<LocalDate, Integer>> steps = new HashMap<String, Map<LocalDate, Integer>>();
    /** The synced files by {@link #fileKey}. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** An upload syncto_req granted: the file's key, the block size and the copy it was hashed from. */
    private final Map<String, Object[]> syncGrants = new HashMap<String, Object[]>();

    private RewardOps(BackendServer server) {
        this.server = server;
    }

    /** Registers the handlers with the server. */
    static void register(BackendServer server) {
        RewardOps ops = new RewardOps(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, ops);
        }
        server.on("res/bonus_stat", ops::bonusStat);
        server.on("ctrl/bonus_top", ops::bonusTop);
        server.on("ctrl/bonus_incre", ops::bonusIncre);
        server.on("res/stat_steps_with_date", ops::stepsWithDate);
        server.on("ctrl/syncto_req", ops::syncToReq);
        server.on("ctrl/syncto_done", ops::syncToDone);
        server.on("ctrl/syncfrom_req", ops::syncFromReq);
    }

    /** The rewards, steps and synced files of the server. */
    public static RewardOps of(BackendServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- the watches' own calls

    /** The watch records the steps of a day (a later record of the same day replaces it). */
    public void recordSteps(String watchId, LocalDate day, int count) {
        synchronized (server) {
            if (!steps.containsKey(watchId)) {
                steps.put(watchId, new HashMap<LocalDate, Integer>());
            }
            steps.get(watchId).put(day, count);
        }
    }

    /** {hearts given, target} of the watch; {0, 0} while no target is set. */
    public int[] bonus(String watchId) {
        synchronized (server) {
            return bonusOf(watchId).clone();
        }
    }

    /** The watch's shared file (synced with share 1) as its last sync left it, or null. */
    public byte[] sharedFile(String watchId, String repo) {
        synchronized (server) {
            return files.get(watchId + "/" + repo);
        }
    }

    // ---------------------------------------------------------------- rewards

    private int[] bonusOf(String watchId) {
        if (!bonus.containsKey(watchId)) {
            bonus.put(watchId, new int[2]);
        }
        return bonus.get(watchId);
    }

    /** res/bonus_stat: {cur, top}. */
    private void bonusStat(Call call) throws Exception {
        int[] b = bonusOf(call.watch.id);
        call.ok(new JSONObject().put("cur", b[0]).put("top", b[1]));
    }

    /** ctrl/bonus_top{count}: a new target (0 clears it); the hearts given start again at 0. */
    private void bonusTop(Call call) {
        int top = Integer.parseInt(call.params.get("count"));
        if (top < 0) {
            call.fail(400);
            return;
        }
        int[] b = bonusOf(call.watch.id);
        b[0] = 0;
        b[1] = top;
        call.ok("{}");
    }

    /**
     * ctrl/bonus_incre{count}: adds hearts, up to the target; refused (400) while no target is set
     * or for a count below 1.
     */
    private void bonusIncre(Call call) {
        int count = Integer.parseInt(call.params.get("count"));
        int[] b = bonusOf(call.watch.id);
        if (b[1] == 0 || count < 1) {
            call.fail(400);
            return;
        }
        b[0] = Math.min(b[1], b[0] + count);
        call.ok("{}");
    }

    // ---------------------------------------------------------------- pedometer

    /**
     * res/stat_steps_with_date{d}: d is a comma-separated list of days ("yyyy-MM-dd"), the newest
     * first. Answers {ratio, ts, saved_steps: {day: steps}}, -1 for a day the watch recorded
     * nothing; ratio is the percentage of the other watches with fewer steps on the first day,
     * -1 when the watch recorded nothing that day; ts is now in seconds. {state: 1} for a day that
     * is not a date, {state: 3} when the watch recorded none of the days.
     */
    private void stepsWithDate(Call call) throws Exception {
        String[] days = call.params.get("d").split(",");
        Map<LocalDate, Integer> recorded = steps.containsKey(call.watch.id)
                ? steps.get(call.watch.id) : new HashMap<LocalDate, Integer>();
        JSONObject saved = new JSONObject();
        boolean any = false;
        for (String day : days) {
            Integer count;
            try {
                count = recorded.get(LocalDate.parse(day));
            } catch (DateTimeParseException e) {
                call.ok(new JSONObject().put("state", 1));
                return;
            }
            any |= count != null;
            saved.put(day, count == null ? -1 : count);
        }
        if (!any) {
            call.ok(new JSONObject().put("state", 3));
            return;
        }
        LocalDate first = LocalDate.parse(days[0]);
        Integer mine = recorded.get(first);
        int ratio = -1;
        if (mine != null) {
            int others = 0;
            int fewer = 0;
            for (Map.Entry<String, Map<LocalDate, Integer>> other : steps.entrySet()) {
                Integer theirs = other.getValue().get(first);
                if (!other.getKey().equals(call.watch.id) && theirs != null) {
                    others++;
                    fewer += theirs < mine ? 1 : 0;
                }
            }
            ratio = others == 0 ? 0 : fewer * 100 / others;
        }
        call.ok(new JSONObject().put("ratio", ratio).put("ts", System.currentTimeMillis() / 1000)
                .put("saved_steps", saved));
    }

    // ---------------------------------------------------------------- file sync

    /** A file is the watch's own (share 1, seen by all its accounts) or the caller's (share 0). */
    private static String fileKey(Call call) {
        String key = call.watch.id + "/" + call.params.get("repo");
        return "1".equals(call.params.get("share")) ? key : key + "/" + call.account.phone;
    }

    /**
     * ctrl/syncto_req{repo, share}: a token for one upload and the block hashes of the copy kept
     * (RsyncUtils.gen_hashmap, blocks of a third of its length): {tk, bs, r, md5}.
     */
    private void syncToReq(Call call) throws Exception {
        String key = fileKey(call);
        byte[] old = files.containsKey(key) ? files.get(key) : new byte[0];
        int bs = old.length / 3;
        Map<String, String> hashes = RsyncUtils.gen_hashmap(call.params.get("repo"), old, bs, 0);
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        String tk = String.format(Locale.ROOT, "%016x", new BigInteger(1, bytes));
        syncGrants.put(tk, new Object[] { key, bs, old });
        call.ok(new JSONObject().put("tk", tk).put("bs", bs).put("r", hashes.get("r"))
                .put("md5", hashes.get("md5")));
    }

    /**
     * ctrl/syncto_done{repo, token, fs, alias, share}: fs (Base64 of the asm made against the
     * hashes syncto_req gave) rebuilds the new copy, which is kept; {ts} in seconds. An unknown
     * token, or one given for another file, is refused (400).
     */
    private void syncToDone(Call call) throws Exception {
        Object[] grant = syncGrants.remove(call.params.get("token"));
        if (grant == null || !grant[0].equals(fileKey(call))) {
            call.fail(400);
            return;
        }
        byte[] asm = MiscUtil.decodeBase64(call.params.get("fs"));
        files.put((String) grant[0], RsyncUtils.generateNewFile((byte[]) grant[2], asm, (Integer) grant[1]));
        call.ok(new JSONObject().put("ts", (int) (System.currentTimeMillis() / 1000)));
    }

    /**
     * ctrl/syncfrom_req{repo, share, bs, md5, r}: the asm that turns the caller's copy (described by
     * its block hashes) into the copy kept, an empty one when none is kept: {repo, fs}.
     */
    private void syncFromReq(Call call) throws Exception {
        String key = fileKey(call);
        byte[] kept = files.containsKey(key) ? files.get(key) : new byte[0];
        byte[] asm = RsyncUtils.produce_asm(kept, new HashMap<String, String>(call.params));
        call.ok(new JSONObject().put("repo", call.params.get("repo")).put("fs", MiscUtil.encodeBase64(asm)));
    }
}
