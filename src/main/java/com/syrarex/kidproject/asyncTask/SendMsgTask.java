/*
 * Sends the text of one timeline message to the application's current device and reports the
 * outcome through a Handler. setMessageBean must be called before execute, because it supplies the
 * bean, its list position and the device id that doInBackground reads. On the UI thread,
 * onPostExecute updates the bean's flags. On success it also stores the returned token through
 * savePushTk and in the timeline database. It then posts a message whose arg1 is the position and
 * whose what is SEND_SUCCESS or SEND_FAILER.
 */
package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SendMsgTask 
 * @Description: send message to watch
 * 
 */
public class SendMsgTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	
	public static final int SEND_FAILER = 900;
	public static final int SEND_SUCCESS = 901;
	private Context mContext;
	private Handler mHandler;
	private TimeLineBean bean;
	private int position;
	private String deviceId;
	public SendMsgTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	
	public void setMessageBean(TimeLineBean bean,int position){
		this.bean = bean;
		this.position = position;
		// The device id is captured when the bean is set, not when the task later runs.
		deviceId = DemoApplication.getInstance().deviceId;
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		String msg = bean.getText().toString();
		return HttpUtils.newInstance(mContext).babyInteraction(deviceId,msg);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();
		Message msg = new Message();
		msg.arg1 = position;
		switch(status){
			case 200:
				String resp = result.getResp();
				Log.wtf("onPostExecute", "resp"+resp);
				// If the reply body is not valid JSON, msg.what stays 0 and the bean keeps its
				// flags, yet the message is still sent below.
				try {
					JSONObject jsonObj = new JSONObject(resp);
					String tk = jsonObj.optString("tk");
					bean.setToken(tk);
					bean.setSendFailer(false);
					bean.setNeedProgress(false);
					msg.what = SEND_SUCCESS;
					InteractiveBabyActivity.savePushTk(mContext, deviceId, tk);
					TimeLineDBManager.getInstance(mContext).updateTextMessage(deviceId, bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			default:
				bean.setNeedProgress(false);
				bean.setSendFailer(true);
				msg.what = SEND_FAILER;
			break;
			
		}
		mHandler.sendMessage(msg);
	}

}
