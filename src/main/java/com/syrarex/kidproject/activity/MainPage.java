/*
 * Hosts four tab screens in a TabHost and routes push-driven intents to them. Intents arrive from
 * the launch intent, from onNewIntent and from the "mainPage" broadcast, and all three reach
 * initIntent. initIntent may switch the current device id, light a red dot on a tab indicator,
 * change tabs, or forward data by broadcast to the tab activities. Custom click listeners on the
 * indicators replace default selection, so re-clicking a tab sends a refresh broadcast or, for the
 * first tab, toggles a panel. The static currentTab is written next to each setCurrentTab, and the
 * broadcast-set isEdit flag pins selection to the third tab.
 */
package com.syrarex.kidproject.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrarex.kidproject.Manifest;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.MessageWindow;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_InsertWatchNum;
import com.syrarex.kidproject.pushUtil.LocBean;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.VibratorUtil;
import com.syrarex.kidproject.util.VoiceUtil;
import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TabActivity and getTabHost are deprecated platform APIs; the annotation silences those warnings
 * for the whole class.
 */
@SuppressWarnings("deprecation")
public class MainPage extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;
	/**
	 * Static index of the selected tab, shared by every listener and the receiver; the new_sim_loc
	 * handler reads it to skip switching when tab 0 is already shown.
	 */
	public static int currentTab = 0;
	/**
	 * Tag of a tab the user tried to open while editing; the "tab.change" broadcast looks it up in
	 * tabNamesMap to return there.
	 */
	private String tabName;
	/**
	 * Inflated indicator views in tab order, so list index equals tab index; handlers use them to
	 * find the red dot imageView2.
	 */
	ArrayList<View> indicator = new ArrayList<View>();
	/**
	 * Starts at 1 and counts tab-0 clicks: even values hide the panel, odd values above 1 show it
	 * again.
	 */
	private int clickCount = 1;
	/**
	 * First-tab activity, cached lazily from getCurrentActivity; it stays null until tab 0 has
	 * been clicked or selected with tag "tabTrack", so push handlers check it before use.
	 */
	private ConstantlymonitorActivity currentActivity = null;
	/**
	 * Cached panel R.id.co inside the first tab, found once and then animated on each tab-0 click.
	 */
	private View view = null;
	private ProgressDialog mProgressDialog;
	private AlertDialog_InsertWatchNum adInsert;
	/**
	 * Maps each tab tag ("tab" plus its label) to its index, matching the tags built in addTab.
	 */
	private HashMap<String, Integer> tabNamesMap = new HashMap<String, Integer>();
	/**
	 * Static so the static setVoiceVibrator(Context) can read them; onResume reloads them,
	 * defaulting to true.
	 */
	private static boolean isVoice, isVibrate;
	/**
	 * Set by the "takecaredaily" broadcast; while true, onTabChanged redirects selection back to
	 * index 2 and tab-0 clicks skip the panel toggle.
	 */
	boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.layout_mainpage);
		// Adds this activity to the application's activities list.
		DemoApplication.getInstance().activities.add(this);
		Log.wtf("MainPage", "reg GCM");
		DemoApplication.getInstance().initGCM(this);
		// Logs total bytes sent and received by this app's uid in MiB; for example 3145728 bytes
		// over 1048576 logs 3.0.
		int uid = getApplicationContext().getApplicationInfo().uid;
		long tx = TrafficStats.getUidTxBytes(uid);
		long rx = TrafficStats.getUidRxBytes(uid);
		Log.e("流量统计", (tx + rx) / 1048576.0f + "");
		HttpUtils.newInstance(this.getBaseContext()).newCSSApi();
		tabHost = this.getTabHost();
		tabHost.setOnTabChangedListener(MainPage.this);
		setTabs();
		Log.wtf("MainPage", "onCreat");
		// Must follow setTabs, because initIntent reads the indicator list and switches tabs.
		initIntent(getIntent());

		// Tab1 直接点击刷新
		this.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// While InteractiveBabyActivity.isTouch is set, every tab click is
						// ignored.
						if (InteractiveBabyActivity.isTouch) {
							return;
						}
						clickCount++;
						// Coming from another tab, the click switches to tab 0 and resets the
						// count to 1, so the panel is shown below without animation.
						if (!MainPage.this.getCurrentActivity().getClass()
								.getName()
								.contains("ConstantlymonitorActivity")) {
							clickCount = 1;
							Log.e("onClick", "onClick:"
									+ MainPage.this.getCurrentActivity()
											.getClass().getName());
							tabHost.setCurrentTab(0);
						}
						if (isEdit) {
							return;
						}
						// The cast relies on tab 0 being current, which the switch above ensures.
						if (currentActivity == null) {
							currentActivity = (ConstantlymonitorActivity) MainPage.this
									.getCurrentActivity();
						}
						if (MainPage.this.view == null) {
							MainPage.this.view = currentActivity
									.findViewById(R.id.co);
						}
						// Trace: on tab 0 with count 1, a click makes it 2 (even) and the panel
						// slides out with close_lrl; the next click makes 3 (odd, not 1) and it
						// slides back with ope_lrl.
						if (clickCount % 2 == 0) {
							Log.e("1", "1");
							Animation ope = AnimationUtils.loadAnimation(
									MainPage.this.getBaseContext(),
									R.anim.close_lrl);
							MainPage.this.view.setAnimation(ope);
							ope.start();
							MainPage.this.view.setVisibility(View.GONE);
						}
						if (clickCount % 2 != 0 && clickCount != 1) {
							Log.e("2", "2");
							Animation cle = AnimationUtils.loadAnimation(
									MainPage.this.getBaseContext(),
									R.anim.ope_lrl);
							MainPage.this.view.setAnimation(cle);
							cle.start();
							MainPage.this.view.setVisibility(View.VISIBLE);

						}
						if (clickCount == 1) {

							MainPage.this.view.setVisibility(View.VISIBLE);
						}
						tabHost.setCurrentTab(0);
						currentTab = 0;
						return;
					}
				});

		// Tab3 点击刷新
		this.getTabWidget().getChildAt(2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (InteractiveBabyActivity.isTouch) {
							return;
						}
						if (currentActivity != null) {
						}
						// If the red dot is lit, it is cleared and listeners of
						// "refreshNewMessage" are asked to fetch from the service; otherwise they
						// reload from the database.
						View view = indicator.get(2);
						Intent intent = new Intent();
						ImageView tv = (ImageView) view
								.findViewById(R.id.imageView2);
						if (tv.getVisibility() == View.VISIBLE) {
							tv.setVisibility(View.GONE);
							intent.setAction("refreshNewMessage");
							intent.putExtra("refresh",
									"getFromService");
							sendBroadcast(intent);
						} else {
							intent.setAction("refreshNewMessage");
							intent.putExtra("refresh",
									"getFromDatabase");
							sendBroadcast(intent);
						}
						tabHost.setCurrentTab(2);
						currentTab = 2;
						return;
					}
				});

		// Tab2 点击刷新
		this.getTabWidget().getChildAt(1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (InteractiveBabyActivity.isTouch) {
							return;
						}
						if (currentActivity != null) {
						}
						ImageView tv = (ImageView) indicator.get(1)
								.findViewById(R.id.imageView2);
						Intent intent = new Intent();
						intent.setAction("com.NewInteractiveBaby.getFromDatabase");
						intent.putExtra("from", "mainPage");
						// With the dot lit the broadcast carries how=onRefresh and the dot is
						// cleared; without it, how=refresh.
						if (tv.getVisibility() == View.VISIBLE) {
							if ("ShowPoint".equals(intent
									.getStringExtra("NewInteractiveBaby"))) {
								tv.setVisibility(View.GONE);
							} else {
								tv.setVisibility(View.GONE);
								intent.putExtra("how", "onRefresh");
							}
						} else {
							intent.putExtra("how", "refresh");
						}
						sendBroadcast(intent);
						tabHost.setCurrentTab(1);
						currentTab = 1;
						return;
					}
				});
		// The last tab only switches, with no refresh broadcast.
		this.getTabWidget().getChildAt(3)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (InteractiveBabyActivity.isTouch) {
							return;
						}
						if (currentActivity != null) {
						}
						tabHost.setCurrentTab(3);
						currentTab = 3;
						return;
					}
				});
		currentTab = 0;
		// These actions are handled by the receiver field below.
		IntentFilter filter = new IntentFilter("mainPage");
		filter.addAction("mainPage");
		filter.addAction("takecaredaily");
		filter.addAction("tab.change");
		filter.addAction("message_center");
		filter.addAction("com.syrarex.kidproject.new_sim_loc");
		// Only a sender holding the app's own signature permission can deliver these.
		registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		Log.wtf("MainPage", "onNewIntent");
		// Intents delivered to the running activity take the same push-handling path as the launch
		// intent.
		initIntent(intent);
	}

	/**
	 * 处理Push消息
	 * 
	 * @param intent
	 */
	private void initIntent(Intent intent) {
		// Routes by extras: "devid" may change the current device, "NewInteractiveBaby"=ShowPoint
		// lights the tab-1 dot, and otherwise "to" picks the tab and "how" picks the action on it.
		if (intent != null) {
			String deviceId = intent.getStringExtra("devid");
			Log.e("deviceid  ", "  " + deviceId);
			// When the push names a different device, it is stored as the current device for the
			// logged-in user and set app-wide, so later requests target it.
			if (null != deviceId
					&& !deviceId.equals(DemoApplication.getInstance().deviceId)) {
				String username = FilePreferenceStoreUtil
						.getInstance(getBaseContext()).getUsername();
				FilePreferenceStoreUtil.getInstance(getBaseContext())
						.storeCurrentDeviceId(username, deviceId);
				DemoApplication.getInstance().deviceId = deviceId;
			}

			// This case only lights the dot and skips the "to"/"how" routing.
			if ("ShowPoint".equals(intent.getStringExtra("NewInteractiveBaby"))) {
				View view = indicator.get(1);
				ImageView iv = (ImageView) view.findViewById(R.id.imageView2);
				iv.setVisibility(View.VISIBLE);
			} else {
				String startToActivity = intent
						.getStringExtra("to");
				String how = intent.getStringExtra("how");
				String type = intent.getStringExtra("type");

				if (startToActivity == null) {
					Log.e("initIntnet", "intent为空");
				}
				if (startToActivity != null && how != null) {
					Log.e("startToActivity", startToActivity + " " + how);
				}

				if ("messageCenter".equals(startToActivity)) {

					// showPoint lights the message tab dot; startActivity opens that tab.
					if ("showPoint".equals(how)) {
						View view = indicator.get(2);
						ImageView iv = (ImageView) view
								.findViewById(R.id.imageView2);
						iv.setVisibility(View.VISIBLE);// 点亮小红点
					} else if ("startActivity".equals(how)) {
						Log.e("当前tab", "tab");
						tabHost.setCurrentTab(2);
						currentTab = 2;
					}
				} else if ("interactiveBaby".equals(startToActivity)) {
					if ("showPoint".equals(how)) {
						Log.e("", "showPoint");

						ImageView iv = (ImageView) indicator.get(1)
								.findViewById(R.id.imageView2);
						iv.setVisibility(View.VISIBLE);// 点亮小红点
						// For type "record" a popup window is shown and sound or vibration plays
						// according to the user's settings.
						if (type.equals("record")) {
							showMessageWindow(intent, iv);
							setVoiceVibrator();
						}

					} else if ("startActivity".equals(how)) {
						tabHost.setCurrentTab(1);
						currentTab = 1;
					}
				} else if ("constant".equals(startToActivity)) {

					if ("reflashactivity".equals(how)) {
						tabHost.setCurrentTab(0);
						currentTab = 0;
						// The LocBean is forwarded to "com.constant" listeners only when present.
						LocBean bean = (LocBean) intent
								.getSerializableExtra("bean");
						if (bean != null) {
							Intent intent2 = new Intent();
							intent2.setAction("com.constant");
							intent2.putExtra("bean", bean);
							sendBroadcast(intent2);
						}

					} else if ("new_sim_loc".equals(how)) {
						tabHost.setCurrentTab(0);
						currentTab = 0;
						// Requires the cached first-tab activity; when it is still null, only the
						// tab switch happens.
						if (currentActivity != null) {
							currentActivity.getGpsLocFromCurrDevId();

						}

					} else if ("record_manifest".equals(how)) {
						tabHost.setCurrentTab(0);
						currentTab = 0;
						Log.e("yy", "how =HttpUtils.GETRECORD    currentActivity="
								+ currentActivity);
						if (currentActivity != null) {
							String tk = intent.getStringExtra("tk");
							// The "tk" extra is parsed as an int before starting audio retrieval.
							currentActivity.startGetAudio(Integer.parseInt(tk));
						}
					}
				}
			}
		}
	}
	
	//pop up message window
	private void showMessageWindow(Intent intent, ImageView iv) {
		// Any running record animation is stopped first. The "mainPage" action gives style 0 and
		// needs "ts"; "len" 10 picks the record text and 15 picks the SOS text plus showSOS.
		// "message_center" gives style 1 with location extras. Any other action shows empty title,
		// time and message.
		MessageWindow.stopRecordAnim();
		MessageWindow msgWindow = new MessageWindow(this);
		String title = "", time = "", message = "";
		if (intent.getAction().equals("mainPage")) {
			msgWindow.setWindowStyle(0);
			if (intent.getStringExtra("ts") == null) {
				return;
			}
			String name = intent.getStringExtra("babyname");
			String len = intent.getStringExtra("len");
			String ts = intent.getStringExtra("ts");
			String fn = intent.getStringExtra("fn");
			String tk = intent.getStringExtra("tk");
			msgWindow.setRecordListenner(fn, tk, iv);
			
			title = getString(R.string.record_reminding);
			// "ts" arrives as a string and is parsed to long before ConvertUtil formats it.
			time = ConvertUtil.convertToTime(Long.valueOf(ts));
			name = name + " ";
			if ("10".equals(len)) {
				message = name + getString(R.string.notify_msg_record);
			} else if ("15".equals(len)) {
				message = name + getString(R.string.notify_msg_sos_record);
				msgWindow.showSOS();
			}
		} else if (intent.getAction().equals("message_center")) {
			String pMsgTitle = intent.getStringExtra("pMsgTitle");
			String des = intent.getStringExtra("des");
			long ts = intent.getLongExtra("ts", 0);
			double lat = intent.getDoubleExtra("latitude", 0);
			double lng = intent.getDoubleExtra("longitude", 0);
			int range = intent.getIntExtra("radius", 0);
			msgWindow.setWindowStyle(1);
			msgWindow.setLookClickListenner(lat, lng, range, ts, pMsgTitle, des);
			
			title = pMsgTitle;
			time = ConvertUtil.convertToTime(ts);
			message = des;
		}
		msgWindow.showMessageWindow(title, time, message);
	}

	// 设置声音和震动
	private void setVoiceVibrator() {
		// Flags come from the per-user settings loaded in onResume.
		if (isVoice) {
			VoiceUtil.voice(this);
		}
		if (isVibrate) {
			long[] pattern = { 100, 200, 100, 200 };
			VibratorUtil.Vibrate(this, pattern, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Broadcasts "window_close", releases the shared media player, and unregisters the
		// receiver registered in onCreate.
		Intent intent = new Intent("window_close");
		sendBroadcast(intent);
		AudioUtils.newIntance().MediaplayerRelease();
		unregisterReceiver(receiver);
	}

	private void setTabs() {

		// Call order fixes indices 0 to 3, which the click listeners, the indicator list and
		// tabNamesMap all depend on.
		addTab(getString(R.string.real_time_route), R.drawable.selector_message,
				ConstantlymonitorActivity.class);
		addTab(getString(R.string.baby_interaction),
				R.drawable.selector_interactive, InteractiveBabyActivity.class);
		addTab(getString(R.string.monitor_log), R.drawable.selector_constant,
				TakeCareDaily.class);
		addTab(getString(R.string.more), R.drawable.selector_more,
				MoreSetting.class);
		tabNamesMap.put("tab" + getString(R.string.real_time_route), 0);
		tabNamesMap.put("tab" + getString(R.string.baby_interaction), 1);
		tabNamesMap.put("tab" + getString(R.string.monitor_log), 2);
		tabNamesMap.put("tab" + getString(R.string.more), 3);
	}

	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		// The tag "tab" plus label is the key later stored in tabNamesMap and passed to
		// onTabChanged.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tabindicator, getTabWidget(), false);
		ImageView icon = (ImageView) tabIndicator
				.findViewById(R.id.imageView1);
		TextView title = (TextView) tabIndicator.findViewById(R.id.textView1);
		title.setText("" + labelId);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		// Added in the same order as the tabs, keeping indicator index equal to tab index.
		indicator.add(tabIndicator);
		tabHost.addTab(spec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored user name is forced to start with "int_" and written back once; for example
		// "u1" becomes "int_u1", and later reads keep it unchanged.
		SharedPreferences shared = new SharedConfig(this).GetConfig();
		String usernames = shared.getString("UserI", null);
		if (!usernames.startsWith("int_")) {
			usernames = "int_" + usernames;
			shared.edit().putString("UserI", usernames).commit();
		}
		// Settings file per user, named with the prefixed user name plus "system_setting".
		SharedPreferences sp = getSharedPreferences(usernames
				+ "system_setting", Context.MODE_PRIVATE);
		isVibrate = sp.getBoolean("vibrate", true);
		isVoice = sp.getBoolean("voice", true);

		// 刷新当前设备通讯协议和sim卡号码
		DemoApplication instance = DemoApplication.getInstance();
		// Device id and SIM code are reloaded on every resume, so app-wide state follows the
		// stored current device.
		String deviceid = FilePreferenceStoreUtil.getInstance(this)
				.getCurrentDeviceId(usernames);
		instance.deviceId = deviceid;
		instance.simCode = FilePreferenceStoreUtil.getInstance(this)
				.getCurrentDeviceSimCode(deviceid);

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("mainpage", "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When finishing, the reverse of the opening transition is played.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
	}

	@Override
	protected void onRestart() {

		Log.e("mainpage", "onRestart");
		super.onRestart();
	}

	@Override
	public void onTabChanged(String tabName) {
		Log.e("", "onTabChanged:" + tabName);
		if ("tabTrack".equals(tabName)) {
			if (currentActivity == null) {
				currentActivity = (ConstantlymonitorActivity) getCurrentActivity();
			}
		}
		// While editing, a switch to any other tab is recorded in tabName and redirected to index
		// 2. That redirect re-enters this method with index 2 current, which broadcasts
		// "cancel.edit".
		if (isEdit) {
			if (tabHost.getCurrentTab() != 2) {
				this.tabName = tabName;
				tabHost.setCurrentTab(2);
			} else {
				Intent intent = new Intent("cancel.edit");
				sendBroadcast(intent);
			}
		}

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("mainPage")) {
				Log.wtf("MainPage", "BroadcastReceiver");
				initIntent(intent);
			}
			if (action.equals("takecaredaily")) {
				isEdit = intent.getBooleanExtra("isEdit", false);

			}
			// An explicit "change" index is honored unless tab 0 is showing; otherwise the tab
			// saved in tabName is restored, e.g. tab 1's tag maps to index 1.
			if (action.equals("tab.change")) {
				int change = intent.getIntExtra("change", -1);
				if (change != -1 && tabHost.getCurrentTab() != 0) {
					tabHost.setCurrentTab(change);
				} else {
					if (TextUtils.isEmpty(tabName)) {
						return;
					}
					int tabindex = tabNamesMap.get(tabName);
					tabHost.setCurrentTab(tabindex);
				}

			}
			if (action.equals("message_center")) {
				// No indicator is passed here; only the message-center style branch uses this
				// path.
				showMessageWindow(intent, null);
			}
			// Switches to tab 0 if needed, then asks the cached first-tab activity to fetch the
			// current device's GPS location.
			if (action.equals("com.syrarex.kidproject.new_sim_loc")) {
				if (tabHost != null && currentTab != 0) {
					tabHost.setCurrentTab(0);
					currentTab = 0;
				}
				if (currentActivity != null) {
					currentActivity.getGpsLocFromCurrDevId();
				}
			}
		};

	};

	/**
	 * The network call runs on a worker thread, and any non-null result marks push as bound.
	 */
	private void initPush() {
		HttpUtils.newInstance(getBaseContext()).newCSSApi();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e("sendPushPara --", " excuting ");
				CSSResult<Integer, String> sendPushPara_gcm = HttpUtils
						.newInstance(getBaseContext()).sendPushPara_gcm(
								DemoApplication.getInstance().regId);
				if (sendPushPara_gcm != null) {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(true);
				} else {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(false);
				}
				if (sendPushPara_gcm != null) {
					Log.e("sendPushPara --"
							+ String.valueOf(sendPushPara_gcm.getStatus()),
							"sendPushPara_resp: " + sendPushPara_gcm.getResp());
				}
			}
		}).start();

	}

	/**
	 * Reads this app's JPush registration id and hands it to registerJpush.
	 */
	private void initJPush() {

		String registrationID = JPushInterface
				.getRegistrationID(getApplicationContext());
		Log.e("registrationID ", "" + registrationID);
		registerJpush(registrationID);
	}

	/**
	 * Unlike initPush, push counts as bound only when the server returns status 200.
	 */
	private void registerJpush(final String rId) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				CSSResult<Integer, String> jpush = HttpUtils.newInstance(
						MainPage.this.getBaseContext()).sendPushPara(rId);
				if (null != jpush && jpush.getStatus() == 200) {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(true);
				} else {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(false);
				}
				if (null != jpush) {
					Log.e("jPUSH sendPushPara --"
							+ String.valueOf(jpush.getStatus()),
							"sendPushPara_resp: " + jpush.getResp());
				}
			}
		}).start();

	}

	/**
	 * Static variant for other components, using the same flags loaded by onResume.
	 */
	public static void setVoiceVibrator(Context context) {
		if (isVoice) {
			VoiceUtil.voice(context);
		}
		if (isVibrate) {
			long[] pattern = { 100, 200, 100, 200 };
			VibratorUtil.Vibrate(context, pattern, false);
		}
	}
}
