package com.syrarex.kidproject.util;

import android.os.Environment;

/**
 * External storage checks.
 */
public class SDcardTools {

	/**
	 * True when the external storage (SD card) is mounted and writable.
	 */
	public static boolean isHaveSDcard() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
