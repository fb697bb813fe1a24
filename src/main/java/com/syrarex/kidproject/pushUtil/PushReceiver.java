package com.syrarex.kidproject.pushUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush custom messages (cn.jpush.android.intent.MESSAGE_RECEIVED) and hands the message
 * text, a JSON string, to ProcessPush.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The value is null when the broadcast has no message extra; ProcessPush receives it as
		// is.
		String json = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		new ProcessPush(context).pushFromJpush(json);
	}
}
