/*
 * Lists the safe zones of the device given by DemoApplication's deviceId and lets the user open,
 * add or delete them. Entries are first read from the local safe_zone_table into dataList.
 * DownLoadDataAsyncTask fetches them from the server when none are stored, on swipe refresh, or
 * when the editor returns RESULT_OK; parseJSON then rebuilds dataList and inserts unseen zones
 * into the database. Tapping a zone starts SafeZoneMapShow in EDIT mode, and tapping the row at
 * position dataList.size() starts ADD mode while fewer than five exist. A confirmed long press
 * runs DeleteAsyncTask, which removes the zone on the server, in the database and in dataList. The
 * shared SafeZone.Builder comes from initSafeZone and must exist before any database or delete
 * step.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarex.kidproject.Adapter_SafeZoneList;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.db.SafeZone;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeZoneList extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Request code for SafeZoneMapShow; onActivityResult checks only the result code, not this
	 * value.
	 */
	private final int UPDATE_OR_ADD = 100;
	/**
	 * Backing list for the adapter and the source of every position used by clicks and deletes; it
	 * is refilled in place and never reassigned.
	 */
	private ArrayList<SafeZoneInfo> dataList = new ArrayList<SafeZoneInfo>();
	private ProgressDialog mProgressDialog;
	/**
	 * Shared builder bound to the device id; database queries, inserts and deletes, and the delete
	 * request map, are all built from it.
	 */
	private SafeZone.Builder builder;
	private ListView mListView;
	private Adapter_SafeZoneList adapter;
	private SwipeRefreshLayout refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.layout_new_safezone_list);
		Slidr.attach(this, 0, 0);
		initTitle();
		// Must run before getDatabase below, which queries through builder.
		initSafeZone();
		View layoutTitleBar = findViewById(R.id.titleBar_satfe);
		TextView tvTotalTitle = (TextView) layoutTitleBar
				.findViewById(R.id.titlebar_title);// 设置主title显示内容
		tvTotalTitle.setText(R.string.Safe_zone_title);
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemLongClickListener(this);
		adapter = new Adapter_SafeZoneList(SafeZoneList.this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		ImageView imgTitleBack = (ImageView) layoutTitleBar
				.findViewById(R.id.titlebar_back);// 设置titleback
		imgTitleBack.setImageResource(R.drawable.icon_back);
		imgTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SafeZoneList.this.finish();
			}
		});
		// The adapter is already attached, so this only loads stored zones into it.
		getDatabase();
		if (dataList.size() == 0) {
			new DownLoadDataAsyncTask().execute();
		}
		refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout);
		// DownLoadDataAsyncTask.onPostExecute stops this spinner whether or not the request
		// succeeded.
		refresh.setColorScheme(R.color.blue_bright, R.color.green_light,
				R.color.orange_light, R.color.red_light);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				SafeZoneList.this.getData();
			}
		});
	}

	/** 初始化标题栏 ***/
	private void initTitle() {
		// Searches the whole content view rather than titleBar_satfe; onCreate attaches the same
		// back behaviour again to the button inside titleBar_satfe.
		ImageView title_back = (ImageView) findViewById(R.id.titlebar_back);
		title_back.setVisibility(View.VISIBLE);
		/** 设置返回事件 ***/
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SafeZoneList.this.finish();
			}
		});
	}

	/**
	 * Fills dataList from the database and hands it to the adapter; if nothing is stored it starts
	 * a download, whose result replaces the list later on the UI thread.
	 */
	private void getDatabase() {
		getFromDatabase();
		if (dataList.size() == 0) {
			getData();
		}
		Log.e("从数据库中获取的条数", dataList.size() + " ");
		Log.e("toString", dataList.toString());
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
	}

	// 网络请求数据
	public void getData() {
		new DownLoadDataAsyncTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SafeZoneList.this, SafeZoneMapShow.class);
		Log.e("当前位置", position + " ");
		// A position equal to the list size is the row after the last zone, used for adding; with
		// five or more zones a toast blocks the add.
		if (position == dataList.size()) {
			if (dataList.size() >= 5) {
				ToastUtil.show(SafeZoneList.this, R.string.no_more_than_5_);
				return;
			} else {
				intent.putExtra("STARTFROM", "ADD");
			}
		} else {
			Log.e("安全区域半径", dataList.get(position).radius + " ");
			// For an existing zone every field goes into the extras; id is the local row id and
			// safezone_id is the key from the server JSON that delete requests use.
			intent.putExtra("STARTFROM", "EDIT");
			intent.putExtra("addr", dataList.get(position).addr);
			intent.putExtra("alias", dataList.get(position).alias);
			intent.putExtra("latitude", dataList.get(position).lat);
			intent.putExtra("longitude", dataList.get(position).lng);
			intent.putExtra("in_ts", dataList.get(position).in_ts);
			intent.putExtra("out_ts", dataList.get(position).out_ts);
			intent.putExtra("days", dataList.get(position).day);
			intent.putExtra("radius", dataList.get(position).radius);
			intent.putExtra("id", dataList.get(position).id);
			intent.putExtra("safezone_id", dataList.get(position).safezone_id);
			Log.e("当前点击信息", dataList.toString());
		}

		// Addresses and names of all zones are sent in list order, together with the tapped index.
		ArrayList<String> addrList = new ArrayList<String>();
		ArrayList<String> zoneNameList = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			addrList.add(dataList.get(i).getAddr());
			zoneNameList.add(dataList.get(i).getAlias());
		}
		intent.putExtra("ITEMINDEX", position);
		intent.putStringArrayListExtra("SAFEADDRESS", addrList);
		intent.putStringArrayListExtra("zonename", zoneNameList);
		startActivityForResult(intent, UPDATE_OR_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result clears the list and reloads it from the server; the progress dialog shown
		// here is dismissed in DownLoadDataAsyncTask.onPostExecute.
		if (resultCode == RESULT_OK) {
			dataList.clear();
			showProDialog(getString(R.string.update_list));
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The add row has no zone behind it, so the long press is left unconsumed.
		if (position == dataList.size()) {
			/** 最后一个ListView */
			return false;
		}
		// Copied into a final local so the dialog's click listener can use it.
		final int pos = position;
		final AlertDialog_Message message = new AlertDialog_Message(this);
		message.setTitle(R.string.warning);
		message.setMessage(String.format(getString(R.string.delete_security_zone),dataList.get(pos).getAlias()));
		message.setPositiveButton(R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The non-cancelable progress dialog stays up until DeleteAsyncTask.onPostExecute
				// dismisses it.
				showProDialog(getString(R.string.security_zone_deleting));
				deleteData(pos);
				message.dismiss();
			}
		});
		message.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				message.dismiss();
			}
		});
		// Returning true consumes the long press.
		return true;
	}

	private void showProDialog(String msg) {
		// Each call creates a new dialog and keeps only the latest in mProgressDialog, which the
		// task callbacks dismiss.
		mProgressDialog = new ProgressDialog(SafeZoneList.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	private void deleteData(int pos) {
		// The zone's server key and its list position are captured now; both are used after the
		// request finishes.
		new DeleteAsyncTask(dataList.get(pos).safezone_id, pos).execute();
	}

	/**
	 * Sends the delete request off the UI thread and removes the local row on status 200; dataList
	 * and the UI are updated afterwards in onPostExecute.
	 */
	class DeleteAsyncTask extends AsyncTask<String, Void, String> {
		int id, pos;

		public DeleteAsyncTask(int id, int pos) {
			super();
			this.id = id;
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The request map is built from the shared builder after setting its id to the zone's
			// server key.
			HashMap<String, String> dict = builder.id(id).build()
					.packHashMapData(1);
			CSSResult<Integer, String> delete_result = HttpUtils.newInstance(
					SafeZoneList.this).setSafeZone(
					DemoApplication.getInstance().deviceId, dict);
			Log.e("删除数据", dict.toString());
			// Only status 200 counts as success; any other status leaves result null, and the zone
			// stays in both the database and the list.
			if (delete_result.getStatus() == 200) {
				// Runs before dataList.remove in onPostExecute, because deleteFromDatabase reads
				// the zone's safezone_id from dataList at pos.
				deleteFromDatabase(pos);
				result = "ok";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, from any non-200 status, shows the failure toast.
			if ("ok".equals(result)) {
				dataList.remove(pos);
				adapter.notifyDataSetChanged();
				ToastUtil.show(SafeZoneList.this, R.string.delete_successfully);
			} else {
				ToastUtil.show(SafeZoneList.this, R.string.delete_failed);
			}
			// Dismissed on both outcomes, since the user cannot cancel it.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	private void deleteFromDatabase(int pos) {
		// Deletes every local row whose safezoneId matches the zone at pos.
		String sql = "safezoneId=?";
		String[] selectSql = new String[1];
		selectSql[0] = String.valueOf(dataList.get(pos).safezone_id);
		builder.build().delete(sql, selectSql);
	}

	private class DownLoadDataAsyncTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Returns the response body only for status 200 and null otherwise, which
			// onPostExecute reports as a load failure.
			String result = null;
			CSSResult<Integer, String> getResult = getFromService();
			if (getResult.getStatus() == 200) {
				result = getResult.getResp();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The swipe spinner is stopped first, on success and failure alike.
			refresh.setRefreshing(false);
			if (result != null) {
				// Cleared before parsing so the server reply replaces, rather than extends, the
				// current list; on failure the old list is kept.
				dataList.clear();
				parseJSON(result);
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(SafeZoneList.this,
						R.string.loading_failed_try_again);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Expects a JSON object whose keys are numeric server ids, each mapping to an object with a
	 * "p" member that holds the zone fields; for example, {"12":{"p":{...}}} gives safezone_id 12.
	 */
	public void parseJSON(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String tempKey = keys.next();
				int id = Integer.valueOf(tempKey);
				JSONObject tempObject = jsonObject.optJSONObject(tempKey);
				JSONObject p = tempObject.optJSONObject("p");
				try {
					// Strings are encoded with the default charset and decoded as UTF-8; the inner
					// catch covers only that decoding.
					String addr = new String(p.optString("addr").getBytes(),
							"UTF-8");
					String alias = new String(p.optString("alias").getBytes(),
							"UTF-8");
					// Missing fields fall back to org.json defaults: 0 for the int fields, NaN for
					// the coordinates and an empty string for text.
					int day = p.optInt("days");
					int in_ts = p.optInt("in_ts");
					double lat = p.optDouble("latitude");
					double lng = p.optDouble("longitude");
					int out_ts = p.optInt("out_ts");
					int radius = p.optInt("radius");
					SafeZoneInfo m = new SafeZoneInfo();
					m.addr = addr;
					m.alias = alias;
					m.day = day;
					m.in_ts = in_ts;
					m.lat = lat;
					m.lng = lng;
					m.out_ts = out_ts;
					m.radius = radius;
					m.safezone_id = id;
					// Each parsed zone is also stored locally with safe level 2, unless a row with
					// the same server id already exists.
					addToDatabase(addr, alias, day, in_ts, out_ts, lat, lng, radius, id, 2);
					dataList.add(m);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addToDatabase(String address, String alias, int day, int in_ts, int out_ts, double lat, double lng, int radius, int safezone_id, int safe_level) {
		Log.e("加入到数据库中的数据", radius+" "+alias+" "+day+" "+in_ts+" "+out_ts+" "+lat+" "+lng+" "+radius+" "+safezone_id+" "+safe_level);
		// Inserts only when no row has this safezone_id, so repeated downloads do not duplicate
		// zones and existing rows keep their stored values.
		if (!isInDatabase(safezone_id)) {
			builder.addr(address).alias(alias)
					.days(day).in_ts(in_ts).out_ts(out_ts).latitude(lat)
					.longitude(lng).radius(radius)
                    .id(safezone_id).safe_level(safe_level).build().insert();
		}
	}

	private boolean isInDatabase(int safezoneid) {
		String sql = "select * from safe_zone_table where safezoneId=? ";
		String[] sqlAgs = new String[1];
		sqlAgs[0] = String.valueOf(safezoneid);
		Cursor cursor = builder.build().selectWithRawQuery(sql, sqlAgs);
		Log.e("cursor", cursor.getCount() + " ");
		// Any matching row counts as present; the cursor is closed on both branches before
		// returning.
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	private void getFromDatabase() {
		// Cleared first so the list holds only the stored rows for this device.
		dataList.clear();
		String sql = "select * from safe_zone_table where id_device=?";
		String[] sqlAgs = new String[1];
		sqlAgs[0] = DemoApplication.getInstance().deviceId;
		Cursor cursor = builder.build().selectWithRawQuery(sql, sqlAgs);
		Log.e("当前devicedID", "deviceID"
				+ DemoApplication.getInstance().deviceId + "cursor：" + cursor.getCount() + " ");
		// An empty cursor leaves dataList empty, which getDatabase answers with a download.
		if (cursor.moveToFirst()) {
			do {
				// Column indices are looked up by name for each row; the names differ from the
				// JSON fields, for example section_name holds the alias and effactive_day holds
				// the days.
				int num_addr = cursor.getColumnIndex("address");
				int num_alias = cursor.getColumnIndex("section_name");
				int num_lat = cursor.getColumnIndex("latitude");
				int num_lng = cursor.getColumnIndex("longitude");
				int num_in_ts = cursor.getColumnIndex("date_in");
				int num_out_ts = cursor.getColumnIndex("date_out");
				int num_day = cursor
						.getColumnIndex("effactive_day");
				int num_radius = cursor.getColumnIndex("radius");
				int num_id = cursor.getColumnIndex("id");
                int num_safezoneID = cursor.getColumnIndex("safezoneId");
				String addr = cursor.getString(num_addr);
				String alias = cursor.getString(num_alias);
				double lat = cursor.getDouble(num_lat);
				double lng = cursor.getDouble(num_lng);
				int in_ts = cursor.getInt(num_in_ts);
				int out_ts = cursor.getInt(num_out_ts);
				int day = cursor.getInt(num_day);
				int radius = cursor.getInt(num_radius);
				int id = cursor.getInt(num_id);
                int safezone_id = cursor.getInt(num_safezoneID);
				SafeZoneInfo m = new SafeZoneInfo();
				m.addr = addr;
				m.alias = alias;
				m.day = day;
				m.in_ts = in_ts;
				m.lat = lat;
				m.lng = lng;
				m.out_ts = out_ts;
				m.radius = radius;
				m.id = id;
                m.safezone_id = safezone_id;
				Log.e("加入到数据库中获取数据", radius+" "+alias+" "+day+" "+in_ts+" "+out_ts+" "+lat+" "+lng+" "+radius+" "+safezone_id+" ");
				dataList.add(m);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
			return;
		}
	}

    private void initSafeZone() {
        builder = new SafeZone.Builder(SafeZoneList.this,
                DemoApplication.getInstance().deviceId);
    }

	private CSSResult<Integer, String> getFromService() {
		// Called only from DownLoadDataAsyncTask.doInBackground, so the request runs off the UI
		// thread; the response and status are logged before returning.
		CSSResult<Integer, String> result = HttpUtils.newInstance(
				SafeZoneList.this).getSafeZone(
				DemoApplication.getInstance().deviceId);
		Log.e("从服务器中获取最新的数据",
				result.getResp() + String.valueOf(result.getStatus()));
		return result;
	}

	/**
	 * One safe zone as shown in the list and passed to SafeZoneMapShow; id is the local row id and
	 * is set only when read from the database, while safezone_id is the server key. toString
	 * leaves out both ids.
	 */
	public class SafeZoneInfo {
		public String addr;
		public String alias;
		public int day;
		public int in_ts;
		public int out_ts;
		public double lat;
		public double lng;
		public int radius;
        public int id;
		public int safezone_id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "SafeZoneInfo [addr=" + addr + ", alias=" + alias + ", day="
					+ day + ", in_ts=" + in_ts + ", out_ts=" + out_ts
					+ ", lat=" + lat + ", lng=" + lng + ", radius=" + radius
					+ "]";
		}

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public int getIn_ts() {
			return in_ts;
		}

		public void setIn_ts(int in_ts) {
			this.in_ts = in_ts;
		}

		public int getOut_ts() {
			return out_ts;
		}

		public void setOut_ts(int out_ts) {
			this.out_ts = out_ts;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public int getRadius() {
			return radius;
		}

		public void setRadius(int radius) {
			this.radius = radius;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The closing animation pair replaces the default only when the activity is finishing.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
	}
}
