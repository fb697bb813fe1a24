/*
 * Stores chat timeline entries for one conversation key (pid) in an SQLite table and pages through
 * them, turning rows into TimeLineBean objects and back. getInstance hands out one shared manager,
 * which takes its read and write handles from SQLiteDBHelper when it is built. Every later method
 * uses those handles, so they stay null if the helper was null. query reads one page at a time by
 * counting back from the end of the pid's rows. The update methods find rows by pid plus a second
 * key: token, file name or timestamp. clean deletes on a background thread and reports back
 * through a Handler with the two negative codes.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.bean.TimeLineBean;

import java.util.ArrayList;

public class TimeLineDBManager { 
	/**
	 * Created on the first getInstance call, and it keeps the Context given on that call.
	 */
	private static TimeLineDBManager mInstance;

	private SQLiteDatabase mDBRead;
	private SQLiteDatabase mDBwrite;
	private Context context;
	public static final String ID = "id"; // 数据表列字段，id
	public static final String PID = "pid"; // 数据表列字段，pid
	public static final String TABLE_NAME = "table_timeline"; // 数据表名称

	public static final String TEXT_MSG = "text_msg";
	public static final String CMD = "cmd";
	public static final String BY = "bywho";
	public static final String TOKEN = "tk";
	public static final String FN = "fn";
	public static final String REF = "ref";
	public static final String LEN = "len";
	public static final String TS = "ts";// 时间戳
	public static final String ISSEND = "issend"; // 本地发送消息失败
	public static final String ISREAD = "isread"; // 若对方接收了消息、或者已读了消息

	/**
	 * Handler message codes that clean sends: success when at least one row was deleted, failed
	 * when none was.
	 */
	public static final int DB_CLEAN_SUCCESS = -200;
	public static final int DB_CLEAN_FAILERD = -201;

	/**
	 * Synchronized so that two threads calling at once cannot build two managers; later calls
	 * ignore their context argument.
	 */
	public static synchronized TimeLineDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TimeLineDBManager(context);
		}
		return mInstance;
	}

	public TimeLineDBManager(Context context) {
		this.context = context;
		SQLiteDBHelper sqlLiteHelper = SQLiteDBHelper.getInstance(context);
		if (sqlLiteHelper != null) {
			mDBwrite = sqlLiteHelper.getWritableDatabase();
			mDBRead = sqlLiteHelper.getReadableDatabase();

		}

	}


	/**
	 * Returns up to ten rows that end just before the last listSize rows of pid, in cursor order,
	 * so listSize is how many entries the caller already holds. Example: 35 rows with listSize 10
	 * start at position 15 and keep positions 15 to 24; 12 rows with listSize 5 start at 0 and
	 * keep positions 0 to 6. When listSize is at least the row count, number is zero or less and
	 * the list comes back empty.
	 */
	public ArrayList<TimeLineBean> query(String pid, int listSize) {
		ArrayList<TimeLineBean> list = new ArrayList<TimeLineBean>();
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + PID + "=?", new String[] { pid });
		int text_msg_column = mCursor.getColumnIndex(TEXT_MSG);
		int cmd_column = mCursor.getColumnIndex(CMD);
		int by_column = mCursor.getColumnIndex(BY);
		int tk_column = mCursor.getColumnIndex(TOKEN);
		int fn_column = mCursor.getColumnIndex(FN);
		int ref_column = mCursor.getColumnIndex(REF);
		int len_column = mCursor.getColumnIndex(LEN);
		int ts_column = mCursor.getColumnIndex(TS);
		int issend_column = mCursor.getColumnIndex(ISSEND);
		int isread_column = mCursor.getColumnIndex(ISREAD);
		int number = 10;

		boolean writable;
		int row = mCursor.getCount();
		// Fewer than ten older rows remain, so the page shrinks to exactly those rows and begins
		// at the first row.
		if (row - listSize < 10) {
			number = row - listSize;
			writable = mCursor.moveToFirst();
		} else {
			writable = mCursor.moveToPosition(row - listSize - number);
		}
		int y = 0;
		// The cursor is walked to its end, but only the first number rows from the start position
		// become beans; y counts every step.
		while (writable) {
			if (y < number) {

				String text_msg = mCursor.getString(text_msg_column);
				String cmd = mCursor.getString(cmd_column);
				String by = mCursor.getString(by_column);
				String tk = mCursor.getString(tk_column);
				String fn = mCursor.getString(fn_column);
				String ref = mCursor.getString(ref_column);
				String len = mCursor.getString(len_column);

				String ts = mCursor.getString(ts_column);
				int issend = mCursor.getInt(issend_column);

				String isread = mCursor.getString(isread_column);
				TimeLineBean lineBean = new TimeLineBean();
				// Stored text goes through convertToEmoj before it reaches the bean.
				lineBean.setText(InteractiveBabyActivity.convertToEmoj(context,
						text_msg));

				lineBean.setCmd(cmd);
				lineBean.setBy(by);
				lineBean.setToken(tk);
				lineBean.setFn(fn);
				lineBean.setRef(ref);
				lineBean.setLen(len);
				// ts is stored as text; Long.valueOf throws NumberFormatException for a null or
				// non-numeric value.
				lineBean.setTs(Long.valueOf(ts));
				lineBean.setIsRead(isread);

				boolean sendfailer = false;
				// Only a stored 1 marks a failed send; 0 or any other value reads as sent.
				if (issend == 1) {
					sendfailer = true;
				}
				lineBean.setSendFailer(sendfailer);
				list.add(lineBean);
			}

			y++;

			writable = mCursor.moveToNext();

		}

		mCursor.close();

		return list;
	}

	/**
	 * ISREAD is not written here, so a new row gets whatever the table defines for that column; a
	 * null text makes toString throw.
	 */
	public void insert(String pid, TimeLineBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(PID, pid);
		cv.put(TEXT_MSG, bean.getText().toString());
		cv.put(CMD, bean.getCmd());
		cv.put(BY, bean.getBy());
		cv.put(TOKEN, bean.getToken());
		cv.put(FN, bean.getFn());
		cv.put(REF, bean.getRef());
		cv.put(LEN, bean.getLen());
		// The timestamp is saved as its decimal string, which is the form query parses back and
		// delete and updateTextMessage match on.
		cv.put(TS, String.valueOf(bean.getTs()));
		cv.put(ISSEND, bean.isSendFailer() ? 1 : 0);
		long i = mDBwrite.insert(TABLE_NAME, null, cv);
		Log.e("", "insert :" + i + "   " + bean.toString());

	}

	/**
	 * 更新下载记录的地址
	 * 
	 * @param pid
	 *            where
	 * @param bean
	 *            需要被更新的对象
	 */
	public void updateDownloadRcordMessage(String pid, TimeLineBean bean) {
		// Only the file fields change, on every row of pid whose token equals the bean's;
		// String.valueOf turns a null token into the text "null".
		ContentValues cv = new ContentValues();
		cv.put(FN, bean.getFn());
		cv.put(REF, bean.getRef());
		cv.put(LEN, bean.getLen());
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + TOKEN + "=?",
				new String[] { pid, String.valueOf(bean.getToken()) });
	}

	/**
	 * 更新记录的发送失败标记
	 * 
	 * @param pid
	 *            where
	 * @param tk
	 *            where
	 * @param sendFailer
	 *            update
	 */
	public void updateDownloadRcordMessage(String pid, String tk,
			boolean sendFailer) {
		// Sets the send-failed flag on every row that matches pid and tk; SQLiteDatabase rejects a
		// null bind argument, so tk must not be null.
		ContentValues cv = new ContentValues();
		cv.put(ISSEND, sendFailer ? 1 : 0);
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + TOKEN + "=?",
				new String[] { pid, tk });
	}

	/**
	 * 按fn更新上传记录的tk、ref、len和发送状态
	 * 
	 * @param pid
	 *            where
	 * @param bean
	 *            需要被更新的对象
	 */
	public void updateUploadRcordMessage(String pid, TimeLineBean bean) {
		// Rows are matched by file name rather than by token, so the token itself can be
		// overwritten here.
		ContentValues cv = new ContentValues();
		cv.put(TOKEN, bean.getToken());
		cv.put(REF, bean.getRef());	
		cv.put(LEN, bean.getLen());
		cv.put(ISSEND, bean.isSendFailer() ? 1 : 0);
		
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + FN + "=?",
				new String[] { pid, String.valueOf(bean.getFn())});

	}

	/**
	 * 按ts更新短信的tk值、发送状态和已读状态
	 * 
	 * @param pid
	 *            where
	 * @param bean
	 *            需要被更新的对象
	 */
	public void updateTextMessage(String pid, TimeLineBean bean) {
		// Rows are matched by pid and timestamp, so the token can be replaced along with the send
		// flag.
		ContentValues cv = new ContentValues();
		cv.put(TOKEN, bean.getToken());
		cv.put(ISSEND, bean.isSendFailer() ? 1 : 0);
		String status = bean.getIsRead();
		// A null or empty read status leaves the stored one as it is instead of clearing it.
		if(status!=null&&!"".equals(status)){
			cv.put(ISREAD, status);
		}		
	long i =	mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + TS + "=?",
				new String[] { pid, String.valueOf(bean.getTs()) });
	Log.e("", "update:"+i+"   tk:"+bean.getToken());
	}

	/**
	 * Removes every row of pid whose timestamp text equals the bean's, so two entries with the
	 * same ts are deleted together.
	 */
	public void delete(String pid, TimeLineBean lineBean) {

		String ts = String.valueOf(lineBean.getTs());
		mDBwrite.delete(TABLE_NAME, PID + "=? and " + TS + "=?", new String[] {
				pid, ts });
	}

	/**
	 * The delete runs in doInBackground, off the calling thread, and onPostExecute posts the
	 * result code on the main thread; with a null handle the outcome is dropped.
	 */
	public void clean(final String pid, final Handler handle) {
		new AsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				int i = mDBwrite.delete(TABLE_NAME, PID + "=?",
						new String[] { pid });
				return i;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (handle != null) {
					// Zero deleted rows, which includes a timeline for pid that was already empty,
					// is reported as failure.
					if (result.intValue() != 0) {
						handle.sendEmptyMessage(DB_CLEAN_SUCCESS);
					} else {
						handle.sendEmptyMessage(DB_CLEAN_FAILERD);
					}
				}

			}
		}.execute();

	}

	/**
	 * Turns the codes "0" and "1" into the had_read and had_reached strings and stores any other
	 * status as given. Returns true only when an update was issued; it returns false when no row
	 * matches or when the first match already reads had_read.
	 */
	public boolean updateStatus(String pid, String tk, String status) {
		boolean isUpdate = false;
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + PID + "=?" + " and " + TOKEN
				+ "=?", new String[] { pid, tk });
		if (mCursor.moveToFirst()) {
			int isread_column = mCursor.getColumnIndex(ISREAD);
			String msgStatus = mCursor.getString(isread_column);

			
			Log.e("", "msgStatus:" + msgStatus);

			if (context
					.getString(R.string.had_read).equals(msgStatus)) {
				// 已读的消息不再更新状态
			} else {
				ContentValues values=	new ContentValues();

				if ("0".equals(status)) {
					status= context
							.getString(R.string.had_read);
				} else if("1".equals(status)){
					status= context
							.getString(R.string.had_reached);
				}
				values.put(ISREAD, status);

				// The update covers every row with pid and tk, although only the first one's state
				// was checked.
				int i = mDBwrite.update(TABLE_NAME, values, PID + "=? and "
						+ TOKEN + "=?", new String[] { pid, tk });
				Log.e("yyyy", "status:" + status + "   i=" + i);
				isUpdate = true;
			}
		}
		mCursor.close();
		return isUpdate;
	}
}
