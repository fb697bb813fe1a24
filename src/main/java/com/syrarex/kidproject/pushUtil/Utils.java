package com.syrarex.kidproject.pushUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Push helpers.
 */
public class Utils {

	/** The log of the pushes received since the app started, newest last. */
	public static String logStringCache = "";

	/**
	 * A string meta-data value of the application in the manifest (e.g. JPUSH_APPKEY), or null
	 * when it is not there.
	 */
	public static String getMetaValue(Context context, String key) {
		// The lookup is for the app's own package, but the checked exception must still be
		// handled.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// getString returns null for a value that is not a string. For example,
			// android:value="123" is stored as an int.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
