/*
 * Represents one row of table_store, an istore flag for a device ID and storeDate. Callers set
 * fields through setters, then insert or update writes only those not null or -1 through the
 * shared SQLiteDBHelper. The static selectWithQuery reads rows back as a Cursor without an
 * instance.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryStoreFlag {

	private String date;
	private String deviceID;
	/**
	 * -1 means "not set", so packDevData never writes -1 to the istore column.
	 */
	private int istore = -1;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public HistoryStoreFlag(Context ctx) {
		sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
	}


	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIstore() {
		return istore;
	}

	public void setIstore(int istore) {
		this.istore = istore;
	}

	private SQLiteDBHelper sqLiteDBHelper;
	public static final String TABLE_HISTORY_STORE = "table_store";
	public static final String ID = "id";
	public static final String DATE = "storeDate";
	public static final String DID = "did";
	public static final String ISTOREFLAG = "istore";

	/**
	 * With only istore set, update changes just that column and leaves storeDate and did in the
	 * matched rows as they were.
	 */
	private ContentValues packDevData() {
		ContentValues cv = new ContentValues();
		if (istore != -1)
			cv.put(ISTOREFLAG, istore);
		if (date != null)
			cv.put(DATE, date);
		if (deviceID != null)
			cv.put(DID, deviceID);
		return cv;
	}

	public void insert() {
		ContentValues cv = packDevData();
		SQLiteDatabase d = sqLiteDBHelper.getWritableDatabase();
		d.insert(TABLE_HISTORY_STORE, null, cv);
	}

	/**
	 * Returns the number of rows changed. A null whereClause updates every row.
	 */
	public int update(String whereClause, String[] whereArgs) {
		ContentValues cv = packDevData();
		SQLiteDatabase d = sqLiteDBHelper.getWritableDatabase();
		int mRev = d.update(TABLE_HISTORY_STORE, cv, whereClause, whereArgs);
		return mRev;
	}

	public void delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqLiteDBHelper.getWritableDatabase();
		d.delete(TABLE_HISTORY_STORE, whereClause, whereArgs);
	}

	/**
	 * The caller must close the returned Cursor.
	 */
	public static Cursor selectWithQuery(Context ctx, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteDBHelper sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
		SQLiteDatabase d = sqLiteDBHelper.getReadableDatabase();
		Cursor c = d.query(TABLE_HISTORY_STORE, columns, selection,
				selectionArgs, null, null, orderBy);
		return c;
	}
}
