package com.syrarex.kidproject.splashUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's login-state preferences: one private file holding "First" (first start), "UserI"
 * (the signed-in account), per-user "logoin" flags and the like.
 */
public class SharedConfig {

	private static final String CONFIG_NAME = "config";

	private Context context;

	public SharedConfig(Context context) {
		// Application context, so an instance may outlive the screen that made it.
		this.context = context.getApplicationContext();
	}

	/**
	 * Every instance returns the same preferences file, whatever context it was built with.
	 */
	public SharedPreferences GetConfig() {
		// MODE_PRIVATE: only this app can read the file.
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}
}
