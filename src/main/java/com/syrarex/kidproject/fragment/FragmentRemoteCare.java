/*
 * Shows the selected device's care log as a list of location and audio records from the local
 * remote_monitor_msg_table, with date header rows that stay pinned while scrolling. A load runs on
 * a pool thread. getDataFromDB fills the work lists, then dealWithListChange geocodes missing
 * addresses one row at a time and queues missing audio downloads; it waits up to 12 seconds per
 * row on locker until the geocoding callback notifies it. mHandler then copies the work lists to
 * the adapter. Public edit-mode methods keep checkbox state in delInfo and report all-checked
 * changes to the host, which must then be a TakeCareDaily.
 */
package com.syrarex.kidproject.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.LogMapActivity;
import com.syrarex.kidproject.activity.TakeCareDaily;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.PinnedSectionListView;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.runnable.DownloadAudioRunnable;
import com.syrarex.kidproject.serverdataModel.AudioRec;
import com.syrarex.kidproject.serverdataModel.GPS;
import com.syrarex.kidproject.serverdataModel.MonitorLogInfo;
import com.syrarex.kidproject.service.BraceletService;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.PublicMember;
import com.syrarex.kidproject.util.RuleUtil;
import com.zendatro.API.CSSResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 儿童关爱
 */

@SuppressLint("UseSparseArrays")
public class FragmentRemoteCare extends Fragment {

	private PinnedSectionListView refreshListView;
	private SwipeRefreshLayout swipLayout;
	/**
	 * Rows currently displayed. After a load the adapter holds this same list object, so deletions
	 * through adapter.monitorInfoList change it too and click positions stay aligned.
	 */
	ArrayList<MonitorLogInfo> logInfoList = new ArrayList<MonitorLogInfo>();
	ArrayList<MonitorLogInfo> logInfoListServer = new ArrayList<MonitorLogInfo>();
	ArrayList<String> addressInfo = new ArrayList<String>();
	private TextView tvEmptyPrompt;
	// 记录选择的checkbox
	private HashMap<MonitorLogInfo, Boolean> delInfo = new HashMap<MonitorLogInfo, Boolean>();
	private MyAdapter adapter;
	/**
	 * True when no load is running. refreshData clears it and mHandler sets it back, so a refresh
	 * requested during a load is dropped.
	 */
	private boolean isRefresh = true;
	public TextView remotemonitor_title;
	/**
	 * isAllCheck mirrors whether the host has been told that every record is checked; hasCheck is
	 * only a scratch flag for setDelete.
	 */
	private boolean hasCheck, isAllCheck;
	private String tempdeviceid;// 保存上一次的deviceid
	/**
	 * Last geocoded address, with the localized nearby suffix in Chinese; it is written on the UI
	 * thread inside the geocoding callback.
	 */
	private String addressName;
	/**
	 * the bound BraceletService
	 */
	protected BraceletService mService;
	/**
	 * whether edit mode status is or not
	 */
	private boolean isCheckBoxShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Remembers which device this list was loaded for, so onResume can detect a device switch.
		tempdeviceid = DemoApplication.getInstance().deviceId;
		View rootview = inflater.inflate(R.layout.activity_monitorlog, null);
		refreshListView = (PinnedSectionListView) rootview.findViewById(R.id.pinnedSectionListView);
		tvEmptyPrompt = (TextView) rootview.findViewById(R.id.tv_empty_prompt);
		refreshListView.setTextFilterEnabled(true);
		refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		swipLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeRefreshLayout);
		swipLayout.setColorScheme(R.color.blue_bright, R.color.green_light, R.color.orange_light, R.color.red_light);
		// The service is started and bound through the application context, so the binding belongs
		// to that context rather than to the host activity.
		getActivity().getApplicationContext().startService(new Intent(getActivity(), BraceletService.class));
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), BraceletService.class), conn, Service.BIND_AUTO_CREATE);
		// 开始加载数据
		refreshData(false);
		// Pulling down only hides the spinner again; it does not start a load.
		swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (swipLayout.isRefreshing()) {
					swipLayout.setRefreshing(false);
				}
			}
		});
		// The adapter is created after the load is queued; the adapter is only touched in
		// mHandler.handleMessage, which runs later as a queued message.
		adapter = new MyAdapter();
		refreshListView.setAdapter(adapter);
		// 启动地图界面
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("position ", position + " ");
				// logInfoList is the adapter's own list, so the position maps to the tapped row.
				// Header rows are skipped, and a record without GPS points only shows a toast.
				final MonitorLogInfo logInfo = logInfoList.get(position);
				if (logInfo.getDateOnly() != 1) {
					if ((logInfo.getGpsList() != null && logInfo.getGpsList().size() != 0)) {
						Intent intent = new Intent(getActivity(), LogMapActivity.class);
						intent.putParcelableArrayListExtra("GPS", logInfo.getGpsList());
						startActivity(intent);
					} else {
						ToastUtil.show(getActivity(), R.string.no_location_info);
					}
				}
			}
		});
		return rootview;
	}

	// serverflag 为 false 时从本地数据库读取
	private void refreshData(boolean serverflag) {
		// Drops the request while another load is in flight; the flag is restored in
		// mHandler.handleMessage.
		if (isRefresh) {
			swipLayout.setRefreshing(true);
			isRefresh = false;
			// Read by runnableHandleData on the pool thread; false means read from the local
			// database.
			this.getDataFromServer = serverflag;
			EventHandlingPoolUtils.newInstance().execute(runnableHandleData);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is also the adapter's list, so the adapter is left empty as well.
		logInfoList.clear();
		Log.e("msg ", " onDestroy ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("PublicMember.refreshRemoteMonitor  ", "" + PublicMember.refreshRemoteMonitor);
		// Reloads from the database when another device has been selected since the last load or
		// when PublicMember.refreshRemoteMonitor is set, then clears that flag.
		if (!tempdeviceid.equals(DemoApplication.getInstance().deviceId) || PublicMember.refreshRemoteMonitor) {
			tempdeviceid = DemoApplication.getInstance().deviceId;
			refreshData(false);
			PublicMember.refreshRemoteMonitor = false;
		}
	}

	/**
	 * Chooses the source for runnableHandleData. When true, the database read is skipped and
	 * dealWithListChange returns early unless it gets a result with status 200.
	 */
	private boolean getDataFromServer = true;
	/**
	 * Position in templogInfoList of the record being geocoded. Together with recordToken, it lets
	 * a late callback tell whether the worker is still waiting for it.
	 */
	private int index = 0;

	/**
	 * Built on the pool thread and copied for the UI by mHandler, so a new load can clear it
	 * without emptying the list on screen.
	 */
	private ArrayList<MonitorLogInfo> templogInfoList = new ArrayList<MonitorLogInfo>();

	private Runnable runnableHandleData = new Runnable() {
		@Override
		public void run() {
			// Both work lists are emptied first so rows from the previous load or device do not
			// carry over.
			tempAddreList.clear();
			templogInfoList.clear();
			CSSResult<Integer, String> resource = null;
			if (!getDataFromServer) {
				getDataFromDB();
			}
			// resource is always null here. On the database path the status check in
			// dealWithListChange does not apply, so addresses and audio are still processed.
			dealWithListChange(resource);
			Message msg = new Message();
			// The message carries no data; it only tells the handler that the work lists are
			// ready.
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// handleMessage ignores msg. mHandler is also handed to DownloadAudioRunnable, and
			// whatever message arrives, this method resets the spinner and republishes the current
			// work lists.
			swipLayout.setRefreshing(false);
			isRefresh = true;

			// Shallow copy: the row objects are shared, but clearing templogInfoList on the next
			// load leaves this list intact.
			logInfoList = (ArrayList<MonitorLogInfo>) templogInfoList.clone();
			
			if (logInfoList.size() != 0) {
				tvEmptyPrompt.setVisibility(View.GONE);
			} else {
				tvEmptyPrompt.setVisibility(View.VISIBLE);
			}
			addressInfo = (ArrayList<String>) tempAddreList.clone();
			// setData keeps a reference to logInfoList itself, not a copy.
			adapter.setData(logInfoList, addressInfo);
		}

	};

	/**
	 * Addresses gathered during a load. A header or an empty GPS list adds an empty string, and a
	 * stored address is added as is. A geocoded address is added by the callback only while its
	 * row still holds the same token. A null GPS list adds nothing.
	 */
	ArrayList<String> tempAddreList = new ArrayList<String>();

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a null mService is replaced, so a second connection with mService still set is
			// ignored.
			if (mService == null) {
				mService = ((BraceletService.CustomBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	/**
	 * Token (tk) of the record dealWithListChange is processing; getAddress captures it together
	 * with index.
	 */
	private int recordToken;

	private void getDataFromDB() {
		// Local counter used only for logging; it shadows the index field used by the geocoding
		// handshake.
		int index = 0;
		// Re-entry guard; the flag is cleared again after the cursor is closed.
		if (!getdataFromDB) {
			getdataFromDB = true;
			// Newest first, so a day's records are adjacent and headers come out in descending
			// date order.
			Cursor cur = SQLiteDBHelper.getInstance(getActivity()).rawQuery("select * from remote_monitor_msg_table where did = ? order by dateTime desc",
					new String[] { DemoApplication.getInstance().deviceId });
			Log.e("cur", cur.getCount() + "");
			String dateRecord = "";
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					do {
						index++;
						MonitorLogInfo monitorLogInfo = new MonitorLogInfo();
						long datetime = cur.getLong(cur.getColumnIndex("dateTime"));
						int id = cur.getInt(cur.getColumnIndex("logid"));
						monitorLogInfo.setId(id);
						String date = ConvertUtil.convertToDate(datetime);
						String time = ConvertUtil.convertToTime(datetime);
						String currentCursorDate = ConvertUtil.convertToDate(datetime);
						// A header row (dateOnly 1) is inserted whenever the day changes. For
						// example, rows from days A, A, B give header A, a1, a2, header B, b1.
						if (!dateRecord.equals(currentCursorDate)) {
							MonitorLogInfo monitorLogInfoDate = new MonitorLogInfo();
							dateRecord = currentCursorDate;
							monitorLogInfoDate.setDateOnly(1);
							monitorLogInfoDate.setDate(dateRecord);
							templogInfoList.add(monitorLogInfoDate);
						}
						int token = cur.getInt(cur.getColumnIndex("tk"));
						monitorLogInfo.setTk(token);
						String addr = cur.getString(cur.getColumnIndex("address"));
						String title = cur.getString(cur.getColumnIndex("title"));
						Log.e("gpsArraystr  ", "" + datetime + " " + addr + " " + title + " " + index + "token " + token);
						ArrayList<GPS> list = new ArrayList<GPS>();
						String gpsArraystr = cur.getString(cur.getColumnIndex("gpsArray"));
						// Each point gets the row's stored address, so the first point's address
						// tells getAddr whether geocoding is still needed.
						if (gpsArraystr != null) {
							try {
								JSONArray gpsArray = new JSONArray(gpsArraystr);
								for (int i = 0; i < gpsArray.length(); i++) {
									JSONObject jsonObject = gpsArray.getJSONObject(i);
									double latitudearray = jsonObject.getDouble("latitude");
									double longtitudearray = jsonObject.getDouble("longitude");
									int from = jsonObject.getInt("from");
									int range = jsonObject.getInt("range");
									long timeStamp = jsonObject.getLong("timestamp");
									if (datetime == 0) {
										datetime = timeStamp;
									}
									GPS gps = new GPS();
									gps.setLatitude(latitudearray);
									gps.setLongitude(longtitudearray);
									gps.setFrom(from);
									gps.setRange(range);
									gps.setTimeStamp(timeStamp);
									gps.setAddr(addr);
									list.add(gps);
								}
								// setGpsList runs only after the whole array has parsed. On a
								// JSONException the parsed points are not attached, and a tap on
								// the row shows the no-location toast.
								monitorLogInfo.setGpsList(list);
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						}
						monitorLogInfo.setT(title);
						String audioReceipt = cur.getString(cur.getColumnIndex("receipt"));
						String audioFile = cur.getString(cur.getColumnIndex("audioFile"));
						monitorLogInfo.setDate(date);
						monitorLogInfo.setTime(time);
						// Audio is attached only when both receipt and file name are present, and
						// always as a single AudioRec; that is why other code reads only element
						// 0.
						if (audioReceipt != null && audioFile != null) {
							List<AudioRec> listr = new ArrayList<AudioRec>();
							AudioRec audioRec = new AudioRec();
							audioRec.setPath(audioFile);
							audioRec.setReceipt(audioReceipt);
							listr.add(audioRec);
							monitorLogInfo.setAudioList(listr);
						}
						templogInfoList.add(monitorLogInfo);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			getdataFromDB = false;
		}
	}

	private void dealWithListChange(CSSResult<Integer, String> resource) {
		// Only results from the server path are checked. A missing result or a status other than
		// 200 leaves the work lists as they are.
		if (getDataFromServer) {
			if (resource == null || resource.getStatus() != 200) {
				return;
			}
		}
		tempAddreList.clear();
		// 去地址
		for (int i = 0; i < templogInfoList.size(); i++) {
			MonitorLogInfo monitorLogInfo = templogInfoList.get(i);
			// recordToken and index are set before getAddr so getAddress can capture which row the
			// lookup belongs to.
			recordToken = monitorLogInfo.getTk();
			if (monitorLogInfo.getDateOnly() == 1) {
				// Headers contribute an empty address entry.
				tempAddreList.add("");
			} else {
				index = i;
				getAddr(monitorLogInfo, i);
				List<AudioRec> audioList = templogInfoList.get(i).getAudioList();
				if (null != audioList) {
					// Only the first AudioRec is checked. A file missing under
					// ConstantParams.audioPath is queued for download without waiting for it.
					File file = new File(ConstantParams.audioPath + audioList.get(0).getPath());
					if (!file.exists()) {
						downloadAudio(audioList.get(0).getPath(), audioList.get(0).getReceipt(), DemoApplication.getInstance().deviceId);
					}
				}
			}
		}
	}

	/**
	 * Returns the GPS list only when a lookup was started, otherwise null.
	 */
	private List<GPS> getAddr(MonitorLogInfo monitorLogInfo, int index) {
		List<GPS> gpsList = monitorLogInfo.getGpsList();
		if (gpsList == null) {
			gpsList = null;
		} else if (gpsList.size() == 0) {
			tempAddreList.add("");
			gpsList = null;
		} else {
			String addr = gpsList.get(0).getAddr();
			if (addr == null || addr.equals("")) {
				double latitude = gpsList.get(0).getLatitude();
				double longitude = gpsList.get(0).getLongitude();
				// 等待地址查询回调，最多 12 秒
				synchronized (locker) {
					// getAddress is called while holding locker, and wait then releases the
					// monitor. That lets the UI-thread callback enter its own synchronized block
					// and notify. With no notify within 12000 ms, the worker moves on without an
					// address.
					getAddress(latitude, longitude);
					try {
						locker.wait(12000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				tempAddreList.add(addr);
				gpsList = null;
			}
		}
		return gpsList;
	}

	public void getAddress(final double latitude, final double longitude) {
		// Snapshot of the row being geocoded; the callback compares it with the live fields to see
		// whether the worker still waits on this row.
		final int rowIndex = index;
		final int rowToken = recordToken;
		new GoogleMapAddrThread(Locale.getDefault().getLanguage(), latitude, longitude, new ResultCallBack() {
			@Override
			public void result(final String address) {
				final Activity activity = FragmentRemoteCare.this.getActivity();
				// With no host activity nothing is stored, but a worker still waiting on this row
				// is released.
				if (activity == null) {
					synchronized (locker) {
						if (index == rowIndex && recordToken == rowToken) {
							locker.notify();
						}
					}
					return;
				}
				// Storing and notifying happen on the UI thread, so a busy UI thread delays the
				// worker, up to its 12 second timeout.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// On the failure string, no address is stored, but the waiting worker is
						// still notified.
						synchronized (locker) {
							if (!"get address error".equals(address)) {// 获取到地址
								Log.e("onRegeocodeSearched ", index + "  " + recordToken);
								// The Chinese locale keeps the nearby suffix. Other locales store
								// the bare address, and getView adds the device name and a nearby
								// text when drawing.
								addressName = address + activity.getString(R.string.nearby);
								if (!RuleUtil.isChinese()) {
									addressName = address;
									Log.e("", "addressName=" + addressName);
								}
								// Single quotes are doubled so the address fits inside the SQL
								// literal; the database row is matched by token, not by position.
								SQLiteDBHelper.getInstance(activity).execSQL("UPDATE remote_monitor_msg_table SET address='" + addressName.replace("'", "''")
										+ "' where tk='" + rowToken + "';");
								// The row index and token are captured when the lookup starts. The
								// in-memory row is only updated while it still holds that token.
								if (rowIndex < templogInfoList.size() && templogInfoList.get(rowIndex).getTk() == rowToken) {
									templogInfoList.get(rowIndex).getGpsList().get(0).setAddr(addressName);
									tempAddreList.add(addressName);
								}
							}
							// Notifies only while the worker is still on this row. For example,
							// row 3 times out and the worker moves to row 5, so index is 5. When
							// row 3's answer then arrives, index != rowIndex, so row 5 keeps
							// waiting for its own callback.
							if (index == rowIndex && recordToken == rowToken) {
								locker.notify();
							}
						}
					}
				});
			}

		}).start();
	}

	/* 录音相关 */
	int currentPlaying = -1;

	/**
	 * Animation of the playing row; it is reset on completion, on a second tap or in onPause.
	 */
	AnimationDrawable currentAnimation;

	class RecordInfo {
		int position;
		AnimationDrawable animPlay;

		public RecordInfo(int position, AnimationDrawable animPlay) {
			this.position = position;
			this.animPlay = animPlay;
		}
	}

	/**
	 * Monitor shared by getAddr's wait and the geocoding callback's notify.
	 */
	private Object locker = new Object();


			
	/**
	 *停止播放录音
	 */
	private void stopRecord() {
		// Releases the shared AudioUtils player; callers reset currentPlaying and the animation
		// themselves.
		AudioUtils audio = AudioUtils.newIntance();
		audio.MediaplayerRelease();
	}

	private void playRecord1(String path) {
		AudioUtils audio = AudioUtils.newIntance();
		audio.playAudio(getActivity(), path);
		Log.e("当前URL", path);
		// When playback ends, the listener clears currentPlaying, stops the current animation and
		// redraws the list.
		AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				currentPlaying = -1;
				currentAnimation.stop();
				currentAnimation.selectDrawable(2);
				adapter.notifyDataSetChanged();
			}
		});
	}

	class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		/**
		 * Holds the list given to setData (logInfoList after a load), so removals here change that
		 * list too.
		 */
		private List<MonitorLogInfo> monitorInfoList = new ArrayList<MonitorLogInfo>();
		private TextView remotemonitor_tv_record, remotemonitor_tv_date;

		private ImageView remote_image_playrecord;

		/**
		 * Slide-in animation for the delete checkbox, loaded once per adapter.
		 */
		private Animation anim = null;
		/**
		 * Whether record rows show the delete checkbox; set through setBoxVisible and applied on
		 * the next redraw.
		 */
		private boolean showBox;

		public MyAdapter() {
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_left_show);
		}

		@Override
		public int getCount() {
			return monitorInfoList.size();
		}

		@Override
		public MonitorLogInfo getItem(int position) {
			return monitorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setData(List<MonitorLogInfo> list, ArrayList<String> addressInfo) {
			// The address list is not stored; getView reads each address from the record's first
			// GPS point.
			monitorInfoList = list;
			notifyDataSetChanged();
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled so they cannot be selected or tapped.
			return monitorInfoList.get(position).getDateOnly() == 1 ? false : super.isEnabled(position);
		}

		@Override
		public View getView(final int position, View rootview, ViewGroup arg2) {

			final MonitorLogInfo logInfo = monitorInfoList.get(position);
			// dateOnly picks the layout: 0 is a record, 1 a date header. Each call inflates a new
			// view, so nothing carries over from a recycled one.
			switch (logInfo.getDateOnly()) {
			case 0: // 位置incident
				String time = logInfo.getTime();
				String addr = "";
				rootview = LayoutInflater.from(getActivity()).inflate(R.layout.remotemonitor_record_item, null);
				View rlDelete = rootview.findViewById(R.id.rl_delete);
				CheckBox cbDel = (CheckBox) rootview.findViewById(R.id.cb_delete);
				if (logInfo.getGpsList() != null && logInfo.getGpsList().size() > 0) {
					addr = logInfo.getGpsList().get(0).getAddr();
				}
				remotemonitor_title = (TextView) rootview.findViewById(R.id.remotemonitor_title);
				remotemonitor_tv_record = (TextView) rootview.findViewById(R.id.remotemonitor_tv_record);
				// 越南语地址处理
				if (RuleUtil.isVietname()) {
					// Non-Chinese locales prefix the device name and a lowercase nearby text, and
					// getNameFromDB queries the device table for every row drawn. Vietnamese also
					// replaces any text holding the geocoding failure string.
					addr = getNameFromDB() + getString(R.string.nearby_lowcase) + addr;
					if (addr.contains("get address error")) {
						addr = "Nhận địa chỉ lỗi";
					}
				} else if (!RuleUtil.isChinese()) {
					addr = getNameFromDB() + getString(R.string.nearby_lowcase) + addr;
				}

				remotemonitor_tv_record.setText(addr);
				if (showBox) {
					rlDelete.setVisibility(View.VISIBLE);
					// isCheckBoxShow turns true 300 ms after setEditShow, so the checkbox slides
					// in only when edit mode opens, not on later redraws.
					if (!isCheckBoxShow) {
						if (anim != null) {
							cbDel.startAnimation(anim);
						}
					}
					cbDel.setVisibility(View.VISIBLE);
					// Needs a delInfo entry for this row, which setEditShow provides.
					setDeleteEvents(cbDel, position);
				} else if (!showBox) {
					rlDelete.setVisibility(View.GONE);
				}
				if (logInfo.getAudioList() != null) {
					// Titles containing SOS are labelled as an SOS recording and others as remote
					// monitoring; with a null title the title text is left unset.
					if (logInfo.getT() != null) {
						if (logInfo.getT().contains("SOS")) {
							remotemonitor_title.setText(time + "  " + getString(R.string.sos_record));
						} else {
							remotemonitor_title.setText(time + "  " + getString(R.string.constantlyactivity_remote_monitor_str));
						}
					}
					remote_image_playrecord = (ImageView) rootview.findViewById(R.id.remote_image_playrecord);
					remote_image_playrecord.setVisibility(View.VISIBLE);
					AnimationDrawable ad;
					// The animation state follows currentPlaying, so a redraw keeps the playing
					// row animated and resets the others.
					if (position == currentPlaying) {
						ad = ((AnimationDrawable) remote_image_playrecord.getDrawable());
						ad.start();
						currentAnimation = ad;
					} else {
						ad = ((AnimationDrawable) remote_image_playrecord.getDrawable());
						ad.stop();
						ad.selectDrawable(2);
					}
					final AnimationDrawable temp = ad;
					remote_image_playrecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							File file = new File(ConstantParams.audioPath + logInfo.getAudioList().get(0).getPath());
							if (file.exists()) {
								// Toggle: tapping the playing row stops it, while tapping another
								// row stops the current one before starting this one.
								if (currentPlaying != -1) {
									if (currentPlaying == position) {
										stopRecord();
										currentAnimation.stop();
										currentAnimation.selectDrawable(2);
										currentPlaying = -1;
										return;
									} else {
										currentAnimation.stop();
										stopRecord();
										currentAnimation.selectDrawable(2);
									}
								}
								playRecord1(ConstantParams.audioPath + logInfo.getAudioList().get(0).getPath());
								temp.start();
								currentPlaying = position;
								currentAnimation = temp;
							} else {
								// If the file is not on disk yet, another download is queued
								// instead of playing.
								ToastUtil.show(getActivity(), R.string.record_downloading);
								downloadAudio(logInfo.getAudioList().get(0).getPath(), logInfo.getAudioList().get(0).getReceipt(), DemoApplication.getInstance().deviceId);
							}
						}

					});
				} else {
					remotemonitor_title.setText(time + "  " + getString(R.string.constantlyactivity_watch_locate_str));
					// Emergency locations are recognized by the localized emergency text inside
					// the title.
					if (logInfo.getT() != null && logInfo.getT().contains(getString(R.string.constantlyactivity_emergency_locate_str))) {
						remotemonitor_title.setText(time + "  " + getString(R.string.constantlyactivity_emergency_locate_str));
					}
				}
				break;
			case 1: // 日期
				rootview = LayoutInflater.from(getActivity()).inflate(R.layout.remotemonitor_date_item, null);
				remotemonitor_tv_date = (TextView) rootview.findViewById(R.id.remotemonitor_tv_date);
				remotemonitor_tv_date.setText(logInfo.getDate());
				break;

			}
			return rootview;
		}

		public void setBoxVisible(boolean show) {
			this.showBox = show;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// dateOnly doubles as the view type, so it must be 0 or 1 to stay below
			// getViewTypeCount.
			return getItem(position).getDateOnly();
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Date headers stay pinned at the top while scrolling.
			return viewType == 1;
		}
	}

	/**
	 * restore the check state of the checkbox and listen for its changes
	 * 
	 * @param cbCheck
	 * @param position
	 */
	public void setDeleteEvents(CheckBox cbCheck, final int position) {
		// The state is restored before the listener is attached, so restoring it does not trigger
		// the counting below. delInfo.get is unboxed, so the row needs an entry.
		if (adapter.monitorInfoList.get(position).getDateOnly() == 0) {// 非日期
			boolean checked = delInfo.get(adapter.monitorInfoList.get(position));
			cbCheck.setChecked(checked);
		}
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int checkedIndex = 0;
				int infoIndex = 0;
				// Counts records and checked records, ignoring headers. For example, with three
				// records and two checked, checking the third gives 3 of 3. The host is told, and
				// setAllBoxCheck(true) also marks the headers.
				delInfo.put(adapter.monitorInfoList.get(position), isChecked);

				for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
					if (adapter.monitorInfoList.get(i).getDateOnly() == 0) {
						infoIndex++;
					}
					if (delInfo.get(adapter.monitorInfoList.get(i)) && adapter.monitorInfoList.get(i).getDateOnly() == 0) {
						checkedIndex++;
					}
				}
				Log.wtf("checkedIndex= " + checkedIndex, "infoIndex=" + infoIndex);
				// Clearing a box while all were checked drops isAllCheck and tells the host; other
				// changes send nothing.
				if (!isAllCheck && checkedIndex == infoIndex) {
					((TakeCareDaily) getActivity()).allCheckedEvent();
					setAllBoxCheck(true);
				} else if (isAllCheck && checkedIndex < infoIndex) {
					isAllCheck = false;
					((TakeCareDaily) getActivity()).notAllCheckedEvent();
				}
				Log.wtf("isAllCheck= " + isAllCheck, "pasjkndf");
			}
		});
	}

	/**
	 * whether info list is empty
	 * 
	 * @return boolean
	 */
	public boolean hasInfo() {
		// Header rows count too, so a list holding only headers still reports info.
		return adapter.monitorInfoList.size() != 0;
	}

	/**
	 * Show Check Box And set all delInfo contain is false
	 */
	public void setEditShow() {
		// Every row, headers included, starts unchecked so later delInfo lookups find an entry.
		if (adapter.monitorInfoList.size() > 0) {
			for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
				delInfo.put(adapter.monitorInfoList.get(i), false);
			}
		}

		adapter.setBoxVisible(true);

		adapter.notifyDataSetChanged();
		// Delayed so rows drawn right after entering edit mode still play the checkbox slide-in.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isCheckBoxShow = true;
			}
		}, 300);

	}

	/**
	 * Hide Delete and Check Box,set delInfo empty
	 */
	public void setEditHide() {
		isAllCheck = false;
		adapter.setBoxVisible(false);

		adapter.notifyDataSetChanged();

		isCheckBoxShow = false;
		// Emptying delInfo here goes together with hiding the boxes; setDeleteEvents is only
		// reached while showBox is true.
		cleanList();
	}

	/**
	 * Set all Check Box Selected
	 * 
	 * @param isChecked
	 */
	public void setAllBoxCheck(boolean isChecked) {
		// Headers are marked too, so deleteInfos treats them as removable unless a kept record
		// follows them.
		isAllCheck = isChecked;
		for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
			delInfo.put(adapter.monitorInfoList.get(i), isChecked);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * Delete info,which was select checkbox
	 */
	public void setDelete() {
		// Stops at the first checked record; checked headers alone do not count.
		for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
			if (adapter.monitorInfoList.get(i).getDateOnly() == 0) {
				if (delInfo.get(adapter.monitorInfoList.get(i))) {
					hasCheck = true;
					break;
				}
			}
		}

		if (hasCheck) {
			hasCheck = false;
			final AlertDialog_Message delDia = new AlertDialog_Message(getActivity());
			delDia.setCanceledOnTouchOutside(false);
			delDia.setTitle(R.string.hint_for_delete);
			delDia.setMessage(R.string.message_for_delete);
			delDia.setPositiveButton(R.string.ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteInfos();
					// After the deletion, an empty list shows the empty prompt and resets the
					// host's select-all state.
					if (adapter.monitorInfoList.size() == 0) {
						tvEmptyPrompt.setVisibility(View.VISIBLE);
						TakeCareDaily activity = (TakeCareDaily) getActivity();
						activity.setAllCheckDefault();
					}
					delDia.dismiss();
				}
			});
			delDia.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDia.dismiss();
				}
			});
		} else {
			ToastUtil.show(getActivity(), R.string.unselect_any_infos);
		}
	}

	/**
	 * Pairs an unchecked row with its position so deleteInfos can look back for the headers above
	 * it.
	 */
	class SaveDate {
		MonitorLogInfo monitorInfo;
		int i;

		public SaveDate(MonitorLogInfo monitorInfo, int i) {
			this.monitorInfo = monitorInfo;
			this.i = i;
		}
	}

	/**
	 * delete the checked infos from the list and the local db
	 */
	private void deleteInfos() {
		ArrayList<MonitorLogInfo> removeList = new ArrayList<MonitorLogInfo>();
		ArrayList<SaveDate> saveList = new ArrayList<FragmentRemoteCare.SaveDate>();
		for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
			// Checked rows, headers included, go to removeList; unchecked rows go to saveList with
			// their index.
			boolean isChecked = delInfo.get(adapter.monitorInfoList.get(i));
			if (isChecked) {
				removeList.add(adapter.monitorInfoList.get(i));
			} else {
				saveList.add(new SaveDate(adapter.monitorInfoList.get(i), i));
			}
		}
		if (removeList.size() == 0) {
			ToastUtil.show(getActivity(), R.string.nothing_can_be_deleted);
		}
		// 保留仍有信息的日期
		if (saveList.size() != 0) {
			for (int i = 0; i < saveList.size(); i++) {
				SaveDate saveDate = saveList.get(i);
				// Every header at or before a kept row is taken off removeList; headers left
				// without records are removed later by checkToDeleteDateTitle.
				for (int j = saveDate.i; j >= 0; j--) {
					if (adapter.monitorInfoList.get(j).getDateOnly() == 1) {
						delInfo.put(adapter.monitorInfoList.get(j), false);
						removeList.remove(adapter.monitorInfoList.get(j));
					}
				}
			}
		}
		Log.e("removeList", saveList.size() + "");
		for (int i = 0; i < removeList.size(); i++) {
			for (int j = 0; j < adapter.monitorInfoList.size(); j++) {
				// Rows are matched by identity, and each removed row's database entry is deleted
				// by its token.
				if (removeList.get(i) == adapter.monitorInfoList.get(j)) {
					MonitorLogInfo monitorLogInfo = adapter.monitorInfoList.get(j);
					SQLiteDBHelper.getInstance(getActivity()).execSQL("delete from remote_monitor_msg_table where tk='" + monitorLogInfo.getTk() + "';");
					adapter.monitorInfoList.remove(j);
				}
			}
		}
		// 移除没有 info 的日期
		checkToDeleteDateTitle();
		// Rebuilt with false for each remaining row so later unboxing lookups in setDeleteEvents
		// and deleteInfos find an entry.
		delInfo.clear();// clear all
		if (adapter.monitorInfoList.size() != 0) {
			for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
				delInfo.put(adapter.monitorInfoList.get(i), false);// init
			}
		}
		adapter.notifyDataSetChanged();
		ToastUtil.show(getActivity(), R.string.delete_successfully);
	}

	/**
	 * A day's header and records share one date string, so a date that appears once belongs to a
	 * header with no records left. For example, deleting a from [H1, a, H2, b] leaves [H1, H2, b];
	 * H1's date appears once, so H1 is removed.
	 */
	private void checkToDeleteDateTitle() {
		ArrayList<String> dateOnlyList = new ArrayList<String>();
		for (int i = 0; i < adapter.monitorInfoList.size(); i++) {
			String date = adapter.monitorInfoList.get(i).getDate();
			dateOnlyList.add(date);
		}
		Log.wtf("dateOnlyList", dateOnlyList.toString());

		for (int i = 0; i < dateOnlyList.size(); i++) {
			int sameDate = 0;
			for (int j = 0; j < dateOnlyList.size(); j++) {
				if (dateOnlyList.get(i).equals(dateOnlyList.get(j))) {
					sameDate++;
				}
			}
			if (sameDate == 1) {
				Log.wtf("removeDate", dateOnlyList.get(i));
				for (int j = 0; j < adapter.monitorInfoList.size(); j++) {
					if (adapter.monitorInfoList.get(j).getDate().equals(dateOnlyList.get(i))) {
						adapter.monitorInfoList.remove(j);
					}
				}
			}
		}
	}

	/**
	 * set delInfo contain is empty
	 */
	public void cleanList() {
		delInfo.clear();
	}

	private void downloadAudio(String path, String receipt, String deviceid) {
		// Runs on a new queue from the pool, separate from the loading worker, and gets mHandler
		// and the activity.
		DownloadAudioRunnable downloadAudioRunnable = new DownloadAudioRunnable(mHandler, getActivity());
		downloadAudioRunnable.setFileid(path);
		downloadAudioRunnable.setReceipt(receipt);
		downloadAudioRunnable.setDeviceid(deviceid);
		EventHandlingPoolUtils.newInstance().newQueue().execute(downloadAudioRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback and resets the playing row so it is not shown as
		// playing on return.
		if (currentAnimation != null && currentAnimation.isRunning()) {
			stopRecord();
			currentAnimation.stop();
			currentAnimation.selectDrawable(2);
			currentPlaying = -1;
		}
	}

	/* 用于从本地数据读取数据 */
	private boolean getdataFromDB;

	/**
	 * 根据 deviceid 从设备数据库中取出名字
	 * 
	 * @return String
	 */
	private String getNameFromDB() {
		String deviceid = DemoApplication.getInstance().deviceId;
		Cursor cur = getDataAccordingToDeviceid(deviceid);
		// Falls back to the default baby name; if several device rows match, the last devName
		// wins.
		String name = getActivity().getString(R.string.baby_default_name);
		if (deviceid != null && !"".equals(deviceid)) {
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
	 * 根据 deviceid 查询设备表
	 */
	private Cursor getDataAccordingToDeviceid(String deviceid) {
		// Parameterized query; the caller closes the returned cursor.
		Cursor cur = SQLiteDBHelper.getInstance(getActivity()).rawQuery("select * from device_table where devID = ?",
				new String[] { deviceid });
		return cur;
	}
}
