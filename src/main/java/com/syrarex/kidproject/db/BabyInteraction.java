/*
 * Reads and writes rows of the table_interaction SQLite table. Callers fill the fields through the
 * long constructor or the setters. insert() or update() then turn every field that differs from
 * its sentinel (null, 0 or -1) into ContentValues with packDevData() and write them through the
 * shared SQLiteDBHelper. The two static selectWithQuery methods return Cursors without needing an
 * instance, and delete() removes the rows that match a caller-supplied clause.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BabyInteraction {

	/**
	 * 0 means "not set", so packDevData never writes a dateTime of 0; nativeTime follows the same
	 * rule.
	 */
	private long dateTime = 0;
	private String text;
	private String feedback;
	private String deviceid;
	private String token;
	private long nativeTime = 0;
	private String audio_path;
	/**
	 * -1 means "not set" for both len and isRead, so neither column can be written as -1 from this
	 * class.
	 */
	private int len = -1;
	private int isRead = -1;

	public BabyInteraction(Context ctx) {
		// Only the helper is set here, and every data field keeps its sentinel until a setter
		// runs.
		sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
	}

	public BabyInteraction(Context ctx, long dateTime, String text, String feedback,
			String audio_path, int len, String deviceid, String token, long nativeTime, int isread) {
		super();
		this.dateTime = dateTime;
		this.text = text;
		this.audio_path = audio_path;
		this.len = len;
		this.feedback = feedback;
		this.deviceid = deviceid;
		this.token = token;
		this.nativeTime = nativeTime;
		this.isRead = isread;
		sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}


	public void setText(String text) {
		this.text = text;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAudio_path(String audio_path) {
		this.audio_path = audio_path;
	}

	public void setLen(int len) {
		this.len = len;
	}

	private SQLiteDBHelper sqLiteDBHelper;
	public static final String TABLE_BABYINTERACTION = "table_interaction";
	public static final String ID = "id";
	public static final String DATETIME = "dateTime";
	public static final String TEXTTODEV = "text";
	public static final String AUDIO = "audiopath";
	public static final String AUDIO_LEN = "len";
	public static final String FEEDBACK = "feedback";
	public static final String DID = "did";
	public static final String TOKEN = "token";
	public static final String NATIVETIME1 = "nativeTime";
	
	public static final String ISREAD = "isread";
	
	
	

	public long getNativeTime() {
		return nativeTime;
	}

	public void setNativeTime(long nativeTime) {
		this.nativeTime = nativeTime;
	}

	/**
	 * Adds only the set fields, one column each, and update() uses the same map. So a field left
	 * at or reset to its sentinel leaves that column untouched rather than clearing it. For
	 * example, with only isRead = 1 set, update() writes just isread = 1.
	 */
	private ContentValues packDevData() {
		ContentValues cv = new ContentValues();
		if (dateTime != 0)
			cv.put(DATETIME, dateTime);
		if (text != null)
			cv.put(TEXTTODEV, text);
		if (audio_path != null)
			cv.put(AUDIO, audio_path);
		if (len != -1)
			cv.put(AUDIO_LEN, len);
		if (feedback != null)
			cv.put(FEEDBACK, feedback);
		if (deviceid != null)
			cv.put(DID, deviceid);
		if (token != null)
			cv.put(TOKEN, token);
		if (nativeTime != 0)
			cv.put(NATIVETIME1, nativeTime);
		if(isRead != -1){
			cv.put(ISREAD, isRead);
		}
		return cv;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert() {
		ContentValues cv = packDevData();
		SQLiteDatabase d = sqLiteDBHelper.getWritableDatabase();
		long mRev = d.insert(TABLE_BABYINTERACTION, null, cv);
		return mRev;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Returns the number of rows changed. A null whereClause applies the set columns to every row
	 * of the table.
	 */
	public int update(String whereClause, String[] whereArgs) {
		ContentValues cv = packDevData();
		SQLiteDatabase d = sqLiteDBHelper.getWritableDatabase();
		int mRev = d.update(TABLE_BABYINTERACTION, cv, whereClause, whereArgs);
		return mRev;
	}

	/**
	 * A null whereClause deletes every row of the table. Returns the count removed.
	 */
	public int delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqLiteDBHelper.getWritableDatabase();
		int mRev = d.delete(TABLE_BABYINTERACTION, whereClause, whereArgs);
		return mRev;
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public static Cursor selectWithQuery(Context ctx, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteDBHelper sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
		SQLiteDatabase d = sqLiteDBHelper.getReadableDatabase();
		Cursor c = d.query(TABLE_BABYINTERACTION, columns, selection,
				selectionArgs, null, null, orderBy);
		return c;
	}

	/**
	 * Runs the caller's SQL with no bind arguments, so any values must already be written into the
	 * sql string. The caller closes the Cursor.
	 */
	public static Cursor selectWithQuery(Context ctx, String sql) {
		Cursor cursor = null;
		SQLiteDBHelper sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
		SQLiteDatabase d = sqLiteDBHelper.getReadableDatabase();
		cursor = d.rawQuery(sql, null);
		return cursor;
	}
}
