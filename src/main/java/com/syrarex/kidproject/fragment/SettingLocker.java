/*
 * Runs a two-step pattern-lock setup screen. The user draws a pattern, then draws it again to
 * confirm. On a match, the pattern is saved through the LocusPassWordView and a shared-preferences
 * flag records that this user has a lock. The fields pw and count carry state between the two
 * draws.
 */
package com.syrarex.kidproject.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.LocusPassWordView;

public class SettingLocker extends Fragment {

	private LocusPassWordView passwordView;
	private String pw = "";
	/**
	 * Odd means the next pattern is a first draw and even means it is the confirmation; every
	 * reset puts it back to 1.
	 */
	private int count = 1;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View loker = inflater.inflate(R.layout.layout_fragment_loker,
				null);
		passwordView = (LocusPassWordView) loker
				.findViewById(R.id.mLocusPassWordView);
		loker.findViewById(R.id.key_layout_point)
				.setVisibility(View.GONE);
		passwordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(final String password) {
				Log.e("SettingLocker", "pattern length:" + password.length());
				// A pattern under 4 points restarts the whole two-step flow, even when it arrives
				// as the confirmation.
				if (password.length() < 4) {
					ToastUtil.show(getActivity(),
							R.string.graphic_lock_at_less_4_point);
					count = 1;
					passwordView.clearPassword();
				} else {
					if (count % 2 != 0) {
						pw = password;
						ToastUtil.show(getActivity(),
								R.string.check_graphic_lock_again);
						passwordView.clearPassword();
						count++;
					} else {
						// On a match the pattern is saved for the user id read from SharedConfig
						// under "UserI", and the per-user flag is set.
						if (pw.equals(password)) {
							count = 1;
							String username = new SharedConfig(getActivity())
									.GetConfig().getString("UserI", null);
							passwordView
									.resetPassWord(password, username);
							final SharedPreferences settings = getActivity()
									.getSharedPreferences("key", 0);
							final SharedPreferences.Editor edit = settings.edit();
							// If the username is null, Java string concatenation turns it into
							// "null", so the flag key becomes "nullkey".
							edit.putBoolean(username + "key",
									true);
							// commit writes synchronously before the success toast is shown.
							edit.commit();
							ToastUtil.show(getActivity(),
									R.string.graphic_lock_setting_success);
						} else {
							count = 1;
							ToastUtil.show(getActivity(),
									R.string.second_graphic_lock_diffrent);
							passwordView.clearPassword();
							// pw is cleared so a mismatched first pattern cannot be reused.
							pw = "";
						}
					}
				}
			}
		});
		return loker;
	}

}
