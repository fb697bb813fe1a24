/*
 * Updates the status of a device's timeline entry for a token. Only when the update returns true
 * does it post a message to the handler, with arg1 0, the status as obj and a bundle holding
 * deviceId and token.
 */
package com.syrarex.kidproject.pushUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.db.TimeLineDBManager;

public class InteractiveBabyFeedBackRunnable implements Runnable {
	private Context context;
	private String token;
	private String deviceid;
	private String status;
	private Handler handler;
	public InteractiveBabyFeedBackRunnable(Context context, String deviceid,String token, String status, Handler handler){
		this.context = context;
		this.deviceid = deviceid;
		this.token = token;
		this.status = status;
		this.handler = handler;
	}
	@Override
	public void run() {
		Log.e("doSelect", "token:" + token
				+ "  deviceid:" + deviceid + "  status:" + status);
		// A false result means no matching record was updated, so the handler hears nothing.
		boolean isInHelloRecord = TimeLineDBManager.getInstance(context).updateStatus(deviceid,token,status);
		if(isInHelloRecord){
			Message msg = new Message();
			msg.arg1 = 0;
			msg.obj = status;
			Log.e("", "msg.obj ="+status);
			
			Bundle data = new Bundle();
			data.putString("deviceId", deviceid);
			data.putString("token", token);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

}
