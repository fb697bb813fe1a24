package com.syrarex.kidproject.splashUtil;

import android.content.Context;

/**
 * Network helper of the start screen. It only keeps the application context; the start screen
 * builds it and asks nothing more of it.
 */
public class NetManager {

	private Context context;

	public NetManager(Context context) {
		// The application context, so keeping it never holds on to the start screen.
		this.context = context.getApplicationContext();
	}
}
