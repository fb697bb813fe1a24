package com.syrarex.kidproject.util;

import android.content.Context;
import android.database.Cursor;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.SQLiteDBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; the null check is not synchronized, so two threads calling at once
 * could each create an instance.
 */
public class ManageBabyUtil {
    private static ManageBabyUtil manageBabyUtil = null;

    private ManageBabyUtil() {

    }

    public static ManageBabyUtil newIntance() {
        if (manageBabyUtil == null) {
            manageBabyUtil = new ManageBabyUtil();
        }
        return manageBabyUtil;
    }

    /**
     * Returns the username of the first entry whose deviceid matches, or null when nothing matches
     * or the JSON cannot be parsed.
     */
    public String findRelationShip(String myRelation, String deviceId) {
        String relationship = null;
        try {
            JSONArray jsonArray = new JSONArray(myRelation);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is read as a string and parsed again, so elements must be
                // JSON objects or JSON object text.
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                if (deviceId.equals(jsonObject.getString("deviceid"))) {
                    relationship = jsonObject.getString("username");
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return relationship;
    }

    /**
     * When i is -1 a new one-entry array is built; otherwise entry i of myRelation is updated in
     * place and the whole array is returned.
     */
    public JSONArray addRelation(String myRelation, String username, int i) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // If parsing fails here the method carries on with an empty array and a detached object,
        // so the returned array is empty.
        if (i != -1) {
            try {
                jsonArray = new JSONArray(myRelation);
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("deviceid", DemoApplication.getInstance().deviceId);
            jsonObject.put("username", username);

            if (i == -1) {
                jsonArray.put(jsonObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns true when the device is NOT in device_table, meaning it still needs to be added.
     */
    public boolean findDevice(Context context, String baby_sn) {
        Cursor devCursor = SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID=?", new String[]{baby_sn});
        //判断设备表中有无该设备
        if (devCursor.getCount() > 0) {//有相关数据
            devCursor.close();
            return false;
        } else {//如果没有，就添加
            devCursor.close();
            return true;
        }
    }
}
