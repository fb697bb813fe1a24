/*
 * Pulls new timeline entries for the current device and user from the server, starting at a
 * position cached per user and device for the current day. onPostExecute parses the reply on the
 * UI thread. It saves the server's "end" as the next start and skips unknown commands and known
 * tokens. New entries go to the caller's list and the database, and the Handler is signalled.
 * Entries with recordings are gathered in tokenList. A worker thread then fetches their file name
 * and reference, updates those beans and the database, and queues a multi-file download.
 */
package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.runnable.DownLoadMultiFilesRunnable;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineServerTask extends AsyncTask<Void, Void, CSSResult<Integer, String>>{
	public static final int STATUS_DEFAULT = 201;
	private static final int STATUS_OK = 200;
	public static final int LIST_EMPTY = 10;
	public static final int LIST_EXIST = 11;
	public static final int LIST_CHANGE_PRO = 12;
	private Handler mHandler;
	/**
	 * Static, so getTextMsg can use it even when no task has been built; each constructor
	 * overwrites it with the application context.
	 */
	private static Context mContext;
	private String deviceId = "";
	private String username;
	private ArrayList<TimeLineBean> beanList;
	/**
	 * Beans whose recordings still need file info; doJson fills it on the UI thread, and the
	 * worker thread it starts then reads it.
	 */
	private ArrayList<TimeLineBean> tokenList = new ArrayList<TimeLineBean>();
	private SharedPreferences sp;
	private int start;
	public static final String CMD_VOICE = "voice";
	public static final String CMD_RECORD = "record";
	public static final String CMD_HELLO_RECORD = "hello_record";
	public static final String CMD_SOS_RECORD = "sos_record";
	public static final String CMD_HELLO_LT = "hello_lt";
	public TimeLineServerTask(Context context,ArrayList<TimeLineBean> list,Handler handler) {
		this.mContext = context.getApplicationContext();
		this.beanList = list;
		this.mHandler = handler;
		this.deviceId = DemoApplication.getInstance().deviceId;
		SharedConfig config = new SharedConfig(mContext);
		this.username = config.GetConfig().getString("UserI", "");
		// The start is read once here, so the request uses the value cached when the task was
		// created.
		start = getStart();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(Void... params) {
		return HttpUtils.newInstance(mContext).timeline(deviceId,start,true);
	}
	
	

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();
		switch(status){
			case STATUS_OK:
				String resp = result.getResp();
				doJson(resp);
			break;
			default:
				Message obtain = Message.obtain(mHandler, STATUS_DEFAULT);
				obtain.arg1 = status;
				mHandler.sendMessage(obtain);
			break;
		}
	}
	/**
	 * @param resp json received
	 */
	private void doJson(String resp) {
		try {
			JSONObject jsonObj = new JSONObject(resp);
			int end = jsonObj.optInt("end");
			String list = jsonObj.optString("list");
			// The new start is saved before the list is examined, so even an empty or fully known
			// batch moves the next request forward.
			saveStart(end);
			JSONArray jsonArr = new JSONArray(list);
			int length = jsonArr.length();
			
			if(length == 0){
				mHandler.sendEmptyMessage(LIST_EMPTY);
			}else{	
				//tokens of the record messages whose files are downloaded
				StringBuffer buffer = new StringBuffer();
				
				int index = 0;
				for(int i = 0; i < length; i++){
					JSONObject jo = jsonArr.getJSONObject(i);
					String cmd = jo.optString("cmd");
					
					// The filter uses contains, so commands such as "voice_x" also pass; "record"
					// alone passes by exact match.
					if( !cmd.contains(CMD_VOICE) && !cmd.equals(CMD_RECORD) && !cmd.contains(CMD_HELLO_RECORD)&&!cmd.contains(CMD_SOS_RECORD)&&!cmd.contains(CMD_HELLO_LT)){
						//ignore  unknown commands
						continue;
					}
					
					String text = jo.optString("text");
					String token = jo.optString("token");
					String by = jo.optString("by");
					long ts = jo.optLong("ts");
					// Skips entries whose token isExistTk reports for this device; new tokens are
					// recorded below with savePushTk, the same helper SendMsgTask uses after a
					// send.
					if(InteractiveBabyActivity.isExistTk(mContext, deviceId, token)){
						continue;//message exist
					}
					TimeLineBean bean = new TimeLineBean();
					bean.setText(InteractiveBabyActivity.convertToEmoj(mContext, text));
					bean.setToken(token);
					bean.setCmd(cmd);
					bean.setBy(by);
					bean.setTs(ts);
					bean.setSendFailer(false);
					InteractiveBabyActivity.savePushTk(mContext, deviceId, token);
					index++;
					
					// Only exact matches of the four recording commands get placeholder text, a
					// progress flag and a place in tokenList; hello_lt and contains-matched
					// variants keep their converted text and need no download.
					if(cmd.equals(CMD_VOICE) || cmd.equals(CMD_RECORD)||cmd.equals(CMD_HELLO_RECORD)||cmd.equals(CMD_SOS_RECORD)){
						bean.setText(getTextMsg(mContext,cmd));
						bean.setNeedProgress(true);
						tokenList.add(bean);
						// Tokens are joined with a trailing comma, e.g. tokens a and b become
						// "a,b,", which is trimmed to "a,b" before the request.
						buffer.append(token).append(",");
					}
					//1.add listview
					//2.save database
					beanList.add(bean);
					TimeLineDBManager.getInstance(mContext).insert(deviceId,bean);
				}
				
				
				// An index of 0 here means every entry was filtered out or already known, so the
				// Handler gets the same LIST_EMPTY as an empty reply.
				if(index == 0){
					//all message in the server already be save
					mHandler.sendEmptyMessage(LIST_EMPTY);
				}else{
					String tokensBuffer = buffer.toString();
					int bufferLenth = tokensBuffer.length();
					// The length check skips the file-info request when no recording entries were
					// added, since the buffer is then empty.
					if(bufferLenth > 1){
						//get fn &r for specific token 
						final String tokens = tokensBuffer.substring(0, bufferLenth - 1);
						// This runs on a separate thread because doJson itself runs on the UI
						// thread; it changes beans that are already in the caller's list.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final HashMap<String, DownloadParam> map = new HashMap<String, DownloadParam>();
								CSSResult<Integer, String> getResult = HttpUtils.newInstance(mContext).getRecordFileInfos(deviceId,tokens);
								if(getResult.getStatus() == 200){
									try {
										JSONObject jo = new JSONObject(getResult.getResp());
										int size = tokenList.size();
										List<DownloadParam>paramList = new ArrayList<DownloadParam>();
										for(int i = 0;i<size;i++){
											TimeLineBean tokenBean = tokenList.get(i);
											String tk = tokenBean.getToken();
											// Tokens missing from the reply keep needProgress true
											// and get no download parameter or database update.
											if(jo.has(tk)){
												String optString = jo.optString(tk);
												JSONObject jo2 = new JSONObject(optString);
												Log.wtf("jo2", "jo2:"+jo2);
												String fn = jo2.optString("fn");
												String ref = jo2.optString("r");
												String len = jo2.optString("len");
												DownloadParam param = new DownloadParam();
												param.fn = fn;
												param.r = ref;
												param.share = FileEnum.SHAREDFILE;
												param.deviId = deviceId;
												param.devType = "pt33";
												String cmd = tokenBean.getCmd();
												if(cmd.equals(CMD_VOICE)){
													param.src = "4";
												}else{
													param.src = "16";
												}
												paramList.add(param);
												// The map is keyed by the reference r, so two tokens
												// with the same r keep only the later parameter in
												// the map, while both stay in paramList.
												map.put(param.r, param);
												tokenBean.setFn(fn);
												tokenBean.setRef(ref);
												tokenBean.setLen(len);
												tokenBean.setNeedProgress(false);
												TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId, tokenBean);
											}else{
												Log.wtf("no fn&r token", "tk="+tk);
												tokenBean.setNeedProgress(true);
											}
										}
										// Both signals go out before the download is queued, so
										// the receiver can refresh rows with their new file info
										// and cleared progress flags first.
										mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOADED);
										mHandler.sendEmptyMessage(LIST_CHANGE_PRO);
										
										//download file
										DownLoadMultiFilesRunnable filesRunnable = 
												new DownLoadMultiFilesRunnable(mContext, mHandler);
										// The downloader gets the reference map, the parameter
										// list and the audio folder, and is queued on the
										// EventHandlingPoolUtils pool rather than run on this
										// thread.
										filesRunnable.setRefMap(map);
										filesRunnable.setParamsList(paramList);
										filesRunnable.setPrifixPath(ConstantParams.audioPath);
										//download queue
										EventHandlingPoolUtils.newInstance().execute(filesRunnable);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
					// LIST_EXIST is sent at once on the UI thread, before the worker thread
					// reports anything.
					mHandler.sendEmptyMessage(LIST_EXIST);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * @return the start saved for today, or 0
	 */
	private int getStart() {
		// This preference file caches the last start per user and device, together with the date
		// it was saved.
		sp = mContext.getSharedPreferences("timeline_start", Context.MODE_PRIVATE);
		String date = sp.getString("start_date" + username + "_" + deviceId, "");
		long currentTimeMillis = System.currentTimeMillis()/1000;
		String currentDate = ConvertUtil.convertToDate(currentTimeMillis);
		int start = 0;
		// A saved start is used only when its stored date string equals today's; e.g. a value
		// saved yesterday yields 0 today.
		if(date.equals(currentDate)){
			start =  sp.getInt("start_" + username + "_" + deviceId,0);
		}
		return start;
	}
	
	/**
	 * @param start start to save together with today's date
	 */
	private void saveStart(int start) {
		// sp is normally set by getStart in the constructor; this check keeps saveStart working
		// without it.
		if(sp == null){
			sp = mContext.getSharedPreferences("timeline_start", Context.MODE_PRIVATE);
		}
		long currentTimeMillis = System.currentTimeMillis()/1000;
		String date = ConvertUtil.convertToDate(currentTimeMillis);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("start_" + username + "_" + deviceId, start);
		edit.putString("start_date" + username + "_" + deviceId, date);
		edit.commit();
	}

	/**
	 * get the spannable string
	 */
	public static SpannableStringBuilder getTextMsg(Context context,String cmd){
		// Returns null for any command other than the four recording commands, including hello_lt.
		SpannableStringBuilder  msg = null;
		if(mContext == null){
			mContext = context.getApplicationContext();
		}
		if(CMD_VOICE.equals(cmd)){
			msg = InteractiveBabyActivity.convertToEmoj(mContext, mContext.getString(R.string.send_a_record));
		}
		if(CMD_RECORD.equals(cmd)){
			msg = InteractiveBabyActivity.convertToEmoj(mContext, mContext.getString(R.string.send_once_monitor));
		}
		if(CMD_HELLO_RECORD.equals(cmd)){
			msg = InteractiveBabyActivity.convertToEmoj(mContext,mContext.getString(R.string.send_a_new_record));
		}
		if(CMD_SOS_RECORD.equals(cmd)){
			msg = InteractiveBabyActivity.convertToEmoj(mContext,mContext.getString(R.string.receive_a_sos_record));
		}
		return msg;
	}
}
