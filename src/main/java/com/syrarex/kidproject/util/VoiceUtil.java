package com.syrarex.kidproject.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The alert sound of a push: the phone's default notification sound, played once.
 */
public class VoiceUtil {

	public static void voice(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// getRingtone may return null when no default sound is available, and then nothing plays.
		Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
