package com.syrarex.kidproject.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background work and keeps the head pictures on disk.
 *
 * <p>execute() hands work to a shared pool that grows with demand, so a long download does not
 * hold up the others; newQueue() gives the one serial queue, where work runs one item at a time
 * in the order given. Head pictures are PNG files at ConstantParams.imagePath + device id; the
 * methods without a device id work on the current device (DemoApplication.deviceId).
 */
public class EventHandlingPoolUtils {

	private static final String TAG = "EventHandlingPoolUtils";

	private static EventHandlingPoolUtils instance;

	/**
	 * Makes a thread whenever none is idle and drops idle ones after a minute, so concurrent tasks
	 * never wait but the thread count is unbounded.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private ExecutorService queue;

	private EventHandlingPoolUtils() {
	}

	public static synchronized EventHandlingPoolUtils newInstance() {
		if (instance == null) {
			instance = new EventHandlingPoolUtils();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	/**
	 * The serial queue, made on first use and shared by every caller.
	 */
	public synchronized Executor newQueue() {
		// Synchronized so two first callers cannot each create a queue and lose the one-at-a-time
		// order.
		if (queue == null) {
			// If a task throws, the executor starts a new thread for the rest, so later items
			// still run in order.
			queue = Executors.newSingleThreadExecutor();
		}
		return queue;
	}

	/**
	 * Writes the bitmap as the current device's head picture. The write is done before this
	 * returns, so a screen told of the change right after reads the new picture.
	 */
	public void saveBitmap(Bitmap bitmap) {
		// Runs on the caller's thread; the 100 has no effect on PNG.
		cacheImage(DemoApplication.getInstance().deviceId, decodeImage(bitmap, 100));
	}

	/**
	 * The current device's head picture from disk, or null when it has none yet.
	 */
	public Bitmap downloadBitmapFrom() {
		// The file name is the bare device id, without an extension.
		File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Decodes image file bytes (PNG, JPEG...); null when they are not an image.
	 */
	public Bitmap parseByteArray(byte[] data) {
		// data must not be null, because its length is read directly.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The bitmap as PNG bytes, the form the head pictures are uploaded and stored in. PNG is
	 * lossless, so quality only matters to formats that use it.
	 */
	public byte[] decodeImage(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		return out.toByteArray();
	}

	/**
	 * Writes image bytes as the head picture of the given device, replacing the old one.
	 */
	public void cacheImage(String deviceId, byte[] data) {
		File file = new File(ConstantParams.imagePath + deviceId);
		// Needs ConstantParams.imagePath already filled in, since the folder made here comes from
		// it.
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file + ": " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close " + file + ": " + e);
				}
			}
		}
	}
}
