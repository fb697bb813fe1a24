package com.syrarex.kidproject.mapUtils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.HistoryStoreFlag;
import com.syrarex.kidproject.db.LocationHistory;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.serverdataModel.GPS;
import com.syrarex.kidproject.util.GpsCorrect;
import com.syrarex.kidproject.util.HttpUtils;
import com.google.android.gms.maps.model.LatLng;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Loads one day of the current device's positions. A finished day that was saved before (flag in
 * table_store) is read from loc_his_table; any other day is asked of the server (gps_history) and
 * saved. Progress and failures are posted to the handler as StrUtil codes.
 */
public class GetData {
	/**
	 * 86400 seconds. On a day with a clock change, end falls an hour before or after the next
	 * midnight.
	 */
	private static final long DAY_SECONDS = 24 * 60 * 60;

	/**
	 * "yyyy-MM-dd", in the phone's time zone.
	 */
	private String date;
	private Context context;
	private String deviceId;

	public GetData(String date, Context context) {
		this.date = date;
		this.context = context;
		// Read once here, so switching devices later does not affect this instance.
		this.deviceId = DemoApplication.getInstance().deviceId;
	}

	/**
	 * Returns the day's positions grouped by point, or null when the day has none or could not be
	 * loaded (the handler has then had nullSer, badnet or others).
	 */
	public GetDataReturnBean getDataFrom(Handler handler) {
		long begin;
		try {
			// SimpleDateFormat parses in the phone's default time zone. Dividing the milliseconds
			// by 1000 gives seconds, the unit the server and loc_his_table use.
			begin = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(StrUtil.others);
			return null;
		}
		// The window includes begin and excludes end; both queries use >= begin and < end.
		long end = begin + DAY_SECONDS;

		ArrayList<GPS> points = null;
		if (isStored()) {
			handler.sendEmptyMessage(StrUtil.fullloc);
			points = readLocal(begin, end);
			if (points.size() == 0) {
				// The saved rows were removed (e.g. with the device) while the flag stayed.
				handler.sendEmptyMessage(StrUtil.nullloc);
				new HistoryStoreFlag(context).delete(HistoryStoreFlag.DATE + "=? and "
						+ HistoryStoreFlag.DID + "=?", new String[] { date, deviceId });
				points = null;
			}
		}

		// Also reached when a flag existed but its rows were gone.
		if (points == null) {
			handler.sendEmptyMessage(StrUtil.inSearch);
			CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSHistory(
					deviceId, String.valueOf(begin), String.valueOf(end), true);
			int status = result.getStatus();
			// A status of -1 means no answer at all; any status other than 200 counts as a
			// failure.
			if (status == -1) {
				handler.sendEmptyMessage(StrUtil.badnet);
				return null;
			} else if (status != 200) {
				handler.sendEmptyMessage(StrUtil.others);
				return null;
			}
			try {
				points = parseServer(result.getResp());
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(StrUtil.others);
				return null;
			}
			// An empty day is neither stored nor flagged, so it is asked of the server again next
			// time.
			if (points.size() == 0) {
				handler.sendEmptyMessage(StrUtil.nullSer);
				return null;
			}
			handler.sendEmptyMessage(StrUtil.fullSer);
			storeLocal(points, begin, end);
		}
		Log.e("GetData", date + " points:" + points.size());
		return group(points);
	}

	private boolean isStored() {
		// "1" matches the INTEGER column through numeric affinity.
		Cursor cursor = HistoryStoreFlag.selectWithQuery(context, null, HistoryStoreFlag.DATE
				+ "=? and " + HistoryStoreFlag.DID + "=? and " + HistoryStoreFlag.ISTOREFLAG + "=?",
				new String[] { date, deviceId, "1" }, null);
		boolean stored = cursor.getCount() > 0;
		cursor.close();
		return stored;
	}

	private ArrayList<GPS> readLocal(long begin, long end) {
		ArrayList<GPS> points = new ArrayList<GPS>();
		// The bounds are bound as strings, but the INTEGER column makes them compare numerically.
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery("select * from "
				+ LocationHistory.TABLE_LOC_HIS + " where " + LocationHistory.DID + "=? and "
				+ LocationHistory.DATETIME + ">=? and " + LocationHistory.DATETIME + "<?",
				new String[] { deviceId, String.valueOf(begin), String.valueOf(end) });
		while (cursor.moveToNext()) {
			GPS gps = new GPS();
			gps.setTimeStamp(cursor.getLong(cursor.getColumnIndex(LocationHistory.DATETIME)));
			gps.setLatitude(cursor.getDouble(cursor.getColumnIndex(LocationHistory.LATITUDE)));
			gps.setLongitude(cursor.getDouble(cursor.getColumnIndex(LocationHistory.LONGITUDE)));
			gps.setFrom(cursor.getInt(cursor.getColumnIndex(LocationHistory.FROM)));
			gps.setRange(cursor.getInt(cursor.getColumnIndex(LocationHistory.RANGE)));
			gps.setAddr(cursor.getString(cursor.getColumnIndex(LocationHistory.ADDRESS)));
			points.add(gps);
		}
		cursor.close();
		return points;
	}

	/**
	 * The reply is an array of positions with the fields of gps_loc: latitude, longitude,
	 * timestamp, from, range and, when known, addr.
	 */
	private ArrayList<GPS> parseServer(String resp) throws JSONException {
		ArrayList<GPS> points = new ArrayList<GPS>();
		// This throws JSONException when resp is not an array or a required field is missing.
		// optString gives "" when addr is absent, so the stored address is then empty, not null.
		JSONArray array = new JSONArray(resp);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			GPS gps = new GPS();
			gps.setLatitude(object.getDouble("latitude"));
			gps.setLongitude(object.getDouble("longitude"));
			gps.setTimeStamp(object.getLong("timestamp"));
			gps.setFrom(object.getInt("from"));
			gps.setRange(object.getInt("range"));
			gps.setAddr(object.optString("addr"));
			points.add(gps);
		}
		return points;
	}

	/**
	 * Replaces the day's saved rows with these. A day that is over cannot change any more, so it
	 * is flagged as saved and later read from here.
	 */
	private void storeLocal(ArrayList<GPS> points, long begin, long end) {
		LocationHistory.Builder builder = new LocationHistory.Builder(context, deviceId);
		// Deleting first means fetching a day again does not duplicate its rows. The Builder is
		// reused, but every field is set again on each pass.
		builder.build().delete(LocationHistory.DID + "=? and " + LocationHistory.DATETIME
				+ ">=? and " + LocationHistory.DATETIME + "<?",
				new String[] { deviceId, String.valueOf(begin), String.valueOf(end) });
		for (GPS gps : points) {
			builder.dateTime(gps.getTimeStamp()).latitude(gps.getLatitude())
					.longitude(gps.getLongitude()).from(gps.getFrom()).range(gps.getRange())
					.address(gps.getAddr()).build().insert();
		}
		// Only a day whose window has ended is flagged. Today's partial track stays unflagged and
		// is fetched again; end equal to now counts as ended.
		if (end <= System.currentTimeMillis() / 1000) {
			HistoryStoreFlag flag = new HistoryStoreFlag(context);
			flag.setDate(date);
			flag.setDeviceID(deviceId);
			flag.setIstore(1);
			flag.insert();
		}
	}

	/**
	 * Groups the positions by point, newest first; GetDataReturnBean turns the point list round.
	 * sN numbers the day's positions from 1 in time order. Points reported by base station (from
	 * 4) go to the GSM list and are not part of the track. GPS fixes (from 1) are corrected first.
	 */
	private GetDataReturnBean group(ArrayList<GPS> points) {
		Collections.sort(points, new Comparator<GPS>() {
			@Override
			public int compare(GPS lhs, GPS rhs) {
				return Long.compare(rhs.getTimeStamp(), lhs.getTimeStamp());
			}
		});
		GpsCorrect gpsCorrect = new GpsCorrect();
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> listMap = new LinkedHashMap<LatLng, ArrayList<GetDataBean>>();
		ArrayList<LatLng> gsmLatLngs = new ArrayList<LatLng>();
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		int size = points.size();
		for (int i = 0; i < size; i++) {
			GPS gps = points.get(i);
			double lat = gps.getLatitude();
			double lng = gps.getLongitude();
			// Only GPS fixes (from 1) go through the correction; other sources are used as
			// received.
			if (gps.getFrom() == 1) {
				double[] corrected = gpsCorrect.transform(lat, lng);
				lat = corrected[0];
				lng = corrected[1];
			}
			LatLng latLng = new LatLng(lat, lng);
			// LatLng equality compares the exact coordinates, so only identical points share a
			// marker.
			ArrayList<GetDataBean> beans = listMap.get(latLng);
			if (beans == null) {
				beans = new ArrayList<GetDataBean>();
				listMap.put(latLng, beans);
				// The first and therefore newest position at a point decides whether it goes to
				// the GSM list or the track.
				if (gps.getFrom() == 4) {
					gsmLatLngs.add(latLng);
				} else {
					latLngs.add(latLng);
				}
			}
			// With the list newest first, size - i numbers the oldest as 1. For 3 points the
			// newest gets 3.
			beans.add(new GetDataBean(String.valueOf(gps.getTimeStamp()), gps.getFrom(),
					gps.getAddr(), size - i));
		}
		return new GetDataReturnBean(gsmLatLngs, latLngs, listMap);
	}
}
