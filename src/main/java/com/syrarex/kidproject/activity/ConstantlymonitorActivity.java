/*
 * Shows tracked devices on a Google map and lets the user send them locate, emergency-locate,
 * remote-record and call commands, either over HTTP or, for devices that PT33Manager.isSendBySms
 * selects, by SMS or a phone call. Data starts flowing from onMapLoaded, which asks for the device
 * list; every HTTP reply then comes back through asyncInterface.onGetResult, keyed by an op
 * string, and toast2user routes it to a success or failure path. Results of background downloads
 * reach the main-thread handler as messages, and locations pushed from elsewhere arrive through
 * the ReflashUI broadcast receiver. The isstart and isEmergency flags gate new commands, delayed
 * runnables on handler poll for results and time them out, and getAddress is the shared path that
 * records a point, redraws the marker and reverse-geocodes it. locMap, markerMap and markersMap
 * hold the per-device paths and markers and each marker's data, and the static server_token links
 * command replies to later polls.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.GetMemberTask;
import com.syrarex.kidproject.asyncTask.UploadWatchNumAsync;
import com.syrarex.kidproject.bean.MemberBean;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_InsertWatchNum;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_No_device;
import com.syrarex.kidproject.customerAlertDialog.OnSendWatchNumResultListener;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.pushUtil.LocBean;
import com.syrarex.kidproject.runnable.DownloadAudioRunnable;
import com.syrarex.kidproject.runnable.DownloadDevRunnable;
import com.syrarex.kidproject.runnable.DownloadFileRunnable;
import com.syrarex.kidproject.runnable.DownloadImageRunnable;
import com.syrarex.kidproject.runnable.UploadDevInfoRunnable;
import com.syrarex.kidproject.runnable.UploadWatchNumTask;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.BitmapUtil;
import com.syrarex.kidproject.util.CMD_TYPE;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.GpsCorrect;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.LogoutAccount;
import com.syrarex.kidproject.util.PT33Manager;
import com.syrarex.kidproject.util.PublicMember;
import com.syrarex.kidproject.util.StoreMonitorLog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时定位界面
 *
 */
@SuppressLint("HandlerLeak")
public class ConstantlymonitorActivity extends FragmentActivity implements
		GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener,
		View.OnClickListener, LocationSource, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener, GoogleMap.OnMapLoadedCallback, GetMemberTask.OnGetMembers {

	/**
	 * Created once by initMapFragment; getAmap later reads the GoogleMap from it.
	 */
	private SupportMapFragment aMapFragment;
	private static final String MAP_FRAGMENT_TAG = "map";
	/**
	 * Stays null until getAmap gets a map from the fragment, so most map methods check it or call
	 * getAmap first.
	 */
	private GoogleMap aMap;
	private GoogleMapOptions aOptions;
	private View layout_children_info;
	private ArrayList<Polyline> lineList;
	/**
	 * Path points of the device being drawn. It is the same list object stored in locMap under
	 * that device's id, so adding to it also updates the map entry.
	 */
	private ArrayList<LatLng> latLngs;
	private Polyline addPolyline;
	/**
	 * Last point handed to getAddress.
	 */
	private LatLng latlng;
	/**
	 * Accuracy circle of the shown location; addCircle removes the previous circle when it adds a
	 * new one, so it keeps a single circle.
	 */
	private Circle myCircle;
	/**
	 * Keys passed to toast2user, httpReqSuccess and httpRequestFail to choose the follow-up for
	 * each kind of request; toast2user forces key 6 on a 401 reply, whatever key the caller gave.
	 */
	private static final int KEY_TOAST2USER_NORMAL_LOC = 1;
	private static final int KEY_TOAST2USER_RECORD = 2;
	private static final int KEY_TOAST2USER_EMEGENCY_LOC = 3;
	private static final int KEY_TOAST2USER_GPS_LOC = 4;
	private static final int KEY_TOAST2USER_GETRECORD = 5;
	private static final int KEY_TOAST2USER_LOGIN_FAILED = 6;
	private ImageView image_location, image_record, image_fastlocation,
			img_battery, s_f, babyinfo;
	private View pB3, nl_progressbar;
	private ImageButton btnConstantmonitorAudio;
	private View play_record, btn_play_record;
	private String time_str = "timestamp";
	/**
	 * Marker of the device being drawn; byDeviceFindResource reloads it from markerMap when the
	 * current device changes.
	 */
	private Marker markers;
	private TextView info_address, info_time, info_b, info_s_c, info_s_s,
			spin_children;
	private AnimationDrawable animationDrawable, ani_record;
	private String str_record, fn;
	protected String audioReceipt;
	private MarkerOptions markerOption;
	/**
	 * Links each map Marker to the MarkerBean its info window shows. Entries are added by
	 * addMarkersToMap and addDismissMarkersToMap, and makeMarkerBean replaces them once an address
	 * is known.
	 */
	private HashMap<Marker, MarkerBean> markersMap;
	private String addressName;
	private String qrcode;
	/**
	 * isstart is true while a command is outstanding, and onClick refuses new commands while
	 * isstart or isEmergency is set. refresh is false until the first onResume has run, so the
	 * reload in onResume is skipped the first time. autoGetGps marks a timer-driven request so
	 * that parsLocation copies its timestamp into recordTimestamp.
	 */
	private boolean isRecordClick, isstart, isEmergency,
			mInitPopup, isRecord = false, refresh = false, autoGetGps = false;
	protected boolean finishRecord;
	/**
	 * Cleared by cancelTimer so the 11-minute location timer stops rescheduling itself.
	 */
	private boolean startTimer = true;
	private boolean locGetSuccess;
	/**
	 * Seconds since the epoch: set in onCreate, then replaced by the timestamp of each location
	 * fetched by the timer.
	 */
	private long recordTimestamp = 0;
	protected AlertDialog_No_device alertDialog_No_device;

	/**
	 * Tracks whether the device popup is open; onDismiss resets it, so closing the popup by an
	 * outside touch also counts.
	 */
	private boolean mShowing;
	private boolean shareOfLine;
	private PopupWindow mPopup;
	private ListView mListView;
	Button btnCall;
	private AdapterKidsNameSpinner adapterKidsSpinner;

	/**
	 * True until the first avatar message with a known current device starts the periodic location
	 * timer, which keeps the timer from being started twice.
	 */
	protected boolean getGps = true;
	protected boolean loop = true;
	/**
	 * Limits getLocRunnable to one reschedule; the normal-locate paths clear it and a received
	 * location sets it.
	 */
	protected boolean stopGetGpsAgain = false;
	int i = 0;
	int listSize = 0;
	/**
	 * Device ids in the order of the last list reply; parseDeviceListData rebuilds it on each
	 * reply.
	 */
	private List<String> listDevid = new ArrayList<String>();
	/**
	 * Holds the latest location reply at index 0; parsLocation overwrites that slot, and the array
	 * is passed to StoreMonitorLog with each log entry.
	 */
	private JSONArray jsonArray = new JSONArray();
	private GpsCorrect gpsChange;
	/**
	 * Last command chosen in onClick or startGetAudio; parsLocation and initAdressInfo use it to
	 * tell a recording apart from a location command.
	 */
	private CMD_TYPE cmd_type = CMD_TYPE.IDLE;
	/**
	 * Device whose path is being drawn. Comparing it with the application-wide deviceId is how a
	 * device switch is detected.
	 */
	private String device_id = "";
	private MediaPlayer mediaplayer = null;
	/**
	 * Device id to that device's path points; for the current device the value is the latLngs list
	 * itself.
	 */
	private HashMap<String, ArrayList<LatLng>> locMap = new HashMap<String, ArrayList<LatLng>>();
	/**
	 * Device id to that device's latest marker.
	 */
	private HashMap<String, Marker> markerMap = new HashMap<String, Marker>();
	/**
	 * Device records filled from DOWNLOAD_DEV_INFO messages; it backs the popup's adapter.
	 */
	private List<Device> listDev = new ArrayList<Device>();
	private ProgressDialog mProgressDialog;
	private DownloadImageRunnable downloadImageRunnable;
	/**
	 * Closes the startup progress dialog. onResume removes this callback, and onResume normally
	 * runs right after onCreate, so the dialog is usually closed by the first HTTP reply, a
	 * device-info message or onPause instead.
	 */
	private Runnable progressRunn = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};
	private AlertDialog_InsertWatchNum adInsert;
	/**
	 * Drawable of the location source in the info window; an unknown source leaves the value from
	 * the previous window.
	 */
	private int r = 0;

	/**
	 * 获取实时位置
	 */
	private Runnable getLocRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e("", "start getLocRunnable");
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId, false);
			// The flag was cleared when the locate started, so the first run schedules one more
			// request and the second run finds it set. For example, posted 25 s after the SMS
			// send, requests go out at 25 s and 45 s, unless a location reply removes the callback
			// first.
			if (!stopGetGpsAgain) {
				handler.postDelayed(getLocRunnable, 20000);
				stopGetGpsAgain = true;
			}
		}
	};
	/**
	 * 获取实时位置
	 */
	private Runnable getLocForTokenRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e("", "start getLoc4TokenRunnable");
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId,
					server_token + "", false);
		}
	};
	private int countEmergentcy = 0;
	/**
	 * 获取3次紧急定位
	 */
	private Runnable getEmergency = new Runnable() {
		@Override
		public void run() {
			// A request is sent on every run, and it reschedules only while fewer than 3 requests
			// have been made since the command was accepted (the counter is reset then).
			countEmergentcy++;
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId,
					server_token + "", false);

			if (countEmergentcy < 3)
				handler.postDelayed(this, 21000);
		}
	};
	/**
	 * Number of audio polls made since the last reset; httpRequestFail and the download results
	 * use a value of at least 10 to end a recording that failed.
	 */
	private int getAudio = 0;
	/**
	 * 定时获取语音
	 */
	private Runnable getAudioRunnable = new Runnable() {
		@Override
		public void run() {

			HttpUtils.newInstance(getBaseContext()).getAudioResource(
					DemoApplication.getInstance().deviceId,
					server_token + "", false);
			getAudio++;
			if (getAudio < 11)
				handler.postDelayed(this, 10000);
			else
				getAudio = 0;
		}
	};
	/**
	 * JSON keys that parsLocation reads from a location reply; signal_str holds the location
	 * source.
	 */
	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	private String range_str = "range";
	private String signal_str = "from";
	private String bat = "battery";
	private String CMD = "cmd";

	/**
	 * Time-out for a normal locate: posted 80 s after an HTTP locate is accepted, or 60 s after an
	 * SMS send. A location reply removes it first; otherwise it stops the spinner, unlocks
	 * commands and shows the failure toast.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			animation_stop_NL();
			isstart = false;
			ToastUtil
					.show(getApplicationContext(), getString(R.string.watch_cmd_fail));
		}
	};
	/**
	 * Ends emergency mode after a fixed delay, 77 s on the HTTP path and 63 s on the SMS path,
	 * whatever the replies were, so the buttons unlock again.
	 */
	private Runnable stopEmergentcyAnimation = new Runnable() {

		@Override
		public void run() {
			isEmergency = false;
			isstart = false;
			image_fastlocation.setVisibility(View.VISIBLE);
			pB3.setVisibility(View.GONE);
		}
	};
	/**
	 * Marker whose info window is open or was opened last; the address callback and the download
	 * results refresh this marker's window.
	 */
	private Marker myMarker = null;
	/**
	 * Time of the last back press that showed the "press again" toast.
	 */
	private long firstTime = 0;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Registered on the application context for "com.constant" and "action_msm_send". The SMS
	 * action only confirms a send; any other action drains the pushed locations kept in
	 * DemoApplication.locBeans and then handles an optional single "bean" extra.
	 */
	BroadcastReceiver ReflashUI = new BroadcastReceiver() {

		@Override
		public IBinder peekService(Context myContext, Intent service) {
			return super.peekService(myContext, service);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_msm_send")) {
				// getResultCode is the result the SMS sender attached to this broadcast; only a
				// success is reported.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Bundle bundle = intent.getExtras();
					String tag = bundle.getString("tag");
					// SMS_TAG marks sends started from this screen, so SMS results from other
					// screens are ignored.
					if (SMS_TAG.equals(tag)) {
						String msg = bundle.getString("msg");
						if (msg.equals("location")) {
							ToastUtil.show(getApplicationContext(),
											getString(R.string.cmd_sent_success));

						}
					}
					break;
				}
			} else {
				NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notiManager.cancelAll();
				int size = DemoApplication.getInstance().locBeans.size();
				LatLng latlng_p;
				for (int i = 0; i < size; i++) {
					LocBean locBean = DemoApplication.getInstance().locBeans.get(i);
					latlng_p = new LatLng(locBean.latitude, locBean.longitude);
					MarkerBean markerBean = new MarkerBean(0, locBean.timestamp,
							"", locBean.from, locBean.range, latlng_p,
							locBean.address, Integer.parseInt(locBean.battery),
							0);
					String child_deviceid = locBean.deviceid;
					// A point for the current device goes through getAddress with geocoding off,
					// which redraws its marker and extends its path.
					if (DemoApplication.getInstance().deviceId
							.equals(child_deviceid)) {
							getAddress(child_deviceid, markerBean, false);
					} else {
						// Points for other devices become hidden markers, and their paths in
						// locMap are extended or created.
						Marker dismissMarkersToMap = addDismissMarkersToMap(markerBean);
						ArrayList<LatLng> latlnglist = locMap.get(child_deviceid);
						if (latlnglist != null) {
							latlnglist.add(latlng_p);
						} else {
							latlnglist = new ArrayList<LatLng>();
							latlnglist.add(latlng_p);
							locMap.put(child_deviceid, latlnglist);
						}
						markerMap.put(child_deviceid, dismissMarkersToMap);
					}
				}
				// Cleared so the same points are not drawn again by the next broadcast.
				DemoApplication.getInstance().locBeans.clear();
				if (myMarker != null) {
					myMarker.showInfoWindow();
				}
				LocBean bean = (LocBean) intent.getSerializableExtra("bean");
				if (bean != null) {
					Marker fnMarkers = null;
					String p_deviced = bean.deviceid;
					// fn holds a recording file id between a record_manifest reply and the end of
					// its download, after which it is set to "no". "no" is only 2 characters, so
					// the bean extra is ignored unless a recording id is pending.
					if (fn != null
							&& !"".equals(fn)
							&& !"[]".equals(fn) && fn.length() > 3) {
						if (bean != null && p_deviced != null){
							latlng_p = new LatLng(bean.latitude, bean.longitude);
							MarkerBean markerBean = new MarkerBean(0, bean.timestamp,
									"", bean.from, bean.range, latlng_p,
									bean.address, Integer.parseInt(bean.battery), 0);
							fnMarkers = addDismissMarkersToMap(markerBean);
							ArrayList<LatLng> latlnglist = locMap.get(p_deviced);
							if (latlnglist != null){
								latlnglist.add(latlng_p);
							}else{
								latlnglist = new ArrayList<LatLng>();
								latlnglist.add(latlng_p);
								locMap.put(p_deviced, latlnglist);
							}
							markerMap.put(p_deviced, fnMarkers);
							// If the bean belongs to the current device, its otherwise hidden
							// marker is shown and becomes myMarker.
							if (DemoApplication.getInstance().deviceId.equals(p_deviced)){
								if (markerMap.containsKey(p_deviced)){
									fnMarkers.setVisible(true);
									fnMarkers.showInfoWindow();
									myMarker = fnMarkers;
								}
							}
						}
					}
				}
			}
		}
	};
	private Handler mHandler = new Handler();
	private long start;

	/**
	 * 获取位置、录音成功的提示信息
	 *
	 * @param result
	 * @param s
	 * @param key
	 */
	private boolean toast2user(final CSSResult<Integer, String> result,
							   final String s, int key) {
		if (result == null || result.getStatus() != 200) {
			if (result != null && result.getStatus() == 401) {
				key = 6;
				httpRequestFail(getString(R.string.login_fail_and_retry), key);
			} else {
				httpRequestFail(s, key);
			}
			return true;
		} else {
			httpReqSuccess(s, key, result);
		}
		return false;
	}

	/**
	 * Runs on the UI thread. For the three command keys, success means the reply's "na" field
	 * equals "0"; success then schedules that command's polls and its time-out, and any other
	 * value goes to the failure path.
	 */
	private void httpReqSuccess(final String s, final int key, final CSSResult<Integer, String> result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (key) {
				case KEY_TOAST2USER_NORMAL_LOC:
					// parseCmdResp also stores the reply's token in server_token, before the polls
					// scheduled below use it.
					String na = parseCmdResp(result);
					if ("0".equals(na)) {
						ToastUtil.show(getApplicationContext(), getString(R.string.cmd_sent_success));
						handler.postDelayed(getLocForTokenRunnable, 50 * 1000);
						handler.postDelayed(runnable, 80 * 1000);
					} else {
						httpRequestFail(s, key);
					}
					break;
				case KEY_TOAST2USER_RECORD:
					na = parseCmdResp(result);
					if ("0".equals(na)) {
						ToastUtil.show(getApplicationContext(), getString(R.string.start_remote_monitoring));

						handler.postDelayed(getLocForTokenRunnable, 30000);
						handler.postDelayed(getAudioRunnable, 80 * 1000);
					} else {
						httpRequestFail(s, key);
					}
					break;
				case KEY_TOAST2USER_EMEGENCY_LOC:
					na = parseCmdResp(result);
					if ("0".equals(na)) {
						ToastUtil.show(getApplicationContext(), getString(R.string.cmd_sent_success));
						countEmergentcy = 0;
						handler.postDelayed(getEmergency, 35000);
						handler.postDelayed(stopEmergentcyAnimation, 77 * 1000);
					} else {
						httpRequestFail(s, key);
					}
					break;
				// A location arrived: cancel the pending location polls and the time-out before
				// parsing. The spinner is left running during an emergency, since
				// stopEmergentcyAnimation ends that.
				case KEY_TOAST2USER_GPS_LOC:
					stopGetGpsAgain = true;
					handler.removeCallbacks(getLocRunnable);
					handler.removeCallbacks(getLocForTokenRunnable);
					if (!isEmergency)
						animation_stop_NL();
					handler.removeCallbacks(runnable);
					parsLocation(result);
					autoGetGps = false;
					break;
				// The manifest reply carries the file id "fn" and the receipt "r". It is logged,
				// then a DownloadAudioRunnable downloads the file on the pool and reports back to
				// handler. myMarker must already have an entry in markersMap, because its end time
				// goes into the log.
				case KEY_TOAST2USER_GETRECORD:
					if (result.getResp() != null) {
						try {
							JSONObject jsonObject = new JSONObject(result.getResp());
							fn = jsonObject.getString("fn");
							audioReceipt = jsonObject
									.getString("r");
							StoreMonitorLog.getInstance(getBaseContext())
									.storeLocationDataToRemoteMonitor(
											null,
											server_token,
											markersMap.get(myMarker).end,
											addressName,
											"record_manifest",
											fn,
											audioReceipt,
											isstart,
											isEmergency,
											jsonArray,
											cmd_type);
							DownloadAudioRunnable downloadAudioRunnable = new DownloadAudioRunnable(
									handler, getBaseContext());
							downloadAudioRunnable.setFileid(fn);
							downloadAudioRunnable
									.setReceipt(audioReceipt);
							downloadAudioRunnable.setDeviceid(DemoApplication
									.getInstance().deviceId);

							EventHandlingPoolUtils.newInstance().execute(
									downloadAudioRunnable);
							isRecord = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						httpRequestFail(s, key);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The receiver and the HTTP callback are registered before any request can be sent, so no
	 * reply is missed. initPopup runs before layout, when layout_children_info.getWidth() is still
	 * 0; the title-bar click handler builds it again once devices are known.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_constantlymonitor);
		gpsChange = new GpsCorrect();
		markersMap = new HashMap<Marker, ConstantlymonitorActivity.MarkerBean>();
		DemoApplication.getInstance().activities.add(this);
		shareOfLine = getShareOfLine();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.constant");
		filter.addAction("action_msm_send");
		getApplicationContext().registerReceiver(ReflashUI, filter);
		initTitleBar();
		initMapFragment();
		initView();
		initPopup();
		recordTimestamp = System.currentTimeMillis() / 1000;
		Log.e("recordTimestamp  ", recordTimestamp + "");

		// Every HttpUtils reply for this screen reaches asyncInterface.onGetResult, keyed by its
		// op name.
		HttpUtils.newInstance(ConstantlymonitorActivity.this).registerCallBack(asyncInterface);
		// The startup progress dialog is shown only on the first creation in the process, tracked
		// by a flag on the application object.
		if (DemoApplication.getInstance().constantlymonitorAct == false) {
			DemoApplication.getInstance().constantlymonitorAct = true;
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.data_updating));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			handler.postDelayed(progressRunn, 1000);
		}
	}

	/**
	 * 实时位置、录音 失败后的操作
	 *
	 * @param msg
	 * @param key
	 */
	private void httpRequestFail(final String msg, final int key) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.show(getApplicationContext(), msg);
				switch (key) {
				case KEY_TOAST2USER_NORMAL_LOC:
					animation_stop_NL();
					isstart = false;
					break;
				case KEY_TOAST2USER_RECORD:
					animation_stop_NR();
					isRecord = false;
					isstart = false;
					break;
				case KEY_TOAST2USER_EMEGENCY_LOC:
					animation_stop_UL();
					isstart = false;
					isEmergency = false;
					break;
				case KEY_TOAST2USER_GETRECORD:
					if (getAudio >= 10) {
						recFail();
						animation_stop_NR();
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
						isRecord = false;
						isstart = false;
					}
					break;
				case KEY_TOAST2USER_GPS_LOC:
					animation_stop_NL();
					isstart = false;
					break;
				// Clears the stored push-binding flag before logging out.
				case KEY_TOAST2USER_LOGIN_FAILED:
					FilePreferenceStoreUtil.getInstance(getBaseContext()).setBindPushBoolean(false);
					logout();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Wires the four command buttons to onClick and looks up the progress views, which the
	 * animation_play_ and animation_stop_ methods need before any command runs.
	 */
	private void initView() {

		View n_g = findViewById(R.id.n_g);
		View n_r = findViewById(R.id.n_r);
		View f_g = findViewById(R.id.f_g);
		View call = findViewById(R.id.constantMonitorBtnCall);
		btn_play_record = findViewById(R.id.play_record);
		n_g.setOnClickListener(this);
		n_r.setOnClickListener(this);
		f_g.setOnClickListener(this);
		call.setOnClickListener(this);
		initAnimatin_NL();
		initAnimatin_UL();
		initanimation_NR();
		alertDialog_No_device = new AlertDialog_No_device(this);
	}

	/**
	 * Sets up the title bar: the history icon opens HistoryActivity for the current device with
	 * today's date string, the head icon opens BabyInfoActivity, and the children row toggles the
	 * device popup.
	 */
	private void initTitleBar() {
		layout_children_info = findViewById(R.id.layout_children_info);
		layout_children_info.setVisibility(View.VISIBLE);
		ImageView i_setting = (ImageView) findViewById(R.id.i_setting);
		btnConstantmonitorAudio = (ImageButton) findViewById(R.id.btnConstantmonitorAudio);
		i_setting.setImageResource(R.drawable.icon_history);
		i_setting.setVisibility(View.VISIBLE);
		View showSpinner = findViewById(R.id.showSpinner);
		showSpinner.setVisibility(View.VISIBLE);
		i_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				long currentTimeMillis = System.currentTimeMillis();
				String today = ConvertUtil.convertToHistory(currentTimeMillis);
				Intent historyIntent = new Intent(ConstantlymonitorActivity.this, HistoryActivity.class);
				historyIntent.putExtra("deviceID", DemoApplication.getInstance().deviceId);
				historyIntent.putExtra("today", today);
				startActivity(historyIntent);
			}

		});
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		babyinfo = (ImageView) findViewById(R.id.titlebar_back);
		TextView titlebar_edit = (TextView) findViewById(R.id.titlebar_edit);
		spin_children = (TextView) findViewById(R.id.spin_children);
		layout_children_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is built again once, the first time it is opened after devices are
				// known, since the build in onCreate had zero width.
				if (listDev != null && listDev.size() > 0 && !mInitPopup) {
					mInitPopup = true;
					initPopup();
				}
				if (mPopup != null) {
					// A second click while the popup is open dismisses it, and onDismiss then
					// clears mShowing.
					if (!mShowing) {
						mPopup.showAsDropDown(layout_children_info, 0, -5);
						mShowing = true;
					} else {
						mPopup.dismiss();
					}
				}
			}
		});
		babyinfo.setImageResource(R.drawable.babyhead_image);
		titlebar_edit.setVisibility(View.GONE);
		titlebar_title.setText(R.string.real_time_route);
		babyinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConstantlymonitorActivity.this, BabyInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts to the UI thread because it is called both from handler messages and from onResume; a
	 * null bitmap restores the default head image.
	 */
	private void setImage(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					babyinfo.setImageBitmap(bitmap);
				} else {
					babyinfo.setImageResource(R.drawable.babyhead_image);
				}
			}
		});
	}

	/**
	 * 初始化Amap对象
	 */
	private void initMapFragment() {
		aOptions = new GoogleMapOptions();
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction
					.add(R.id.map_layout_framlayout, aMapFragment, MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * 获取比例尺，缩放器
	 */
	private void getAmap() {
		if (aMap == null) {
			aMap = aMapFragment.getMap();
			setUpMap();
		}
	}

	/**
	 * Registers this activity for the map's callbacks. onMapLoaded, registered here, sends the
	 * device-list request that starts the rest of the data flow.
	 */
	private void setUpMap() {
		if (aMap != null) {
			setMapUI();
			aMap.setOnMarkerDragListener(this);
			aMap.setOnMapLoadedCallback(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapClickListener(this);
			initLocation();
		}

	}

	/**
	 * Turns off the zoom buttons and turns on the compass and my-location button.
	 */
	private void setMapUI() {
		aMap.getUiSettings().setZoomControlsEnabled(false);// 禁止缩放控件显示
		aMap.getUiSettings().setCompassEnabled(true);// 启用指南针指示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 启用我的位置按钮
	}

	/**
	 * The popup wraps its height (-2 is WRAP_CONTENT) and takes the width of the children row, is
	 * focusable and closes on an outside touch.
	 */
	private void initPopup() {
		Log.e("", "listDev:" + listDev.size());
		adapterKidsSpinner = new AdapterKidsNameSpinner(
				ConstantlymonitorActivity.this, listDev);
		mListView = new ListView(this);
		mListView.setAdapter(adapterKidsSpinner);
		mListView.setOnItemClickListener(this);
		int height = -2, width;
		width = layout_children_info.getWidth();
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.edittext_bg));
		mPopup.setOnDismissListener(this);
	}

	/**
	 * Shows the name and starts the avatar download for dev only when dev is the current device.
	 * If no current device is set yet, the first entry of listDev is used for the id and name; the
	 * handler appends dev to listDev before calling this, so that entry exists.
	 */
	private void downloadImage(Device dev) {
		boolean downloadImage = false;
		String deviceId = "";
		if (!DemoApplication.getInstance().deviceId.equals("")) {
			if (dev.getDevice_id().equals(
					DemoApplication.getInstance().deviceId)) {
				setCurrentKidName(dev);
				downloadImage = true;
				deviceId = DemoApplication.getInstance().deviceId;
			}
		} else {
			downloadImage = true;
			deviceId = listDev.get(0).getDevice_id();
			setCurrentKidName(listDev.get(0));
		}
		if (downloadImage) {
			downloadImageRunnable = new DownloadImageRunnable(getBaseContext(),
					handler, deviceId);
			downloadImageRunnable.setReceipt(dev.getReceipt());
			EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
		}
	}

	/**
	 * Falls back to the default name when the device has none.
	 */
	private void setCurrentKidName(Device dev) {
		spin_children.setText(dev.getNameOfKid());
		if (dev.getNameOfKid() == null) {
			spin_children.setText(R.string.baby_default_name);
		}
	}

	/**
	 * On each return to this screen, not on the first resume, the avatar is reloaded from the
	 * pool's cached bitmap, the device info is reloaded from local data, and a location is
	 * requested if the current device was switched elsewhere.
	 */
	@Override
	protected void onResume() {
		handler.removeCallbacks(progressRunn);
		super.onResume();
		shareOfLine = this.getShareOfLine();
		this.getAmap();
		if (refresh) {
			Bitmap downloadBitmap = EventHandlingPoolUtils.newInstance()
					.downloadBitmapFrom();
			setImage(downloadBitmap);
			DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
					this, handler,
					DemoApplication.getInstance().deviceId);
			downloadDevRunnable.setDataLocal(true);
			EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
			isDevChanged();
		}
		refresh = true;
	}

	/**
	 * device_id is the device being drawn, so a mismatch with the application-wide id means
	 * another screen switched devices and a fresh location is needed.
	 */
	private void isDevChanged() {
		if (!device_id.equals(DemoApplication.getInstance().deviceId)) {
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId, false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 在地图上添加Marker
	 *
	 * @param markerbean
	 */
	private Marker addMarkersToMap(MarkerBean markerbean) {
		Marker createmarker = null;
		if (aMap == null) {
			return null;
		}
		aMap.clear();
		LatLng latLng1 = markerbean.latlng;
		markerOption = new MarkerOptions();
		markerOption.position(latLng1);
		markerOption.draggable(false);// 设置Marker不可拖动
		markerOption.title("" + latLng1);
		markerOption.snippet("" + latLng1);
		int icon = 0;
		switch (markerbean.from) {
		case 1:
			icon = R.drawable.info1;
			break;
		case 2:
			icon = R.drawable.info2;
			break;
		case 3:
			icon = R.drawable.info3;
			break;
		case 4:
			icon = R.drawable.info_4;
			break;
		default:
			icon = R.drawable.info_4;
			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
		// The camera is moved before the marker is added; addCircle moves it again when the info
		// window is drawn.
		animateCamera(markerbean);
		createmarker = aMap.addMarker(markerOption);
		Log.wtf("addmarker", "bean   : " + markerbean.toString());
		markersMap.put(createmarker, markerbean);
		return createmarker;
	}

	/**
	 * Adds a hidden marker for a point that should not be shown yet, such as one for another
	 * device. Sources 2 and 3 share the default icon, and an unknown source keeps it. It needs
	 * aMap to be set.
	 */
	private Marker addDismissMarkersToMap(MarkerBean markerbean) {
		Marker createmarker;
		LatLng latLng1 = markerbean.latlng;
		markerOption = new MarkerOptions();
		markerOption.position(latLng1);
		markerOption.draggable(false);// 设置Marker不可拖动
		markerOption.title("" + latLng1);
		markerOption.snippet("" + latLng1).visible(false);
		int icon = R.drawable.other_234;
		switch (markerbean.from) {
		case 1:
			icon = R.drawable.other_1;
			break;
		case 2:
			icon = R.drawable.other_234;
			break;
		case 3:
			icon = R.drawable.other_234;
			break;
		case 4:
			icon = R.drawable.info_4;
			break;
		default:
			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
		createmarker = aMap.addMarker(markerOption);
		markersMap.put(createmarker, markerbean);
		return createmarker;
	}

	/**
	 * 移动至定位点
	 *
	 * @param markerbean
	 */
	private void animateCamera(MarkerBean markerbean) {
		float zoom = (float) 17;
		if (markerbean.range > 400) {
			zoom = (float) 16;
		}
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
				markerbean.latlng, zoom);
		if (aMap == null) {
			getAmap();
		}
		aMap.animateCamera(changeLatLng);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		deactivate();
		if (this.animationDrawable != null) {
			this.animationDrawable.stop();
			this.animationDrawable.selectDrawable(2);
			animationDrawable = null;
			if (this.mediaplayer != null) {
				if (mediaplayer.isPlaying()) {
					mediaplayer.stop();
				}
				mediaplayer.release();
				mediaplayer = null;
			}
		}
		SharedConfig config = new SharedConfig(this);
		SharedPreferences sp = config.GetConfig();
		Editor edit = sp.edit();
		edit.putInt("dev_size", listDev.size()).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();

		setFirstLoc();
		getApplicationContext().unregisterReceiver(ReflashUI);
		handler.removeCallbacksAndMessages(null);
		DemoApplication.getInstance().headImgDownloadFlag.clear();
		DemoApplication.getInstance().infoDownloadFlag.clear();
	}

	/**
	 * Data behind one marker. fn set to "no", "" or null means no recording is attached; isPlay is
	 * 1 when a downloaded recording is ready and 2 once playback was started.
	 */
	class MarkerBean {
		private int from;
		private int range;
		private int battery;
		private LatLng latlng;
		private String adress;
		private long start;
		private long end;
		private String fn;
		private int isPlay;

		public MarkerBean(long start, long end, String fn, int from,
						  int range, LatLng latlng, String adress, int battery,
						  int isPlay) {
			super();
			this.start = start;
			this.end = end;
			this.fn = fn;
			this.latlng = latlng;
			this.adress = adress;
			// The accuracy range is capped at 500 m; for example, 800 becomes 500 and 300 is kept.
			this.range = range > 500 ? 500 : range;
			this.from = from;
			this.battery = battery;
			this.isPlay = isPlay;

		}

		@Override
		public String toString() {
			return "MarkerBean [from=" + from + ", range=" + range
					+ ", battery=" + battery + ", latlng=" + latlng
					+ ", adress=" + adress + ", start=" + start + ", end="
					+ end + ", fn=" + fn + ", isPlay=" + isPlay + "]";
		}

	}

	/**
	 * Handles every HTTP reply for this screen; onGetResult routes by op name, while the two sync
	 * callbacks do nothing.
	 */
	private HttpAsyncCallBack asyncInterface = new HttpAsyncCallBack() {

		@Override
		public void onGetSyncToResult(String arg0, CSSResult<Integer, Boolean> arg1) {
		}

		@Override
		public void onGetSyncFromResult(String arg0, CSSResult<Integer, byte[]> arg1) {
		}

		@Override
		public void onGetResult(String op, final CSSResult<Integer, String> result) {
			// Any reply closes the startup progress dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Log.e("result ", result.getStatus() + "  onGetResult  "
					+ result.getResp());
			if ("record".equals(op)) {
				toast2user(result, getString(R.string.cmd_rec_sent_fail),
						KEY_TOAST2USER_RECORD);
			} else if ("normal_loc".equals(op)) {
				toast2user(result, getString(R.string.cmd_loc_sent_fail),
						KEY_TOAST2USER_NORMAL_LOC);
			} else if ("urgent_loc".equals(op)) {
				toast2user(result, getString(R.string.urgent_loc_sent_fail),
						KEY_TOAST2USER_EMEGENCY_LOC);
			} else if ("record_manifest".equals(op)) {
				toast2user(result, getString(R.string.watch_cmd_fail),
						KEY_TOAST2USER_GETRECORD);
			} else if ("gps_loc".equals(op)) {
				Log.e("GPS_LOC ", isstart + " " + isEmergency);
				locGetSuccess = true;
				// During an emergency locate the first location cancels the remaining emergency
				// polls.
				if (PublicMember.isEmergency) {
					handler.removeCallbacks(getEmergency);
					PublicMember.isEmergency = false;
				}
				toast2user(result, getString(R.string.get_loc_fail),
						KEY_TOAST2USER_GPS_LOC);
			} else if ("list".equals(op)) {
				// A 200 reply is parsed, a 401 logs out, and updateUIAfterDevListChecked then
				// reacts to the status in every case.
				if (result.getStatus() == 200) {
					if (result.getResp() != null) {
						parseDeviceListData(result);
					}
				} else if (result.getStatus() == 401) {
					FilePreferenceStoreUtil.getInstance(getBaseContext()).setBindPushBoolean(false);
					logout();
				}
				updateUIAfterDevListChecked(result.getStatus());
			} else if ("update_zone".equals(op)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(getApplicationContext(),
								R.string.send_attendance_successfully);
					}
				});
			}
		}
	};

	/**
	 * Removes all of handler's posted polls before LogoutAccount runs, so none fire during the
	 * logout.
	 */
	private void logout() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				handler.removeCallbacksAndMessages(null);
				LogoutAccount.logoutAccount(ConstantlymonitorActivity.this);
			}
		});
	}

	/**
	 * Returns the reply's "na" field, or "" when the body is missing or has no such field. As a
	 * side effect it stores "tk" in server_token, or 0 when absent. For example,
	 * {"na":"0","tk":57} returns "0" and sets the token to 57; if "na" is missing, the exception
	 * skips the token.
	 */
	private String parseCmdResp(CSSResult<Integer, String> result) {
		String na = "";
		if (result.getResp() != null) {
			try {
				JSONObject jsonObject = new JSONObject(
						result.getResp());
				na = jsonObject.getString("na");
				server_token = jsonObject.optInt("tk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return na;
	}

	private void normalLocFail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.show(getApplicationContext(),
						getString(R.string.watch_cmd_fail));
			}
		});
	}

	/**
	 * Writes into info_b, the text view of the last drawn info window, so a window must have been
	 * drawn before this runs.
	 */
	private void recFail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				info_b.setText(getString(R.string.rec_fail));
				ToastUtil.show(getApplicationContext(),
						getString(R.string.watch_cmd_fail));
			}
		});
	}

	/**
	 * Rebuilds the device lists from a list reply. For each entry it stores the admin flag ("p"
	 * equal to 1), checks the entry against the stored and the drawn device, and starts a
	 * device-info download and a member lookup; afterDeviceIdChecked then settles the current
	 * device. If any entry lacks "p" or "id", parsing stops at that entry and the check after the
	 * loop is skipped.
	 */
	private List<String> parseDeviceListData(
			CSSResult<Integer, String> result) {
		listDevid.clear();
		listDev.clear();
		boolean setDevice = true;
		boolean findDevSuccess = false;
		boolean stillThere = false;
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		String deviceid = FilePreferenceStoreUtil.getInstance(getBaseContext()).getCurrentDeviceId(username);
		try {
			JSONArray jsonArray = new JSONArray(result.getResp());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int isprimary = jsonObject.getInt("p");
				String device = jsonObject.getString("id");
				FilePreferenceStoreUtil.getInstance(getBaseContext()).setIsAdmin(device, isprimary == 1);
				findDevSuccess = isDeviceInList(findDevSuccess, deviceid, device);
				stillThere = isLastDevInList(device_id, stillThere, device);
				// For example, with no stored device and the list [A, B], A becomes current on the
				// first entry; findDevSuccess stays false, so isCurDevFound picks
				// listDevid.get(0), which is A again.
				setDevice = isNoCurDev(setDevice, username, deviceid, device);
				downloadDevInfo(device);
				listDevid.add(device);
				GetMemberTask task = new GetMemberTask(getBaseContext(), device);
				task.setOnGetMembers(this);
				task.execute();
			}
			afterDeviceIdChecked(findDevSuccess, stillThere, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listDevid;
	}

	private void downloadDevInfo(String device) {
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
				ConstantlymonitorActivity.this, handler,
				device);
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
	}

	/**
	 * Used only when no device is stored for the user: the first listed device becomes current and
	 * is saved, and the returned false keeps later entries from replacing it.
	 */
	private boolean isNoCurDev(boolean setDevice, String username,
			String deviceid, String device) {
		if (deviceid.equals("")) {
			if (setDevice) {
				DemoApplication.getInstance().deviceId = device;
				FilePreferenceStoreUtil.getInstance(getBaseContext())
						.storeCurrentDeviceId(username, device);
				setDevice = false;
			}
		}
		return setDevice;
	}

	/**
	 * The drawn device counts as present when nothing is drawn yet (empty id) or when it matches
	 * an entry.
	 */
	private boolean isLastDevInList(String device_id, boolean stillThere,
			String device) {
		if (device_id.equals("") || device_id.equals(device)) {
			stillThere = true;
		}
		return stillThere;
	}

	/**
	 * Makes the stored device current once it is found in the list.
	 */
	private boolean isDeviceInList(boolean findDevSuccess, String deviceid,
			String device) {
		if (deviceid.equals(device)) {
			DemoApplication.getInstance().deviceId = deviceid;
			findDevSuccess = true;
		}
		return findDevSuccess;
	}

	/**
	 * device_id is read before isCurDevFound may replace the application-wide id with the first
	 * listed device; in that case the two differ until byDeviceFindResource brings them in line.
	 */
	private void afterDeviceIdChecked(boolean findDevSuccess,
			boolean stillThere, String username) {
		isLastDevThere(stillThere);
		device_id = DemoApplication.getInstance().deviceId;
		isCurDevFound(findDevSuccess, username);
	}

	/**
	 * When the drawn device is no longer in a non-empty list, its drawing is removed and a
	 * location is requested for the device now current.
	 */
	private void isLastDevThere(boolean stillThere) {
		if (!stillThere && listDevid.size() != 0) {
			hideCircleLineMarker();
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId, false);
		}
	}

	/**
	 * If the stored device is not in the list, the first listed device becomes current and is
	 * saved for the user.
	 */
	private void isCurDevFound(boolean findDevSuccess, String username) {
		if (!findDevSuccess && listDevid.size() > 0) {
			DemoApplication.getInstance().deviceId = listDevid.get(0);
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeCurrentDeviceId(username,
							listDevid.get(0));
		}
	}

	private void hideCircleLineMarker() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myCircle != null) {
					myCircle.remove();
				}
				if (lineList != null) {
					for (Polyline pline : lineList) {
						pline.remove();
					}
				}
				if (markers != null) {
					markers.remove();
				}
			}
		});
	}

	/**
	 * On 200 an empty list opens StartAddNewDevice with "nodevice" set, and otherwise refreshes
	 * the popup adapter; 401 shows the relogin toast, and any other status offers a retry dialog.
	 */
	private void updateUIAfterDevListChecked(final int code) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (code == 200) {
					if (listDevid.size() == 0) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Intent intent = new Intent();
						intent.putExtra("nodevice", true);
						intent.setClass(getBaseContext(), StartAddNewDevice.class);
						startActivity(intent);
					} else {
						adapterKidsSpinner.setData(listDev);
						adapterKidsSpinner.notifyDataSetChanged();
					}
				} else if (code == 401) {
					ToastUtil.show(getApplicationContext(),
							R.string.login_fail_and_retry);
				} else {
					showFailDialog();
				}
			}
		});
	}

	private void showFailDialog() {
		final AlertDialog_Message msgDia = new AlertDialog_Message(
				ConstantlymonitorActivity.this);
		msgDia.setTitle(getString(R.string.hint));
		msgDia.setMessage(getString(R.string.server_error));
		// OK sends the device-list request again.
		msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
				msgDia.dismiss();
				HttpUtils.newInstance(ConstantlymonitorActivity.this).deviceList();
			}
		});
		msgDia.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				msgDia.dismiss();
			}
		});
	}

	/**
	 * 绘制信息窗口
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for every window, and initInfoWindow points the info_* fields at
		// it. The map draws the window as an image, so later changes to those views show only
		// after showInfoWindow runs again.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		initInfoWindow(infoContent, marker);
		return infoContent;
	}

	/**
	 * Also sets playBean to the bean of the marker whose window is drawn, which the play handlers
	 * use.
	 */
	private void setinfo$InfoWindow(Marker marker) {
		if (markersMap != null && markersMap.size() >= 1) {
			playBean = markersMap.get(marker);
			setInfo2Window(playBean);
		}
	}

	private MarkerBean playBean;

	/**
	 * 根据marker携带的bean对象设置窗口信息
	 *
	 * @param bean
	 */
	private void setInfo2Window(MarkerBean bean) {
		int db_battery = 0;
		info_address.setText("" + bean.adress);
		if (bean.battery > 90) {
			db_battery = R.drawable.ic_marker_battery5;
		} else if (bean.battery <= 90 && bean.battery >= 70) {
			db_battery = R.drawable.ic_marker_battery4;
		} else if (bean.battery <= 70 && bean.battery >= 40) {
			db_battery = R.drawable.ic_marker_battery3;
		} else if (bean.battery <= 39 && bean.battery >= 20) {
			db_battery = R.drawable.ic_marker_battery2;
		} else if (bean.battery <= 19) {
			db_battery = R.drawable.ic_marker_battery1;
		}
		// Sources 1 to 4 set the source text, the accuracy line and icon r; an unknown source
		// leaves the texts and icon from the previous window.
		switch (bean.from) {
		case 1:
			info_s_c.setText(R.string.gps_loc);
			info_s_s.setText(getString(R.string.loc_accuracy) + bean.range
					+ getString(R.string.meter));
			r = R.drawable.ic_marker_gps;
			break;
		case 2:
			info_s_c.setText(R.string.wifi_loc);
			info_s_s.setText(getString(R.string.loc_accuracy) + bean.range
					+ getString(R.string.meter));

			r = R.drawable.info_2;
			break;
		case 3:
			info_s_c.setText(R.string.mix_loc);
			info_s_s.setText(getString(R.string.loc_accuracy) + bean.range
					+ getString(R.string.meter));

			r = R.drawable.info_3;
			break;
		case 4:
			info_s_c.setText(R.string.cdma_loc);
			info_s_s.setText(getString(R.string.loc_accuracy) + bean.range
					+ getString(R.string.meter));
			r = R.drawable.info_4;
			break;
		default:
			break;
		}
		addCircle(bean.range, bean.latlng);
		play_record.setClickable(false);
		info_b.setText(" " + bean.battery + "%");
		img_battery.setImageResource(db_battery);
		s_f.setImageResource(r);
		// While a recording runs, a ready recording (isPlay 1) shows the ready icon; otherwise the
		// animated play icon is set.
		if (this.isRecord) {
			if (bean.isPlay == 1) {
				this.isRecordClick = false;
				btnConstantmonitorAudio.setVisibility(View.VISIBLE);
				btnConstantmonitorAudio.setImageResource(R.drawable.img_audio_ready);
			} else {
				isRecordClick = true;
				btnConstantmonitorAudio.setImageResource(R.drawable.anim_play_2);
			}
		}
		Log.e("yyyy1c", "isRecord:" + isRecord);
		if (bean != null){
			// A bean with no recording hides the audio button only when no recording is running
			// and the last state was a click.
			if ("no".equals(bean.fn) || "".equals(bean.fn) || bean.fn == null){
				if (!isRecord && isRecordClick){
					btnConstantmonitorAudio.setVisibility(View.GONE);
				}
			}else{
				Log.e("yyyy", "isRecord:" + isRecord);
				btnConstantmonitorAudio.setClickable(true);
				if (bean.isPlay == 1) {
					this.isRecordClick = false;
					btnConstantmonitorAudio.setVisibility(View.VISIBLE);
					btnConstantmonitorAudio.setImageResource(R.drawable.img_audio_ready);
				} else {
					isRecordClick = true;
					btnConstantmonitorAudio.setImageResource(R.drawable.anim_play_2);
				}
			}
		}
		// The play listener is attached only while the button is clickable.
		if (btnConstantmonitorAudio.isClickable())
			btnConstantmonitorAudio.setOnClickListener(playRecord);
		info_time.setText("" + ConvertUtil.convertToT(bean.end));
	}

	/**
	 * Toggles playback of the recording of playBean: if audio is already playing it stops,
	 * otherwise it starts the button animation and plays ConstantParams.audioPath plus the file
	 * id. When the path is unset or the file is missing, a toast explains the state, but playback
	 * is still attempted. Refused while a command runs.
	 */
	View.OnClickListener playRecord = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!isstart && !isEmergency) {
				playBean.isPlay = 2;
				isRecordClick = true;
				btnConstantmonitorAudio.setImageResource(R.drawable.anim_play);
				if (animationDrawable != null && mediaplayer != null) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(2);
					animationDrawable = null;
					mediaplayer.stop();
					mediaplayer = null;
				} else {
					animationDrawable = (AnimationDrawable) btnConstantmonitorAudio.getDrawable();
					PublicMember.issos = false;
					String str_fn = null;
					if (playBean != null) {
						str_fn = playBean.fn;
						Log.e("playRecord", "playBean:" + playBean.toString());
					}
					if (str_fn == null || "".equals(str_fn) || str_fn.equals("no")) {
						if ("".equals(ConstantParams.audioPath)
								|| ConstantParams.audioPath == null) {
							ToastUtil.show(getApplicationContext(), getString(R.string.rec_cmd_fail));
						}
					} else {
						if ("".equals(ConstantParams.audioPath)
								|| ConstantParams.audioPath == null) {
							ToastUtil.show(getApplicationContext(), getString(R.string.download_rec));
						} else {
							File file = new File(ConstantParams.audioPath + str_fn);
							if (!file.exists()) {
								String str = getString(R.string.wait_please);
								if (getString(R.string.rec_success).equals(str_record)) {
									str = getString(R.string.downloading);
								} else {
									str = str_record;
								}
								ToastUtil.show(getApplicationContext(), str);

							}
						}
					}
					animationDrawable.start();
					AudioUtils.newIntance().playAudio(ConstantlymonitorActivity.this, ConstantParams.audioPath + str_fn);
					// The player comes from AudioUtils after playAudio; on completion the
					// animation returns to frame 2 and the reference is dropped, so the next click
					// starts playback again.
					mediaplayer = AudioUtils.mediaplayer();
					mediaplayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (animationDrawable != null) {
								if (animationDrawable.isRunning()) {
									animationDrawable.stop();
									animationDrawable.selectDrawable(2);
									mediaplayer = null;
								}
							}

						}
					});
				}
			} else {
				ToastUtil.show(getApplicationContext(), getString(R.string.cmd_excuting));
			}
		}
	};

	/**
	 * Main-thread handler that receives results from the download runnables and runs the posted
	 * polls and time-outs; removeCallbacksAndMessages(null) on it cancels both kinds at once.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DownloadDevRunnable.DOWNLOAD_DEV_INFO: {
				// 设备信息
				boolean dataLocal = msg.getData().getBoolean("dataLocal");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Device dev = (Device) msg.obj;
				// A local reload replaces the matching entry in listDev and returns early; with no
				// matching entry it falls through and appends, like a fresh download.
				if (dataLocal) {
					setCurrentKidName(dev);
					for (int i = 0; i < listDev.size(); i++) {
						if (listDev.get(i).getDevice_id().equals(dev.getDevice_id())) {
							listDev.remove(i);
							listDev.add(i, dev);
							adapterKidsSpinner.setData(listDev);
							adapterKidsSpinner.notifyDataSetChanged();
							return;
						}
					}
				}
				// Fills the global SIM number from preferences when it is still empty.
				if ("".equals(DemoApplication.getInstance().simCode)) {
					String currentSimCode = FilePreferenceStoreUtil.getInstance(getBaseContext())
							.getCurrentDeviceSimCode(device_id);
					DemoApplication.getInstance().simCode = currentSimCode;
				}
				listDev.add(dev);
				adapterKidsSpinner.setData(listDev);
				adapterKidsSpinner.notifyDataSetChanged();
				downloadImage(dev);
				break;
			}
			// The rounded copy is shown and saved; the original bitmap is recycled 300 ms later,
			// after the copy exists. The first avatar message with a known current device starts
			// the periodic location timer, once.
			case 6: {
				// 头像图片
				final Bitmap bitmap = (Bitmap) msg.getData().getParcelable("image");
				if (bitmap != null) {
					Bitmap roundedCornerBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					setImage(roundedCornerBitmap);
					EventHandlingPoolUtils.newInstance().saveBitmap(roundedCornerBitmap);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}, 300);
				} else {
					setImage(bitmap);
				}
				if (getGps && !DemoApplication.getInstance().deviceId.equals("")) {
					initTimerToGetGps();
					getGps = false;
				}
				break;
			}
			// arg1 equal to 1 means the audio download succeeded: the file id moves into playBean,
			// fn returns to "no", and polling stops. On failure, polling is stopped and commands
			// unlock only once getAudio has reached 10.
			case 8: {
				// 录音下载结果
				Log.e("yyyy2", "isRecord=false");
				isRecord = false;
				if (msg.arg1 == 1) {
					if (playBean != null) {
						playBean.fn = fn;
					}
					fn = "no";
					getAudio = 0;
					str_record = getString(R.string.rec_success);
					isstart = false;
					handler.removeCallbacks(getAudioRunnable);
				} else {
					if (getAudio >= 10) {
						isstart = false;
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
					}
					str_record = getString(R.string.rec_fail);
				}
				isRecordClick = false;
				btnConstantmonitorAudio.setImageResource(R.drawable.img_audio_ready);
				// playBean stays null until a marker window has been drawn, so it is checked
				// before use.
				if (playBean != null) {
					playBean.isPlay = 1;
				}
				finishRecord = true;
				info_b.setText("" + str_record);
				animation_stop_NR();
				if (PublicMember.issos) {
					info_s_c.setText(R.string.sos_loc);
					s_f.setImageResource(R.drawable.sos);
				}
				btnConstantmonitorAudio.setOnClickListener(playRecord);
				if (myMarker != null) {
					// Hiding and showing again forces the map to redraw the window with the new
					// texts.
					myMarker.hideInfoWindow();
					myMarker.showInfoWindow();
				}
				break;
			}
			// Same flow as message 8, but a failed download also broadcasts STOP_RECORD_PROGRESS,
			// and the play listener is attached to the window's play_record view.
			case DownloadFileRunnable.LOAD_RESULT: {
				// 录音下载结果，失败时通知停止录音进度
				Log.e("yyyy3", "isRecord=false");
				isRecord = false;
				if (msg.arg1 == 1) {
					if (playBean != null) {
						playBean.fn = fn;
					}
					fn = "no";
					getAudio = 0;
					str_record = getString(R.string.rec_success);
					isstart = false;
					handler.removeCallbacks(getAudioRunnable);
				} else {
					if (getAudio >= 10) {
						isstart = false;
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
					}
					str_record = getString(R.string.rec_fail);
					Intent intent = new Intent();
					intent.setAction(STOP_RECORD_PROGRESS);
					sendBroadcast(intent);
				}
				isRecordClick = false;
				img_battery.setImageResource(R.drawable.img_audio_ready);
				playBean.isPlay = 1;
				finishRecord = true;
				info_b.setText("" + str_record);
				animation_stop_NR();
				play_record.setClickable(true);
				if (PublicMember.issos) {
					info_s_c.setText(R.string.sos_loc);
					s_f.setImageResource(R.drawable.sos);
				}
				play_record.setOnClickListener(playRecord);
				if (myMarker != null) {
					myMarker.hideInfoWindow();
					myMarker.showInfoWindow();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 绘制info窗口具体内容
	 *
	 * @param view
	 * @param marker
	 */
	private void initInfoWindow(View view, Marker marker) {
		play_record = view.findViewById(R.id.play_record);
		info_address = (TextView) view.findViewById(R.id.info_address);
		info_time = (TextView) view.findViewById(R.id.info_time);
		info_b = (TextView) view.findViewById(R.id.info_b);
		info_s_c = (TextView) view.findViewById(R.id.info_s_c);
		info_s_s = (TextView) view.findViewById(R.id.info_s_s);
		s_f = (ImageView) view.findViewById(R.id.s_f);
		img_battery = (ImageView) view.findViewById(R.id.img_battery);
		setinfo$InfoWindow(marker);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		MarkerBean markerbeanofinfow = markersMap.get(marker);
		if ("no".equals(markerbeanofinfow.fn) || "".equals(markerbeanofinfow.fn) || markerbeanofinfow.fn == null){
			stopMediaPlayer(marker);
			marker.hideInfoWindow();
		}else{
			if (!isstart && !isEmergency) {
				playBean.isPlay = 2;
				isRecordClick = true;
				btnConstantmonitorAudio.setImageResource(R.drawable.anim_play);
				if (animationDrawable != null && mediaplayer != null) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(2);
					animationDrawable = null;
					mediaplayer.stop();
					mediaplayer = null;
				} else {
					animationDrawable = (AnimationDrawable) btnConstantmonitorAudio.getDrawable();
					PublicMember.issos = false;
					String str_fn = null;
					if (playBean != null) {
						str_fn = playBean.fn;
					}
					if (str_fn == null || "".equals(str_fn) || str_fn.equals("no")) {
						if ("".equals(ConstantParams.audioPath)
								|| ConstantParams.audioPath == null) {
							ToastUtil.show(getApplicationContext(), getString(R.string.rec_cmd_fail));
						}
					} else {
						if ("".equals(ConstantParams.audioPath)
								|| ConstantParams.audioPath == null) {
							ToastUtil
									.show(getApplicationContext(),
											getString(R.string.download_rec));
						} else {
							File file = new File(ConstantParams.audioPath + str_fn);
							if (!file.exists()) {
								String str = getString(R.string.wait_please);
								if (getString(R.string.rec_success).equals(str_record)) {
									str = getString(R.string.downloading);
								} else {
									str = str_record;
								}
								ToastUtil.show(getApplicationContext(), str);
							}
						}
					}
					animationDrawable.start();
					AudioUtils.newIntance().playAudio(ConstantlymonitorActivity.this, ConstantParams.audioPath + str_fn);
					mediaplayer = AudioUtils.mediaplayer();
					mediaplayer
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									animationDrawable.stop();
									animationDrawable.selectDrawable(2);
									mediaplayer = null;
								}
							});
				}
			} else {
				ToastUtil
						.show(getApplicationContext(), getString(R.string.cmd_excuting));
			}
		}
	}

	/**
	 * Stops playback only when this marker's window is open and audio is playing.
	 */
	private void stopMediaPlayer(Marker m) {
		if ((m.isInfoWindowShown() && animationDrawable != null && mediaplayer != null)) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(2);
			animationDrawable = null;
			mediaplayer.stop();
			mediaplayer = null;
		}
		
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		if (aMap != null) {
			if (arg0.isInfoWindowShown()) {
				arg0.hideInfoWindow();
				stopMediaPlayer(arg0);
			} else {
				myMarker = arg0;
				arg0.showInfoWindow();
			}
		}
		return true;
	}

	@Override
	public void onMapLoaded() {
		Log.e("", "============================");
		HttpUtils.newInstance(this).deviceList();
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// A tap on the map closes the shown info window and stops its clip.
		if (aMap != null && myMarker != null && myMarker.isInfoWindowShown()) {
			if (this.animationDrawable != null && mediaplayer != null) {
				animationDrawable.stop();
				animationDrawable.selectDrawable(2);
				animationDrawable = null;
				mediaplayer.stop();
				mediaplayer = null;
			}
			myMarker.hideInfoWindow();
		}
	}

	@Override
	public void onClick(View v) {
		if (!isstart && !isEmergency) {
			if (device_id == null || "".equals(device_id)) {
				device_id = DemoApplication.getInstance().deviceId;
			}
			boolean isAnHui = PT33Manager.isSendBySms(ConstantlymonitorActivity.this, device_id);
			switch (v.getId()) {
			case R.id.n_g:
				cmd_type = CMD_TYPE.NORMAL_LOC;
				if (isAnHui) {
					showNotifyDialog(TYPE_SEND_SMS,
							SendSmsTask.NORMAL_LOC);
				} else {
					HttpUtils.newInstance(this).startGPSLocOnce(device_id);
					stopGetGpsAgain = false;
					animation_play_NL();
					isstart = true;
				}
				break;
			case R.id.n_r:
				cmd_type = CMD_TYPE.RECORD;
				if (isAnHui) {
					showNotifyDialog(TYPE_CALL_PHONE, "");
				} else {
					HttpUtils.newInstance(this).startRecord(DemoApplication.getInstance().deviceId, 10);
					isRecord = true;
					str_record = getString(R.string.recording);
					animation_play_NR();
					isstart = true;
				}
				break;
			case R.id.f_g:
				cmd_type = CMD_TYPE.EMERGENCY_LOC;
				if (isAnHui) {
					showNotifyDialog(TYPE_SEND_SMS,
							SendSmsTask.URGENT_LOC);
				} else {
					HttpUtils.newInstance(this).startEmergencyLoc(device_id, 60);
					animation_play_UL();
					isEmergency = true;
					isstart = true;
				}
				break;
			case R.id.constantMonitorBtnCall:
				callWatch();
				break;
			default:
				break;
			}

		} else {
			ToastUtil.show(getApplicationContext(), getString(R.string.cmd_excuting));
		}

	}

	/**
	 * Fetches an SMS token over HTTP in the background, then, on 200, stores its converted form in
	 * server_token and texts "type:type:tk_sn" to the device's SIM number, for example
	 * "normal_loc:normal_loc:" followed by tk_sn. A null result does nothing; any other status
	 * resets that locate's flag and shows a failure toast.
	 */
	class SendSmsTask extends AsyncTask<String, Void, CSSResult<Integer,String>>{

		private String dev;
		private String locationType;
		
		public static final String NORMAL_LOC = "normal_loc";
		public static final String URGENT_LOC = "urgent_loc";
		
		public SendSmsTask(String dev, String locationType){
			super();
			this.dev = dev;
			this.locationType = locationType;
		}
		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils.newInstance(ConstantlymonitorActivity.this).getSmsTk(dev, true);
		}
		
		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			if (result != null){
				Log.e("result.getStatus()", String.valueOf(result.getStatus()));
				switch (result.getStatus()) {
				case 200:
					String tk_sn;
					try {
						tk_sn = new JSONObject(result.getResp()).getString("tk_sn");
						server_token = PT33Manager.transforToken(tk_sn);
						String simCode = DemoApplication.getInstance().simCode;
						// The same type string is repeated on both sides of the first colon, and
						// tk_sn is appended after the second.
						String token = locationType+":"+locationType+":"+tk_sn;
						Log.wtf("****" + ConstantlymonitorActivity.server_token + "*********" + simCode, token);
						Bundle bundle = new Bundle();
						bundle.putString("tag", SMS_TAG);
						bundle.putString("msg", "location");
						PT33Manager.sendSMSToWatch(ConstantlymonitorActivity.this, simCode, token, bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					if (locationType.equals(NORMAL_LOC)){
						stopGetGpsAgain = true;
					} else if (locationType.equals(URGENT_LOC)){
						isEmergency = false;
					}
					ToastUtil.show(getApplicationContext(), R.string.send_failed);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * 呼叫二表
	 */
	public void callWatch() {
		String simCode = DemoApplication.getInstance().simCode;
		PT33Manager.callToWatch(ConstantlymonitorActivity.this, simCode);
	}

	/**
	 * Dialog kinds for showNotifyDialog; the values only tell the two apart.
	 */
	private static final int TYPE_SEND_SMS = 2222;
	private static final int TYPE_CALL_PHONE = 1111;
	private static final String SMS_TAG = "constantly";
	/**
	 * Text that the geocoder callback compares against to detect a failed address lookup.
	 */
	public static final String GET_ADDRESS_ERROR = "get address error";

	/**
	 * 解析返回的位置
	 *
	 * @param result
	 */
	private boolean parsLocation(final CSSResult<Integer, String> result) {
		if (result != null && result.getResp().equals("{}")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isstart = false;
					isEmergency = false;
					animation_stop_UL();
					animation_stop_NL();
					animation_stop_NR();
					handler.removeCallbacksAndMessages(null);
					ToastUtil.show(getApplicationContext(),
							getString(R.string.watch_cmd_fail));
				}
			});
			return false;
		}
		if (result.getStatus() != 200)
			return false;
		// Slot 0 is overwritten, so the array holds the latest reply.
		if (jsonArray.length()==0){
			try {
				jsonArray.put(new JSONObject(result.getResp()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			try {
				jsonArray.put(0, new JSONObject(result.getResp()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject object;
		String resp = result.getResp();
		double longitude = 0, latitude = 0;
		long timestamp = 0;
		int from = 1, range = 10, battery = 100;
		String address = getString(R.string.inquiring);
		try {
			object = new JSONObject(resp);
			if (object.has(signal_str))
				from = object.getInt(signal_str);
			if (object.has(time_str))
				timestamp = object.getInt(time_str);
			if (object.has(range_str))
				range = object.getInt(range_str);
			if (object.has(jingdu_str))
				longitude = object.getDouble(jingdu_str);
			if (object.has(weidu_str))
				latitude = object.getDouble(weidu_str);
			if (object.has(bat))
				battery = object.getInt(bat);
			if (object.has("addr"))
				address = object.getString("addr");

			if (object.has(CMD)) {
				String cmd = object.optString(CMD, "");
				if ("new_sim_loc".equals(cmd)) {
					Log.e("donewsim", "cmd=" + cmd);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doNewSim();
						}
					});
					return false;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		if (latitude == 0 || longitude == 0) {
			return true;
		}
		double lat = latitude;
		double lon = longitude;
		LatLng l$l = new LatLng(lat, lon);
		final MarkerBean markerBean = new MarkerBean(0, timestamp, "", from,
				range, l$l, address, battery, 0);
		if (autoGetGps) {
			recordTimestamp = timestamp;
		}
		// After startGetAudio, the next location parsed for a recording starts audio polling 5 s
		// later, once.
		if (isBackgroundGetRecord && CMD_TYPE.RECORD.equals(cmd_type)) {
			isBackgroundGetRecord = false;
			handler.postDelayed(getAudioRunnable, 5000);
		}
		// getAddress changes map objects, so it runs on the UI thread, with reverse geocoding on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					getAddress(DemoApplication.getInstance().deviceId,markerBean,
							true);
			}
		});
		return true;
	}

	/**
	 * Takes the device's QR code from the local database, or fetches it on a new thread because
	 * network calls cannot run on the main thread, then asks for the SIM number; a failed fetch
	 * shows the upload-failed toast.
	 */
	private void doNewSim() {
		qrcode = new Device.Builder(this,null).build().queryDevicesQrcode(DemoApplication.getInstance().deviceId);
		if (qrcode == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					CSSResult<Integer, String> qr_view = HttpUtils
							.newInstance(getBaseContext()).qr_view(
									DemoApplication.getInstance().deviceId);
					if (qr_view != null
							&& qr_view.getStatus() == 200) {
						try {
							JSONObject jsonObject = new JSONObject(
									qr_view.getResp());
							qrcode = jsonObject.optString("qr");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showInsertNumDialog();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(ConstantlymonitorActivity.this, R.string.upload_failed);
							}
						});
					}
				}
			} ).start();

		} else {
			showInsertNumDialog();
		}
	}

	/**
	 * OK needs a non-empty number, shows the progress dialog and starts two uploads. On success,
	 * the second one closes the dialogs, saves the number in the database and preferences, sets it
	 * globally if the device is still current, uploads the device info and asks for the device
	 * list again.
	 */
	private void showInsertNumDialog() {
		adInsert = AlertDialog_InsertWatchNum
				.getInstance(this, qrcode,
						null, null);
		adInsert.setPositiveButton(R.string.ok,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> dict = adInsert
								.getdict();
						final String simCode = dict.get("no");
						if (simCode == null || "".equals(simCode)) {
							ToastUtil.show(ConstantlymonitorActivity.this, R.string.watch_num_empty);
							return;
						}
						if (mProgressDialog == null) {
							mProgressDialog = new ProgressDialog(ConstantlymonitorActivity.this);
						}
						mProgressDialog
								.setMessage(getString(R.string.device_number_uploading));
						if (!mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
						new UploadWatchNumTask(
								ConstantlymonitorActivity.this,
								DemoApplication.getInstance().deviceId,
								simCode, qrcode,
								adInsert, mProgressDialog)
								.execute();
						new UploadWatchNumAsync(
								ConstantlymonitorActivity.this,
								dict,
								new OnSendWatchNumResultListener() {

									@Override
									public void onSuccess(
											String simCode
											) {
										final String devID = DemoApplication
												.getInstance().deviceId;
										if (adInsert != null)
											adInsert.dismiss();
										if (mProgressDialog != null)
											mProgressDialog
													.dismiss();
										ToastUtil
												.show(ConstantlymonitorActivity.this, R.string.upload_suceess);
										Device.Builder builder = new Device.Builder(ConstantlymonitorActivity.this,devID);
										builder.simCode(simCode).build().update("devID=?", new String[]{devID});
										FilePreferenceStoreUtil.getInstance(ConstantlymonitorActivity.this).StoreDeviceSimCode(devID, simCode);
										Device device = builder.build().queryDevices(devID);
										device.setSimCode(simCode);
										// The global SIM number changes only if the user has not
										// switched devices meanwhile.
										if (DemoApplication.getInstance().deviceId.equals(devID))
											DemoApplication.getInstance().simCode = simCode;
										EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(ConstantlymonitorActivity.this, device, false, null));
										HttpUtils.newInstance(ConstantlymonitorActivity.this).deviceList();

									}

									@Override
									public void onNetErroe() {
										if (mProgressDialog != null)
											mProgressDialog
													.dismiss();
										ToastUtil
												.show(ConstantlymonitorActivity.this, R.string.submit_failed_check_network_connect);
									}

									@Override
									public void onError(
											Integer status) {
										if (mProgressDialog != null)
											mProgressDialog
													.dismiss();
										ToastUtil
												.show(ConstantlymonitorActivity.this, R.string.submit_failed_retry);
									}
								}).execute();
					}
				});
		adInsert.setNegativeButton(R.string.cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						adInsert.dismiss();
					}
				});
	}

	/**
	 * 获取地址信息
	 *
	 * @param deviceid
	 * @param mybean
	 */
	public void getAddress(String deviceid, MarkerBean mybean, boolean isRegeoCode) {
		latlng = mybean.latlng;
		byDeviceFindResource();
		if (latLngs.size() < 1) {
			latLngs.add(latlng);
		} else {
			if (!latLngs.get(latLngs.size() - 1).equals(latlng)) {
				latLngs.add(latlng);
			}
		}
		locMap.put(deviceid, latLngs);
		Marker maker = addMarkersToMap(mybean);
		markers = maker;
		myMarker = maker;
		MarkerBean bean = markersMap.get(markers);
		if (bean != null) {
			start = bean.end;
		}
		markerMap.put(deviceid, markers);
		initAdressInfo(mybean, isRegeoCode); 
		drawLine(); 
	}

	/**
	 * For a device that already has a path, a switch clears the old drawing and reuses the stored
	 * list and marker. For an unknown device, a switch or a first point hides the old drawing and
	 * starts an empty path.
	 */
	private void byDeviceFindResource() {
		if (locMap.containsKey(DemoApplication.getInstance().deviceId)) {
			if (checkIfDevChanged()) {
				device_id = DemoApplication.getInstance().deviceId;
				clearMap();
			}
			latLngs = locMap.get(DemoApplication.getInstance().deviceId);
			markers = markerMap.get(DemoApplication.getInstance().deviceId);
			if (markers != null)
				markers.setVisible(true);
		} else {
			if (checkIfNewDev()) {
				Log.e("byDeviceFindResource", " do not contain that key ...");
				removeLineAndHideMarkers();
				device_id = DemoApplication.getInstance().deviceId;
				latLngs = new ArrayList<LatLng>();
				markers = null;
			}
		}
	}

	/**
	 * Removes the circle and lines and hides the marker of the device drawn before.
	 */
	private void clearMap(){
		if (myCircle != null)
			myCircle.remove();
		if (lineList != null) {
			for (Polyline pline : lineList) {
				pline.remove();
			}
		}
		if (markers != null)
			markers.setVisible(false);		
	}
	/**
	 * True after a device switch, or when no path list exists yet, as on the first point.
	 */
	private boolean checkIfNewDev(){
		return !device_id.equals(DemoApplication.getInstance().deviceId) || latLngs == null;
	}

	private boolean checkIfDevChanged(){
		return device_id != null && !device_id.equals(DemoApplication.getInstance().deviceId);
	}
	/**
	 * Before hiding the old marker, its icon is swapped for a small one chosen by its source:
	 * source 1 and source 4 have their own, and other sources use the default.
	 */
	private void removeLineAndHideMarkers(){
		if (lineList != null) {
			for (Polyline pline : lineList) {
				pline.remove();
			}
		}
		int db = R.drawable.other_234;
		MarkerBean bean = markersMap.get(markers);
		if (bean != null) {
			if (bean.from == 1) {
				db = R.drawable.other_1;
			} else if (bean.from == 4) {
				db = R.drawable.history_dot_small_pink_lbs;
			}
		}
		if (markers != null) {
			markers.setIcon(BitmapDescriptorFactory.fromResource(db));
			markers.setVisible(false);
		}
	}

	/**
	 * 查询地址信息，耗时操作，所以放在线程里
	 *
	 * @param myBean
	 */
	private void initAdressInfo(final MarkerBean myBean, boolean needGEO) {
		if (needGEO) {	
			Log.e("", "cmd_type=========" + cmd_type);
			GoogleMapAddrThread addrThread = new GoogleMapAddrThread(Locale.getDefault().getLanguage(), myBean.latlng.latitude, myBean.latlng.longitude,
					new ResultCallBack() {
						@Override
						public void result(final String s) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Log.wtf("initAdressInfo=-----", "1");
									if (myMarker != null) {
										MarkerBean bean = markersMap.get(myMarker);
										myMarker.showInfoWindow();
										if (GET_ADDRESS_ERROR.equals(s)) {
											info_address.setText("" + bean.adress);
											StoreMonitorLog.getInstance(getBaseContext())
													.storeLocationDataToRemoteMonitor(
															null,
															server_token,
															bean.end,
															null,
															"gps_loc",
															null,
															null,
															isstart,
															isEmergency,
															jsonArray,
															cmd_type);
										} else {
											addressName = s;
											StoreMonitorLog.getInstance(getBaseContext())
													.storeLocationDataToRemoteMonitor(
															null,
															server_token,
															bean.end,
															addressName,
															"gps_loc",
															null,
															null,
															isstart,
															isEmergency,
															jsonArray,
															cmd_type);
											makeMarkerBean(addressName);
											info_address.setText("" + addressName);
										}
										if (!isEmergency
												&& cmd_type != CMD_TYPE.RECORD) {
											isstart = false;
										}
									}
								}
							});
						}
					});
			addrThread.start();
		}
	}

	/**
	 * Replaces the bean of myMarker with a copy that carries addr, fn set to "no" and isPlay 0,
	 * then redraws the window. markersMap must hold myMarker, because the old bean's fields are
	 * copied.
	 */
	private void makeMarkerBean(String addr) {
		MarkerBean markerBean = markersMap.get(myMarker);
		if (markers != null) {
			fn = "no";
			if (fn == null || "".equals(fn) || 1 > fn.length()) {
				fn = "no";
			}
			if (myMarker != null) {
				if (markersMap.containsKey(myMarker)) {
					markersMap.remove(myMarker);
				}
				MarkerBean bean = new MarkerBean(0, markerBean.end, fn,
						markerBean.from, markerBean.range, markerBean.latlng,
						addr, markerBean.battery, 0);
				markersMap.put(myMarker, bean);
				myMarker.showInfoWindow();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(getApplicationContext(), getString(R.string.press_again_to_quit_app));
				firstTime = secondTime;
				return true;
			} else {
				DemoApplication.getInstance().finishActivities();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initLocation() {
		setInitLoc();
	}

	/**
	 * The LocationSource callbacks do nothing, so this screen never feeds the phone's own position
	 * to the map.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
	}

	@Override
	public void deactivate() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if(isstart){	
			ToastUtil.show(getApplicationContext(), R.string.command_being_executed_can_not_switch_device); 
		}else{
			Device device = listDev.get(position);
			String deviceid = device.getDevice_id();
			String simCode = listDev.get(position).getSimCode();
			DemoApplication.getInstance().deviceId = deviceid;
			DemoApplication.getInstance().simCode = simCode;
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(deviceid, false);
			switchIdSimCode(deviceid, simCode);
			switchImage(position, deviceid);
			setCurrentKidName(listDev.get(position));
			mPopup.dismiss();
		}
	}

	private void switchIdSimCode(String deviceid, String simCode) {
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
		FilePreferenceStoreUtil.getInstance(getBaseContext()).StoreDeviceSimCode(deviceid, simCode);
	}

	/**
	 * Uses the locally stored avatar when the application's flag says it was already downloaded
	 * for this device.
	 */
	private void switchImage(int position, String deviceid) {
		HashMap<String, Boolean> dowloadFlag = DemoApplication.getInstance().headImgDownloadFlag;
		downloadImageRunnable = new DownloadImageRunnable(getBaseContext(),
				handler, deviceid);
		if (dowloadFlag.containsKey(deviceid)
				&& dowloadFlag.get(deviceid)) {
			downloadImageRunnable.setLocalData(true);
		}					
		downloadImageRunnable.setReceipt(listDev.get(position).getReceipt());
		EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
	}

	@Override
	public void onDismiss() {
		mShowing = false;
	}

	/**
	 * Frame 0 of the recording animation is its idle frame.
	 */
	private void initanimation_NR() {
		image_record = (ImageView) findViewById(R.id.image_record);
		image_record.setImageResource(R.drawable.progressbar_);
		ani_record = (AnimationDrawable) image_record.getDrawable();
		ani_record.stop();
		ani_record.selectDrawable(0);
	}

	/**
	 * A running animation restarts from frame 0. Each play method also sets the "shielding" flag
	 * while a command runs.
	 */
	private void animation_play_NR() {
		if (ani_record != null && ani_record.isRunning()) {
			ani_record.stop();
			ani_record.selectDrawable(0);
			ani_record.start();
		} else
			ani_record.start();
		sendShieldingEditCode();
	}

	/**
	 * The "shielding" flag is cleared here only after a recording result has set finishRecord,
	 * which is then consumed.
	 */
	private void animation_stop_NR() {
		if (ani_record != null && ani_record.isRunning()) {
			ani_record.stop();
			ani_record.selectDrawable(0);
		} else {
			ani_record.selectDrawable(0);
		}
		if (finishRecord) {
			sendRestoreEditCode();
			finishRecord = false;
		}
	}

	/**
	 * Broadcast action sent when an audio download fails, telling listeners to stop their
	 * recording progress.
	 */
	public static final String STOP_RECORD_PROGRESS = "stop_record_progress";

	private void initAnimatin_NL() {
		nl_progressbar = findViewById(R.id.progressBar1);
		image_location = (ImageView) findViewById(R.id.image_location);
	}

	private void animation_play_NL() {
		image_location.setVisibility(View.GONE);
		nl_progressbar.setVisibility(View.VISIBLE);
		sendShieldingEditCode();
	}

	/**
	 * Posts to the UI thread because the time-outs and reply callbacks that call it may not run
	 * there.
	 */
	private void animation_stop_NL() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				image_location.setVisibility(View.VISIBLE);
				nl_progressbar.setVisibility(View.GONE);
				sendRestoreEditCode();
			}
		});
	}

	private void initAnimatin_UL() {
		pB3 = findViewById(R.id.progressBar3);
		image_fastlocation = (ImageView) findViewById(R.id.image_fastlocation);
	}

	private void animation_play_UL() {
		image_fastlocation.setVisibility(View.GONE);
		pB3.setVisibility(View.VISIBLE);
		sendShieldingEditCode();
	}

	private void animation_stop_UL() {
		image_fastlocation.setVisibility(View.VISIBLE);
		pB3.setVisibility(View.GONE);
		sendRestoreEditCode();
	}

	/**
	 * Writes "shielding" as true into the SharedConfig preferences while a command is outstanding;
	 * sendRestoreEditCode writes it back to false. commit writes synchronously.
	 */
	private void sendShieldingEditCode() {
		SharedConfig config = new SharedConfig(this);
		SharedPreferences shared = config.GetConfig();
		Editor edit = shared.edit();
		edit.putBoolean("shielding", true);
		edit.commit();
	}

	private void sendRestoreEditCode() {
		SharedConfig config = new SharedConfig(this);
		SharedPreferences shared = config.GetConfig();
		Editor edit = shared.edit();
		edit.putBoolean("shielding", false);
		edit.commit();
	}

	/**
	 * The radius is capped at 500 m, the new circle is added before the old one is removed, and
	 * the camera is fitted to the radius.
	 */
	private void addCircle(int radius, LatLng lat) {
		if (radius > 500) {
			radius = 500;
		}
		Circle addCircle = aMap.addCircle(new CircleOptions().center(lat)
				.radius(radius).strokeColor(Color.parseColor("#d3ecd4"))
				.fillColor(0x3366aaee).strokeWidth(1));
		if (myCircle != null) {
			myCircle.remove();
		}
		movecamera(radius, lat);
		myCircle = addCircle;
	}

	/**
	 * Radius below 200 gives zoom 18, 200–299 gives 17, 300–500 gives 16, and anything larger
	 * gives 15, which addCircle's cap keeps from being reached through it. For example, radius 250
	 * gives zoom 17.
	 */
	private void movecamera(int radius, LatLng lat) {

		int zoom;
		if (radius < 50) {
			zoom = 18;
		} else if (radius >= 50 && radius < 100) {
			zoom = 18;
		} else if (radius >= 100 && radius < 200) {
			zoom = 18;
		} else if (radius >= 200 && radius < 300) {
			zoom = 17;
		} else if (radius >= 300 && radius <= 500) {
			zoom = 16;
		} else {
			zoom = 15;
		}

		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, zoom));
	}

	private void drawLine() {

	}

	protected int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	protected float getBuslineWidth() {
		return 10f;
	}

	/**
	 * Reads a per-user flag from the "drawline" preferences under the user's id followed by
	 * "line", defaulting to true.
	 */
	private boolean getShareOfLine() {
		SharedConfig config = new SharedConfig(this);
		SharedPreferences shared = config.GetConfig();
		String user = shared.getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences("drawline", MODE_PRIVATE);
		return preferences.getBoolean(user + "line", true);
	}

	/**
	 * Clears mHandler, then requests a location at once and again every 11 minutes (660000 ms)
	 * while startTimer holds; autoGetGps marks these requests for parsLocation.
	 */
	private void initTimerToGetGps() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				autoGetGps = true;
				Log.e("initTimerToGetGps  ", "timer get gps ");
				if (!DemoApplication.getInstance().deviceId
						.equals("")) {
					HttpUtils.newInstance(getBaseContext()).getGPSLoc(
							DemoApplication.getInstance().deviceId, false);
				}
				if (startTimer) {
					mHandler.postDelayed(this, 1000 * 60 * 11);
				}
			}
		});
	}

	private void cancelTimer() {
		Log.e("", " stop timer ");
		startTimer = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reads the last point saved by setFirstLoc as "lat,lng" from a per-user preference file. The
	 * default string has a space after the comma, which parseDouble accepts because it trims
	 * whitespace. The fixed fallback pair is used only when the string has no comma.
	 */
	private LatLng getFirstLoc() {
		SharedConfig config = new SharedConfig(this);
		SharedPreferences shared = config.GetConfig();
		String user = shared.getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences(user + "firstLoc", MODE_PRIVATE);
		String lng_str = preferences.getString("loc", "21.0226967, 105.8369637");
		String[] split = lng_str.split(",");
		LatLng l$l;
		if (split != null && split.length > 1) {
			double lat = Double.parseDouble(split[0]);
			double lng = Double.parseDouble(split[1]);
			l$l = new LatLng(lat, lng);
		} else {
			l$l = new LatLng(39.90403, 116.407525);
		}
		return l$l;
	}

	/**
	 * Centers the map on the saved or default point at zoom 14 when the map is first set up.
	 */
	private void setInitLoc() {
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
				getFirstLoc(), 14.0f);
		if (aMap == null) {
			getAmap();
		}
		aMap.animateCamera(changeLatLng);
	}

	/**
	 * Saves the last path point as "lat,lng"; nothing is written when no point was recorded.
	 */
	private void setFirstLoc() {
		SharedConfig config = new SharedConfig(this);
		SharedPreferences shared = config.GetConfig();
		String user = shared.getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences(user + "firstLoc", MODE_PRIVATE);
		Editor edit = preferences.edit();
		if (latLngs != null && latLngs.size() >= 1) {
			String lng_str = latLngs.get(latLngs.size() - 1).latitude + ","
					+ latLngs.get(latLngs.size() - 1).longitude;
			edit.putString("loc", lng_str);
			edit.commit();
		}
	}

	/**
	 * Asks before using the phone. The call kind dials the device's SIM number. The SMS kind
	 * starts SendSmsTask and schedules the polls: a normal locate polls from 25 s and times out at
	 * 60 s; an emergency polls at 21, 42 and 63 s and unlocks at 63 s. isstart is set only once
	 * the user confirms.
	 */
	private void showNotifyDialog(int typePhone, final String locationType) {
		final AlertDialog_Message adMsg = new AlertDialog_Message(
				ConstantlymonitorActivity.this);
		adMsg.setTitle(R.string.hint);
		switch (typePhone) {
		case TYPE_CALL_PHONE:
			adMsg.setMessage(R.string.bongbongbear_will_remote_monitoring_by_call);
			adMsg.setPositiveButton(R.string.ok,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String simCode = DemoApplication.getInstance().simCode;
							PT33Manager.callToWatch(ConstantlymonitorActivity.this, simCode);
							adMsg.dismiss();
						}
					});
			break;
		case TYPE_SEND_SMS:
			adMsg.setMessage(R.string.bongbongbear_will_send_sms_to_get_location_info);
			adMsg.setPositiveButton(R.string.ok,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							new SendSmsTask(DemoApplication.getInstance().deviceId,locationType).execute();
							if (locationType.equals(SendSmsTask.NORMAL_LOC)){
								stopGetGpsAgain = false;
								animation_play_NL();
							    handler.postDelayed(getLocRunnable, 25000);
							    handler.postDelayed(runnable, 60000);	
							} else{
								animation_play_UL();
								isEmergency = true;
								countEmergentcy = 0;
								handler.postDelayed(getEmergency, 21000);
								handler.postDelayed(stopEmergentcyAnimation, 63000);
							}
							isstart = true;
							adMsg.dismiss();
						}
					});
			break;
		default:
			break;
		}
		adMsg.setNegativeButton(R.string.cancel, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adMsg.dismiss();					
			}
		});

	}
	
	@Override
	public void getMember(int status, String pid, String currentAccount, HashMap<String, MemberBean> map) {
		if(status == 200){
			DemoApplication.getInstance().addReLationMap(pid, map);
			String relation = map.get(currentAccount).getRelation();
			FilePreferenceStoreUtil.getInstance(getBaseContext()).storeUserNDevRelation(currentAccount, pid, relation);
		}
	}

	public void getGpsLocFromCurrDevId() {
		HttpUtils.newInstance(getBaseContext()).getGPSLoc(
				DemoApplication.getInstance().deviceId, false);
	}

	/**
	 * Static, so it is shared by all instances. It is set by parseCmdResp, SendSmsTask and
	 * startGetAudio, and appended to the token-based location and audio polls.
	 */
	public static int server_token;
	private boolean isBackgroundGetRecord = false;

	/**
	 * Puts the screen into recording mode for a recording started elsewhere, with the given token.
	 * Audio polling itself starts 5 s after the next location for the recording is parsed, through
	 * isBackgroundGetRecord.
	 */
	public void startGetAudio(int server_token) {
		ToastUtil.show(ConstantlymonitorActivity.this, R.string.download_rec);
		isRecord = true;
		cmd_type = CMD_TYPE.RECORD;
		str_record = getString(R.string.recording);
		animation_play_NR();
		isstart = true;
		ConstantlymonitorActivity.server_token = server_token;
		isBackgroundGetRecord = true;
	}
}
