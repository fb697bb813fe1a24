package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.customerAlertDialog.OnCheckIotResultListener;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the watch with this PID and security code is set up (verify_iot) and
 * reports the "state" of the reply through the listener on the UI thread.
 */
public class CheckIotAsync extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	private Context context;
	private String pid;
	private String ak;
	private OnCheckIotResultListener resultListener;

	/**
	 * The PID and security code are sent as given here. The arguments passed to execute() are
	 * ignored.
	 */
	public CheckIotAsync(Context context, String pid, String ak, OnCheckIotResultListener resultListener) {
		super();
		this.context = context;
		this.pid = pid;
		this.ak = ak;
		this.resultListener = resultListener;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).judgeSettingIOT(pid, ak);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();
		Log.e("CheckIotAsync", "status:" + status + "---resp:" + result.getResp());
		if (status == 200){
			try {
				JSONObject json = new JSONObject(result.getResp());
				// getInt throws when "state" is missing or not a number. The catch below then
				// passes 200, the HTTP status, to onError.
				int state = json.getInt("state");
				switch (state){
				// 0: no watch number yet, the user has to enter it
				case 0:
					resultListener.onSetWatchNum();
					break;
				// 1: the watch number is set and comes back in "no"
				case 1:
					resultListener.onIsSetWatchNum(json.optString("no"));
					break;
				// 2: the PID or the security code is wrong
				case 2:
					resultListener.onParamError();
					break;
				// 3: an IoT watch, which needs no number
				case 3:
					resultListener.onIsIOT();
					break;
				default:
					// An unknown state reaches onError as the state value itself, so onError's
					// argument can be either a state or an HTTP status.
					resultListener.onError(state);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unreadable reply is reported like any other failure.
				resultListener.onError(status);
			}
		}else if (status == -1){
			// Only -1 goes to onNetError. Every other non-200 status goes to onError unchanged.
			resultListener.onNetError();
		}else{
			resultListener.onError(status);
		}
	}
}
