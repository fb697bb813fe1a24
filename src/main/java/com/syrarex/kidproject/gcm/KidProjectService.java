package com.syrarex.kidproject.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Heartbeat service: Alarm starts it on every tick, after sending the push heartbeat broadcasts.
 * It does no work itself; being sticky, it keeps the app's process running between ticks so the
 * push receivers stay ready.
 */
public class KidProjectService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("KidProjectService", "heartbeat");
		// START_STICKY has the system recreate the service after the process is killed, calling
		// this again with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
