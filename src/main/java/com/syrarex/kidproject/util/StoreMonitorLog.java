/*
 * Saves remote-monitor events (active locate, emergency locate, recordings) into
 * remote_monitor_msg_table and raises shared PublicMember flags so other code reloads. The public
 * entry point filters events and picks a title, storeToDB builds the row, and checkLocalData
 * decides between insert and update by token.
 */
package com.syrarex.kidproject.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.RemoteMonitorMessage;
import com.syrarex.kidproject.db.SQLiteDBHelper;

import org.json.JSONArray;

public class StoreMonitorLog {
    private Context context;

    private static StoreMonitorLog storeMonitorLog;

    public StoreMonitorLog(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept for the life of the process.
     */
    public static StoreMonitorLog getInstance(Context context) {
        if (storeMonitorLog == null) {
            storeMonitorLog = new StoreMonitorLog(context);
        }
        return storeMonitorLog;
    }

    public void storeLocationDataToRemoteMonitor(String r_deviceid, int r_server_token, long timestamp, String addr, String op, String fn, String receipt, boolean isstart, boolean isEmergency, JSONArray jsonArray, CMD_TYPE cmd_type) {
        // A null device id falls back to the application's current device.
        String deviceid = r_deviceid == null ? DemoApplication.getInstance().deviceId : r_deviceid;
        // Events are stored only at start, in an emergency, or when a refresh was requested; the
        // refresh flag is cleared before storing.
        if (isstart || isEmergency || PublicMember.needToRefreshDB) {
            Log.e("storeLoca ", "deviceid=" + deviceid + " server_token=" + r_server_token + " timestamp=" + timestamp + " addr=" + addr + " op=" + op + " fn=" + fn + " receipt=" + receipt + " isstart=" + isstart + " isEmergency=" + isEmergency + " jsonArray=" + jsonArray + " cmd_type=" + cmd_type);
            PublicMember.needToRefreshDB = false;
            switch (cmd_type) {
                case NORMAL_LOC://active locate
                    storeToDB(deviceid, r_server_token, null, timestamp, addr, jsonArray, null, "主动定位");
                    break;
                case EMERGENCY_LOC://emergency locate
                    storeToDB(deviceid, r_server_token, null, timestamp, addr, jsonArray, null, "紧急定位");
                    break;
                case RECORD://active record
                if ("record_manifest".equals(op)) {
                    storeToDB(deviceid, r_server_token, fn, timestamp, addr, jsonArray, receipt, "主动录音");
                } else {
                    // Returning here skips setting refreshRemoteMonitor, so a non-manifest record
                    // op triggers no reload.
                    return;
                }
                break;

            }
            // Cmd types with no case still reach this line and set the flag.
            PublicMember.refreshRemoteMonitor = true;
        }
    }

    private void storeToDB(String devid, int tk, String fn, long dt, String addr, JSONArray gpsArray, String r, String title) {
        // A zero timestamp is treated as no data and nothing is written.
        if (dt == 0) {
            return;
        }

        // gpsArray must be non-null, because toString() is called on it.
        RemoteMonitorMessage remoteMonitorMessage = new RemoteMonitorMessage.Builder(context, devid).token(tk).logid(0).audioFile(fn).dateTime(dt).address(addr).gpsArray(gpsArray.toString()).receipt(r).title(title).build();

        if (checkLocalData(context, tk)) {
            remoteMonitorMessage.insert();
        } else {
            // The update matches on token alone.
            remoteMonitorMessage.update("tk=?", new String[]{"" + tk});
        }
    }

    /**
     * Returns true when no row exists for the token, so the caller inserts. The lookup uses the
     * application's device id, not the devid passed to storeToDB.
     */
    private boolean checkLocalData(Context context, int tk) {
        boolean insert;
        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
        Cursor cur = helper.rawQuery("select * from remote_monitor_msg_table where did = ? and tk=?", new String[]{DemoApplication.getInstance().deviceId, "" + tk});
        if (cur.getCount() > 0) {
            insert = false;
        } else {
            insert = true;
        }
        cur.close();
        Log.e("getDataRemote  ", " insert " + insert);
        return insert;
    }
}
