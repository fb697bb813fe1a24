package com.syrarex.kidproject.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrarex.kidproject.pushUtil.ProcessPush;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands their extras to
 * ProcessPush.
 */
public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A new ProcessPush handles each message. onReceive runs on the main thread, so the work
		// must finish quickly.
		new ProcessPush(context).pushFromGCM(intent.getExtras());
	}
}
