/*
 * Stores per-day step counts for each pid in table_dailysteps through a single lazily created
 * instance. Its constructor opens a writable and a readable database handle once, and every method
 * shares them. checkSqlDate and getSteps look up the row for a pid and date, and query loads one
 * pid's days as BabySteps. insert, update and delete address single rows by the pid and date pair.
 * checkSqlDate maps the isupdate column onto DATE_EXIST or DATE_NOT_EXIST.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrarex.kidproject.util.BabySteps;

import java.util.ArrayList;

public class BabyRunDBManager {

	
	/**
	 * Both handles stay null if the helper is null, and any later query or write then throws
	 * NullPointerException.
	 */
	private SQLiteDatabase mDBwrite = null;
	private SQLiteDatabase mDBRead = null;
	
	public static final String TABLE_NAME = "table_dailysteps";
	public static final String ID = "id";
	public static final String PID = "pid";
	public static final String DATE = "date";
	public static final String DAILY_STEPS = "steps";
	public static final String RANK = "rank";
	public static final String INFO_UPDATE = "isupdate";
	
	public static final int STEP_NEED_UPDATE = 0;
	public static final int STEP_FAR_OUT = 1;
	
	public static final int DATE_NOT_EXIST = 0;
	public static final int DATE_EXIST = 1;
	
	private static BabyRunDBManager mInstance = null;
	
	
	/**
	 * synchronized so that concurrent first calls cannot build two instances. Only the first ctx
	 * is used; later arguments are ignored.
	 */
	public static synchronized BabyRunDBManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new BabyRunDBManager(ctx);
		}
		return mInstance;
	}
	
	private BabyRunDBManager(Context ctx) {
		SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(ctx);
		if (sqliteDBHelper != null) {
			mDBwrite = sqliteDBHelper.getWritableDatabase();
			mDBRead = sqliteDBHelper.getReadableDatabase();
		}
	}

	/**
	 * Reads only the first matching row. Returns DATE_NOT_EXIST when no row matches or isupdate is
	 * 0, and DATE_EXIST when isupdate is 1. For any other stored isupdate value, for example 2,
	 * none of the branches below fires and it returns -1.
	 */
	public int checkSqlDate(String pid, String date) {
		int index = -1;
		int update = -1;
		String sql = "select * from table_dailysteps where date=? and pid=?";
		Cursor cur = mDBRead.rawQuery(sql, new String[] { String.valueOf(date), String.valueOf(pid) });
		String graphDate = "";
		int cnt = cur.getCount();
		if (cnt >= 1){
			 if (cur.moveToFirst()) {
				 graphDate = cur.getString(cur.getColumnIndex(DATE));
				 update =  cur.getInt(cur.getColumnIndex(INFO_UPDATE));
			}
		}
		
		// Still "" and -1 means the cursor was empty, so no row exists for this pid and date.
		if("".equals(graphDate)&&update==-1){
			index = DATE_NOT_EXIST;
		}
		
		if(update==STEP_NEED_UPDATE){
			index = DATE_NOT_EXIST;
		}
		
		if(update==STEP_FAR_OUT){
			index = DATE_EXIST;
		}
		
		cur.close();
		return index;
	}

	/**
	 * Returns the steps column of the first matching row, or -1 when no row matches.
	 */
	public int getSteps(String pid, String date) {
		int index = -1;
		String sql = "select * from table_dailysteps where date=? and pid=?";
		Cursor cur = mDBRead.rawQuery(sql, new String[] { String.valueOf(date), String.valueOf(pid) });
		int cnt = cur.getCount();
		if (cnt >= 1){
			 if (cur.moveToFirst()) {
				 index = cur.getInt(cur.getColumnIndex(DAILY_STEPS));
			}
		}
		cur.close();
		return index;
	}
	
	/**
	 * Reads every row of the table ordered by the date column and keeps only those whose pid
	 * equals currentPid. An empty table gives an empty list because moveToFirst returns false.
	 */
	public ArrayList<BabySteps> query(String currentPid) {
		Cursor c = mDBRead.query(TABLE_NAME, null, null, null, null, null, DATE);

		boolean result = c.moveToFirst();

		ArrayList<BabySteps> mData = new ArrayList<BabySteps>();

		int pid_index = c.getColumnIndex(PID);
		int date_index = c.getColumnIndex(DATE);
		int daily_steps_index = c.getColumnIndex(DAILY_STEPS);
		int rank_index = c.getColumnIndex(RANK);
		int update_index = c.getColumnIndex(INFO_UPDATE);
		
		while (result) {
			String pid = c.getString(pid_index);
			if (currentPid.equals(pid)) {
				String date = c.getString(date_index);
				int step = c.getInt(daily_steps_index);
				int rank = c.getInt(rank_index);
				int update = c.getInt(update_index);
				BabySteps makePointLabel = new BabySteps(date, step, rank, update);
				mData.add(makePointLabel);

			}
			result = c.moveToNext();
		}
		c.close();
		return mData;
	}

	/**
	 * Nothing here checks for an existing row. Two calls for the same pid and date leave two rows,
	 * and the lookups above then read only one of them.
	 */
	public void insert(String currentPid, BabySteps bs) {
		ContentValues values = new ContentValues();
		values.put(PID, currentPid);
		values.put(DATE, bs.getDate());
		values.put(DAILY_STEPS, bs.getSteps());
		values.put(RANK, bs.getRank());
		values.put(INFO_UPDATE, bs.getInfoUpdate());
		mDBwrite.insert(TABLE_NAME, null, values);
	}

	/**
	 * Matches on pid and date. The rank column keeps its stored value unless updaterank is true.
	 * If no row matches, nothing is written and the zero count is dropped.
	 */
	public void update(String currentPid, BabySteps bs, boolean updaterank) {
		ContentValues cv = new ContentValues();
		cv.put(DAILY_STEPS, bs.getSteps());
		if (updaterank)
			cv.put(RANK, bs.getRank());
		cv.put(INFO_UPDATE, bs.getInfoUpdate());
		mDBwrite.update(TABLE_NAME, cv, "pid=? and date=?", new String[] { currentPid, bs.getDate() });
	}
	
	public void delete(String currentPid, BabySteps bs) {
		mDBwrite.delete(TABLE_NAME, "pid=? and date=?", new String[] {currentPid, bs.getDate()});
	}
	
	
	/**
	 * Removes every stored day for this pid in one statement.
	 */
	public void removeDbInfoByPid(String pid) {
		mDBwrite.delete(TABLE_NAME, "pid=?", new String[]{pid});
	}
}
