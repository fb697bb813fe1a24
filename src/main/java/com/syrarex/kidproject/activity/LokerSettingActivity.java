/*
 * Turns the pattern lock on or off, chosen by the "isChecked" extra, where the default true means
 * turning it on. Turning it on asks for the pattern twice, stores it with resetPassWord for the
 * "UserI" user, writes a true per-user flag to the "key" preferences and returns result 19.
 * Turning it off verifies the current pattern, writes the flag false and returns 18. Back returns
 * 20.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.LocusPassWordView;

public class LokerSettingActivity extends Activity {

	private LocusPassWordView mLpw;
	private TextView login_toast;
	private String pw = "";
	/**
	 * Both listeners share this counter. While setting, odd means the first entry and even means
	 * the confirmation; while clearing, it is the attempt number.
	 */
	private int count = 1;

	private LocusPassWordView.OnCompleteListener mCompleteListener1 = new LocusPassWordView.OnCompleteListener() {

		@Override
		public void onComplete(String password) {
			// A pattern shorter than 4 characters restarts from the first entry.
			if (password.length() < 4) {
				ToastUtil.show(LokerSettingActivity.this, R.string.graphic_lock_at_less_4_point);
				count = 1;
				mLpw.clearPassword();
			} else {

				// Starting at 1, the first valid pattern is stored and count becomes 2, so the
				// next pattern is compared with it. A mismatch resets both count and pw.
				if (count % 2 != 0) {
					pw = password;
					ToastUtil.show(LokerSettingActivity.this, R.string.check_graphic_lock_again);
					mLpw.clearPassword();
					count++;
				} else {
					if (pw.equals(password)) {
						count = 1;

						String username = new SharedConfig(LokerSettingActivity.this).GetConfig().getString(
								"UserI", null);
						// The pattern is stored under the username read from the shared config,
						// and the same username prefixes the flag key written below.
						mLpw.resetPassWord(password, username);

						SharedPreferences preferences = LokerSettingActivity.this.getSharedPreferences(
								"key", MODE_PRIVATE);

						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean(username + "key", true);
						edit.commit();

						ToastUtil.show(LokerSettingActivity.this, R.string.graphic_lock_opened);
						Intent data = new Intent();
						data.putExtra("setsec", true);
						setResult(19, data);
						finish();
					} else {
						count = 1;
						ToastUtil.show(LokerSettingActivity.this, R.string.second_graphic_lock_diffrent);
						mLpw.clearPassword();
						pw = "";
					}
				}
			}
		}
	};

	private LocusPassWordView.OnCompleteListener mCompleteListener2 = new LocusPassWordView.OnCompleteListener() {

		@Override
		public void onComplete(String password) {

			if (mLpw.verifyPassword(password)) {
				closePassWord();
				ToastUtil.show(LokerSettingActivity.this, R.string.graphic_lock_closed);
				Intent data = new Intent();
				data.putExtra("clearsec", false);
				setResult(18, data);
				finish();
			} else {
				// Starting at 1, wrong patterns one to four raise count to 5. The fifth wrong
				// pattern ends the activity with result 18 and "clearsec" true, leaving the stored
				// flag unchanged.
				if (count < 5) {
					ToastUtil.show(getBaseContext(), R.string.graphic_lock_error);
					mLpw.markError();
					mLpw.clearPassword();
					count++;
				} else {
					ToastUtil.show(getBaseContext(), R.string._5_consecutive_error_close_failed);
					mLpw.setClickable(false);
					Intent data = new Intent();
					data.putExtra("clearsec", true);
					setResult(18, data);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_loker);
		count = 1;
		initUI();
		boolean ischeck = getIntent().getBooleanExtra("isChecked", true);
		if (ischeck) {
			login_toast.setText(R.string.graphic_lock_setting);
			mLpw.setOnCompleteListener(mCompleteListener1);
		} else {
			login_toast.setText(R.string.insert_fit_graphic_lock);
			mLpw.setOnCompleteListener(mCompleteListener2);
		}
	}

	private void closePassWord() {
		String username = new SharedConfig(this).GetConfig().getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences("key", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(username + "key", false);
		edit.commit();
	}

	private void initUI() {
		// Hides a point layout from the shared layout_fragment_loker layout, which this screen
		// does not use.
		findViewById(R.id.key_layout_point).setVisibility(View.GONE);

		login_toast = (TextView) findViewById(R.id.login_toast);
		mLpw = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("onKeyDown", "onKeyDown");
			// The result is set before super handles the key, so the finish caused by back still
			// delivers 20.
			setResult(20);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}
}
