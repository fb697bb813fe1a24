/*
 * Sends one watch voice setting, params[0], for the application's current device. A wait dialog
 * that cannot be dismissed by an outside touch stays up from construction until the reply is
 * handled. A status-200 body goes through parseJson, which passes its "na" field to the listener.
 * A null result or any other status shows a failure toast, and -1 shows the network error toast
 * instead.
 */
package com.syrarex.kidproject.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.OnResultListener;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWatchVoiceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	private Activity context;
	private ProgressDialog progressDialog;
	private OnResultListener onResultListener;
	
	public SetWatchVoiceAsync(Activity context, OnResultListener onResultListener) {
		super();
		this.context = context;
		this.onResultListener = onResultListener;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.wait_please));
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown in the constructor, so the task has to be created on the UI thread
		// and executed soon after; onPostExecute is the only place that cancels it.
		progressDialog.show();
	}
		
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).setWatchVoice(DemoApplication.getInstance().deviceId, params[0]);
	}
	
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if (result == null){
			ToastUtil.show(context, R.string.get_balance_fail);
		}else{	
			if (result.getStatus() == 200){
				Log.e("", "" + result.getResp());
				parseJson(result.getResp());
			}else if (result.getStatus() == -1){
				ToastUtil.show(context, R.string.network_error);
			}else{
				ToastUtil.show(context, R.string.get_balance_fail);
			}
		}
		if (progressDialog != null)
			progressDialog.cancel();
	}
	
	private void parseJson(String s){
		// Bodies shorter than five characters count as failure before any JSON parsing.
		if (s == null || s.length() < 5){
			ToastUtil.show(context, R.string.get_balance_fail);
			return;
		}
		try {
			JSONObject json = new JSONObject(s);
			String na = json.optString("na", "-1");
			if (onResultListener != null)onResultListener.OnResult(na);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
