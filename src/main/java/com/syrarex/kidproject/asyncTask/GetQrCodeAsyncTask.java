/*
 * Fetches the QR code for one device off the UI thread: doInBackground sends the qr_view request
 * for devId, and onPostExecute, back on the UI thread, reads the "qr" field of a status-200 JSON
 * reply and hands it to the listener.
 */
package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.syrarex.kidproject.customerAlertDialog.OnResultListener;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQrCodeAsyncTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	private Context context;
	private String devId;
	private String qr_code;
	private OnResultListener result;
	public GetQrCodeAsyncTask(Context context, String devId, OnResultListener result) {
		super();
		this.context = context;
		this.devId = devId;
		this.result = result;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return  HttpUtils.newInstance(context).qr_view(devId);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> s) {
		super.onPostExecute(s);
		// A null result, a non-200 status or a body that is not valid JSON all end here without
		// calling the listener.
		if (s != null && (s.getStatus() == 200)){
			try {
				JSONObject jo = new JSONObject(s.getResp());
				qr_code = jo.optString("qr");
				result.OnResult(qr_code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
