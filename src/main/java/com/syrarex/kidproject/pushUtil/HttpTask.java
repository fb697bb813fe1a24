/*
 * Fetches a device's location or audio-recording record over HTTP in the background and passes the
 * result on; the flag chooses which. Location results are parsed in getLoc, and GPS-sourced
 * coordinates are corrected. getAddress then turns them into a place name, logs the fix to the
 * remote monitor and posts a LocBean to the handler. Audio results reuse the address, timestamp
 * and array that an earlier flag-4 fetch saved for the same token, log the record and queue a
 * download runnable. All of this runs while holding the shared locker, which is notified at the
 * end. Nothing is returned, so onPostExecute has nothing to do.
 */
package com.syrarex.kidproject.pushUtil;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.runnable.DownloadAudioRunnable;
import com.syrarex.kidproject.util.CMD_TYPE;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.GpsCorrect;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.RuleUtil;
import com.syrarex.kidproject.util.StoreMonitorLog;
import com.zendatro.API.CSSResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<Void, Void, String> {
	/*返回的响应结果的Json数组*/
	private JSONArray jsonArray = new JSONArray();
	/**
	 * Passed to the monitor log as the command kind; flags 3 and 4 leave it IDLE, and getAudio
	 * resets it to IDLE after logging.
	 */
	private CMD_TYPE cmd_type = CMD_TYPE.IDLE;
	//经度
	private double longtitude;
	//纬度
	private double latitude;
	//定位半径
	private int range;
	//电量
	private String battery;
	/**
	 * Receives what 0 messages carrying a LocBean and the kid's name; it is also given to the
	 * audio download runnable.
	 */
	private Handler httpHandle;
	//定位来源，1表示gps定位
	private int from;
	//翻译的地名
	private String c_address;
	//时间戳
	private long timestamp;
	//是否是应急卡的类型
	private boolean isEmergency;
	private String deviceid;
	private Context context;
	//数据来源，0表示实时定位；1表示常规定位
	private int flag;
	/**
	 * Token of the request; it keys the saved record data and must parse as an integer, because it
	 * goes through Integer.valueOf before logging.
	 */
	private String tk;
	/**
	 * Shared monitor: doInBackground runs entirely inside synchronized(locker), so tasks sharing
	 * it fetch one at a time, and locker.notify() wakes one thread waiting on it.
	 */
	private Object locker;

	public HttpTask(int flag, Context context, String deviceid, String tk, Object locker, Handler httpHandle) {
		this.flag = flag;
		this.context = context;
		this.deviceid = deviceid;
		this.tk = tk;
		this.locker = locker;
		this.httpHandle = httpHandle;
	}

	@Override
	protected String doInBackground(Void... params) {
		synchronized (locker) {
			CSSResult<Integer, String> report = null;
			// Flags 0, 1 and 4 fetch the location, and flags 2 and 3 fetch the audio resource;
			// only a 200 status leads to any parsing.
			if (flag == 0 ||  flag == 1 || flag == 4) {
				report = HttpUtils.newInstance(context).getGPSLoc(deviceid, true);
			}
			if (flag == 2 || flag == 3) {
				report = HttpUtils.newInstance(context).getAudioResource(deviceid, tk, true);
			}
			if(200 == report.getStatus().intValue()){
				switch (flag) {
					case 0 :
						cmd_type = CMD_TYPE.EMERGENCY_LOC;
						getLoc(report, 0);
						break;
					case 1 :
						cmd_type = CMD_TYPE.NORMAL_LOC;
						getLoc(report, 1);
						break;
					case 2 :
						cmd_type = CMD_TYPE.RECORD;
						getAudio(report, 2);
						break;
					case 3 :
						getAudio(report, 3);
						break;
					// Flag 4 saves the fix's array, timestamp and raw address under the token,
					// which is where getAudio later reads them from.
					case 4 :
						getLoc(report, 4);
						break;
					default :
						break;
				}
			}
			// Called whether or not the request succeeded, so a waiting thread is released even
			// when nothing was parsed.
			locker.notify();
			return null;
		}
	}

	/**
	 * i is the push flag given to the download runnable; fn and r must both be present, or the
	 * JSONException is printed and nothing is logged or downloaded.
	 */
	private void getAudio(CSSResult<Integer, String> report, int i) {
		Log.e("************* ", "************* getAudio ************* " + i);
		try {
			JSONObject jsonObject = new JSONObject(report.getResp());
			String fn = jsonObject.getString("fn"); // 被录音的文件名
			String receipt = jsonObject.getString("r");// 录音回执
			// The address, timestamp and array were saved for this token by an earlier flag-4
			// location fetch; without one the array stays empty.
			c_address = FilePreferenceStoreUtil.getInstance(context).getRecordAddrByTK(tk);
			timestamp = FilePreferenceStoreUtil.getInstance(context).getRecordTimestampByTK(tk);
			String savedArray = FilePreferenceStoreUtil.getInstance(context).getRecordJsonArrayByTK(tk);
			jsonArray = savedArray.isEmpty() ? new JSONArray() : new JSONArray(savedArray);
			StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceid, Integer.valueOf(tk), timestamp, c_address, "record_manifest", fn, receipt, true, false, jsonArray, cmd_type);
			DownloadAudioRunnable downloadAudioRunnable = new DownloadAudioRunnable(httpHandle, context,tk);
			downloadAudioRunnable.setPushFlag(i);
			downloadAudioRunnable.setFileid(fn);
			downloadAudioRunnable.setReceipt(receipt);
			downloadAudioRunnable.setDeviceid(deviceid);
			EventHandlingPoolUtils.newInstance().execute(downloadAudioRunnable);
			cmd_type = CMD_TYPE.IDLE;

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * i is the flag from doInBackground and decides whether this fix is saved for a later audio
	 * record.
	 */
	private void getLoc(CSSResult<Integer, String> report, int i) {
		try {
			JSONObject jsonObject = new JSONObject(report.getResp());
			// 对解析到的数据进行处理
			if (jsonArray.length() == 0) {
				jsonArray.put(jsonObject);
			} else {
				jsonArray.put(0, jsonObject);
			}
			// Missing keys fall back to opt defaults: 0 for timestamp, from and range, NaN for the
			// coordinates and an empty string for battery.
			timestamp = jsonObject.optLong("timestamp");
			if(i == 4){
				FilePreferenceStoreUtil.getInstance(context).storeRecordJsonArrayByTK(tk, jsonArray.toString());
				FilePreferenceStoreUtil.getInstance(context).storeRecordTimestampByTK(tk, timestamp);
			}
			longtitude = jsonObject.optDouble("longitude");
			latitude = jsonObject.optDouble("latitude");
			battery = jsonObject.optString("battery");
			from = jsonObject.optInt("from");
			range = jsonObject.optInt("range");

			// from 1 marks a GPS fix; transform returns latitude at index 0 and longitude at index
			// 1.
			if(from == 1){
				GpsCorrect gpsCorrect = new GpsCorrect();
				double[] transferedCoor = gpsCorrect.transform(latitude, longtitude);
				latitude = transferedCoor[0];
				longtitude = transferedCoor[1];
			}else{
				latitude = latitude;
				longtitude = longtitude;
			}
			Log.e("ht","0");
			getAddress(latitude, longtitude, i);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String result) {

	}

	/**
	 * The callback runs with the corrected coordinates; an address of "get address error" makes it
	 * skip logging and posting.
	 */
	private void getAddress(final double latitude, final double longtitude, final int i) {
		new GoogleMapAddrThread(Locale.getDefault().getLanguage(), latitude, longtitude, new ResultCallBack() {
			@Override
			public void result(String address) {
				String d_tk = "";
				if (!"get address error".equals(address)) {
					if (!d_tk.equals(tk)) {
						d_tk = tk;
						LocBean locBean = null;
						c_address = address;
						// Keeps the text after the first character of the city marker: a marker
						// found at index 5 keeps text from index 6, and a missing marker gives
						// indexOf -1, so the whole address is kept.
						c_address = c_address.substring(c_address.indexOf(context.getString(R.string.city)) + 1);
						if(!RuleUtil.isChinese()){
							c_address = context.getString(R.string.nearby_lowcase) + c_address;
						}
						Log.e("地址",address);
						Log.e("地址2",c_address);
						if(i == 4){
							// Saves the untrimmed address, so getAudio logs the full text.
							FilePreferenceStoreUtil.getInstance(context).storeRecordAddrByTK(tk,address);
						}
						locBean = new LocBean(timestamp, longtitude, latitude, battery, c_address, from, range,deviceid);
						// The monitor gets the untrimmed address, while the LocBean carries the
						// trimmed one.
						StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceid, Integer.valueOf(d_tk), timestamp, address, "gps_loc", null, null, true, isEmergency, jsonArray, cmd_type);
						Bundle bundle = new Bundle();
						String name = getNameFromDB();
						bundle.putString("nameOfKid", name);
						bundle.putString("devid", deviceid);
						Message msg = new Message();
						Log.e("ht","3");
						msg.what = 0;
						msg.obj = locBean;
						msg.setData(bundle);
						httpHandle.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * Starts from the default name; with a non-empty deviceid, every matching row is walked and
	 * the last row's devName wins.
	 */
	private String getNameFromDB() {
		Cursor cur = getDataAccordingToDeviceid(deviceid);
		String name = context.getString(R.string.baby_default_name);
		if (null == deviceid || "".equals(deviceid)) {

		} else {
			if (cur.moveToFirst()) {
				do {
					name = cur.getString(cur.getColumnIndex("devName"));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return name;
	}

	private Cursor getDataAccordingToDeviceid(String deviceid) {
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID = ?",new String[] { deviceid });
		return cur;
	}

}
