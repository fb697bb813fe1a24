/*
 * Takes a screenshot of an activity by cropping its decor view's drawing cache below the status
 * bar. It returns the cropped bitmap at once and writes it as a PNG to a fixed external-storage
 * path on a background thread. The bitmaps are held in static fields shared between the caller and
 * that thread.
 */
package com.syrarex.kidproject.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.syrarex.kidproject.customView.DeviceSize;

import java.io.File;
import java.io.FileOutputStream;

public class SurfaceControl {

	private final static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "bangbangbear" + "/" +
			"ScreenImage";
	/**
	 * Each capture overwrites this same file.
	 */
	private static String FILE_PATH = SAVE_PATH  + "/screen.png";
	private static Bitmap bmp = null;
	private static Bitmap initBitmap = null;

	public static Bitmap screenshot(Activity activity) {
		DeviceSize deviceSize = new DeviceSize(activity);
		int screenHeight = deviceSize.getDeviceHeight();
		int screenWidth = deviceSize.getDeviceWidth();
		int statusBarHeight = deviceSize.getStatusBarHeight();
		try {
			//先获取activity的decorview
			View view = activity.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);//存放到缓存当中
			//获取decorView中的缓存
			initBitmap = view.getDrawingCache();
			//按照对应的尺寸截图
			Bitmap mbmp = Bitmap.createBitmap(initBitmap, 0, statusBarHeight, screenWidth, screenHeight - statusBarHeight, null, true);
			bmp = mbmp;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File path = new File(SAVE_PATH);
						File file = new File(FILE_PATH);
						if (!path.exists()) {
							path.mkdirs();
						}
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						if (fos != null) {
							// PNG is lossless, so the quality value of 50 has no effect.
							bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
							fos.flush();
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (initBitmap != null && bmp != null) {
						if (initBitmap.isRecycled() && !bmp.isRecycled()) {
							initBitmap.recycle();
							bmp.recycle();
							initBitmap = null;
							bmp = null;
						}
					}
					System.gc();
				}
			}).start();

		} catch (OutOfMemoryError e) {
			Log.e("SurfaceControl", "decode bitmap failed: " + e.getMessage());
		}
		// On OutOfMemoryError this returns whatever bmp held before, which can be null.
		return bmp;
	}

	public static String getFilePath() {
		return FILE_PATH;
	}

}
