/*
 * Asks ConnectivityManager for the active network on every call and reports its kind or whether it
 * is connected; nothing is cached between calls.
 */
package com.syrarex.kidproject.netUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state.
 */
public class NetWorkUtil {

	/**
	 * Return codes of getAPNType only; the boolean checks do not use them.
	 */
	public static final int NONE = -1, WIFI = 1, MOBILE = 2, OTHER = 3;

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; each public method tests for this before reading the
		// info.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * The kind of the active network: WIFI (1), MOBILE (2), OTHER (3, e.g. ethernet), or NONE
	 * (-1) when there is no active network.
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return NONE;
		}
		// The type is reported without checking isConnected, so a network that is still connecting
		// already counts: Wi-Fi that is associating returns WIFI while isWifiConnected returns
		// false.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return MOBILE;
		default:
			return OTHER;
		}
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
	}

	/**
	 * True for a connected network of any type, including those that getAPNType reports as OTHER.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}
}
