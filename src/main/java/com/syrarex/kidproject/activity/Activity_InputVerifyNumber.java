/*
 * Takes the verification code the user received and confirms a pending follow request with it,
 * while a countdown controls when the code may be resent. initIntent reads every extra the screen
 * may get, and initView wires the confirm and resend buttons and starts the first countdown.
 * Confirming needs exactly four characters after trimming. It shows a blocking progress dialog and
 * runs SendVerifyNum, which calls HttpUtils.check_val_code with id, account and the typed text. On
 * state "0" it makes id the current device, refreshes the device list, broadcasts a finish action
 * and opens Activity_baby_RelationShip. Resending repeats follow_req, either by code or by pid and
 * ak.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_InputVerifyNumber extends Activity {
	/**
	 * qrCode chooses the resend path. verifyNum is written on the UI thread at each confirm tap,
	 * before SendVerifyNum reads it on its worker thread.
	 */
	private String qrCode, verifyNum;
	private String id;
	private String account;
	/**
	 * pid and akey are used only when qrCode is null or empty.
	 */
	private String pid;
	private String akey;
	private String simCode;
	private TextView tv;
	/**
	 * A new dialog is created on each confirm tap and dismissed in SendVerifyNum's onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	private Button aty_verify_countDownbtn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.newactivity_verification_code);
		// Must run after setContentView, because initIntent also fills the tip TextView.
		initIntent();
		initTitle();
		initView();
		Slidr.attach(this, 0, 0);
	}

	private void initIntent() {
		id = getIntent().getStringExtra("id");
		account = getIntent().getStringExtra("account");
		qrCode = getIntent().getStringExtra("code");
		pid = getIntent().getStringExtra("pid");
		akey = getIntent().getStringExtra("ak");
		simCode = getIntent().getStringExtra("simcode");
		tv = (TextView) findViewById(R.id.textView2);
		tv.setText(String.format(getString(R.string.tip_get_verification_code_from_administrator), MiscUtil.getNumber(account)));
	}

	private void initView() {
		final EditText et = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Activity_InputVerifyNumber.this.verifyNum = et.getText()
							.toString();
					// Length is checked on the trimmed text, but verifyNum keeps the untrimmed
					// text, so " 1234 " passes and is sent with its spaces.
					if (verifyNum.trim().length() == 4) {
						mProgressDialog = new ProgressDialog(Activity_InputVerifyNumber.this);
						// Not cancelable, so the user waits for the answer. Every branch of the
						// answer dismisses it.
						mProgressDialog.setCancelable(false);
						mProgressDialog
								.setMessage(getString(R.string.verification_code_confirming));
						mProgressDialog.show();
						new SendVerifyNum().execute();
					} else {
						ToastUtil.show(Activity_InputVerifyNumber.this, R.string.length_of_verification_code_is_4);
					}
			}

		});

		aty_verify_countDownbtn2 = (Button) findViewById(R.id.aty_verify_countDownbtn2);
		// Starts the countdown as soon as the screen opens, so resend is disabled at first.
		setResendButton();

		aty_verify_countDownbtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AsyncTask<String, Void, String>() {

					@Override
					protected String doInBackground(String... params) {
						CSSResult<Integer, String> followApply;
						// A missing or empty code selects the pid/akey form of follow_req.
						if(qrCode==null||"".equals(qrCode)){
							followApply = HttpUtils.newInstance(
									Activity_InputVerifyNumber.this).follow_req(
									pid, akey);
						}else{
							followApply = HttpUtils.newInstance(
									Activity_InputVerifyNumber.this).follow_req(
									qrCode);
						}
						Log.e("followApply ",followApply.getStatus()+"   "+followApply.getResp());
						// s stays null on a JSON error or on a status other than 200, -1 and 400;
						// onPostExecute then shows the same retry toast as for "400".
						String s=null;
						if(followApply.getStatus()==200){
							try {
								JSONObject json = new JSONObject(
										followApply.getResp());
								String state = json.optString("state");
								// Only state "0" counts as resent; any other state becomes
								// "false", which shows no toast.
								s = "0".equals(state) ?"ok":"false";
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(followApply.getStatus()==-1){
							s = "-1";
						}else if(followApply.getStatus()==400){
							s = "400";
						}
						return s;
					}

					@Override
					protected void onPostExecute(String result) {
						if("ok".equals(result)){
							// Restarts the countdown only on success, so after a failed resend the
							// button stays enabled for another try.
							setResendButton();
							ToastUtil.show(getApplicationContext(), R.string.resend_successfully);
						}else if("false".equals(result)){
							// no message when the server rejects the request
						}else if("-1".equals(result)){
							ToastUtil.show(getApplicationContext(), R.string.network_problem_check_please);
						}else if("400".equals(result)){
							ToastUtil.show(getApplicationContext(), R.string.resend_failed_try_again);
						}else{
							ToastUtil.show(getApplicationContext(), R.string.resend_failed_try_again);
						}
					}

				}.execute();
			}
		});



	}

	/**
	 * Seconds left on the resend countdown. Every Runnable posted from setResendButton shares it,
	 * and it is reset to 120 when it reaches 0.
	 */
	int currentTime = 120;

	/**
	 * Disables the resend button and ticks once a second on the button's message queue. Each tick
	 * shows the remaining seconds and decrements the count, and the tick that finds 0 re-enables
	 * the button. Starting from 120, the label reads 120, 119, … 1, and the button becomes usable
	 * about 121 seconds after the call.
	 */
	private void setResendButton() {
		aty_verify_countDownbtn2.setEnabled(false);
		aty_verify_countDownbtn2.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (currentTime == 0) {
					aty_verify_countDownbtn2.setEnabled(true);
					currentTime = 60 * 2;
					aty_verify_countDownbtn2.setText(R.string.regetting);
				} else {
					aty_verify_countDownbtn2
							.setText(currentTime+getString(R.string.seconds));
					aty_verify_countDownbtn2.postDelayed(this, 1000);
					currentTime--;
				}

			}
		}, 1000);
	}

	/**
	 * Runs check_val_code on a worker thread using id, account and verifyNum as they are when the
	 * task starts.
	 */
	class SendVerifyNum extends AsyncTask<String, Void, String> {
		String code;

		@Override
		protected String doInBackground(String... params) {
			CSSResult<Integer, String> result = HttpUtils.newInstance(
					getApplicationContext()).check_val_code(
					Activity_InputVerifyNumber.this.id,
					Activity_InputVerifyNumber.this.account, verifyNum);
			// Same folding as the follow request: the body on 200, "-1" on -1, and "400" for any
			// other status, for example 503.
			return result.getStatus()==200?result.getResp():(result.getStatus()==-1?"-1":"400");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("-1".equals(result)){
				Toast.makeText(getApplicationContext(), R.string.network_problem_check_please, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}else if("400".equals(result)){
				Toast.makeText(getApplicationContext(), R.string.send_verifynum_failed_try_again, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					String state = json.optString("state");
					// Every branch below dismisses mProgressDialog, because the user cannot cancel
					// it.
					if ("0".equals(state)) {
						// id is null when the caller passed no "id" extra; in that case the
						// current device is left as it was.
						if (id != null) {
							setDeviceid(id);
						}
						ToastUtil.show(Activity_InputVerifyNumber.this, R.string.follow_successfully);
						//follow_req成功后 要对应更新设备列表
						HttpUtils.newInstance(Activity_InputVerifyNumber.this.getBaseContext()).deviceList();
						// Sent so that any receiver registered for this action can close itself
						// once the follow succeeds.
						Activity_InputVerifyNumber.this.sendBroadcast(new Intent(
								"com.syrarex.activity.StartAddNewDevice.finish"));
						mProgressDialog.dismiss();
						Intent intent = new Intent(
								Activity_InputVerifyNumber.this,
								Activity_baby_RelationShip.class);

						intent.putExtra("simcode", simCode);
						intent.putExtra("hadBond", "hadBond");
						intent.putExtra("account",account);
						startActivity(intent);
						Activity_InputVerifyNumber.this.finish();
						Activity_InputVerifyNumber.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}else if("5".equals(state)){
						ToastUtil.show(Activity_InputVerifyNumber.this, R.string.verifynum_insert_error);
						mProgressDialog.dismiss();
					}else{
						Toast.makeText(getApplicationContext(), R.string.send_verifynum_failed_try_again, Toast.LENGTH_SHORT).show();
						mProgressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.send_verifynum_failed_try_again, Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				}
			}

		}

	}

	/**
	 * Makes deviceid the current device, both in DemoApplication's in-memory field and in
	 * FilePreferenceStoreUtil under the stored username.
	 */
	private void setDeviceid(String deviceid) {
		DemoApplication.getInstance().deviceId = deviceid;
		Log.e("DemoApplication.getInstance().deviceId ",
				"id " + DemoApplication.getInstance().deviceId);
		String username = FilePreferenceStoreUtil.getInstance(
				getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext())
				.storeCurrentDeviceId(username, deviceid);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.titlebar_title))
				.setText(R.string.insert_verifynum);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity__input_verify_number, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}

	/**
	 * Holds three strings that round-trip through a Parcel. The Parcel constructor reads them in
	 * the order writeToParcel writes them (deviceID, alias, by), so a new field must go in the
	 * same position in both.
	 */
	public static class Fo_Lsper implements Parcelable {
		String deviceID;
		String alias;
		String by;

		public Fo_Lsper(String deviceID, String alias, String by) {
			super();
			this.deviceID = deviceID;
			this.alias = alias;
			this.by = by;
		}

		@Override
		public String toString() {
			return "Fo_Lsper [deviceID=" + deviceID + ", alias=" + alias
					+ ", by=" + by + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(deviceID);
			dest.writeString(alias);
			dest.writeString(by);
		}

		private Fo_Lsper(Parcel in) {
			this.deviceID = in.readString();
			this.alias = in.readString();
			this.by = in.readString();

		}

		/**
		 * Android looks up this static CREATOR field to rebuild Fo_Lsper instances and arrays from
		 * a Parcel.
		 */
		public static final Parcelable.Creator<Fo_Lsper> CREATOR = new Parcelable.Creator<Fo_Lsper>() {
			@Override
			public Fo_Lsper createFromParcel(Parcel source) {
				return new Fo_Lsper(source);
			}

			@Override
			public Fo_Lsper[] newArray(int size) {
				return new Fo_Lsper[size];
			}
		};
	}

}
