package com.syrarex.kidproject.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays voice clips and writes downloaded ones to disk. One player is shared by the whole app:
 * playAudio releases the previous one and starts a fresh player, so a new clip stops the one
 * playing, and mediaplayer() is that player (callers set their completion listener on it).
 */
public class AudioUtils {

	private static final String TAG = "AudioUtils";

	private static AudioUtils instance;
	private static MediaPlayer mediaPlayer;

	/** Whether the last downloadAudioFile wrote its file. */
	private boolean downSuc;

	private AudioUtils() {
	}

	public static synchronized AudioUtils newIntance() {
		if (instance == null) {
			instance = new AudioUtils();
		}
		return instance;
	}

	/**
	 * The current player; a new idle one when none is kept (before the first clip or after
	 * MediaplayerRelease), so the result is never null.
	 */
	public static synchronized MediaPlayer mediaplayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * Releases the previous player and plays the file at path on a new one. A file that cannot
	 * be played is logged and leaves the new player idle, so its completion listener never runs.
	 */
	public synchronized void playAudio(Context context, String path) {
		// A completion listener set on mediaplayer() before this call goes away with the old
		// player. Set it after playAudio returns.
		MediaplayerRelease();
		MediaPlayer player = mediaplayer();
		try {
			// The stream type has to be set before prepare().
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			// prepare() loads the clip synchronously, blocking the calling thread until it is
			// done.
			player.prepare();
			player.start();
		} catch (IOException | IllegalStateException | IllegalArgumentException e) {
			Log.e(TAG, "cannot play " + path + ": " + e);
		}
	}

	/**
	 * Stops and frees the player; the next mediaplayer() or playAudio makes a new one.
	 */
	public synchronized void MediaplayerRelease() {
		if (mediaPlayer != null) {
			// release() stops playback itself and may be called again on an already released
			// player (callers release the player from mediaplayer() directly too).
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Writes a downloaded clip to path, creating its folder; downSuc() tells whether it worked.
	 */
	public synchronized void downloadAudioFile(String path, byte[] data) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		// Cleared first, so a failed write never reports an earlier success.
		downSuc = false;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			downSuc = true;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + path + ": " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// A failed close also reports failure, even though write() had succeeded.
					downSuc = false;
				}
			}
		}
	}

	/**
	 * Reflects only the most recent downloadAudioFile on the shared instance, whichever caller
	 * made it.
	 */
	public boolean downSuc() {
		return downSuc;
	}
}
