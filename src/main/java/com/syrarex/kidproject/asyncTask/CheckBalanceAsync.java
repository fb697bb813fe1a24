/*
 * Runs the balance query for the device id held by DemoApplication: the constructor shows the
 * dialog on the UI thread, doInBackground calls HttpUtils.checkBalance, and onPostExecute sorts
 * the reply by status, sending 200 to parseJson, -1 to a network-error toast and any other status,
 * or no result, to a failure toast, before closing the dialog.
 */
package com.syrarex.kidproject.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_CheckBalance;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the current watch's balance behind a blocking progress dialog shown at
 * construction, then shows the three amounts in AlertDialog_CheckBalance.
 */
public class CheckBalanceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	private Activity context;
	private ProgressDialog progressDialog;

	public CheckBalanceAsync(Activity context) {
		super();
		this.context = context;
		// Only onPostExecute closes this dialog, so execute() must follow construction, and the
		// constructor must run on the UI thread.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.wait_please));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).checkBalance(DemoApplication.getInstance().deviceId);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if (result == null){
			ToastUtil.show(context, R.string.get_balance_fail);
		}else{
			Log.e("Balance result", String.valueOf(result.getStatus()) + "   " + result.getResp());
			if (result.getStatus() == 200){
				parseJson(result.getResp());
			}else if (result.getStatus() == -1){
				ToastUtil.show(context, R.string.network_error);
			}else{
				ToastUtil.show(context, R.string.get_balance_fail);
			}
		}
		// Reached on every branch, including a null result, so the dialog closes whatever the
		// outcome.
		if (progressDialog != null)
			progressDialog.cancel();
	}

	/**
	 * Reads {"balance", "promobalance", "data"}; a missing amount shows as 0.
	 */
	private void parseJson(String s){
		// Shorter replies such as "{}" count as a failure without being parsed.
		if (s == null || s.length() < 5){
			ToastUtil.show(context, R.string.get_balance_fail);
			return;
		}
		try {
			JSONObject json = new JSONObject(s);
			// optString gives "0" when a key is absent, and a number such as 12.5 comes back as
			// the text "12.5".
			String balance = json.optString("balance", "0");
			String promobalance = json.optString("promobalance", "0");
			String data = json.optString("data", "0");
			new AlertDialog_CheckBalance(context, balance, promobalance, data).show();
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.show(context, R.string.get_balance_fail);
		}
	}
}
