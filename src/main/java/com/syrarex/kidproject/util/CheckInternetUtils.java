package com.syrarex.kidproject.util;

import android.content.Context;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.netUtils.NetWorkUtil;

/**
 * Checks for a network before a screen loads its data, and builds the "no network" dialog the
 * screen then shows with its own retry and cancel buttons.
 */
public class CheckInternetUtils {

	private static CheckInternetUtils instance;

	/** The screen of the last check; the dialog is shown on it. */
	private Context context;

	private CheckInternetUtils() {
	}

	public static synchronized CheckInternetUtils newIntance() {
		if (instance == null) {
			instance = new CheckInternetUtils();
		}
		return instance;
	}

	/**
	 * True when a network is connected. The context (an activity) is kept for showDialog().
	 */
	public boolean cheack(Context context) {
		// The singleton keeps only the latest context, so showDialog appears on whichever screen
		// checked last.
		this.context = context;
		return NetWorkUtil.isNetworkConnected(context);
	}

	/**
	 * Shows the "check your network" message on the screen of the last cheack; the caller adds
	 * the buttons.
	 */
	public AlertDialog_Message showDialog() {
		// Needs an earlier cheack; before any check, the context is null.
		AlertDialog_Message dialog = new AlertDialog_Message(context);
		dialog.setTitle(R.string.hint);
		dialog.setMessage(R.string.check_net_work_connect);
		return dialog;
	}
}
