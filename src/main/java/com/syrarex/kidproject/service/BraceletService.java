package com.syrarex.kidproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service the monitor log (FragmentRemoteCare) starts and binds to. The fragment only keeps the
 * instance it gets through the binder, so the service has no work of its own.
 */
public class BraceletService extends Service {

	/**
	 * There is one binder per service, so every bound client's getService() returns the same
	 * instance, whatever intent it bound with.
	 */
	private final IBinder binder = new CustomBinder();

	/**
	 * Hands the running service to the client that bound it.
	 */
	public class CustomBinder extends Binder {
		public BraceletService getService() {
			return BraceletService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
