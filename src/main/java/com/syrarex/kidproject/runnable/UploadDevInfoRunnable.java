/*
 * Uploads a device's packed info to the server with type 1, passing the device id for all three id
 * arguments, then mirrors the device in the local device_table. Before uploading, run checks the
 * table for devID and overwrites the insert flag, so the constructor's insert argument has no
 * effect: an existing row is updated, otherwise a new one is inserted. The handler gets what = 1
 * on a 200 status and 2 otherwise.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

public class UploadDevInfoRunnable implements Runnable {
	private Device device;
	private boolean insert;
	private Handler handler;
	private Context context;

	public UploadDevInfoRunnable(Context context, Device device, boolean insert,
			Handler handler) {
		this.context = context;
		this.device = device;
		this.insert = insert;
		this.handler = handler;
	}

	@Override
	public void run() {
		// This must come before the upload, since it decides the insert flag used after it.
		getDataAccordingToDeviceid();
		try {
			CSSResult<Integer, Boolean> result = HttpUtils
					.newInstance(context).syncToServer(device.getDevice_id(),
							device.getDevice_id(), device.getDevice_id(),
							device.packDeviceFile().getBytes("UTF-8"), 1);
			Message message = new Message();
			// packDeviceFile is called a second time here, only for the log text.
			Log.e("UploadDevInfoRunnable", insert+"*******************"+String.valueOf(result.getStatus())+" "+device.packDeviceFile());
			if(result.getStatus()==200)
			{
				if (insert) {
					device.insert();
				} else {
					// The update matches this device's own id.
					device.update("devID=?", new String[] { device.getDevice_id() });
				}
				message.what = 1;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}else
			{
				message.what = 2;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the side effect on insert matters; the returned cursor has already been closed.
	 */
	private Cursor getDataAccordingToDeviceid() {
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from device_table where devID = ?",
				new String[] { device.getDevice_id() });
		// Any matching row, even more than one, means the device is stored already and must be
		// updated.
		if (cur.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		Log.e("" + cur.getCount(), " 312321");
		cur.close();
		return cur;
	}
}
