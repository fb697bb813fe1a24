/*
 * Sends a map of watch-number fields on a background thread and maps the reply's status to one
 * listener callback: onSuccess with the map's "no" value for 200, onNetErroe for -1, and onError
 * with the status for anything else.
 */
package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.customerAlertDialog.OnSendWatchNumResultListener;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.util.HashMap;

public class UploadWatchNumAsync extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	private Context context;
	private HashMap<String, String> dict;
	private OnSendWatchNumResultListener resultListener;
	
	public UploadWatchNumAsync(Context context, HashMap<String, String> dict, OnSendWatchNumResultListener resultListener) {
		super();
		this.context = context;
		// The map is kept by reference and read again after the request, for the "no" entry passed
		// to onSuccess.
		this.dict = dict; 
		this.resultListener = resultListener;
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).sendWatchNum(dict);
	}
	
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		Log.e("result", "status:" + String.valueOf(result.getStatus()) + "---resp:" + result.getResp());
		switch(result.getStatus()){
		case 200:
			resultListener.onSuccess(dict.get("no"));
			break;
		case -1:
			resultListener.onNetErroe();
			break;
		default:
			resultListener.onError(result.getStatus());
			break;
		}
	}
}
