package com.syrarex.kidproject.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the phone to a pattern.
 */
public class VibratorUtil {

	/**
	 * @param pattern off/on durations in ms, starting with a pause
	 * @param repeat  true repeats the pattern from its second entry until cancelled, false plays
	 *                it once
	 */
	public static void Vibrate(Context context, long[] pattern, boolean repeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		// Repeat index 1 restarts at pattern[1], skipping the initial pause. -1 plays once. A
		// repeating pattern runs until the Vibrator is cancelled.
		vibrator.vibrate(pattern, repeat ? 1 : -1);
	}
}
