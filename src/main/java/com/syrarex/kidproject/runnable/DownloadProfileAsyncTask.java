/*
 * Requests the profile of a fixed set of device ids in the background, then on the UI thread
 * stores, for each id in the JSON reply, whether its "cmd_s" equals 0 as that device's profile
 * flag. Arguments passed to execute are ignored; the ids come from the constructor.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProfileAsyncTask extends
		AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context context;
	private List<String> idList;
	private String[] ids;

	public DownloadProfileAsyncTask(Context context, List<String> idList) {
		this.context = context;
		this.idList = idList;
		// The list is copied into an array now, so later changes to the list do not change the
		// request.
		ids = new String[idList.size()];
		int i = 0;
		for (String s : idList) {
			ids[i++] = s;
		}
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext())
				.getProfile(ids, true);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if (result==null)
			return;

		// Only a 200 status with a body is parsed; any other reply stores nothing.
		if (result.getStatus() == 200 && result.getResp() != null) {
			String resp = result.getResp();
			parseProfileJson(resp);
		}
	}

	void parseProfileJson(String resp) {
		HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
		try {
			JSONObject json = new JSONObject(resp);
			Iterator it = json.keys();
			while (it.hasNext()) {
				String imsi = (String) it.next();
				// For {"860001":{"cmd_s":0}} the flag is true and any other number gives false. A
				// missing "cmd_s" throws JSONException and ends the loop, and ids stored before it
				// stay stored.
				boolean DevProfile = (json.getJSONObject(imsi).getInt("cmd_s") == 0);
				FilePreferenceStoreUtil.getInstance(context).setDevProfile(
						imsi, DevProfile);
				hashMap.put(imsi, DevProfile);
			}
			Log.e("", "Profile:" + hashMap.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
