/*
 * Loads a further batch of stored timeline messages for the current device from the local database
 * and merges them into a list owned by the caller. setList must be called before execute, because
 * doInBackground passes that list's current size to the query.
 */
package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.db.TimeLineDBManager;

import java.util.ArrayList;

public class TimeLineDbTask extends AsyncTask<String, Void, ArrayList<TimeLineBean>>{
	public static final  int DB_LIST_EMPTY = 43;
	public static final  int UPDATE_LIST = 44;
	private Handler mHandler;
	private ArrayList<TimeLineBean> mList;
	private Context mContext;
	private boolean firstGetDb;
	public TimeLineDbTask(Context contxt,Handler handler){
		mContext = contxt;
		mHandler = handler;
	}
	
	/**
	 * @param list list that the loaded messages are added to
	 * @param firstGetDb 是否是第一次获取数据库
	 */
	public void setList(ArrayList<TimeLineBean> list,boolean firstGetDb){
		mList = list;
		this.firstGetDb = firstGetDb;
	}
	
	@Override
	protected ArrayList<TimeLineBean> doInBackground(String... params) {
		return TimeLineDBManager.getInstance(mContext).query(DemoApplication.getInstance().deviceId,mList.size());
	}

	@Override
	protected void onPostExecute(ArrayList<TimeLineBean> result) {
		super.onPostExecute(result);
		// An empty batch is reported as DB_LIST_EMPTY only after the first load, so a first load
		// with nothing stored sends no message at all.
		if(result.size() == 0){
			if(!firstGetDb)mHandler.sendEmptyMessage(DB_LIST_EMPTY);
		}else{
			if(mList.size()!=0){
				// When the list already has rows, the batch is inserted at index 0, ahead of them.
				mList.addAll(0, result);
			}else{
				mList.addAll(result);
			}
			
			// arg1 carries the batch size and obj the first-load flag, so the receiver knows how
			// many rows arrived and whether this was the first load.
			Message msg = Message.obtain(mHandler, UPDATE_LIST);
			msg.arg1 = result.size();
			msg.obj = firstGetDb;
			mHandler.sendMessage(msg);
		}
	}

}
