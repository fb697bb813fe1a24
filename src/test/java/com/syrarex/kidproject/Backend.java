package com.syrarex.kidproject;

import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.backend.PayGateway;

/**
 * The back-end stand-in for the tests and the start: a fresh one on the host the native host
 * stand-in names (KIDPROJECT_HOST, default 127.0.0.1:18080), which is also the JVM's HTTP proxy,
 * so the outside addresses the app names reach it too and nothing leaves the machine.
 * <p>
 * Robolectric gives each test a new application but keeps the app's static fields: the
 * singletons that hold a context, a database or a session are dropped here too, as a new process
 * would start without them.
 */
public final class Backend {

	private static BackendServer server;

	private Backend() {
	}

	/**
	 * Each entry is a class under com.syrarex.kidproject, a dot, then a static field of that
	 * class. A name that no longer resolves makes every restart throw.
	 */
	private static final String[] SINGLETONS = { "util.HttpUtils.httpUtils",
			"util.FilePreferenceStoreUtil.storeUtil", "db.SQLiteDBHelper.mInstance",
			"db.BabyRunDBManager.mInstance", "db.UserAccount.sqliteDBHelper",
			"db.TimeLineDBManager.mInstance", "util.StoreMonitorLog.storeMonitorLog",
			"util.ManageBabyUtil.manageBabyUtil", "util.CheckInternetUtils.instance",
			"util.PathUtils.instance", "util.AudioUtils.instance", "util.AudioUtils.mediaPlayer",
			"customerAlertDialog.AlertDialog_InsertWatchNum.dlg", "asyncTask.TimeLineServerTask.mContext",
			"mapUtils.MapUtil.c", "ToastUtil.toast" };

	/**
	 * Clears the singletons first, then stops the old server before a new one binds the same port.
	 */
	public static synchronized BackendServer restart() throws Exception {
		for (String name : SINGLETONS) {
			int dot = name.lastIndexOf('.');
			java.lang.reflect.Field field = Class.forName("com.syrarex.kidproject." + name.substring(0, dot))
					.getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			// A null receiver works only because every listed field is static.
			field.set(null, null);
		}
		if (server != null) {
			server.stop();
		}
		String host = System.getenv("KIDPROJECT_HOST");
		String port = host == null || host.isEmpty() ? "18080" : host.substring(host.indexOf(':') + 1);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// https goes through the pay gateway's tunnel, whose self-signed key the tests trust
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(PayGateway.get().proxyPort()));
		// Set process-wide, so every HttpsURLConnection opened afterwards accepts the gateway's
		// key.
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(PayGateway.get().trustingSocketFactory());
		server = new BackendServer();
		server.start(Integer.parseInt(port));
		return server;
	}
}
