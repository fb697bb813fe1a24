/*
 * Turns incoming push payloads, either a JSON string or a Bundle, into alerts, broadcasts,
 * downloads and notifications. Both entry points log the payload into Utils.logStringCache, split
 * the cb field into status, operation and tk, and pass everything to processContent.
 * processContent picks a branch by substrings of the raw content and of cb. Alert pushes are
 * de-duplicated through the PUSH_TOKEN preferences and stored by PushMsgStore. Location and record
 * pushes go through AsyHttp, whose HttpTask results come back on httpHandle, while record
 * downloads run in doDownloadRecord and finish in doAfterDownloadRecord; every path that notifies
 * ends in initNotification.
 */
package com.syrarex.kidproject.pushUtil;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.activity.ConstantlymonitorActivity;
import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.TimeLineServerTask;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.db.PushMessage;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PublicMember;
import com.syrarex.kidproject.util.RuleUtil;
import com.syrarex.kidproject.util.VibratorUtil;
import com.syrarex.kidproject.util.VoiceUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns its own locker and two Handlers. The Handlers are created with the no-argument
 * constructor when the instance is built, so the instance must be constructed on a thread that has
 * a Looper, and their messages are handled on that thread.
 */
public class ProcessPush {
    private static final String TAG = ProcessPush.class.getSimpleName();
    /**
     * Name of the SharedPreferences file read by isPushMsgExist; its keys are whole cb strings and
     * a stored true marks that push as already handled.
     */
    public static final String PUSH_TOKEN = "PUSH_TOKEN";
    /**
     * Raw notification ids. Each is passed twice to initNotification: plain as the notify id, and
     * added to deviceid.hashCode() as the PendingIntent request code. For device "abc" (hashCode
     * 96354), a geofence alert uses request code 96374 and notify id 20. Alerts of one kind for
     * two devices therefore share a notify id, and the second replaces the first on screen.
     * LOC_NOTIFYID is also the AsyHttp flag used for record_loc.
     */
    private static final int LOC_NOTIFYID = 4;
    private static final int SOS_RECORD_NOTIFYID = 14;
    private static final int RECORD_NOTIFYID = 2;
    private static final int HELLO_RECORD_NOTIFYID = 13;
    private static final int GEOFENCE_NOTIFYID = 20;
    private static final int NEW_SIM_NOTIFYID = 22;
    public static final String EXTRA_KEY_DEVID = "devid";
    public static final String EXTRA_KEY_TYPE = "type";
    /**
     * Broadcast action sent by processContent when a new_sim_loc push arrives for the device
     * currently shown in the foreground app.
     */
    public static final String ACTION_NEW_SIM_LOC = "com.syrarex.kidproject.new_sim_loc";

    private Context context;
    /**
     * Monitor that AsyHttp waits on after starting an HttpTask; the same object is handed to the
     * task.
     */
    private Object locker = new Object();

    public ProcessPush(Context context){
        this.context = context;
    }

    /**
     * Entry point for a JSON payload. Nothing happens unless the UserI preference is set. The
     * payload is appended to Utils.logStringCache after a yy-MM-dd HH:mm:ss stamp. A newline goes
     * before the stamp only when the cache was non-empty, and the content follows the stamp with
     * no separator.
     */
    public void pushFromJpush(String content){
        Log.e(TAG, "updateContentFromJpush:" + content);
        SharedPreferences shared = new SharedConfig(context).GetConfig();
        String usernames = shared.getString("UserI", null);
        if(usernames != null){
            String header = Utils.logStringCache + "";
            if(!header.equals("")){
                header += "\n";
            }
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            header += date;
            Utils.logStringCache = header + content;
            String cb = "";
            String tk = "";
            String description = "";
            String title = "";
            String deviceid = "";
            String status = "";
            String operation = "";
            try {
                // optString yields "" for a missing key, so cb is never null here; only its
                // emptiness matters.
                JSONObject jsonObject = new JSONObject(content);
                title = jsonObject.optString("title");
                description = jsonObject.optString("description");
                deviceid = jsonObject.optString("id");
                cb = jsonObject.optString("cb");
                String fenceId = jsonObject.optString("f");
                // cb is split on colons into status, operation and tk, in that order. For
                // "0:record:55" that gives status "0", operation "record" and tk "55". With fewer
                // than three parts all three stay "", so operation tests in processContent fail
                // and only substring tests on content and cb can match.
                if(cb != null && !"".equals(cb)){
                    String cbarray[] = cb.split(":");
                    if(cbarray.length >= 3){
                        status = cbarray[0];
                        operation = cbarray[1];
                        tk = cbarray[2];
                    }
                }
                processContent(content, cb, deviceid, operation, description, tk, status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Entry point for a Bundle payload; logging and cb parsing follow pushFromJpush. content is
     * Bundle.toString(), so the later substring tests see key names as well as values.
     */
    public void pushFromGCM(Bundle extras){
        if (extras != null && !extras.isEmpty()) {
            String content = extras.toString();
            Log.e("updateContentFromGcm  ", "  " + content);
            SharedPreferences shared = new SharedConfig(context).GetConfig();
            String usernames = shared.getString("UserI", null);
            if(usernames != null) {
                String header = Utils.logStringCache + "";
                if (!header.equals("")) {
                    header += "\n";
                }
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String date = sDateFormat.format(new Date());
                header += date;
                Utils.logStringCache = header + content;
                String cb = "";
                String tk = "";
                String description = "";
                String title = "";
                String deviceid = "";
                String status = "";
                String operation = "";
                try {
                    String fenceId = "";
                    // Each test looks for the key name anywhere in the whole string, so it can
                    // match text that belongs to another key or value. Bundle.getString then
                    // returns null for a key that is really absent, which is why cb is checked for
                    // null before splitting.
                    if (content.contains("title")) {
                        title = extras.getString("title");
                    }
                    if (content.contains("description")) {
                        description = extras.getString("description");
                    }
                    if (content.contains("id")) {
                        deviceid = extras.getString("id");
                    }
                    if (content.contains("cb")) {
                        cb = extras.getString("cb");
                    }
                    if (content.contains("f")) {
                        fenceId = extras.getString("f");
                    }
                    if (cb != null && !"".equals(cb)) {
                        String cbarray[] = cb.split(":");
                        if (cbarray.length >= 3) {
                            status = cbarray[0];
                            operation = cbarray[1];
                            tk = cbarray[2];
                        }
                    }
                    processContent(content, cb, deviceid, operation, description, tk, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("", "Bundle extras=null");
        }

    }

    /**
     * Dispatches one push. The first branch handles alert kinds detected by substrings of the raw
     * content, not by operation. A payload containing "leave" or "arrive" anywhere, even inside
     * another field, is therefore treated as an alert.
     */
    private void processContent(String content,String cb, String deviceid ,String operation, String description, String tk, String status){
        boolean isCssApiNull = HttpUtils.newInstance(context).isCSSApiIsNull();
        if (isCssApiNull){
            // The CSS API is created here when missing, and isCssApiNull is read again so an
            // urgent location push that arrives while the API is null is still fetched.
            HttpUtils.newInstance(context).newCSSApi();
            isCssApiNull = HttpUtils.newInstance(context).isCSSApiIsNull();
        }
        if(content.contains("low_bat") || content.contains("unk_zone_move") || content.contains("unk_zone_stay") || content.contains("arrive") || content.contains("leave") || content.contains("attend_loc")){
            // Sound and vibration are played before the duplicate check, so a repeated alert still
            // alerts the user even though it is not stored again.
            vibrateOrVoice(context);
            Log.e("content.contains", "content:" + content);
            // De-duplication is keyed by the full cb string, not by tk alone.
            if(!isPushMsgExist(context, cb)){
                PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(context, deviceid);
                String pMsgTitle = "";
                // The title comes from operation; an operation matching none of these leaves the
                // title "". Only attend_loc also replaces the description with fixed text.
                if (operation.equals("arrive")) {
                    pMsgTitle = context.getString(R.string.arrives_reminding);
                } else if (operation.equals("low_bat")) {
                    pMsgTitle = context.getString(R.string.low_power_reminding);
                } else if (operation.equals("unk_zone_stay")) {
                    pMsgTitle = context.getString(R.string.unfamiliar_area_staying);
                } else if (operation.equals("unk_zone_move")) {
                    pMsgTitle = context.getString(R.string.unfamiliar_area_moving);
                } else if (operation.equals("leave")) {
                    pMsgTitle = context.getString(R.string.leave_reminding);
                } else if(operation.equals("attend_loc")){
                    pMsgTitle = context.getString(R.string.attendance_reminding);
                    description = context.getString(R.string.attendance_success);
                }
                // Every alert description, including the fixed attendance text, passes through
                // RuleUtil.formatSafeZoneMsg with the device id before use.
                description = RuleUtil.formatSafeZoneMsg(context, deviceid, description);
                pushMsgBuilder.title(pMsgTitle);
                Log.e("PushMessage ", "" + description);
                pushMsgBuilder.message(description);
                Log.e("send:" + isRunningForeground(context), "deviceId:" + DemoApplication.getInstance().deviceId + ";;devid : " + deviceid);
                // A notification is skipped only when the app is in the foreground and already
                // showing this device; DemoApplication's deviceId must be non-null for this test.
                // Otherwise a tap opens MainPage at the message center for this device.
                if(!DemoApplication.getInstance().deviceId.equals(deviceid) || !isRunningForeground(context)){

                    Intent resultIntent = new Intent(context.getApplicationContext(),
                            MainPage.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultIntent.putExtra("to", "messageCenter");
                    resultIntent.putExtra("how", "startActivity");
                    resultIntent.putExtra("devid", deviceid);

                    initNotification(context, pMsgTitle, description, resultIntent, deviceid.hashCode() + GEOFENCE_NOTIFYID,  GEOFENCE_NOTIFYID);
                }
                // The alert is stored whether or not a notification was posted. The foreground
                // state handed to setMsgBoxInfo comes from a fresh isRunningForeground call made
                // at this point.
                PushMsgStore pushMsgStore = new PushMsgStore(context, tk, pushMsgBuilder, cb);
                pushMsgStore.setDevId(deviceid);
                pushMsgStore.setMsgBoxInfo(pMsgTitle, description, isRunningForeground(context));
                pushMsgStore.start();
            }
        } else if(!content.contains("low_bat") && !content.contains("unk_zone_move") && !content.contains("unk_zone_stay") && !content.contains("arrive") && !content.contains("leave") && !content.contains("attend_loc")){
            // urgent_loc is fetched only when a device id is present and the CSS API exists.
            // It sets the global emergency flag first.
            if(deviceid != null && !deviceid.equals("")){
                if(!isCssApiNull){
                    if(cb.contains("urgent_loc")){
                        PublicMember.isEmergency = true;
                        AsyHttp(0, context, deviceid, tk);
                    }
                }
            }
            // normal_loc and auto_loc take flag 1. Every other push runs through this chain. An
            // urgent_loc push also comes here after AsyHttp(0): it finds no record or bind match,
            // so unless content holds cmd_report or new_sim_loc, it ends in one of the last two
            // broadcast branches.
            if(!cb.contains("normal_loc") && !cb.contains("auto_loc")){
                // record_loc uses flag 4, which AsyHttp handles as the LOC_NOTIFYID case.
                if(cb.contains("record_loc")){
                    AsyHttp(4, context, deviceid, tk);
                } else if(operation.equals("record")){
                    AsyHttp(2, context, deviceid, tk);
                } else if(operation.equals("sos_record")){
                    // sos_record is downloaded directly through doDownloadRecord rather than
                    // through AsyHttp.
                    doDownloadRecord(context, tk, "sos_record", deviceid);
                } else if (cb.contains("bind")){
                    Intent intent = new Intent("BIND_SUCCESS");
                    context.sendBroadcast(intent);
                } else if (operation.equals("hello_record")){
                    // Only status "0" triggers the download; status "1" and any other value do
                    // nothing.
                    if(status.equals("0")){
                        Log.e("当前status", status);
                        doDownloadRecord(context, tk, "hello_record", deviceid);
                    }else if(status.equals("1")){

                    }
                } else if(content.contains("cmd_report")){
                    // cmd_report re-reads cb from content as JSON through getToken and getStatus.
                    // The feedback result is reported back through handler.
                    doSelect(getToken(content), getStatus(content), context, deviceid);
                } else if(content.contains("new_sim_loc")){
                    // A device shown in the foreground gets a broadcast; otherwise a notification
                    // opens MainPage on the constant tab with how=new_sim_loc.
                    if(isRunningForeground(context) && DemoApplication.getInstance().deviceId.equals(deviceid)){
                        Intent intent = new Intent(ACTION_NEW_SIM_LOC);
                        intent.putExtra(EXTRA_KEY_DEVID, deviceid);
                        context.sendBroadcast(intent);

                    } else {
                        Intent resultIntent = new Intent(context, MainPage.class);
                        resultIntent.putExtra(EXTRA_KEY_DEVID, deviceid);
                        resultIntent.putExtra("to", "constant");
                        resultIntent.putExtra("how", "new_sim_loc");
                        initNotification(context, context.getString(R.string.new_sim_title), context.getString(R.string.new_sim_content),  resultIntent, deviceid.hashCode()+NEW_SIM_NOTIFYID, NEW_SIM_NOTIFYID);
                    }
                } else if(MainPage.currentTab != 2){
                    if(isRunningForeground(context)){
                        Intent intent = new Intent();
                        intent.setAction("mainPage");
                        intent.putExtra("to", "messageCenter");
                        intent.putExtra("how", "showPoint");
                        context.sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("recordMessage");
                    intent.putExtra("from","broadcast");
                    context.sendBroadcast(intent);
                }
            } else {
                AsyHttp(1, context, deviceid, tk);
            }
        }
    }

    /**
     * Returns the third colon field of cb in the JSON. For cb "1:cmd_report:77" it returns "77".
     * cb must have at least three fields, or the index is out of range.
     */
    private String getToken(String json){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cb = jsonObject.optString("cb");
        String  token = cb.split(":")[2];
        return token;
    }

    /**
     * Returns the first colon field of cb; for "1:cmd_report:77" that is "1". split always yields
     * at least one element, so index 0 exists even for an empty cb.
     */
    private String getStatus(String json){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cb = jsonObject.optString("cb");
        String  status = cb.split(":")[0];
        return status;
    }
    /**
     * Receives feedback results from InteractiveBabyFeedBackRunnable and switches on arg1, not
     * what; only arg1 0 is handled. Away from tab 1 it flags InteractiveBabyActivity for refresh
     * and, in the foreground, asks MainPage to mark the interactive tab with type txt. On tab 1 it
     * sends a changeFeedback broadcast with the token from the message data.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    if(MainPage.currentTab != 1){
                        InteractiveBabyActivity.needReFresh = true;
                        if(isRunningForeground(context)){
                            Intent intent = new Intent("");
                            intent.setAction("mainPage");
                            intent.putExtra("to", "interactiveBaby");
                            intent.putExtra("how","showPoint");
                            intent.putExtra("type", "txt");
                            context.sendBroadcast(intent);
                        }
                    } else {
                        Bundle data = msg.getData();
                        String status = msg.obj.toString();
                        Log.e("yyyy", "handler  status="+status);
                        String token = data.getString("token");
                        Intent intent = new Intent();
                        intent.setAction("recordMessage");
                        intent.putExtra("from","broadcast");
                        intent.putExtra("token", token);
                        intent.putExtra("how", "changeFeedback");
                        // msg.obj carries the status string. "1" maps to had_reached and "0" to
                        // had_read; any other value sends the broadcast with no feedback extra.
                        if("1".equals(status)){
                            intent.putExtra("feedback", context.getString(R.string.had_reached));
                            Log.e("yyyy", "handler  feedback=sent");
                        } else if("0".equals(status)){
                            intent.putExtra("feedback", context.getString(R.string.had_read));
                            Log.e("yyyy", "handler  feedback=read");
                        }
                        context.sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Runs the feedback lookup on the shared pool so the calling thread does not wait for it;
     * handler receives the result.
     */
    private void doSelect(String token, String status, Context context, String deviceid) {
        EventHandlingPoolUtils.newInstance().execute(new InteractiveBabyFeedBackRunnable(context,deviceid, token, status, handler));
    }
    /**
     * Settings live in a per-user preferences file named from the UserI value plus
     * "system_setting", so user "u1" reads "u1system_setting". Sound and vibration both default to
     * on when unset. The vibration pattern is 100, 200, 100, 200 ms.
     */
    private void vibrateOrVoice(Context context){
        String usernames = new SharedConfig(context).GetConfig().getString("UserI", null);
        SharedPreferences sp = context.getSharedPreferences(usernames + "system_setting",Context.MODE_PRIVATE);

        boolean isVibrate = sp.getBoolean("vibrate",true);
        boolean isVoice = sp.getBoolean("voice", true);
        if(isVoice){
            VoiceUtil.voice(context);
        }
        if(isVibrate){
            VibratorUtil.Vibrate(context, new long[]{100, 200, 100, 200}, false);
        }
    }
    /**
     * True only if the PUSH_TOKEN preferences hold true under this exact key; an unseen key yields
     * false.
     */
    private boolean isPushMsgExist(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_TOKEN, Context.MODE_PRIVATE);
        boolean exist = sharedPreferences.getBoolean(token, false);
        return exist;
    }
    /**
     * Scans running processes for the first one named like the app package and stops there, so
     * only that process's importance counts. The result is true only for IMPORTANCE_FOREGROUND,
     * and false when no process matches.
     */
    public static boolean isRunningForeground(Context context) {
        boolean isRunningForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if(appProcess.processName.equals(context.getPackageName())) {
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("前台", appProcess.processName);
                    isRunningForeground = true;
                } else {
                    Log.i("后台", appProcess.processName);
                }
                break;
            }
        }
        return isRunningForeground;
    }
    /**
     * Fetches the data for a location or record push. In the background, or in the foreground for
     * a device other than the one shown, it starts an HttpTask whose results reach httpHandle.
     * Otherwise it calls HttpUtils directly for the shown device.
     */
    private void AsyHttp(int flag, Context context, String deviceid, String tk) {
        Log.e("AsyHttp", "1");
        if(!isRunningForeground(context)){
            Log.e("AsyHttp", "1/2");
            HttpTask httpTask = new HttpTask(flag, context, deviceid, tk, locker, httpHandle);
            httpTask.execute();
            // execute() returns at once, so the caller then blocks on locker until it is notified
            // or 5000 ms pass, whichever comes first.
            synchronized (locker) {
                try {
                    locker.wait(5*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!deviceid.equals(DemoApplication.getInstance().deviceId)) {
                Log.e("AsyHttp", "1/2");
                HttpTask httpTask = new HttpTask(flag, context, deviceid, tk, locker, httpHandle);
                httpTask.execute();
                synchronized (locker) {
                    try {
                        // Up to 5 seconds, as in the background: a task that finished before this
                        // wait began has notified already, and the UI must not stall for good.
                        locker.wait(5*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("PushReceiver  ", ConstantlymonitorActivity.server_token + "  " + tk);
                // needToRefreshDB is raised only when ConstantlymonitorActivity holds a non-zero
                // server_token equal to tk read as an integer. With server_token 123 and tk "123"
                // the flag is set. In that case tk must be numeric, or Integer.valueOf throws.
                if (tk != null && ConstantlymonitorActivity.server_token != 0
                        && ConstantlymonitorActivity.server_token == Integer
                        .valueOf(tk)) {
                    PublicMember.needToRefreshDB = true;
                }
                // Flags 0, 1 and LOC_NOTIFYID (4) all fetch the GPS location, and flag 2 fetches
                // the recording. These run on the calling thread; only flag 3 moves its fetch to
                // an AsyncTask, and it first sets PublicMember.issos.
                switch (flag) {
                    case 0:
                        // 定位推送
                        HttpUtils.newInstance(context).getGPSLoc(deviceid, false);
                        break;
                    case 1:
                        // 处理自动定位
                        HttpUtils.newInstance(context).getGPSLoc(deviceid, false);
                        break;
                    case 2:
                        // 处理录音推送
                        HttpUtils.newInstance(context).getAudioResource(deviceid, tk, false);
                        break;
                    case LOC_NOTIFYID:
                        HttpUtils.newInstance(context).getGPSLoc(deviceid, false);
                        break;
                    case 3:
                        PublicMember.issos = true;
                        // sos录音
                        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                HttpUtils.newInstance(context).getAudioResource(deviceid, tk, true);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                            }
                        };
                        task.execute();
                        break;
                    default:
                        break;
                }
                Log.e("AsyHttp", "2");
            }
        }

    }
    /**
     * Receives HttpTask results, keyed by what. Value 0 is a location result and 8 a recording
     * result; other values post nothing.
     */
    Handler httpHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String title;
            String des = "";
            String fn = "";
            int notification = 1;
            switch (msg.what) {
                case 0:
                    // obj carries the LocBean, and the data bundle carries nameOfKid and devid.
                    LocBean bean = (LocBean) msg.obj;
                    String name = msg.getData().getString("nameOfKid");
                    String deviceid = msg.getData().getString("devid");

                    Log.e("bean", "bean:" + bean.toString());
                    notification = LOC_NOTIFYID;
                    fn = "";
                    title = context.getString(R.string.loacate_info);
                    if (context.getString(R.string.baby_default_name).equals(name)) {
                        name = "";
                    }
                    if (name == null || name.equals("")) {
                        name = context
                                .getString(R.string.baby_default_name);

                    }
                    // The name shown is the one getNameFromDB returns, which falls back to
                    // baby_default_name when the device has no row.
                    name = getNameFromDB(deviceid);
                    des = name+ " " + bean.address;
                    if (bean != null) {
                        // The location is appended to the application-wide locBeans list before
                        // the notification is built.
                        DemoApplication.getInstance().locBeans.add(bean);
                    }
                    Intent resultIntent = new Intent(context.getApplicationContext(),
                            MainPage.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultIntent.putExtra("to", "constant");
                    resultIntent.putExtra("how", "reflashactivity");
                    resultIntent.putExtra("devid", deviceid);
                    if (bean != null) {
                        resultIntent.putExtra("bean", bean);
                    }
                    // fn is "" at this point and the condition holds, so the extra is put as an
                    // empty string.
                    if (!"".equals(fn) || fn != null){
                        resultIntent.putExtra("fn", fn);
                    }
                    // The request code is deviceid.hashCode() + 4 and the notify id is 4, so each
                    // new location notification replaces the last one.
                    initNotification(context, title, des, resultIntent, deviceid.hashCode() + notification, notification);
                    break;
                // arg1 1 reports a download: arg2 3 for SOS, which keeps notify id 3 and adds no
                // destination extras, or arg2 2 for an ordinary recording. arg1 2 announces a new
                // recording and keeps notify id 1. The title is record_reminding for every case.
                case 8:
                    title = context.getString(R.string.record_reminding);
                    String deviceidTwo = msg.getData().getString("devid");
                    String tk = msg.getData().getString("tk");
                    Intent resultIntent2 = new Intent(context.getApplicationContext(),
                            MainPage.class);
                    resultIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultIntent2.putExtra("devid", deviceidTwo);
                    if (msg.arg1 == 1) {
                        if (msg.arg2 == 3) {
                            notification = 3;
                            des = context.getString(R.string.sos_record_success);
                            String listmsg = (String) msg.obj;
                            // obj is split on the letter b into a file name and a boolean.
                            // "x1btrue" gives fn "x1" and the download-success text. Any other
                            // part count, such as a name that itself holds a b, leaves fn empty
                            // and keeps the plain success text.
                            if (listmsg != null || !"".equals(listmsg)) {
                                String arrays[] = listmsg.split("b");
                                if (arrays.length == 2) {
                                    fn = arrays[0];
                                    boolean isdown = Boolean.parseBoolean(arrays[1]);
                                    if (isdown) {
                                        des = context.getString(R.string.sos_record_download_success);
                                    }
                                }
                            }
                        } else if (msg.arg2 == 2) {
                            notification = 2;
                            des = context.getString(R.string.record_success);
                            String listmsg = (String) msg.obj;
                            if (listmsg != null || !"".equals(listmsg)) {
                                String arrays[] = listmsg.split("b");
                                if (arrays.length == 2) {
                                    fn = arrays[0];
                                    boolean isdown = Boolean.parseBoolean(arrays[1]);
                                    if (isdown) {
                                        des = context.getString(R.string.record_download_seccess);
                                    }
                                }
                            }
                            resultIntent2.putExtra("to", "messageCenter");
                            resultIntent2.putExtra("how", "startActivity");
                        }
                    } else if (msg.arg1 == 2) {
                        des = context.getString(R.string.receive_new_record);
                        resultIntent2.putExtra("to", "constant");
                        resultIntent2.putExtra("how", "record_manifest");
                        resultIntent2.putExtra("tk", tk);
                    }
                    // The request code is deviceidTwo.hashCode() plus the chosen notify id (3, 2
                    // or 1), so the devid from the data bundle must be present.
                    initNotification(context, title, des,resultIntent2, deviceidTwo.hashCode() + notification, notification);
                    break;
            }
        };
    };

    /**
     * Loops over every matching row and keeps the last devName. It returns baby_default_name for a
     * null or empty id or when no row matches, and closes the cursor in both row cases.
     */
    private String getNameFromDB(String deviceid) {
        String name = context.getString(R.string.baby_default_name);
        if (deviceid != null && !"".equals(deviceid)) {
            Cursor cur = getDataAccordingToDeviceid(deviceid); //根据devid从本地数据库获取缓存的数据
            if (cur.moveToFirst()) {
                do {
                    name = cur.getString(cur.getColumnIndex("devName"));

                } while (cur.moveToNext());
            }
            cur.close();

        }
        return name;
    }
    /**
     * Parameterized lookup of device_table rows by devID; the caller owns the returned cursor and
     * must close it.
     */
    private Cursor getDataAccordingToDeviceid(String devid) {
        Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
                "select * from device_table where devID = ?",
                new String[] { devid });
        return cur;
    }

    /**
     * Fetches, downloads and records a hello or SOS recording off the main thread, then reports on
     * it in onPostExecute.
     */
    private void doDownloadRecord(final Context context, final String tk, final String cmd, final String deviceid) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String  doInBackground(String... params) {

                CSSResult<Integer, String> audioResource = HttpUtils.newInstance(context).getAudioResource(deviceid, tk, true);
                // Only a 200 status is processed. The response JSON must hold fn, r, len and ts; a
                // missing key raises JSONException, which falls through to the status log and a
                // null result.
                if(audioResource.getStatus() == 200){
                    String name = getNameFromDB(deviceid);
                    try {
                        JSONObject jsonObject = new JSONObject(audioResource.getResp());
                        String fn = jsonObject.getString("fn");
                        String r = jsonObject.getString("r");
                        String len = jsonObject.getString("len");
                        long ts = jsonObject.getLong("ts");
                        DownloadParam downloadParam = new DownloadParam();
                        downloadParam.deviId = deviceid;
                        downloadParam.fn = fn;
                        downloadParam.r = r;
                        downloadParam.share = FileEnum.SHAREDFILE;
                        downloadParam.src = "16";
                        // Saved audio goes to ConstantParams.audioPath joined with fn. A null
                        // download returns null and so leads to the fallback notification.
                        byte[] bytes = HttpUtils.newInstance(context).download(downloadParam);
                        if(bytes != null){
                            Log.e("","audio yes");
                            AudioUtils.newIntance().downloadAudioFile(ConstantParams.audioPath + fn, bytes);
                            // The timeline row is inserted and tk saved only when this device has
                            // not seen tk before. That prevents a repeated push from adding a
                            // second row, though it then returns null.
                            if(!InteractiveBabyActivity.isExistTk(context, deviceid, tk)){
                                TimeLineBean bean = new TimeLineBean();
                                bean.setBy("");
                                bean.setCmd(cmd);
                                bean.setToken(tk);
                                bean.setFn(fn);
                                bean.setLen(len);
                                bean.setRef(r);
                                bean.setTs(ts);
                                bean.setText(TimeLineServerTask.getTextMsg(context, cmd));
                                bean.setSendFailer(false);
                                TimeLineDBManager.getInstance(context).insert(deviceid,bean);
                                InteractiveBabyActivity.savePushTk(context, deviceid, tk);
                                // The result packs five fields joined by colons, in the order fn,
                                // len, ts, tk, name, which onPostExecute unpacks by position.
                                return fn + ":" + len + ":" + ts + ":" + tk + ":" + name;
                            }
                            return null;
                        } else {
                            Log.e("","audio no");
                            return null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("当前下载", String.valueOf(audioResource.getStatus()) + " ");
                return null;
            }

            @Override
            protected void onPostExecute(String listmsg) {
                Log.e("yy", "onPostExecute:" + listmsg);
                if (listmsg != null) {
                    String len = listmsg.split(":")[1];
                    String ts = listmsg.split(":")[2];
                    String tk = listmsg.split(":")[3];
                    String fn = listmsg.split(":")[0];
                    String name = listmsg.split(":")[4];
                    doAfterDownloadRecord(len, fn, tk, cmd, ts, deviceid, name);
                } else {
                    Intent resultIntent = new Intent(context.getApplicationContext(), MainPage.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultIntent.putExtra("to", "interactiveBaby");
                    resultIntent.putExtra("how", "startActivity");
                    resultIntent.putExtra("devid",deviceid);
                    if ("hello_record".equals(cmd)) {
                        Log.e("", "HttpUtils.HELLO_RECORD.equals(cmd)");
                        initNotification(context, context.getString(R.string.record_reminding), getNameFromDB(deviceid)
                                + "  " + context.getString(R.string.notify_msg_record),  resultIntent, deviceid.hashCode()+HELLO_RECORD_NOTIFYID, HELLO_RECORD_NOTIFYID);
                    }else if("sos_record".equals(cmd)) {
                        initNotification(context, context.getString(R.string.sos_record_reminding),
                                getNameFromDB(deviceid) + "  " + context.getString(R.string.notify_msg_sos_record),
                                resultIntent, deviceid.hashCode() + SOS_RECORD_NOTIFYID, SOS_RECORD_NOTIFYID);
                    }
                }
            }
        };
        task.execute();
    }
    /**
     * Flags InteractiveBabyActivity for refresh, then chooses how to announce the recording. For
     * the shown device in the foreground it sends a mainPage showPoint broadcast away from tab 1,
     * or an addRecord broadcast on tab 1. Any other device or a background app gets a notification
     * whose intent carries the recording fields.
     */
    private void doAfterDownloadRecord(String len, String fn, String tk, String cmd, String ts, String deviceid, String name){
        InteractiveBabyActivity.needReFresh = true;
        if (isRunningForeground(context)) {
            Log.e("", "isRunningForeground");
            if (DemoApplication.getInstance().deviceId.equals(deviceid)) {
                Log.e("", "DemoApplication.getInstance().deviceId.equals(deviceid)");
                if (MainPage.currentTab != 1) {
                    Intent intent = new Intent("");
                    intent.setAction("mainPage");
                    intent.putExtra("to", "interactiveBaby");
                    intent.putExtra("how","showPoint");
                    intent.putExtra("type", "record");
                    intent.putExtra("babyname", name);
                    intent.putExtra("len", len);
                    intent.putExtra("ts", ts);
                    intent.putExtra("fn", fn);
                    intent.putExtra("tk", tk);
                    intent.putExtra("cmd", cmd);
                    context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("");
                    intent.setAction("recordMessage");
                    intent.putExtra("from","broadcast");
                    intent.putExtra("how","addRecord");
                    intent.putExtra("fn", fn);
                    intent.putExtra("ts", ts);
                    intent.putExtra("tk", tk);
                    intent.putExtra("cmd", cmd);
                    intent.putExtra("len", len);
                    context.sendBroadcast(intent);
                }
            } else {
                Log.e("", "!DemoApplication.getInstance().deviceId.equals(deviceid)");
                Intent resultIntent = new Intent(context.getApplicationContext(),
                        MainPage.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.putExtra("to", "interactiveBaby");
                resultIntent.putExtra("how", "startActivity");
                resultIntent.putExtra("devid",deviceid);
                resultIntent.putExtra("what","record");
                resultIntent.putExtra("fn", fn);
                resultIntent.putExtra("ts", ts);
                resultIntent.putExtra("tk", tk);
                resultIntent.putExtra("cmd", cmd);
                resultIntent.putExtra("len", len);
                // A trailing space separates the name from the message text that follows it.
                name = name + " ";
                if ("hello_record".equals(cmd)) {
                    Log.e("", "HttpUtils.HELLO_RECORD.equals(cmd)");
                    initNotification(context, context.getString(R.string.record_reminding), name + context.getString(R.string.notify_msg_record), resultIntent, deviceid.hashCode()+HELLO_RECORD_NOTIFYID, HELLO_RECORD_NOTIFYID);
                }else if("sos_record".equals(cmd)){
                    initNotification(context, context.getString(R.string.sos_record_reminding), name + context.getString(R.string.notify_msg_sos_record), resultIntent, deviceid.hashCode()+SOS_RECORD_NOTIFYID, SOS_RECORD_NOTIFYID);
                }
            }
        } else {
            Intent resultIntent = new Intent(context.getApplicationContext(), MainPage.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("to", "interactiveBaby");
            resultIntent.putExtra("how", "startActivity");
            resultIntent.putExtra("what","record");
            resultIntent.putExtra("devid",deviceid);
            resultIntent.putExtra("fn", fn);
            resultIntent.putExtra("ts", ts);
            resultIntent.putExtra("tk", tk);
            resultIntent.putExtra("cmd", cmd);
            resultIntent.putExtra("len", len);
            name = name + " ";
            if ("hello_record".equals(cmd)) {
                initNotification(context, context.getString(R.string.record_reminding),
                        name + context.getString(R.string.notify_msg_record), resultIntent, deviceid.hashCode()+HELLO_RECORD_NOTIFYID,
                        HELLO_RECORD_NOTIFYID);
            }else if("sos_record".equals(cmd)){
                initNotification(context, context.getString(R.string.sos_record_reminding),
                        name + context.getString(R.string.notify_msg_sos_record), resultIntent,
                        deviceid.hashCode()+SOS_RECORD_NOTIFYID, SOS_RECORD_NOTIFYID);
            }
        }
    }

    /**
     * Posts one notification whose tap opens resultIntent once (FLAG_ONE_SHOT) and which clears
     * itself when tapped. intentID keeps PendingIntents for different devices apart, while
     * notifyID decides which earlier notification is replaced.
     */
    private void initNotification(Context context, String title,
                                  String dec, Intent resultIntent, int intentID, int notifyID) {
        String usernames = new SharedConfig(context).GetConfig().getString("UserI", null);
        SharedPreferences sp = context.getSharedPreferences(usernames + "system_setting",Context.MODE_PRIVATE);
        boolean isVibrate = sp.getBoolean("vibrate",true);
        boolean isVoice = sp.getBoolean("voice",true);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(dec);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        intentID,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        int mNotificationId = notifyID;
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.

        Notification notification = mBuilder.build();
        // Sound and vibration follow the same per-user settings as vibrateOrVoice. With both
        // turned off, no defaults are set and the notification is silent.
        if(isVoice && isVibrate) {
            notification.defaults = Notification.DEFAULT_ALL;
        } else if(isVibrate){
            notification.defaults = Notification.DEFAULT_VIBRATE;
        } else if(isVoice){
            notification.defaults=Notification.DEFAULT_SOUND;
        }
        // The SOS icon replaces the launcher icon only for notify id 12.
        if (notifyID == 12) {
            notification.icon = R.drawable.sos;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyMgr.notify(mNotificationId,notification);
    }
}
