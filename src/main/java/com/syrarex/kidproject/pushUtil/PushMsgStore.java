/*
 * Thread that fetches a device's location for a push token and stores it as a push message. run
 * makes the HTTP call, and parsLocation fills the given builder from the JSON, correcting GPS
 * coordinates. The built message is then inserted. If the message box was requested and the device
 * is the app's current one, a message_center broadcast carries the fix. A successful insert marks
 * the callback key in preferences and broadcasts a refresh. setDevId, and setMsgBoxInfo if a
 * broadcast is wanted, must be called before start.
 */
package com.syrarex.kidproject.pushUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.PushMessage;
import com.syrarex.kidproject.util.GpsCorrect;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgStore extends Thread {

	private Context context;
	private String devid;
	private String token;
	private String cb;
	private PushMessage.Builder pushMsgBuilder;
	private String pMsgTitle;
	private String des;
	private boolean send = false;
	/**
	 * JSON keys read by parsLocation.
	 */
	private String time_str = "timestamp";
	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	private String signal_str = "from";
	private String range_str = "range";
	private String bat = "battery";
	/**
	 * -1 marks a value absent from the response; these fields are also the extras of the
	 * message_center broadcast.
	 */
	long timestamp = -1;
	int range = -1;
	double longitude = -1;
	double latitude = -1;

	public PushMsgStore(Context context, String token, PushMessage.Builder pushMsgBuilder, String cb) {
		this.context = context;
		this.token = token;
		this.cb = cb;
		this.pushMsgBuilder = pushMsgBuilder;
	}

	/**
	 * send asks for the message_center broadcast; run clears it after one broadcast.
	 */
	public void setMsgBoxInfo(String pMsgTitle, String des, boolean send) {
		this.pMsgTitle = pMsgTitle;
		this.des = des;
		this.send = send;
	}

	public void setDevId(String devid) {
		this.devid = devid;
	}

	@Override
	public void run() {
		super.run();
		CSSResult<Integer, String> gpsLoc = HttpUtils.newInstance(context).getGPSLoc(devid,token, true);
		PushMessage.Builder msgCenterBuilder = parsLocation(gpsLoc,pushMsgBuilder);
		// A non-200 status already makes parsLocation return null; the status check also guards
		// the case where the builder was replaced by null.
		if(gpsLoc.getStatus().intValue() == 200 && msgCenterBuilder != null) {
			long insertIndex = msgCenterBuilder.build().insert();
			Intent intent = new Intent();
			// Compares against the application's current deviceId, so fixes for other devices are
			// stored without the location broadcast.
			if (send && DemoApplication.getInstance().deviceId.equals(devid)) {
				intent.setAction("message_center");
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("radius", range);
				intent.putExtra("ts", timestamp);
				intent.putExtra("pMsgTitle", pMsgTitle);
				intent.putExtra("des", des);
				context.sendBroadcast(intent);
				send = false;
			}

			// insert returning -1 means no row was stored, so the callback is not marked and no
			// refresh is sent. The refresh goes out on a copy of the Intent, so its location extras
			// ride along and the one already sent keeps its action.
			if (insertIndex != -1) {
				storePushMsgCB(context, cb);
				intent = new Intent(intent);
				intent.setAction("refreshNewMessage");
				intent.putExtra("refresh", "getFromDatabase");
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Returns null for a non-200 status or unparsable JSON; otherwise it fills the builder and
	 * writes timestamp, range and coordinates into this object's fields for run to broadcast.
	 */
	private PushMessage.Builder parsLocation(CSSResult<Integer, String> result, PushMessage.Builder builder) {
		int signal_from = -1;
		if (result.getStatus().intValue() != 200) {
			builder = null;
		} else {
			String localAddress = null;
			int bt = -1;
			String resp = result.getResp();
			try {
				JSONObject jsonobject = new JSONObject(resp);

				if(jsonobject.has(signal_str)) {
					signal_from = jsonobject.getInt(signal_str);
				}
				if(jsonobject.has(time_str)) {
					timestamp = jsonobject.getLong(time_str);
				}
				if(jsonobject.has(range_str)) {
					range = jsonobject.getInt(range_str);
				}
				if(jsonobject.has(jingdu_str)) {
					longitude = jsonobject.getDouble(jingdu_str);
				}
				if(jsonobject.has(weidu_str)) {
					latitude = jsonobject.getDouble(weidu_str);
				}
				if(jsonobject.has(bat)) {
					bt = jsonobject.getInt(bat);
				}
				if(jsonobject.has("addr")) {
					localAddress = jsonobject.getString("addr");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				builder = null;
				return builder;
			}
			builder.address(localAddress);
			// Battery -1 means the key was absent, so null is stored instead of the text "-1"; 85
			// becomes "85".
			if (bt == -1) {
				builder.battery(null);
			} else {
				builder.battery(bt + "");
			}
			// from stays -1 when absent, and only the value 1 triggers correction.
			if (signal_from == 1) {// signal_from为1时对坐标进行纠偏
				GpsCorrect gpsCorrectErosion = new GpsCorrect();
				double[] transferedCoor = gpsCorrectErosion.transform(latitude, longitude);
				latitude = transferedCoor[0];
				longitude = transferedCoor[1];
			}
			builder.dateTime(timestamp);
			builder.latitude(latitude);
			builder.longitude(longitude);
			builder.from(signal_from);
			builder.range(range);
		}
		return builder;

	}

	/**
	 * Records the callback key as true in the PUSH_TOKEN preferences; commit writes synchronously
	 * on this thread.
	 */
	private void storePushMsgCB(Context context, String callb) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(callb, true).commit();
	}
}
