/*
 * Submits a top-up PIN for one device on a background thread. A wait dialog that cannot be
 * dismissed by an outside touch stays up from construction until the reply is handled. A
 * status-200 body of at least five characters is parsed, and its code, message, phone number and
 * card value go to the listener's onResultSuccess. A null result, status -1 or any other status
 * shows a toast instead.
 */
package com.syrarex.kidproject.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.customerAlertDialog.OnTopUpAccResultListener;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpAccountAsync extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	private Activity context;
	private String devid;
	private ProgressDialog progressDialog;
	private OnTopUpAccResultListener onResultListener;
	private String pin;
	
	public TopUpAccountAsync(Activity context, String devid, String pin, OnTopUpAccResultListener onResultListener) {
		super();
		this.context = context;
		this.pin = pin;
		this.devid = devid;
		this.onResultListener = onResultListener;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.wait_please));
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog therefore appears before execute is even called; onPostExecute cancels it
		// after every outcome.
		progressDialog.show();
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).topUp(devid, pin);
	}
	
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if (result == null){
			ToastUtil.show(context, R.string.top_up_account_fail);
		}else{	
			Log.e("Topup result",String.valueOf(result.getStatus()) +"   " + result.getResp());
			if (result.getStatus() == 200){
				parseJson(result.getResp());
			}else if (result.getStatus() == -1){
				ToastUtil.show(context, R.string.network_error);
			}else{
				ToastUtil.show(context, R.string.top_up_account_fail);
			}
		}
		if (progressDialog != null)
			progressDialog.cancel();
	}
	
	private void parseJson(String s){
		// Bodies shorter than five characters count as failure without parsing.
		if (s == null || s.length() < 5){
			ToastUtil.show(context, R.string.top_up_account_fail);
			return;
		}
		try {
			JSONObject json = new JSONObject(s);
			@SuppressWarnings("unused")
			String balance = json.optString("balance", "0");
			String cardValue = json.optString("cardValue", "0");
			String phoneNumber = json.optString("phoneNumber", "0");
			@SuppressWarnings("unused")
			String sequenceId = json.optString("sequenceId", "0");
			
			// Missing fields fall back to defaults ("-1" for code, "Fail" for message, "0" for
			// phone number and card value), so onResultSuccess is called whenever the body parses,
			// whatever the code value.
			String code = json.optString("code", "-1");
			String message = json.optString("message", "Fail");
			if (onResultListener != null){
				onResultListener.onResultSuccess(code, message, phoneNumber, cardValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
