/*
 * Shows a chat-style timeline between the app user and the current device, and sends and receives
 * text and voice messages on it. Background tasks (TimeLineDbTask, TimeLineServerTask,
 * SendMsgTask, UploadFileRunnable, DownLoadFnRTask) all report to mHandler, which changes the
 * shared beanList and the adapter on the main thread. Broadcasts received by mReceiver add
 * recordings from the device, update read feedback and SMS results, and insert emoji. onCreate
 * builds the views and registers the receiver. onResume reloads from the database when the device
 * id has changed, then starts a 20-second server poll. onPause stops recording, playback and
 * polling.
 */
package com.syrarex.kidproject.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.adapter.InteractiveAdapter;
import com.syrarex.kidproject.adapter.InteractiveAdapter.OnGetRecyclerPosition;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.DownLoadFnRTask;
import com.syrarex.kidproject.asyncTask.SendMsgTask;
import com.syrarex.kidproject.asyncTask.TimeLineDbTask;
import com.syrarex.kidproject.asyncTask.TimeLineServerTask;
import com.syrarex.kidproject.bean.ProfileBean;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.customView.MySwipeRefreshLayout;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.runnable.DownLoadMultiFilesRunnable;
import com.syrarex.kidproject.runnable.UploadFileRunnable;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.syrarex.kidproject.util.SDcardTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility", "Recycle" })
@TargetApi(10)
public class InteractiveBabyActivity extends FragmentActivity implements
		OnRefreshListener, OnClickListener, OnGetRecyclerPosition {

	// Tag that an SMS result broadcast must carry in its "tag" extra before its result is applied
	// to a list row.
	private static final String SMS_TAG = "interactive";

	// Maximum characters in the input box. The watcher shows the remaining count from textLimit -
	// 8 (28) characters and trims input beyond 36.
	private int textLimit = 36;// 最大字符数

	// While true, the send button only shows a wait toast. It is cleared by an SMS result
	// broadcast or by a device change in onResume.
	private boolean isSendSms;

	// Marks the current recording to be discarded. It is set by a press shorter than 2 s, by
	// sliding up, or by PAGECHANG, and cleared by sliding back down or by timer expiry.
	private static boolean isGiveUp;
	// True while a finger is on the record button; refresh, clear and click handling do nothing
	// during that time.
	public static boolean isTouch;
	// Set from outside to force a database reload on the next onResume even when the device has
	// not changed; onResume resets it.
	public static boolean needReFresh;

	// Message codes handled by mHandler alongside the codes defined by the task and runnable
	// classes.
	public final int RECORD_START = 1000, RECORD_STOP = 1001,
			RECORD_SHOW = 1002, PAGECHANG = -100;

	// Full path of the recording in progress, set by startAudio; RECORD_SHOW checks the size of
	// this file.
	private String record_name;

	private ImageView imageRecord, ivExpression, image_animspeek;

	private TimeLineServerTask mTimeLineTask;

	private View btn_press, layout_giveup, layoutSend, showRecord2User,
			layout_showVoice;

	private TextView sendText, wordsPromise, text_up2gu;

	private RecyclerView rvInteractive;

	private EditText edit_input;

	private ArrayList<TimeLineBean> beanList;

	private InteractiveAdapter mAdapter;

	// True from the press that started a recording until the release or timer expiry that ends it;
	// a second ACTION_DOWN cannot start another recorder meanwhile.
	private boolean IstartRecord;

	private MediaRecorder mediaRecorder;

	private LinearLayout llLayoutInput;

	private File dir;

	private String fileAudioName;

	private boolean showExPress;

	private Fragment expFragment;

	private MySwipeRefreshLayout mSwipeRefreshLayout;

	private long firstTime;

	private InputMethodManager imm;

	// Whether MotionEvent.getAxisValue can be called (API 11 and up); otherwise the touch code
	// falls back to getY.
	private boolean canUseNewApi;

	private AnimationDrawable animaDrawble;

	private int profiCmd;

	// Compared with the application's device id on each onResume to decide whether the list must
	// be reloaded.
	private String currentDeviceId = "";

	private boolean showProgress;

	private ProgressDialog mProgressDialog;

	protected boolean isChangeProRunning;

	// Event time of the press that started recording; the release subtracts it to measure the clip
	// length.
	private long mFlagTime = 0;
	// Last touch Y seen while recording; record_Timer compares each new Y with it.
	private float mFlagAxi = 0;

	// List size the view was last scrolled for. The handler scrolls to the end only when the size
	// differs, so a poll that brings nothing new does not move the list.
	private int currentListSize = 0;

	private boolean isLooping, isActivityPause, needReadDb, isRefreshServer;

	// Every asynchronous result arrives here on the main thread, so beanList and the adapter are
	// changed only from this thread.
	private Handler mHandler = new Handler() {
		// Whether the last RECORD_START actually started the recorder; RECORD_SHOW saves a clip
		// only when this is true.
		private boolean canrecord;

		public void handleMessage(Message msg) {
			// Size is read before any case changes the list; DB_CLEAN_SUCCESS uses it to notify
			// the removal of every former row.
			int size = beanList.size();
			switch (msg.what) {
			case TimeLineDBManager.DB_CLEAN_FAILERD:
				dismissProgressDialog();
				ToastUtil.show(getBaseContext(),
						getString(R.string.delete_failed_retry));
			// 长按停止
			case PAGECHANG:
				isGiveUp = true;
				canrecord = false;
				break;
			case RECORD_STOP:
				Log.wtf("record_stop", "RECORD_STOP3"); // stop 2nd
				stopAudion();
				if (animaDrawble != null) {
					animaDrawble.stop();
				}
				break;
			// 短按开始
			case RECORD_START:
				// The animation is attached before startAudio but started only if the recorder
				// started.
				image_animspeek
						.setBackgroundResource(R.drawable.anim_speek);
				animaDrawble = (AnimationDrawable) image_animspeek
						.getBackground();
				canrecord = startAudio();
				if (!canrecord) {
					ToastUtil.show(getBaseContext(),
							getString(R.string.cmd_rec_fail));
				} else {
					animaDrawble.start();
				}
				break;
			// Reached after RECORD_STOP, because record_stop posts both in order, so the recorder
			// is already stopped and released when the file size is checked.
			case RECORD_SHOW:
				boolean canShOW = true;
				if (record_name == null) {
					canShOW = false;
				} else {
					// A missing file or one of 100 bytes or less counts as no recording; for
					// example, a 60-byte file is neither listed nor uploaded.
					if (getFileSizes(new File(record_name)) <= 100) {
						canShOW = false;
					}
				}
				if (canrecord && canShOW) {
					// 条件都满足才显示并且保存
					showRecordList();
				}
				break;
			case TimeLineDBManager.DB_CLEAN_SUCCESS:
				// Resetting to 0 makes the next non-empty load scroll to its last item.
				currentListSize = 0;
				beanList.clear();
				mAdapter.notifyItemRangeRemoved(0, size);
				dismissProgressDialog();
				break;
			// 读取拉去成功/失败
			case TimeLineServerTask.LIST_CHANGE_PRO:
				if (!isChangeProRunning) {
					isChangeProRunning = true;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							boolean needNotify = false;
							for (int i = 0; i < beanList.size(); i++) {
								TimeLineBean bean = beanList.get(i);
								if (bean.isNeedProgress()) {
									needNotify = true;
									bean.setNeedProgress(false);
									DownLoadFnRTask fnRTask = new DownLoadFnRTask(
											getBaseContext(), currentDeviceId,
											bean);
									fnRTask.setHandler(mHandler);
									fnRTask.execute();
								}
							}
							if (needNotify) {
								mAdapter.setList(beanList);
							}
							isChangeProRunning = false;
						}
					}, 60 * 1000);

				}
				break;
			// 批量下载fn/r
			case DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY:
				Log.e("DownLoadMultiFilesRunnable", "批量下载为空");
				ToastUtil.show(getBaseContext(),
						getString(R.string.get_rec_fail));
				for (int i = 0; i < size; i++) {
					TimeLineBean bean = beanList.get(i);
					if (bean.isNeedProgress()) {
						bean.setNeedProgress(false);
					}
				}
				mAdapter.setList(beanList);
				break;
			case TimeLineServerTask.LIST_EXIST:
				dismissProgressDialog();
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				mAdapter.setList(beanList);
				// An empty sender on the newest entry, as set on recordings received by broadcast,
				// triggers the voice/vibrate alert.
				if (size > 0) {
					String by = beanList.get(size - 1).getBy();
					if ("".equals(by) || by == null) {
						MainPage.setVoiceVibrator(getBaseContext());
					}
				}
				if (currentListSize != size) {
					rvInteractive.scrollToPosition(size - 1);
					currentListSize = size;
				}
				break;
			// 音频发送成功也有的可能是语音自动回复的音频
			case UploadFileRunnable.UPLOAD_SUCCESS:
			case SendMsgTask.SEND_SUCCESS:
			case SendMsgTask.SEND_FAILER:
			case UploadFileRunnable.UPLOAD_FAILER:
				mAdapter.notifyItemChangeState(msg.arg1);
				break;
			// 计算音频长度
			case DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOADED:
				for (int i = 0; i < size; i++) {
					TimeLineBean bean = beanList.get(i);
					String cmd = bean.getCmd();
					if ("hello_record".equals(cmd) || "sos_record".equals(cmd)
							|| "voice".equals(cmd) || "record".equals(cmd)) {
						String len = bean.getLen();
						if ("0".equals(len)) {
							len = getRecordLen(getBaseContext(),
									ConstantParams.audioPath
											+ bean.getFn());
							bean.setLen(len);
							TimeLineDBManager
									.getInstance(getBaseContext())
									.updateUploadRcordMessage(currentDeviceId,
											bean);
						}
					}
				}
				mAdapter.setList(beanList);
				break;
			case TimeLineServerTask.LIST_EMPTY:
				dismissProgressDialog();
				if (mSwipeRefreshLayout.isRefreshing()) {
					// After a manual refresh the spinner stays up 2 s more so an empty result is
					// still visible, then isRefreshServer is cleared.
					if (isRefreshServer) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(false);
								isRefreshServer = false;
							}
						}, 2000);
					} else {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}
				break;
			case TimeLineDbTask.UPDATE_LIST:
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				mAdapter.setcurrentPosition(msg.arg1);
				mAdapter.setList(beanList);
				// obj must be a Boolean. The view jumps to the end only when it is true and the
				// size has changed; currentListSize is updated either way.
				boolean isScrollToLast = (Boolean) msg.obj;
				if (isScrollToLast) {
					if (currentListSize != size) {
						rvInteractive.scrollToPosition(size - 1);
					}
				}
				currentListSize = size;
				break;
			case TimeLineDbTask.DB_LIST_EMPTY:
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				ToastUtil.show(getBaseContext(), getString(R.string.no_history));
				break;
			// Resends the text bean at row arg1 through a new SendMsgTask, which reports back to
			// this handler.
			case -12:
				int index = msg.arg1;
				TimeLineBean beanText = beanList.get(index);
				ProfileBean currProfile = DemoApplication.getInstance()
						.getCurrProfile();
				int profilecmd = 0;
				if (currProfile != null) {
					profilecmd = currProfile.getCmd();
				}
				SendMsgTask sendMsgTask = new SendMsgTask(getBaseContext(),
						mHandler);
				sendMsgTask.setMessageBean(beanText, index);
				sendMsgTask.execute();
				break;
			// Re-uploads the voice file of the bean at row arg1 on the shared thread pool.
			case -11:
				int indexAudio = msg.arg1;
				TimeLineBean beanRecord = beanList.get(indexAudio);
				UploadFileRunnable audioRunnable = new UploadFileRunnable(
						getBaseContext(), mHandler);
				audioRunnable.setPrifixPath(ConstantParams.audioPath);
				audioRunnable.setParams(
						DemoApplication.getInstance().deviceId,
						beanRecord.getFn(), "voice", "4");
				audioRunnable.setBean(beanRecord, indexAudio);
				EventHandlingPoolUtils.newInstance().execute(audioRunnable);
				break;
			// Restarts polling; looping ignores the request if a poll chain is already running.
			case -10:
				looping();
				break;
			case TimeLineServerTask.STATUS_DEFAULT:
				dismissProgressDialog();
				int arg = msg.arg1;
				String toastMsg = "";
				// arg1 -1 shows the network error text and 500 the server-busy text; any other
				// value shows a toast with empty text.
				if (arg == -1) {
					toastMsg = getString(R.string.network_error);
				}
				if (arg == 500) {
					toastMsg = getString(R.string.server_is_busy);
				}
				ToastUtil.show(getBaseContext(), toastMsg);
				break;
			default:
				break;
			}
		}
	};

	// Probes the microphone with a short AMR recording to a "test" file. Any exception during
	// setup or start returns false. A failure to stop or delete only logs, and deleteOnExit
	// removes the file only when the VM exits.
	private boolean canRec() {
		boolean canrec = true;
		String testPath = ConstantParams.audioPath + "test";
		try {

			MediaRecorder mediaRecTest = new MediaRecorder();
			mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecTest.setOutputFile(testPath);
			mediaRecTest.prepare();
			mediaRecTest.start();
			try {
				mediaRecTest.stop();
			} catch (Exception e) {
				Log.d("canrec", "fail to stop");
			}
			try {
				File file = new File(testPath);
				file.deleteOnExit();
			} catch (Exception e) {
				Log.d("canrec", "fail to delete");
			}

		} catch (Exception e) {
			canrec = false;
			Log.d("canrec", "fail to start :" + e.toString());
		}
		return canrec;
	}

	@SuppressLint("InlinedApi")
	private void showRecordView() {
		String s = ConstantParams.audioPath + "audiotest";
		// 判断是否有录音权限
		if (-1 == getPackageManager().checkPermission(
				Manifest.permission.RECORD_AUDIO,
				"com.example.kidproject")) {

		}
		if (canRec()) {
			imageRecord.setImageResource(R.drawable.icon_type_text_msg);
			imm.hideSoftInputFromWindow(edit_input.getApplicationWindowToken(),
					0); // 隐藏编辑区输入法
			llLayoutInput.setVisibility(View.GONE);
			layoutSend.setVisibility(View.GONE);
			btn_press.setVisibility(View.VISIBLE);
		}
	}

	// Restores the text input; the keyboard is shown again only if the box holds non-blank text.
	private void hideRecordView() {
		imageRecord.setImageResource(R.drawable.icon_type_record_msg);
		btn_press.setVisibility(View.GONE);
		llLayoutInput.setVisibility(View.VISIBLE);
		layoutSend.setVisibility(View.VISIBLE);
		if (edit_input.getText().toString() != null && !"".equals(edit_input.getText().toString().trim()))
			imm.showSoftInput(edit_input, 0);
	}

	// Stores the press time and Y, shows the recording overlay, and posts RECORD_START so the
	// recorder starts on the handler.
	private void record_start(long time, float value) {
		mFlagTime = time;
		mFlagAxi = value;
		showRecord2User.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(RECORD_START);
	}

	// Posts RECORD_STOP before RECORD_SHOW; the queue order means the recorder is released before
	// the file is measured. A discarded or never-started recording posts no RECORD_SHOW.
	private void record_stop() {
		Log.wtf("record_stop", "RECORD_STOP1"); // stop 1st
		mHandler.sendEmptyMessage(RECORD_STOP);
		showRecord2User.setVisibility(View.GONE);
		mFlagTime = 0;
		if (isGiveUp) {
			dir.deleteOnExit();
		} else {
			if (IstartRecord) {
				mHandler.sendEmptyMessage(RECORD_SHOW);
			}
		}
		showRecordVoice();
		mFlagAxi = 0;
		Log.wtf("record_stop", "RECORD_STOP2");
	}

	// Appends the new recording as a voice bean, marked failed with a spinner until
	// UploadFileRunnable reports. It inserts the bean into the database and starts the upload with
	// the row index so the result can refresh that row.
	private void showRecordList() {
		Log.e("record_stop", "isGiveUp:" + isGiveUp);
		String username = new SharedConfig(InteractiveBabyActivity.this)
		.GetConfig().getString("UserI", null);
		String len = getRecordLen(getBaseContext(),
				ConstantParams.audioPath + fileAudioName);
		TimeLineBean bean = new TimeLineBean();
		bean.setBy(username);
		bean.setCmd("voice");
		SpannableStringBuilder textMsg = TimeLineServerTask.getTextMsg(
				InteractiveBabyActivity.this, bean.getCmd());
		bean.setText(textMsg);
		bean.setFn(fileAudioName);
		bean.setLen(len);
		// Timestamps are stored in seconds.
		bean.setTs(System.currentTimeMillis() / 1000);
		bean.setSendFailer(true);
		bean.setNeedProgress(true);
		beanList.add(bean);

		int size = beanList.size();
		currentListSize = beanList.size();
		int position = size - 1;

		mAdapter.notifyItemInserted(position);
		rvInteractive.scrollToPosition(position);
		TimeLineDBManager.getInstance(getBaseContext()).insert(currentDeviceId,
				bean);

		UploadFileRunnable audioRunnable = new UploadFileRunnable(
				getBaseContext(), mHandler);
		audioRunnable.setPrifixPath(ConstantParams.audioPath);
		audioRunnable.setParams(DemoApplication.getInstance().deviceId,
				fileAudioName, "voice", "4");
		audioRunnable.setBean(bean, position);
		EventHandlingPoolUtils.newInstance().execute(audioRunnable);
	}

	// Keeps one preference file per pid that records which tokens were seen on the current day of
	// the month. For example, with day 5 stored and today the 6th, the file is cleared, day 6 is
	// written, then the token is added.
	public static void savePushTk(Context context, String pid,
			String token) {
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		SharedPreferences share = context.getSharedPreferences("timline_tk_"
				+ pid, MODE_PRIVATE);
		int storeDay = share.getInt("day", -1);
		SharedPreferences.Editor edit = share.edit();
		if (storeDay == currentDay) {
			edit.putBoolean(token, true);
		} else {
			edit.clear();
			edit.putInt("day", currentDay);
			edit.putBoolean(token, true);
		}
		edit.commit();

	}

	// True only if savePushTk stored this token since the last day change for this pid.
	public static boolean isExistTk(Context context, String pid, String token) {
		SharedPreferences share = context.getSharedPreferences("timline_tk_"
				+ pid, MODE_PRIVATE);
		return share.getBoolean(token, false);
	}

	private static final String SCHEME = "package";
	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
	 */
	private static final String APP_PKG_NAME_22 = "pkg";
	/**
	 * InstalledAppDetails所在包名
	 */
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

	/**
	 * InstalledAppDetails类名
	 */
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * 调用系统InstalledAppDetails界面显示已安装应用程序的详细信息。 对于Android 2.3（Api Level
	 * 9）以上，使用SDK提供的接口； 2.3以下，使用非公开的接口。
	 *
	 * @param context
	 *            上下文
	 * @param packageName
	 *            应用程序的包名
	 */
    public static void showInstalledAppDetails(Context context, String packageName) {
        // API 9 and later use the public details-settings action with a package: URI. API 8 passes
        // the package through the "pkg" extra and older versions through the other extra name.
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactive_baby);

		canUseNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		mSwipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipeRefresh_interactive);
		rvInteractive = (RecyclerView) findViewById(R.id.recycler_interactive);

		initViewOfRecor();
		// 设置刷新控件的颜色
		mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_bright,
				R.color.green_light, R.color.orange_light, R.color.red_light);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Stacking from the end keeps the newest messages at the bottom when the list is shorter
		// than the screen.
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setStackFromEnd(true); // 从底部开始排列
		timedown = (Chronometer) findViewById(R.id.timedown);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvInteractive.setLayoutManager(llm);
		rvInteractive.setItemAnimator(new DefaultItemAnimator());
		rvInteractive.setHasFixedSize(true);
		beanList = new ArrayList<TimeLineBean>();
		mAdapter = new InteractiveAdapter(this);
		mAdapter.setOnGetRecyclerPosition(this);
		// The adapter gets the handler so it can post codes to it, such as the resend requests
		// above.
		mAdapter.setHandler(mHandler);
		rvInteractive.setAdapter(mAdapter);

		// 注册接收添加成功的回调
		IntentFilter filter = new IntentFilter();
		filter.addAction("recordMessage");
		filter.addAction("remote_monitor");
		filter.addAction("getImage");
		filter.addAction("action_msm_send");
		filter.addAction("action_msm_delivered");
		filter.addAction("refresh_or_stop_record");
		filter.addAction("stop_record_progress");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_press.setClickable(true);
		isActivityPause = false;
		String getDeviceId = DemoApplication.getInstance().deviceId;
		// On a device change, all per-device state is reset and the list is reloaded with a
		// progress dialog.
		if (!currentDeviceId.equals(getDeviceId)) {

			showProgress = true;
			needReadDb = true;
			isSendSms = false;
			currentDeviceId = getDeviceId;
			hideRecordView();
			edit_input.getText().clear(); // 判断ID是否改变，如果改变，清空编辑框
			int support = DemoApplication.getInstance().getDeviceSupport(
					currentDeviceId);
			if (support == 3 || support == 2) {
				textLimit = 36;
				edit_input.addTextChangedListener(mTextWatcher);

			} else {
				hideRecordView();
				 textLimit = 36; //限制字符数
				 edit_input.addTextChangedListener(mTextWatcher);
			}

		}else{
			needReadDb = false;
		}

		ProfileBean currProfile = DemoApplication.getInstance()
				.getCurrProfile();
		profiCmd = 1;
		if (currProfile != null) {
			profiCmd = currProfile.getCmd();
		}
	
		// Reloads when the device changed or when another screen set needReFresh.
		if (needReadDb || needReFresh) {
			needReFresh = false;
			//是否需要显示进度条
			if (showProgress) {
				showProgressDialog(getString(R.string.loading));
				showProgress = false;
			}
			// 从数据库获取
			readDataFromDB();
		}
		// 轮询查询
		looping();

	}

	// Empties the shared list and adapter state first; TimeLineDbTask then fills the same list
	// object and reports UPDATE_LIST.
	private void readDataFromDB() {
		currentListSize = 0;
		beanList.clear();
		mAdapter.cleanHeadIconMap();
		mAdapter.setDeviceId(currentDeviceId);
		mAdapter.setList(beanList);
		TimeLineDbTask lineDbTask = new TimeLineDbTask(getBaseContext(),
				mHandler);
		lineDbTask.setList(beanList, true);
		lineDbTask.execute();
	}

	// Each run polls the server once and re-posts itself after loopTime. The chain ends when the
	// activity paused, when isLooping was cleared, or when the adapter is playing audio; it is
	// restarted through looping().
	private Runnable loopingRunable = new Runnable() {
		@Override
		public void run() {
			//在onPause里面调用的时候这里判断一下，看看Activity是否在onPause状态
			if (isActivityPause) {
				Log.e("***********looping", "looping stop, activity pause|");
				isActivityPause = false;
				isLooping = false;
			} else if (!isLooping) {
				Log.e("***********looping", "looping stop");
			} else if (mAdapter.isPlaying()) {
				Log.e("***********looping", "mAdapter isPlaying record");
				isLooping = false;
			} else {
				Log.e("looping***********", "looping one time");
				mTimeLineTask = new TimeLineServerTask(getBaseContext(),
						beanList, mHandler);
				mTimeLineTask.execute();
				mHandler.postDelayed(this, loopTime);
			}

		}
	};

	// The first poll comes after 1 s. The isLooping guard keeps two chains from polling at the
	// same time.
	public void looping() {
		if (!isLooping) {
			isLooping = true;
			mHandler.postDelayed(loopingRunable, 1000);
		}
	}

	// 20000 ms, so at most three polls a minute while the screen is active.
	private static int loopTime = 1000 * 20; // 轮询间隔(毫秒)

	@Override
	protected void onPause() {
		super.onPause();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// 防止押录音遇到后台退出
		try {
			// PAGECHANG sets isGiveUp before record_stop, so a recording cut off by leaving the
			// screen is not listed or uploaded.
			mHandler.sendEmptyMessage(PAGECHANG); // 前台等结束
			record_stop();
		} catch (Exception e) {
		}
		if (mAdapter.isPlaying()) {
			mAdapter.releaseRecord(false, true);
		}
		// Clearing isLooping and removing the callback stops the poll chain; the running request
		// is also cancelled.
		isLooping = false;
		isActivityPause = true;
		mHandler.removeCallbacks(loopingRunable);
		if (mTimeLineTask != null) {
			mTimeLineTask.cancel(true); // 结束请求
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mHandler != null) {
			// Drops pending messages and delayed runnables so none run against a destroyed
			// activity.
			mHandler.removeCallbacksAndMessages(null);
		}
	}


	@SuppressLint("Recycle")
	private void initViewOfRecor() {

        dir = new File(ConstantParams.audioPath);
        if(!dir.exists())
        {
        dir.mkdirs();
        }

		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		llLayoutInput = (LinearLayout) findViewById(R.id.ll_layout_input);
		edit_input = (EditText) findViewById(R.id.edit_input);
		ivExpression = (ImageView) findViewById(R.id.iv_expression);
		imageRecord = (ImageView) findViewById(R.id.imageRecord);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		expFragment = fm.findFragmentById(R.id.fragment_expression);
		ft.hide(expFragment);
		ft.commit();
		layoutSend = findViewById(R.id.ll_layout_send);
		sendText = (TextView) findViewById(R.id.send_text);
		wordsPromise = (TextView) findViewById(R.id.tv_words_promise);

		btn_press = findViewById(R.id.btn_press);
		btn_press.setOnTouchListener(onTouchListener);
		showRecord2User = findViewById(R.id.showRecord2User);
		layout_showVoice = findViewById(R.id.layout_showVoice);
		image_animspeek = (ImageView) findViewById(R.id.animspeek);
		layout_giveup = findViewById(R.id.layout_giveup);
		text_up2gu = (TextView) findViewById(R.id.text_up2gu);
		ivExpression.setOnClickListener(this);
		sendText.setOnClickListener(this);
		edit_input.setOnClickListener(this);
		imageRecord.setOnClickListener(this);

	}

	private Chronometer timedown;

	private long timeLeftInS;

	// Press starts a recording and a 10-second countdown. Release ends it, discarding clips under
	// 2 s. Every event while recording feeds record_Timer for slide-to-cancel. Returning false
	// leaves the event to the view.
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				// 判断SDCard是否存在
				if (!SDcardTools.isHaveSDcard()) {
					ToastUtil.show(getApplicationContext(), getString(R.string.no_sdcard_can_use));
					return false;
				}
				if (!IstartRecord) {
					IstartRecord = true;
					isGiveUp = false;
					if (canUseNewApi) {
						record_start(event.getEventTime(), event.getAxisValue(MotionEvent.AXIS_Y));
					} else {
						record_start(event.getEventTime(), event.getY());
					}
					// MAX_RECORD_TIME
					initTimer(10);
					timedown.start();
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isTouch = false;
				if (IstartRecord) {
					// For example, a press at 1000 ms and a release at 2500 ms give 1500 ms, under
					// 2000, so the clip is discarded with a toast.
					if (Math.round(event.getEventTime() - mFlagTime) < 2000) {
						isGiveUp = true;
						ToastUtil.show(getApplicationContext(), getString(R.string.record_time_short));
					}
					timedown.stop();
					record_stop();
					IstartRecord = false;
				}

			}
			// Runs for the down event too; there the Y equals mFlagAxi, so the difference is 0 and
			// nothing changes.
			if (IstartRecord) {
				if (canUseNewApi) {
					record_Timer(event.getAxisValue(MotionEvent.AXIS_Y));
				} else {
					record_Timer(event.getY());
				}
			}
			return false;
		}
	};

	// Names the file "audio" plus the current time in seconds and records AMR to it. Any exception
	// from setup, prepare or start returns false.
	private boolean startAudio() {
		boolean canRecord = true;
		fileAudioName = "audio" + System.currentTimeMillis() / 1000;
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 编码器
			record_name = ConstantParams.audioPath + fileAudioName;
			mediaRecorder.setOutputFile(record_name);
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				canRecord = false;
			} catch (IOException e) {
				e.printStackTrace();
				canRecord = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			canRecord = false;
		}
		return canRecord;
	}

	// Exceptions from stop or release are ignored. The field is nulled, so a second call does
	// nothing.
	private void stopAudion() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				mediaRecorder.release();
			} catch (Exception e) {
			}
			mediaRecorder = null;
		}
	}

	// Returns the byte count reported by available() on a new stream, or 0 when the file does not
	// exist or cannot be opened.
	public long getFileSizes(File f) {
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				s = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	// Compares each Y with the previous one, not with the press point. For example, Y 500 then 488
	// gives -12, which cancels; 488 then 500 gives +12, which resumes.
	private void record_Timer(float value) {
		float f = value - mFlagAxi;
		mFlagAxi = value;
		if (f <= -10) {
			isGiveUp = true;
			warnningGiveUp();
		} else if (f >= 12) {
			isGiveUp = false;
			showRecordVoice();
		}
	}

	private void warnningGiveUp() {
		layout_showVoice.setVisibility(View.GONE);
		layout_giveup.setVisibility(View.VISIBLE);
		text_up2gu.setText(getString(R.string.slide_down_continue));
		text_up2gu.setBackgroundColor(Color.RED);
		text_up2gu.setTextColor(Color.WHITE);
	}

	private void showRecordVoice() {
		layout_showVoice.setVisibility(View.VISIBLE);
		layout_giveup.setVisibility(View.GONE);
		text_up2gu.setText(getString(R.string.slide_up_cancel));
		text_up2gu.setBackgroundColor(Color.parseColor("#00ffffff"));
		text_up2gu.setTextColor(Color.WHITE);
	}

	// Manual server fetch; isRefreshServer makes an empty result keep the spinner 2 s longer.
	public void refresh(View v) {
		// 刷新按钮
		if (!isTouch) {
			isRefreshServer = true;
			mSwipeRefreshLayout.setRefreshing(true);
			mTimeLineTask = new TimeLineServerTask(this, beanList,
					mHandler);
			mTimeLineTask.execute();
		}
	}

	// After confirmation, stops playback and clears this device's history in the database, which
	// replies with DB_CLEAN_SUCCESS or DB_CLEAN_FAILERD on mHandler.
	public void cleanList(View v) {
		// 清空
		if (!isTouch) {
			if (beanList.size() == 0) {
				ToastUtil.show(getBaseContext(), getString(R.string.no_msg_delete));
			} else {
				final AlertDialog_Message msgDia = new AlertDialog_Message(this);
				msgDia.setTitle(getString(R.string.hint));
				msgDia.setMessage(getString(R.string.comment_detail_delete_all_message));
				msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressDialog(getString(R.string.clearing));
						if (mAdapter.isPlaying()) {
							mAdapter.releaseRecord(true, true);
						}
						TimeLineDBManager.getInstance(getBaseContext()).clean(currentDeviceId,
								mHandler);
						msgDia.dismiss();
					}
				});
				msgDia.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						msgDia.dismiss();
					}
				});
			}
		}
	}

	// Reuses one dialog for every message.
	private void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// 懒加载
		TimeLineDbTask lineDbTask = new TimeLineDbTask(getBaseContext(),
				mHandler);
		// Unlike readDataFromDB, passes false and keeps the current list.
		lineDbTask.setList(beanList, false);
		lineDbTask.execute();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the record button is held.
		if (!isTouch) {
			switch (v.getId()) {
			case R.id.edit_input://点击编辑框的时候，让表情面板关掉
				if (showExPress) {
					showExPress = false;
					ivExpression.setImageResource(R.drawable.icon_expression_off);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.hide(expFragment);
					ft.commit();
				}
				break;
			case R.id.imageRecord:
				int deviceSupport = DemoApplication.getInstance().getDeviceSupport(currentDeviceId);
				// Only support values 2 and 3 may switch between text and voice input.
				if (deviceSupport == 2 || deviceSupport == 3) {
					if (btn_press.isShown() || !edit_input.isShown()) {
						hideRecordView();
					} else {
						if (showExPress) {
							showExPress = false;
							ivExpression.setImageResource(R.drawable.icon_expression_off);
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.hide(expFragment);
							ft.commit();

						}
						showRecordView();
					}
				}else {
					ToastUtil.show(getBaseContext(), getString(R.string.watch_no_sport_record));
				}
				break;
			case R.id.iv_expression:
				imm.hideSoftInputFromWindow(edit_input.getApplicationWindowToken(), 0); // 隐藏编辑区输入法
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (showExPress) {
					showExPress = false;
					ivExpression.setImageResource(R.drawable.icon_expression_off);
					ft.hide(expFragment);
				} else {
					showExPress = true;
					ivExpression.setImageResource(R.drawable.icon_expression_on);
					ft.show(expFragment);
				}
				ft.commit();
				break;
			case R.id.send_text:
                // Presses within 1 s of the previous one only show a wait toast; the time is
                // updated before the isSendSms check.
                if (System.currentTimeMillis() - sendTime < 1000) {
                    ToastUtil.show(this, R.string.wait_please);
                    break;
                } else {
                    sendTime = System.currentTimeMillis();
                }
                if (isSendSms) {
                    ToastUtil.show(getBaseContext(), getString(R.string.wait_for_send_sms));
                    return;
                }
                sendTextMsg();
                break;
			default:
				break;
			}
		}

	}

    private long sendTime = 0;

	// Trimmed text must be non-empty and pass isCharIllegal; the box is cleared only when the
	// message is sent.
	private void sendTextMsg() {
		// 网络文字交互
		Editable text = edit_input.getText();
		String sendTextMsg = text.toString().trim();
		if (sendTextMsg.length() == 0) {
			ToastUtil.show(getBaseContext(), R.string.msg_can_not_be_empty);
		} else if (isCharIllegal(sendTextMsg)) {
			ToastUtil.show(getBaseContext(), R.string.contains_illegal_characters_send_again_after_check);
		} else {
			PT33Manager.isAnHuiTel(currentDeviceId);
			text.clear();
			sendMsgByNet(sendTextMsg);
		}
	}

	// Follows the same insert, save and send steps as showRecordList, with text that has emoji
	// symbols turned into image spans.
	private void sendMsgByNet(String textmsg) {
		String username = new SharedConfig(this).GetConfig().getString(
				"UserI", null);
		TimeLineBean bean = new TimeLineBean();
		bean.setBy(username);
		bean.setText(convertToEmoj(getBaseContext(), textmsg));
		
		bean.setCmd("hello_lt");
		bean.setTs(System.currentTimeMillis() / 1000);
		bean.setSendFailer(true);
		bean.setNeedProgress(true);
		beanList.add(bean);

		int size = beanList.size();
		currentListSize = size;
		int position = size - 1;

		mAdapter.notifyItemInserted(position);
		rvInteractive.scrollToPosition(position);
		TimeLineDBManager.getInstance(getBaseContext()).insert(currentDeviceId,
				bean);
		SendMsgTask sendMsgTask = new SendMsgTask(getBaseContext(), mHandler);
		sendMsgTask.setMessageBean(bean, position);
		sendMsgTask.execute();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// A first press, or one more than 2 s after the last, only shows a toast and is
			// consumed. A second press within 2 s finishes every activity through the application.
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(InteractiveBabyActivity.this, R.string.press_again_to_quit_app);
				firstTime = secondTime;
				return true;
			} else {
				DemoApplication.getInstance().finishActivities();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.wtf("onReceive--inter", "action:" + action);
			if (action.equals("recordMessage")) {
				String how = intent.getStringExtra("how");
				Log.e("yyyy", "how:" + how);
				if ("addRecord".equals(how)) {
					String fn = intent.getStringExtra("fn");

					String len = intent.getStringExtra("len");
					String ts = intent.getStringExtra("ts");
					String tk = intent.getStringExtra("tk");
					String cmd = intent.getStringExtra("cmd");

					// 判断是不是手表返回的记录，如果不是就丢弃
					if (("hello_record".equals(cmd) || "sos_record".equals(cmd))
							&& isInAudioDir(fn)) {

						TimeLineBean bean = new TimeLineBean();
						bean.setFn(fn);
						bean.setBy("");
						bean.setCmd(cmd);
						bean.setLen(len);
						bean.setToken(tk);
						bean.setSendFailer(false);
						bean.setText(TimeLineServerTask.getTextMsg(InteractiveBabyActivity.this, cmd));
						bean.setTs(Long.valueOf(ts));

						beanList.add(bean);
						int size = beanList.size();
						currentListSize = size;
						int position = size - 1;

						mAdapter.notifyItemInserted(position);
						rvInteractive.scrollToPosition(position);
						MainPage.setVoiceVibrator(getBaseContext());
					}
				} else if ("changeFeedback".equals(how)) {
					String token = intent.getStringExtra("token");//响应的消息序号
					String feedback = intent.getStringExtra("feedback");//阅读反馈
					Log.e("yyyy", "token:" + token + "   feedback:" + feedback);
					// Searches from the newest row back and updates only the first row whose token
					// matches.
					if (!"".equals(token) && token != null) {
						int size = beanList.size();
						for (int i = size - 1; i >= 0; i--) {
							TimeLineBean bean = beanList.get(i);
							String tk = bean.getToken();
							if (!"".equals(tk) && tk != null) {
								if (tk.equals(token)) {
									bean.setIsRead(feedback);
									mAdapter.notifyItemChanged(i);
									break;
								}
							}
						}
					}
				}
			} else if (action.equals("remote_monitor")) {
				String tk = intent.getStringExtra("tk");
				String fn = intent.getStringExtra("fn");
				String ref = intent.getStringExtra("ref");
				// A file name that would resolve outside the audio directory is ignored.
				if (!isInAudioDir(fn)) {
					return;
				}
				
				int size = beanList.size();
				for (int i = size - 1; i >= 0; i--) {
					TimeLineBean bean = beanList.get(i);
					String token = bean.getToken();
					if (token != null && token.equals(tk)) {
						bean.setFn(fn);
						bean.setRef(ref);
						// The matching row gets the new file, a fixed length of "10", and its
						// spinner cleared, and is saved to the database.
						bean.setLen("10");
						bean.setNeedProgress(false);
						TimeLineDBManager.getInstance(getBaseContext()).updateDownloadRcordMessage(
								currentDeviceId, bean);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("getImage")) {
				final int drawable = intent.getIntExtra("image", -1);// 表情的图片
				String code = intent.getStringExtra("code");// 表情的文字
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						drawable);
				ImageSpan is = new ImageSpan(getApplicationContext(), bitmap);
				int selectionStart = edit_input.getSelectionStart();// 获取当前光标的位置
				Editable editable = edit_input.getText();
				SpannableString spanString = new SpannableString(code);
				// The span covers only the first character of the code string, which is inserted
				// at the cursor.
				spanString.setSpan(is, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.insert(selectionStart, spanString);
			} else if (action.equals("action_msm_send")
					|| action.equals("action_msm_delivered")) {
				Log.e("NewInteractiveBaby_MSM", "BroadCast_Action:" + action);
				boolean isAnHuiTel = PT33Manager.isAnHuiTel(currentDeviceId);
				ProfileBean currProfile = DemoApplication.getInstance().getCurrProfile();
				int profi_cmd = 1;
				if (currProfile != null){
					profi_cmd = currProfile.getCmd();
				}
				// Results apply only when isAnHuiTel is true or the profile command is 0 (1 when
				// there is no profile), and only to a row index inside the list.
				if (isAnHuiTel || profi_cmd == 0) {
					Bundle bundle = intent.getExtras();
					String tag = bundle != null ? bundle.getString("tag") : null;
					int pos = bundle != null ? bundle.getInt("pos") : -1;
					if (SMS_TAG.equals(tag) && pos >= 0 && pos < beanList.size()) {
						TimeLineBean bean = beanList.get(pos);
						// RESULT_OK on the send action marks the row as sent, and on the delivered
						// action marks it as reached. Any other code marks the row failed.
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							if (action.equals("action_msm_send")) {
								isSendSms = false;
								Log.wtf("sms_state", "**发送成功");
								ToastUtil.show(getBaseContext(),
										getString(R.string.send_sms_success));
								bean.setNeedProgress(false);
								bean.setSendFailer(false);
								TimeLineDBManager.getInstance(getBaseContext()).updateTextMessage(currentDeviceId, bean);
								mAdapter.notifyItemChanged(pos);
							} else {
								Log.wtf("sms_state", "**已送达");
								bean.setIsRead(getString(R.string.had_reached));
								TimeLineDBManager.getInstance(getBaseContext()).updateTextMessage(currentDeviceId, bean);
								mAdapter.notifyItemChanged(pos);
							}
							break;
						default:
							Log.wtf("sms_state", "****failer");
							isSendSms = false;
							ToastUtil.show(getBaseContext(),
									getString(R.string.send_sms_failed));
							bean.setNeedProgress(false);
							bean.setSendFailer(true);
							TimeLineDBManager.getInstance(getBaseContext())
									.updateTextMessage(currentDeviceId, bean);
							mAdapter.notifyItemChanged(pos);
							break;
						}
					}
				}
			} else if (action.equals("refresh_or_stop_record")) {
				mAdapter.releaseRecord(true,false);
			} else if (action.equals("stop_record_progress")) {
				// Clears every row spinner and redraws the whole list.
				int size = beanList.size();
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						TimeLineBean bean = beanList.get(i);
						if (bean.isNeedProgress()) {
							bean.setNeedProgress(false);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	// A null name is accepted. Otherwise both paths are made canonical and the file must lie
	// strictly under the directory; for example, "../x" resolves outside and returns false.
	private boolean isInAudioDir(String fn) {
		if (fn == null) {
			return true;
		}
		try {
			File base = new File(ConstantParams.audioPath).getCanonicalFile();
			File target = new File(ConstantParams.audioPath + fn).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// Copies the text one char at a time; each char found in charList gets an ImageSpan from
	// drawableList at the same index. Null input returns null.
	public static SpannableStringBuilder convertToEmoj(Context context,
			String str) {
		if (str == null) {
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int pos = 0; pos < str.length(); pos++) {

			String temp = str.substring(pos, pos + 1);// 逐字取出
			ssb.append(temp);

			for (int i = 0; i < charList.length; i++) {
				if (charList[i].equals(temp)) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), drawableList[i]);
					ImageSpan is = new ImageSpan(context.getApplicationContext(),
							bitmap);
					ssb.setSpan(is, pos, pos + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}

		return ssb;

	}

	// Parallel to drawableList: index i of one must match index i of the other, so both arrays
	// must change together.
	private static String[] charList = { "☕", "✿", "♥", "♫", "✈", "☻", "★", "☀",
			"☔", "✌" };
	private static int[] drawableList = new int[] { R.drawable.emoj_coffee2615,
			R.drawable.emoj_flower273f, R.drawable.emoj_heart2665,
			R.drawable.emoj_music_266b, R.drawable.emoj_plane2708,
			R.drawable.emoj_smile263b, R.drawable.emoj_start2605,
			R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c };

	private boolean isCharIllegal(String str) {
		// Finds any char outside the CJK range, ASCII word chars, the ten emoji symbols, ASCII
		// punctuation and whitespace. For example, "hi 你好!" passes, while "é" is rejected because
		// \w here covers only [A-Za-z0-9_].
		String regEx = "[^\u4E00-\u9FA5\\w☕✿♥♫✈☻★☀☔✌\\p{Punct}\\p{Space}]+";
		Pattern p = Pattern.compile(regEx);
		Matcher mat = p.matcher(str);
		boolean rs = mat.find();
		return rs;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int position, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edit_input.getSelectionStart();
			editEnd = edit_input.getSelectionEnd();

			// The length is read from the sequence kept in beforeTextChanged.
			int length = temp.length();
			if (length != 0) {// 输入文字靠上对齐
				edit_input.setGravity(Gravity.TOP);
			} else {
				edit_input.setGravity(Gravity.CENTER_VERTICAL);
			}

			// For example, 30 characters show "remaining 6" (36 - 30); 27 characters hide the
			// hint.
			if (length >= textLimit - 8) {// 接近最大限制时提示剩余字数
				String str = String.format(getString(R.string.remain_character),
						textLimit - length);
				wordsPromise.setVisibility(View.VISIBLE);
				wordsPromise.setText(str);
			} else {
				wordsPromise.setVisibility(View.GONE);
			}

			if (length > textLimit) {
				ToastUtil.show(getBaseContext(),
						getString(R.string.words_out_limit));
				ToastUtil.reset();
				// Deletes from one before the cursor to the selection end, then resets the text
				// and restores the cursor position.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edit_input.setText(s);
				edit_input.setSelection(tempSelection); // 恢复光标位置
			}
		}
	};

	// Returns whole seconds plus one as a string, for example 3400 ms gives "4". Returns an empty
	// string when MediaPlayer cannot open the file.
	public static String getRecordLen(Context context, String filePath) {
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
		String s = "";
		if (mp != null) {
			int duration = mp.getDuration() / 1000;
			s = String.valueOf(duration + 1);
			mp.release();
		}
		return s;
	}

	// Each tick counts down from total. With 10, the tick that finds 0, about 11 s in, keeps the
	// clip (isGiveUp false) and stops recording as a release would.
	private void initTimer(long total) {
		timeLeftInS = total;
		timedown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					// 每秒中会调用一次此方法
					public void onChronometerTick(Chronometer chronometer) {
						if (timeLeftInS <= 0) {// 总时间到0的情况
							ToastUtil.show(getApplicationContext(), getString(R.string.max_record_time));
							timedown.stop();
							isGiveUp = false;
							record_stop();
							IstartRecord = false;
						} else {
							timeLeftInS--;
						}

					}
				});
	}

	@Override
	public void currentNewShowPosition(int position) {
		boolean canSwipe = false;
		// Pull-to-refresh is enabled only when the adapter reports that row 0 is showing.
		if (position == 0) {
			canSwipe = true;
		}
		mSwipeRefreshLayout.setCanSwipe(canSwipe);
	}
}
