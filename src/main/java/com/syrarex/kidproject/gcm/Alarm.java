/*
 * Keeps a repeating wake-up alarm that fires once a minute. On each firing it broadcasts two
 * heartbeat intents and starts KidProjectService. setAlarm and cancelAlarm build the same
 * broadcast PendingIntent for this receiver, so the alarm system treats them as one alarm.
 */
package com.syrarex.kidproject.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Alarm extends BroadcastReceiver {

	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		// Request code 0 and an intent aimed at this class match the PendingIntent built in
		// setAlarm, which is what lets cancel find it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Log.e("", "Alarm cancelled");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent(
				"com.google.android.intent.action.MCS_HEARTBEAT"));
		context.sendBroadcast(new Intent(
				"com.google.android.intent.action.GTALK_HEARTBEAT"));
		Log.e("", "Heartbeat sent");
		// The service is started after both heartbeats have been sent, on every firing.
		context.startService(new Intent(context, KidProjectService.class));

	}

	public void setAlarm(Context context) {
		// Cancelling first means that with no active network the old alarm is gone and nothing new
		// replaces it.
		cancelAlarm(context);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// The alarm repeats, so it is scheduled even if the network is not yet connected.
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, Alarm.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			// The first firing is immediate, then it repeats every 1000 * 60 * 1 = 60,000 ms,
			// waking the device if it is asleep.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), 1000 * 60 * 1, pi); // 1 minute interval
			Log.e("", "Alarm interval set to 1 minutes");

		}
	}

	private boolean checkPlayServices(Context context) {
		boolean b = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			b = false;
		}
		return b;
	} 

}
