package com.syrarex.kidproject.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.RemoteMonitorMessage;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.serverdataModel.AudioRec;
import com.syrarex.kidproject.serverdataModel.GPS;
import com.syrarex.kidproject.serverdataModel.MonitorLogInfo;
import com.syrarex.kidproject.serverdataModel.SafeZoneServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ParseJsonData {

    /**
     * Shared static flag written by getDataRemote and read straight after it, so parallel parses
     * could interfere with each other.
     */
    public static boolean insert;//防止出现重复的log数据 

    /**
     * 解析消息服务器返回的json数据
     *
     * @param result
     * @param logInfo
     */
    public void praseLogs(Context context, String result, ArrayList<MonitorLogInfo> logInfo, boolean isMessageCenter) {
        String dateRecord = "";
        double longitude = 0, latitude = 0;
        String addr = "";
        JSONArray jsonArray_gps = null;
        int from = -1, range = -1;
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                ArrayList<GPS> listg = null;
                List<AudioRec> listr = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String audioFile = null, receipt = null;
                    int len = -1;
                    jsonArray_gps = null;
                    longitude = 0;
                    latitude = 0;
                    addr = "";
                    from = -1;
                    range = -1;
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MonitorLogInfo monitorLogInfo = new MonitorLogInfo();
                    final int logid = jsonObject.getInt("id");
                    monitorLogInfo.setId(logid);
                    long ts = jsonObject.getLong("ts");//返回标准时间的长整 型数
                    String currentCursorDate = ConvertUtil.convertToDate(ts);
                    Log.e(currentCursorDate + "", jsonObject.toString());
                    // When the date changes, a header row that holds only the date is added, and
                    // i-- makes the same element run again as a normal row.
                    if (!dateRecord.equals(currentCursorDate)) {//如果两日期不同，就添加日期
                        dateRecord = currentCursorDate;
                        monitorLogInfo.setDateOnly(1);
                        monitorLogInfo.setDate(dateRecord);
                        i--;
                        logInfo.add(monitorLogInfo);
                        continue;
                    }
                    monitorLogInfo.setDate(currentCursorDate);
                    final String t = jsonObject.getString("t");
                    monitorLogInfo.setT(t);    //标题的名称
                    final String c = jsonObject.getString("c");
                    monitorLogInfo.setC(c);    //提醒
                    monitorLogInfo.setTime(ConvertUtil.convertToTime(ts));
                    final int tk = jsonObject.getInt("tk");
                    monitorLogInfo.setTk(tk);

                    // "p" is required; if it is missing a JSONException ends the whole parse, and
                    // the rows added so far stay in logInfo.
                    JSONObject jsonObject_p = jsonObject.getJSONObject("p");
                    if (jsonObject_p.has("gps")) {
                        // jsonArray_gps and the gps fields are reset for every entry, so an entry
                        // without gps keeps the default location.
                        jsonArray_gps = jsonObject_p.getJSONArray("gps");
                        listg = new ArrayList<GPS>();
                        for (int i2 = 0; i2 < jsonArray_gps.length(); i2++) {
                            GPS gps = new GPS();
                            JSONObject jsonObject2 = jsonArray_gps.getJSONObject(i2);
                            longitude = jsonObject2.getDouble("longitude");
                            gps.setLongitude(longitude);
                            latitude = jsonObject2.getDouble("latitude");
                            gps.setLatitude(latitude);
                            long timeStampGPS = jsonObject2.getLong("timestamp");
                            gps.setTimeStamp(timeStampGPS);
                            from = jsonObject2.getInt("from");
                            gps.setFrom(from);
                            range = jsonObject2.getInt("range");
                            gps.setRange(range);
                            addr = jsonObject2.getString("addr");
                            gps.setAddr(addr);
                            listg.add(gps);
                        }
                        monitorLogInfo.setGpsList(listg);
                    }
                    if (jsonObject_p.has("rec")) {
                        JSONArray jsonArray_rec = jsonObject_p.getJSONArray("rec");
                        listr = new ArrayList<AudioRec>();
                        for (int k = 0; k < jsonArray_rec.length(); k++) {
                            JSONObject jsonObject4 = jsonArray_rec.getJSONObject(k);
                            AudioRec audioRec = new AudioRec();
                            audioFile = jsonObject4.getString("fn");
                            audioRec.setPath(audioFile);
                            receipt = jsonObject4.getString("r");
                            audioRec.setReceipt(receipt);
                            len = jsonObject4.getInt("len");
                            audioRec.setLen(len);
                            listr.add(audioRec);
                        }
                        // The audio list is attached only when it is not empty; an empty rec array
                        // leaves the field unset.
                        if (0 != jsonArray_rec.length()) {
                            monitorLogInfo.setAudioList(listr);
                        }
                    }

                    logInfo.add(monitorLogInfo);

                    // An entry without a gps array stores an empty array.
                    String gpsArrayStr = jsonArray_gps == null ? "[]" : jsonArray_gps.toString();
                    if (!isMessageCenter) {
                        RemoteMonitorMessage monitorMessage = new RemoteMonitorMessage.Builder(context, DemoApplication.getInstance().deviceId)
                                .logid(logid).latitude(latitude).len(len).audioFile(audioFile).longitude(longitude)
                                .dateTime(ts).address(addr).range(range).from(from).gpsArray(gpsArrayStr).receipt(receipt).title(t).token(tk).build();
                        // Inserts the row into the local table only when this device does not
                        // already have that logid, so logs fetched again are not duplicated.
                        getDataRemote(context, logid);//防止出现重复的log数据
                        Log.e("insert", insert + "" + logid);

                        if (insert) //该数据库没有此项才录入
                            monitorMessage.insert();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static boolean getDataRemote(Context context, int logid) {
        SQLiteDBHelper db = SQLiteDBHelper.getInstance(context);
        Cursor cur = db.rawQuery("select * from remote_monitor_msg_table where did = ? and logid=?", new String[]{DemoApplication.getInstance().deviceId, logid + ""});
        if (cur.getCount() > 0) {
            insert = false;
        } else {
            insert = true;
        }
        cur.close();
        return insert;
    }

    /**
     * 解析获取安全区域的相关数据
     * @param result
     * @param safeZone
     */
    public static void parseSafeZoneData(String result, ArrayList<SafeZoneServer> safeZone) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            //设置只有一个
            Iterator<String> itr = jsonObject.keys();
            String itrNext = itr.next();
            SafeZoneServer safeZoneItem=new SafeZoneServer();
            JSONObject jsonObject2 = jsonObject.getJSONObject(itrNext);

            String by = jsonObject2.getString("by");
            safeZoneItem.setBy(by);

            // "p" is read from the top-level object, not from the first key's object.
            JSONObject jsonObject3 = jsonObject.getJSONObject("p");
            String addr = jsonObject3.getString("addr");
            safeZoneItem.setAddr(addr);

            String alias = jsonObject3.getString("alias");
            safeZoneItem.setAlias(alias);

            int days = jsonObject3.getInt("days");
            safeZoneItem.setDays(days);

            int in_ts = jsonObject3.getInt("in_ts");
            safeZoneItem.setInt_ts(in_ts);

            int out_ts = jsonObject3.getInt("out_ts");
            safeZoneItem.setOut_ts(out_ts);

            // The coordinates are read with getInt, so any fractional part is cut off.
            int longitude = jsonObject3.getInt("longitude");
            safeZoneItem.setLongitude(longitude);

            int latitude = jsonObject3.getInt("latitude");
            safeZoneItem.setLatitude(latitude);

            int radius = jsonObject3.getInt("radius");
            safeZoneItem.setRadius(radius);

            safeZone.add(safeZoneItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成一个json串
     *
     * @param params 参数及其值
     * @return json串
     */
    public static String makeJsonString(LinkedHashMap<String, Object> params) {
        try {
            Object json = writeTo(params);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 生成一个json对象
     *
     * @param params 参数及其值
     * @return json对象
     */
    public static Object makeJsonObject(LinkedHashMap<String, Object> params) {
        try {
            Object json = writeTo(params);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * 将参数按顺序拼成json串
     *
     * @param params 参数及其值
     * @throws JSONException
     */
    static Object writeTo(LinkedHashMap<String, Object> params) throws JSONException {
        StringBuilder stringer = new StringBuilder();
        stringer.append("{");
        int index = 0;
        int size = params.entrySet().size();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // 键和字符串值需转义后再拼接
            stringer.append(JSONObject.quote(entry.getKey()));
            stringer.append(":");
            Object obj = entry.getValue();
            if (obj instanceof String) {
                stringer.append(JSONObject.quote(obj.toString()));
            } else if (obj instanceof Number) {
                // Whole-valued doubles lose their trailing zeros, e.g. 111.0000 becomes "111".
                stringer.append(JSONObject.numberToString((Number) obj));// 111.0000
            } else {
                stringer.append(obj);
            }

            // Adds a comma after every entry except the last, so an empty map gives "{}".
            if (++index != size)
                stringer.append(",");
        }
        stringer.append("}");
        return stringer.toString();
    }

    public String toString(LinkedHashMap<String, Object> params) {
        try {
            JSONStringer stringer = new JSONStringer();
            writeTo(stringer, params);
            return stringer.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 写入数据到JSONStringer
     *
     * @param stringer JSONStringer
     * @param params   参数及其值
     * @throws JSONException
     */
    static void writeTo(JSONStringer stringer, LinkedHashMap<String, Object> params) throws JSONException {
        // The JSONStringer version escapes and validates values itself and throws on types it
        // cannot write.
        stringer.object();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            stringer.key(entry.getKey()).value(entry.getValue());
        }
        stringer.endObject();
    }


}
