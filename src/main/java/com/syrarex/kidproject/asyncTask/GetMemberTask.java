package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.bean.MemberBean;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches the family members of one device and hands them, keyed by account, to the OnGetMembers
 * listener on the UI thread, together with the HTTP status and the caller's own account.
 */
public class GetMemberTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{

	/**
	 * Receives one device's member list.
	 */
	public interface OnGetMembers {
		/**
		 * @param status HTTP status, 200 on success (-1 network error)
		 * @param pid the device asked about
		 * @param account the logged-in account ("me" in the reply), "" when absent
		 * @param map relation of every member, keyed by account; empty unless status is 200
		 */
		void getMember(int status, String pid, String account, HashMap<String, MemberBean> map);
	}

	private Context context;
	private String pid;
	private OnGetMembers onGetMembers;

	public GetMemberTask(Context context, String pid) {
		super();
		this.context = context;
		this.pid = pid;
	}

	/**
	 * The listener is only read in onPostExecute, so it must be set before the task finishes.
	 */
	public void setOnGetMembers(OnGetMembers onGetMembers) {
		this.onGetMembers = onGetMembers;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).getFamilyMember(pid);
	}

	/**
	 * Expects {"me":..., "primary":..., "list":{account: relation, ...}}.
	 */
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();
		// These defaults are what the listener gets for any status but 200, so account and map are
		// never null.
		String account = "";
		HashMap<String, MemberBean> map = new HashMap<String, MemberBean>();
		if (status == 200){
			try {
				JSONObject json = new JSONObject(result.getResp());
				account = json.optString("me");
				JSONObject list = json.optJSONObject("list");
				if (list != null){
					Iterator<String> keys = list.keys();
					while (keys.hasNext()){
						String member = keys.next();
						// optString turns a non-string relation into its text form, and gives ""
						// for a null value.
						map.put(member, new MemberBean(list.optString(member)));
					}
				}
			} catch (JSONException e) {
				// Only an unparsable reply reaches this point, since the opt calls do not throw.
				// The listener then still sees status 200, with account "" and an empty map.
				e.printStackTrace();
			}
		}
		Log.e("GetMemberTask", "pid:" + pid + "---status:" + status + "---members:" + map.size());
		// Without a listener the result is only logged.
		if (onGetMembers != null){
			onGetMembers.getMember(status, pid, account, map);
		}
	}
}
