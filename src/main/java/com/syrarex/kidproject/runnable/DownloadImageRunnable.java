/*
 * Fetches a device's head image. It first decodes any cached file at imagePath + deviceId, then
 * either posts that bitmap or, when no download is recorded for the device, downloads the image
 * with the stored receipt and posts the decoded bytes. Every message that reaches the handler has
 * what = 6 and the bitmap under the key "image", and the bitmap may be null. The running flag
 * makes a second run on the same instance do nothing; it is cleared only on the download branch.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 设备头像的获取
 * 
 */
public class DownloadImageRunnable implements Runnable {
	private String receipt;
	private String deviceId;
	private Handler handler;
	private Context context;
	public static final String BROADCAST_LOAD_IMAGE_INDEX1 = "LOAD_IMAGE_1";
	public static final String BROADCAST_LOAD_IMAGE_INDEX2 = "LOAD_IMAGE_2";
	/**
	 * Set through setLocalData; when true it forces the branch that posts the cached bitmap
	 * without a download.
	 */
	private boolean dataLocal;
	private int actIndex;
	private boolean running = false;

	public DownloadImageRunnable(Context context, Handler handler,
			String deviceId) {
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		// 判断图片是否已经正在下载或者已存在本地
		Log.e("DownloadImageRunnable  ", "running "  );
		if (!running) {
			running = true;
			// The cached file is named by the device id alone, under imagePath.
			File headImageFile = new File(ConstantParams.imagePath + deviceId);
			Bitmap bitmap = null;
			try {
				if (headImageFile.exists()) {
					FileInputStream fis = new FileInputStream(headImageFile);
					// BitmapFactory.decodeStream returns null for bytes it cannot decode, so a
					// damaged cache file yields a null bitmap.
					bitmap = BitmapFactory.decodeStream(fis);
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The cached bitmap is posted when either the local flag is set or the application map
			// records a finished download for this device.
			if (dataLocal()) {
				if (handler != null) {
					Bundle miscBundle = new Bundle();
					miscBundle.putParcelable("image", bitmap);
					Message message = new Message();
					message.what = 6;
					message.setData(miscBundle);
					handler.sendMessage(message);
				}
			} else {
				String objectName = ConstantParams.imagePrefix + deviceId;
				// This overwrites any value given to setReceipt before the download uses it.
				receipt = FilePreferenceStoreUtil.getInstance(context)
						.getReceipt(deviceId);
				byte[] result = null;
				// With no stored receipt no request is made, and the cached bitmap (possibly null)
				// is posted instead.
				if (receipt != null && !receipt.equals("")) {
					result = HttpUtils.newInstance(context).downloadFile(
							deviceId, receipt, objectName, "1");
				}
				if (result != null) {
					// 标记已下载，避免重复下载
					DemoApplication.getInstance().headImgDownloadFlag.put(
							deviceId, true);

					if (handler != null) {
						// The posted image is decoded from the downloaded bytes; nothing in this
						// method writes them to the cache file.
						Bitmap bitmap1 = EventHandlingPoolUtils.newInstance()
								.parseByteArray(result);
						Bundle miscBundle = new Bundle();
						miscBundle.putParcelable("image", bitmap1);
						Message message = new Message();
						message.what = 6;
						message.setData(miscBundle);
						handler.sendMessage(message);
					}
				} else {
					if (handler != null) {
						Bundle miscBundle = new Bundle();
						miscBundle.putParcelable("image", bitmap);
						Message message = new Message();
						message.what = 6;
						message.setData(miscBundle);
						handler.sendMessage(message);
					}
				}
				// Cleared only here, so after the cached-bitmap branch later runs of this instance
				// return at once.
				running = false;
			}
		}
	}

	private boolean dataLocal() {
		boolean responseFlag = false;
		// The map holds Boolean values, and this check avoids unboxing null for a device with no
		// entry.
		if (DemoApplication.getInstance().headImgDownloadFlag.get(deviceId) != null) {
			responseFlag = DemoApplication.getInstance().headImgDownloadFlag
					.get(deviceId);
		}
		return dataLocal || responseFlag;
	}

	public void setLocalData(boolean dataLocal) {
		this.dataLocal = dataLocal;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
}
