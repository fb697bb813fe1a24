/*
 * Adds a watch to the account by scanning a QR code and running the bind exchange with the server.
 * The scan result comes back in onActivityResult, and JudgeIotTask checks the code. Depending on
 * the server's answer it either asks for a watch number (upload first, then bindDevice) or calls
 * bindDevice at once. bindDevice branches on the returned state: bound, already bound, waiting for
 * the watch, unregistered, or a follow request through showDialog. While waiting, a handler polls
 * the device list through runnableCheckDevice, and a BIND_SUCCESS broadcast can also finish the
 * bind; isBind lets only the first success navigate away. mProgressDialog is created in the
 * JudgeIotTask constructor, and each later step shows or dismisses that same dialog.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.Manifest;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.UploadWatchNumAsync;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_EnterMessage;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_InsertWatchNum;
import com.syrarex.kidproject.customerAlertDialog.OnSendWatchNumResultListener;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.LogoutAccount;
import com.syrarex.kidproject.util.PT33Manager;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class StartAddNewDevice extends Activity {

	/**
	 * Request code for the QR scanner; its result is read in onActivityResult.
	 */
	private int SCAN_BARCODE = 100;
	private BindProgressBroadcast broadcast;
	protected boolean binding;
	/**
	 * Filled from the "id" of the bind response on the background thread, then read on the UI
	 * thread by the polling, the broadcast receiver and the navigation steps.
	 */
	protected String deviceid;
	/**
	 * True when the screen was opened with a true "nodevice" extra; back then logs the account out
	 * instead of just finishing.
	 */
	private boolean booleanExtra;
	private FinishAtyBroadcast finishAtyBroadcast;
	/**
	 * Any broadcast with this action closes the screen, through FinishAtyBroadcast, which stays
	 * registered from onCreate until onDestroy.
	 */
	public static final String FINISH_ADD_DEVICE_ATY_ACTION = "com.syrarex.activity.StartAddNewDevice.finish";
	private AlertDialog_InsertWatchNum adInsert;
	private String strBarCode;
	private String simCode;
	private ProgressDialog mProgressDialog;
	/**
	 * Counts poll attempts while the watch has not yet confirmed; compared against
	 * MAX_REBIND_INDEX both by the scheduler and by the result check.
	 */
	private int reBindIndex = 0;
	private Handler handler = new Handler();
	/**
	 * Set by whichever success path completes first, so the polling and the broadcast cannot both
	 * open the next screen.
	 */
	private boolean isBind = false;
	private int MAX_REBIND_INDEX = 6;
	private static final int DEVICE_QUANTITY_MAX = 6;
	/**
	 * Request code for the verification screen; a RESULT_OK with this code closes this screen.
	 */
	private static final int VERFIER_CODE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.layout_add_new_device);
		// slide左滑关闭activity
		Slidr.attach(this, 0, 0);
		
		Intent intent = getIntent();
		RelativeLayout addNewDevice = (RelativeLayout) findViewById(R.id.rl_addNewDevice);

		addNewDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//该账号下的设备数量达到上限时提示不能再增加
				SharedConfig config = new SharedConfig(StartAddNewDevice.this);
				SharedPreferences preferences = config.GetConfig();
				// The stored device count defaults to 0, so a missing value allows adding; a
				// stored 6 or more blocks the scanner with a toast.
				int size = preferences.getInt("dev_size", 0);
				if(size>=DEVICE_QUANTITY_MAX){
					ToastUtil.show(StartAddNewDevice.this, R.string.device_list_full_can_not_add_one);
					return;
				}
				// Cleared before each new scan so a later bind can succeed even if an earlier one
				// set it.
				isBind = false;
				Intent intent = new Intent();
				intent.setClass(StartAddNewDevice.this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCAN_BARCODE);
			}
		});
		if (intent.hasExtra("nodevice")) {
			booleanExtra = intent.getBooleanExtra("nodevice", false);
		}
		// Created here but registered only in onResume and unregistered in onPause, so
		// bind-success broadcasts are handled only while the screen is in the foreground.
		broadcast = new BindProgressBroadcast();
		finishAtyBroadcast = new FinishAtyBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ADD_DEVICE_ATY_ACTION);
		registerReceiver(finishAtyBroadcast, filter);
		initTitle();
		//跳转到按设备ID激活界面
		findViewById(R.id.switchAccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(StartAddNewDevice.this, ActiveDeviceByIdActivity.class));
			}
		});
	}

	private void initTitle() {
		View titleBar = findViewById(R.id.titleBar_addDevice);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		title.setText(R.string.add_devices);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same choice as the hardware back key in onKeyDown: log out when opened with
				// "nodevice", otherwise close.
				if (booleanExtra) {
					LogoutAccount.logoutAccount(StartAddNewDevice.this);
				} else {
					finish();
				}
			}
		});

	}

	/**
	 * Returns the "nodevice" flag read in onCreate, false when the extra was absent.
	 */
	public boolean hasDevice() {
		return booleanExtra;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Action that signals the watch accepted the bind; see BindProgressBroadcast.
		filter.addAction("BIND_SUCCESS");
		// Only a sender holding the app's own signature permission can deliver it.
		registerReceiver(broadcast, filter, Manifest.permission.JPUSH_MESSAGE, null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_add_new_device, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Drops pending poll runnables so the handler does not run them after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(finishAtyBroadcast);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled scan, is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == SCAN_BARCODE) {// 开启二维码扫描界面，返回扫描后的条码
				// Kept in a field because bindDevice, showDialog and the screens opened next all
				// send this code again.
				strBarCode = data.getStringExtra("result");// 获取条形码内容
				new JudgeIotTask(strBarCode).execute();
			}else if(requestCode==VERFIER_CODE){
				finish();
			}
		}
	}

	/**
	 * 绑定设备
	 */
	private void bindDevice() {
		// Reuses the dialog from JudgeIotTask, which is still showing when states 1 or 3 call
		// bindDevice directly, so show is called only if it is hidden.
		mProgressDialog.setMessage(getString(R.string.binding_waiting_for_device_reply));
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
		final HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("code", strBarCode);
		
		new AsyncTask<String, Void, int[]>() {
			@Override
			protected int[] doInBackground(String... arg0) {
				// 获取设备id号和状态
				// 例: {"id":3160000, "state":0}
				CSSResult<Integer, String> result = HttpUtils.newInstance(StartAddNewDevice.this).newCSSApi().bindDevice(dict);
				// Slot 0 holds the request status and slot 1 the server state; state starts as the
				// string "-1" and stays so when the response is missing or has no "state".
				int resultArray[]=new int[2];
				String state="-1";
				if(result.getResp()!=null){
				 Log.e("resp", result.getResp()+"  ");
				}
				try {
					// A null response is parsed as "{}", so no keys are found and deviceid keeps
					// its previous value.
					JSONObject jsonObject = new JSONObject(result.getResp() == null ? "{}" : result.getResp());
					if(jsonObject.has("id")){
						deviceid=jsonObject.getString("id");
					}
					if(jsonObject.has("state")){
						state=jsonObject.getString("state");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resultArray[0]=result.getStatus();
				resultArray[1]=Integer.valueOf(state);
				return resultArray;
			}
			@Override
			protected void onPostExecute(int[] result) {
				// The state is examined only when the status is 200; any other status reports a
				// failed bind.
				if (result[0] == 200) {
					// State 0 means bound now: store the id, reset the step data for devices
					// PT33Manager.isAnHuiTel matches, then open the baby-info screen with the QR
					// and SIM codes.
					if (result[1] == 0) {
						// 绑定成功
						setDeviceid(deviceid);
						ToastUtil.show(StartAddNewDevice.this, R.string.binding_success);
						Log.e("isAnHui**result[1]=0", ""+PT33Manager.isAnHuiTel(deviceid));
						if(PT33Manager.isAnHuiTel(deviceid)){
							//清空安徽电信的运动信息
							cleanAwardInfo(deviceid);
						}
						mProgressDialog.dismiss();	
						//添加亲友关系
						Intent intent = new Intent(StartAddNewDevice.this, SetBabyInfoAty.class);
						intent.putExtra("qrcode", strBarCode);
						intent.putExtra("simcode", simCode);
						startActivity(intent);
						finish();
					} else if(result[1] ==-1) {
						// 设备已绑定
						setDeviceid(deviceid);
						// State -1 means this account already bound the device; the relationship
						// screen gets the extra "hadBond" so it can tell this case apart.
						ToastUtil.show(StartAddNewDevice.this, R.string.you_have_bonded_the_device);
						if(PT33Manager.isAnHuiTel(deviceid)){
							//清空安徽电信的运动信息
							SharedPreferences sp = getSharedPreferences("heart"+DemoApplication.getInstance().deviceId, MODE_PRIVATE);
							sp.edit().clear().commit();
						}
						mProgressDialog.dismiss();
						Intent intent = new Intent(StartAddNewDevice.this, Activity_baby_RelationShip.class);
						intent.putExtra("qrcode", strBarCode);
						intent.putExtra("hadBond", "hadBond");
						intent.putExtra("simcode", simCode);
						startActivity(intent);
						finish();
					}else if(result[1] ==1) {
						// 等待设备确认，定时查询设备列表
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The first check runs 20 s after the request, then every 10 s
								// while reBindIndex climbs from 1 to 6, for six checks at 20, 30,
								// 40, 50, 60 and 70 s. At 80 s the index equals 6, so it is reset
								// to 0 and no more checks are posted. The dialog stays up during
								// this wait.
								if(reBindIndex==MAX_REBIND_INDEX){
									reBindIndex=0;
								}else{
									reBindIndex++;
									EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
									handler.postDelayed(this, 10*1000);
								}
							}
						}, 20*1000);
					}else if(result[1] ==2) {
						// State 2: the device is not registered yet, so the bind stops here.
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, R.string.register_the_device);
					} else if (result[1] == 3) {
						// 申请关注该设备
						mProgressDialog.dismiss();
						// State 3: the device already has an owner, so the user is offered a
						// follow request instead.
						showDialog();
					}else{
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, R.string.qr_code_error);
					}
				} else {
					mProgressDialog.dismiss();
					ToastUtil.show(StartAddNewDevice.this, R.string.binding_failed);
				}

			}
		}.execute();
	}
	
	/**
	 * 弹出输入手表号的对话框
	 * @param qr
	 */
	private void showInsertNumDialog(String qr){
		// The positive button reads the number typed into the dialog through its getdict map.
		adInsert = AlertDialog_InsertWatchNum.getInstance(StartAddNewDevice.this, qr,null,null);
		adInsert.setPositiveButton(R.string.ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				HashMap<String, String> dict = adInsert.getdict();
				simCode=dict.get("no");
				// An empty number shows a toast and leaves the dialog open for another try.
				if(simCode==null||"".equals(simCode)){
					ToastUtil.show(StartAddNewDevice.this, R.string.watch_num_empty);
					return;
				}
				mProgressDialog.setMessage(getString(R.string.device_number_uploading));
				mProgressDialog.show();
				// On success the SIM code returned by the upload replaces the one read above, and
				// bindDevice continues with the progress dialog still showing.
				new UploadWatchNumAsync(StartAddNewDevice.this, dict, new OnSendWatchNumResultListener() {
					
					@Override
					public void onSuccess(String simCode) {
						StartAddNewDevice.this.simCode=simCode;
						Log.e("", "onUploadWatch Success simCode="+simCode);
						adInsert.dismiss();
						bindDevice();
					}
					
					@Override
					public void onNetErroe() {
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, R.string.submit_failed_check_network_connect);
					}
					
					@Override
					public void onError(Integer status) {
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, R.string.submit_failed_retry);
					}
				}).execute();
				
			}
		});
		adInsert.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling ends the flow; nothing is sent to the server.
				ToastUtil.show(StartAddNewDevice.this, R.string.binding_failed);
				adInsert.dismiss();
				
			}
		});
	}

	/***
	 * 保存当前设备id
	 * 
	 * @param deviceid
	 */
	private void setDeviceid(String deviceid) {
		// Makes the device the app-wide current one and stores it under the logged-in username, so
		// later screens open on this device.
		DemoApplication.getInstance().deviceId = deviceid;
		Log.e("Application.deviceId ", "id " + DemoApplication.getInstance().deviceId);
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
	}

	/**
	 * Checks a scanned code. The constructor runs on the calling UI thread and creates a new
	 * non-cancelable progress dialog for each scan, replacing any earlier one in mProgressDialog.
	 */
	class JudgeIotTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
		private String qrCode;

		public JudgeIotTask(String qr) {
			qrCode = qr;
			mProgressDialog = new ProgressDialog(StartAddNewDevice.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.confirm_qr_code));
			mProgressDialog.show();
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils.newInstance(getApplicationContext()).judgeSettingIOT(qrCode);
		}

		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);

			int status = result.getStatus();
			if (status == 200) {
				try {
					// State 0 needs a watch number from the user, 1 means the server already has
					// the number in "no", 2 means an invalid code, and 3 binds without a number.
					JSONObject jsonObj = new JSONObject(result.getResp());
					int state = jsonObj.getInt("state");
					switch (state) {
					case 0:
						mProgressDialog.dismiss();
						// 弹出输入手表号的对话框
						showInsertNumDialog(qrCode);
						break;
					case 1:
						String no = jsonObj.getString("no");
						simCode=no;
						// 发送绑定请求
						bindDevice();
						break;
					case 2:
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, R.string.qr_code_error);
						break;
					case 3:
						bindDevice();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(status == -1){
				mProgressDialog.dismiss();
				ToastUtil.show(StartAddNewDevice.this, R.string.check_net_work_connect);
			}else {
				mProgressDialog.dismiss();
				ToastUtil.show(StartAddNewDevice.this, R.string.getting_data_failed);
			}

		}
	}

	/**
	 * Completes a pending bind when the watch reports success, but only while the progress dialog
	 * is showing and no other path has bound yet. It then runs the same steps as the polling
	 * success.
	 */
	class BindProgressBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isBind) {
				if (mProgressDialog.isShowing()) {
					isBind = true;
					setDeviceid(deviceid);
					ToastUtil.show(StartAddNewDevice.this, R.string.binding_success);
					boolean isAnHui =  PT33Manager.isAnHuiTel(deviceid);
					Log.e("isAnHui**Broadcast", ""+isAnHui);
					if(isAnHui){
						//清空安徽电信的运动信息
						cleanAwardInfo(deviceid);
					}
					mProgressDialog.dismiss();
					
					// 跳转到宝贝资料页
					Intent intentAddRelation = new Intent(StartAddNewDevice.this, SetBabyInfoAty.class);
					intentAddRelation.putExtra("qrcode", strBarCode);
					intentAddRelation.putExtra("simcode", simCode);
					startActivity(intentAddRelation);
					finish();

				}
			}

		}
	}

	/**
	 * Lets another screen close this one by sending FINISH_ADD_DEVICE_ATY_ACTION.
	 */
	class FinishAtyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/**
	 * Runs on the event-handling pool: it fetches the device list synchronously, then judges the
	 * result on the UI thread because it touches dialogs and starts activities.
	 */
	Runnable runnableCheckDevice = new Runnable() {
		private CSSResult<Integer, String> deviceList;

		@Override
		public void run() {
			deviceList = HttpUtils.newInstance(getBaseContext()).deviceListSync();
			showDataOnUi();
		}

		private void showDataOnUi() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// 设备列表返回的信息中如果有当前设备则绑定成功
					if (deviceList.getResp() != null && deviceid != null && deviceList.getResp().contains(deviceid)) {
						if (!isBind) {
							isBind = true;
							setDeviceid(deviceid);
							ToastUtil.show(StartAddNewDevice.this, R.string.binding_success);
							boolean isAnHui = PT33Manager.isAnHuiTel(deviceid);
							Log.e("isAnHui**result[1]=1", ""+isAnHui);
							if(isAnHui){
								//清空安徽电信的运动信息
								cleanAwardInfo(deviceid);
							}
							mProgressDialog.dismiss();
							
							// 跳转到宝贝资料页
							Intent intent = new Intent(StartAddNewDevice.this, SetBabyInfoAty.class);
							intent.putExtra("qrcode", strBarCode);
							intent.putExtra("simcode", simCode);
							startActivity(intent);
							finish();
						}
					} else {
						Log.e("bindstate", "failer***************reBindIndex:" + reBindIndex);
						// Only the last poll reports failure; earlier misses just wait for the
						// next scheduled check. For example, on the sixth check reBindIndex is
						// already 6.
						if (reBindIndex == MAX_REBIND_INDEX) {
							if(PT33Manager.isAnHuiTel(deviceid)){
								//清空安徽电信的运动信息
								SharedPreferences sp = getSharedPreferences("heart"+deviceid, MODE_PRIVATE);
								sp.edit().clear().commit();
							}
							mProgressDialog.dismiss();
							ToastUtil.show(StartAddNewDevice.this, R.string.binding_failed_try_again);
						}
					}
				}
			});
		}
	};
	/**
	 * Asks the owner to accept this account as a follower. Confirming sends the request with
	 * strBarCode, and the background result becomes "-1" for a network error, "400" for any other
	 * non-200 status, or the response body.
	 */
	public void showDialog() {
		final AlertDialog_EnterMessage avail = new AlertDialog_EnterMessage(
				this);
		avail.setPositiveButton("", new View.OnClickListener() {
			public void onClick(View v) {
				avail.dismiss();
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						HashMap<String, String> dict = new HashMap<String, String>();
						dict.put("code", strBarCode);
						CSSResult<Integer, String> followApply = HttpUtils
								.newInstance(StartAddNewDevice.this).follow_req(strBarCode);
						if (followApply.getStatus() == 200) {
							return followApply.getResp();
						}else if(followApply.getStatus() == -1){
							return "-1";
						}
						return "400";
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if("-1".equals(result)){
							ToastUtil.show(StartAddNewDevice.this,
									R.string.network_problem_check_please);
						}else if ("400".equals(result)) {
							ToastUtil.show(StartAddNewDevice.this,
									R.string.send_info_failed_send_again);
						} else {
							try {
								JSONObject json = new JSONObject(result);
								// optString gives an empty string when "state" is missing, which
								// matches no branch, so nothing is shown.
								String state = json.optString("state");
								if ("0".equals(state)) {// 输入验证码界面
									// State 0 opens the verification-code screen, passing the id
									// and account from the response together with the QR and SIM
									// codes.
									Intent intent = new Intent(
											getApplicationContext(),
											Activity_InputVerifyNumber.class);
									String id = json.optString("id");
									String account = json.optString("account");
									intent.putExtra("id", id);
									intent.putExtra("account", account);
									intent.putExtra("code", strBarCode);
									intent.putExtra("simcode", simCode);
									startActivity(intent);
								} else if ("1".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.email_format);
								} else if ("2".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.resolve_qr_code_failed);
								} else if ("3".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.device_has_been_bonded_by_main_account);
								} else if ("4".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.it_is_main_account);
								} else if ("5".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.child_account_quantity_limit);
								} else if ("6".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.child_account_phone_number_error);
								} else if ("7".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.main_account_phone_number_error);
								} else if ("8".equals(state)) {
									ToastUtil.show(
											getApplicationContext(),
											R.string.you_have_followed_this_device);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				}.execute();
			}
		});
		avail.setNegativeButton("", new View.OnClickListener() {
			public void onClick(View v) {
				avail.dismiss();
			}
		});
	}

	/**
	 * monitor phone keys
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so each key event counts as handled here; only back has an
		// action.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (booleanExtra) {
				LogoutAccount.logoutAccount(StartAddNewDevice.this);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Resets the local step and award values to zero or empty, then sends the same zeros to the
	 * server on a new thread. Every caller passes the deviceid field, so the preference name and
	 * the server call refer to the same device.
	 */
	private void cleanAwardInfo(final String deviceId) {
		SharedPreferences sp = getSharedPreferences("heart"+deviceid, MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat("hearttotal", 0);
		edit.putString("award", "");
		edit.putFloat("counted", 0);
		// commit writes synchronously, so the zeros are stored before the server call starts.
		edit.commit();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpUtils.newInstance(getBaseContext()).setAwardInfo(deviceId, 0, 0, "");
			}
		}).start();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is registered only while the
		// screen is resumed.
		unregisterReceiver(broadcast);
		// The closing animation is set only when the screen is really finishing, not when it is
		// just paused.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
		}
	}
}
