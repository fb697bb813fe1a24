package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.runnable.DownLoadMultiFilesRunnable;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches again one timeline recording: asks the server for the file name, reference and length
 * of the bean's token, stores them on the bean and in the database, downloads the file to
 * ConstantParams.audioPath + fn and posts MULTIFILES_DOWNLOADED (71) or, on any failure,
 * MULTIFILES_DOWNLOAD_EMPTY (70) to the handler given by setHandler.
 */
public class DownLoadFnRTask extends AsyncTask<Void, Void, Boolean>{
	private Context mContext;
	private String deviceId;
	private TimeLineBean bean;
	private Handler mHandler;

	public DownLoadFnRTask(Context context, String deviceId, TimeLineBean bean) {
		super();
		this.mContext = context;
		this.deviceId = deviceId;
		this.bean = bean;
	}

	/**
	 * Must be called before execute(): the result is only reported to this handler.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String tk = bean.getToken();
		CSSResult<Integer, String> result = HttpUtils.newInstance(mContext).getRecordFileInfos(deviceId, tk);
		// Any status but 200, including a network error, ends as MULTIFILES_DOWNLOAD_EMPTY.
		if (result.getStatus() != 200){
			return false;
		}
		try {
			// The reply maps each token to a JSON string {fn, r, len}.
			JSONObject jo = new JSONObject(result.getResp());
			if (!jo.has(tk)){
				Log.wtf("DownLoadFnRTask", "no fn&r for tk=" + tk);
				return false;
			}
			// The value under the token is itself a JSON string, so it is parsed a second time.
			JSONObject info = new JSONObject(jo.optString(tk));
			String fn = info.optString("fn");
			String ref = info.optString("r");
			bean.setFn(fn);
			bean.setRef(ref);
			bean.setLen(info.optString("len"));
			// The bean and the database get the new fn, ref and len before the download starts, so
			// they stay stored even when the download then fails.
			TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId, bean);

			DownloadParam param = new DownloadParam();
			param.fn = fn;
			param.r = ref;
			param.deviId = deviceId;
			param.share = FileEnum.SHAREDFILE;
			// Voice files use src "4", all other record kinds "16", as in TimeLineServerTask.
			param.src = TimeLineServerTask.CMD_VOICE.equals(bean.getCmd()) ? "4" : "16";
			byte[] data = HttpUtils.newInstance(mContext).download(param);
			if (data == null){
				return false;
			}
			// The server's file name is appended to audioPath as it stands.
			DownLoadMultiFilesRunnable.saveFile(ConstantParams.audioPath + fn, data);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		super.onPostExecute(ok);
		// Every outcome, including a JSON error, sends exactly one message.
		mHandler.sendEmptyMessage(ok ? DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOADED
				: DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
	}
}
