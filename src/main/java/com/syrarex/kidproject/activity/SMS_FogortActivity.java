/*
 * Handles password reset by SMS code for the phone number passed in the "number" extra. onCreate
 * requests a code, and the user then enters the code and the new password twice. Server replies
 * reach hp as strings of a status code and a result separated by "l". A code reply starts a
 * 120-second countdown on the resend button, and a successful reset runs logoin on a background
 * thread to fetch a token with the new password. logoin posts its result code to handler, which on
 * 200 stores the account and opens MainPage. PushBindReceiver takes the same path when a bind
 * broadcast reports success, and it is registered in onCreate and unregistered in onDestroy.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.LogoinUtil.APP2SVSrgister;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.RuleUtil;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 * 
 */
@SuppressLint("HandlerLeak")
public class SMS_FogortActivity extends Activity implements View.OnClickListener {
	private EditText edit_nrp_num, edit_nrp_psw1, edit_nrp_psw2;
	private Button btn_nrp_gn;
	/**
	 * Phone number from the intent, used for code requests, the reset call and the login account.
	 */
	private String user;
	private ProgressDialog dialog;
	private PushBindReceiver pushBindReceiver;
	/**
	 * Action received by PushBindReceiver; from API 33 the receiver takes it only from this app.
	 */
	public static final String BINDPUSH_REQUEST = "bindpush_request";
	/**
	 * username is built in onCreate and psw is set when a reset request is sent, for logoin to
	 * use.
	 */
	private String username ="" ,psw = "";
	@SuppressLint("HandlerLeak")
	private Handler hp = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// One decrement per second; after the first tick the button reads 119 seconds.
				count--;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (count > 0) {
							btn_nrp_gn.setText(count + getString(R.string.seconds));
						} else if (count == 0) {
							// At zero the tick chain is removed, the button is enabled again and
							// count is reset for the next request.
							hp.removeCallbacks(thread1);
							btn_nrp_gn.setText(R.string.regetting2);
							btn_nrp_gn.setClickable(true);
							count = 120;
						}
					}
				});

				break;
			case APP2SVSrgister.ID_RELOST_PWD:
				final String msg1 = (String) msg.obj;
				Log.e("sms_num_fogort", "msg:" + msg1);
				if (msg1 != null) {
					// 服务器返回格式: <状态码>l<结果>
					final String[] parts = msg1.split("l");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A reply that does not split into exactly two parts is ignored, and
							// the button keeps its current state.
							if (parts.length == 2) {

								String report = parts[0];
								String state = parts[1];
								if ("200".equals(report)) {
									// States 0 and 2 start the countdown, while states 1 and 3
									// show the too-frequent toast and enable the button at once.
									if ("0".equals(state) || "2".equals(state)) {
										btn_nrp_gn.setText(R.string.countdown_120);
										countTime();
									} else if ("1".equals(state) || "3".equals(state)) {
										ToastUtil.show(getBaseContext(), R.string.apply_too_frequently);
										btn_nrp_gn.setText(R.string.regetting2);
										hp.removeCallbacks(thread1);
										btn_nrp_gn.setClickable(true);
										count = 120;
									} 
								} else {
									ToastUtil.show(SMS_FogortActivity.this, R.string.netwrong);
									btn_nrp_gn.setText(R.string.regetting2);
									hp.removeCallbacks(thread1);
									btn_nrp_gn.setClickable(true);
									count = 120;
								}
							}
						}
					});
				}
				break;
			case APP2SVSrgister.ID_RESET_PWD:
				final String result = (String) msg.obj;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Closes the data-sync dialog from onClick before the reply is parsed.
						if (dialog != null) {
							dialog.dismiss();
						}
						String[] register_report = result.split("l");
						if (2 == register_report.length) {
							if ("200".equals(register_report[0])) {
								if ("0".equals(register_report[1])) {
									ToastUtil.show(SMS_FogortActivity.this, R.string.modify_success);

									// This login dialog stays open until handler or
									// PushBindReceiver dismisses it.
									dialog = new ProgressDialog(SMS_FogortActivity.this);
									dialog.setMessage(getString(R.string.logining_wait));
									dialog.show();
									// A Thread object can be started only once, so each login
									// runs logoin's body on a new Thread.
									new Thread(logoin).start();
										
									
								} else if ("1".equals(register_report[1])) {
			
								} else if ("2".equals(register_report[1])) {

								} else if ("4".equals(register_report[1])) {

									// Only state 4 gets a message; states 1, 2 and 3 fall into
									// empty branches after the dialog is dismissed.
									ToastUtil.show(SMS_FogortActivity.this, R.string.verify_code_error);
								} else if ("3".equals(register_report[1])) {

								}

							} else {
								if (dialog != null) {
									dialog.dismiss();
								}
								ToastUtil.show(SMS_FogortActivity.this, R.string.netwrong);

							}
						}
					}
				});
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Login body: it clears the API cache and the HttpUtils client, then asks for a token for the
	 * phone number with a fixed domain suffix and the new password. The result is mapped to
	 * reportcode: 200 for a usable token; 201 for an empty, short or unparsable reply; -1 and 400
	 * as given; and any other status passed through.
	 */
	private Thread logoin =
			new Thread(new Runnable() {
				private int reportcode;
				private boolean logoinissuccessful;

				@Override
				public void run() {
					CSSApi.clearCache(getBaseContext());
					HttpUtils.newInstance(getBaseContext()).nullCssApi();
					HttpUtils cssApi = HttpUtils.newInstance(getBaseContext()).SetUserInfo(
							user + "@zendatro.com.cn", psw);
					CSSResult<Integer, String> token = cssApi.getToken();
					if (token.getStatus() == 200) {
						if (token.getResp() != null) {
							try {
								String token_str = new JSONObject(token.getResp()).optString("token");
								// A token counts as valid only when longer than 11 characters, so
								// a 12-character token passes and an 11-character one fails.
								if (!"".equals(token_str) && token_str != null && token_str.length() > 11) {
									logoinissuccessful = true;
									FilePreferenceStoreUtil.getInstance(
											SMS_FogortActivity.this).setBindPushBoolean(false);
									reportcode = 200;
								} else {
									logoinissuccessful = false;
									reportcode = 201;

								}
							} catch (JSONException e) {
								logoinissuccessful = false;
								reportcode = 201;
								e.printStackTrace();
							}

						} else {
							logoinissuccessful = false;
							reportcode = 201;
						}
					} else if (token.getStatus() == -1) {
						logoinissuccessful = false;
						reportcode = -1;
					} else if (token.getStatus() == 400) {
						logoinissuccessful = false;
						reportcode = 400;
					} else {
						reportcode = token.getStatus();

					}
					if (logoinissuccessful) {
						SharedPreferences shared = new SharedConfig(getBaseContext()).GetConfig();
						SharedPreferences.Editor editor = shared.edit();
						// The login flag is stored under username followed by "logoin".
						editor.putBoolean(username + "logoin", logoinissuccessful);
						editor.commit();
					}
					Message msg = new Message();
					// The result code becomes msg.what and selects a case in handler.
					msg.what = reportcode;
					handler.sendMessage(msg);
				}
			});
	/**
	 * Codes other than 200, 201, -1 and 400 come straight from the token status, so 1010 and 1011
	 * get their own messages and any unknown code shows login failed; every case dismisses the
	 * dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (msg.what) {
					case 200:
						// On success it saves username as "UserI", then opens MainPage and closes
						// this screen.
						SharedPreferences shared = new SharedConfig(SMS_FogortActivity.this).GetConfig();
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserI", username);
						editor.commit();
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent mainIntent = new Intent(SMS_FogortActivity.this, MainPage.class);
						SMS_FogortActivity.this.startActivity(mainIntent);
						SMS_FogortActivity.this.finish();

						break;
					case 201:
						ToastUtil.show(getBaseContext(), R.string.server_return_a_failed);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 0:
						ToastUtil.show(getBaseContext(), R.string.login_failed);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 400:
						ToastUtil.show(getBaseContext(), R.string.server_validation_error);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case -1:
						ToastUtil.show(getBaseContext(), R.string.netwrong);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 1010:
						ToastUtil.show(getBaseContext(), R.string.account_unexist);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 1011:
						ToastUtil.show(getBaseContext(), R.string.password_error);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					default:
						ToastUtil.show(getBaseContext(), R.string.login_failed);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					}
				}
			});
		};
	};
	/**
	 * Seconds left in the resend countdown; each reset puts it back to 120.
	 */
	private int count = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//页面间转场动画
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
		setContentView(R.layout.newactivity_reset_password);
		DemoApplication.getInstance().activities.add(this);
		user = getIntent().getStringExtra("number");
		// This account form is also the SharedPreferences key prefix used after login (a code
		// still valid from an earlier request may be used too, so it is set here).
		username = "int_" + user + "@zendatro.com.cn";
		// Requests a code only when a number was passed; the reply arrives in hp.
		if (user != null) {

			APP2SVSrgister.newInstance(SMS_FogortActivity.this).reLosePsw(user, hp);

		}
		TextView text_nrp = (TextView) findViewById(R.id.text_nrp);
		text_nrp.setText(getString(R.string.verifycode_has_send_to)+  user);
		btn_nrp_gn = (Button) findViewById(R.id.btn_nrp_gn);
		btn_nrp_gn.setOnClickListener(this);
		// The resend button stays disabled until the countdown ends or a reply fails.
		btn_nrp_gn.setClickable(false);
		edit_nrp_num = (EditText) findViewById(R.id.edit_nrp_num);

		edit_nrp_psw1 = (EditText) findViewById(R.id.edit_nrp_psw1);
		edit_nrp_psw2 = (EditText) findViewById(R.id.edit_nrp_psw2);
		Button btn_nrp_gs = (Button) findViewById(R.id.btn_nrp_gs);
		btn_nrp_gs.setOnClickListener(this);
		initTitleBar();
		pushBindReceiver = new PushBindReceiver();
		IntentFilter bindpush_request = new IntentFilter();
		bindpush_request.addAction(BINDPUSH_REQUEST);
		// Context.RECEIVER_NOT_EXPORTED exists from API 33; with it, only broadcasts from this app
		// reach the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(pushBindReceiver, bindpush_request, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushBindReceiver, bindpush_request);
		}
	}
	private void initTitleBar() {
		android.view.View include_nrl = findViewById( R.id.include_sms_enter_password );
		TextView tv_title = (TextView) include_nrl.findViewById( R.id.titlebar_title );
		tv_title.setText( R.string.password_reset );
		ImageView titlebar_back = (ImageView) include_nrl.findViewById( R.id.titlebar_back );
		titlebar_back.setImageResource(R.drawable.icon_back);
		titlebar_back.setVisibility( ImageView.VISIBLE );
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The title bar back button opens SMS_RandLActivity before closing this screen.
				Intent intent = new Intent(SMS_FogortActivity.this,SMS_RandLActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.btn_nrp_gn:
			// Sends a new code request, but the countdown restarts only when the reply reaches hp;
			// removing thread1 stops any running tick chain so two chains never run together.
			APP2SVSrgister.newInstance(SMS_FogortActivity.this).reLosePsw(user, hp);

			btn_nrp_gn.setText(R.string.countdown_120);
			btn_nrp_gn.setClickable(false);
			count = 120;
			hp.removeCallbacks(thread1);
			break;
		case R.id.btn_nrp_gs:
			String psw1 = edit_nrp_psw1.getText().toString().trim();
			String psw2 = edit_nrp_psw2.getText().toString().trim();
			String num = edit_nrp_num.getText().toString().trim();
			// Checks run in order: code, password and confirmation must be non-empty, the code
			// must have 6 characters, the password must pass RuleUtil, and both passwords must
			// match; for example, a 5-digit code shows the 6-digit toast.
			if (num != null && !"".equals(num)) {
				if (psw1 != null && !"".equals(psw1)) {
					if (psw2 != null && !"".equals(psw2)) {
						if (num.length() != 6) {
							ToastUtil.show(getBaseContext(), R.string.verifycode_is_6);
						} else if (!RuleUtil.isPwdAvailable(psw1)) {
							ToastUtil.show(getBaseContext(), R.string.pwd_no_match);

						} else {
							if (psw1.equals(psw2)) {
								dialog = new ProgressDialog(this);
								dialog.setMessage(getString(R.string.data_syn));
								dialog.show();

								APP2SVSrgister.newInstance(SMS_FogortActivity.this).reSetPsw(user, psw1, num, hp);
								// Kept for logoin, which uses it after the server confirms the
								// reset.
								psw = psw1;
							}else{
								ToastUtil.show(getBaseContext(), R.string.pasword_different);

							}
						}
					} else {
						ToastUtil.show(getBaseContext(), R.string.insert_password_again);

					}
				} else {
					ToastUtil.show(getBaseContext(), R.string.password_is_null);
				}
			} else {
				ToastUtil.show(getBaseContext(), R.string.verifycode_is_null);
			}
			break;
		}

	}

	private void countTime() {
		// The first tick comes one second after the code reply.
		hp.postDelayed(thread1, 1000);
	}

	Runnable thread1 = new Runnable() {

		@Override
		public void run() {

			// Reposts itself before sending the tick, so ticks keep coming each second until
			// thread1 is removed.
			hp.postDelayed(this, 1000);
			hp.sendEmptyMessage(1);
		}
	};

	class PushBindReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {

			String state = intent.getStringExtra("bind_state");
			Log.e("state ", "" + state);
			// Success takes the same path as code 200 in handler: save "UserI", open MainPage,
			// finish.
			if (state != null && state.equals("success")) {
				SharedPreferences shared = new SharedConfig(SMS_FogortActivity.this).GetConfig();
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("UserI", username);
				editor.commit();
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent mainIntent = new Intent(SMS_FogortActivity.this, MainPage.class);
				SMS_FogortActivity.this.startActivity(mainIntent);
				SMS_FogortActivity.this.finish();
			} else {
				// On failure the HttpUtils client is reset so the next login builds a new one.
				HttpUtils.newInstance(getBaseContext()).nullCssApi();
				ToastUtil.show(getBaseContext(), R.string.login_failed);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(pushBindReceiver);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses are not passed to the default handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the closing animation only when the activity is finishing.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);//左右滑动关闭
		}
	}
}
