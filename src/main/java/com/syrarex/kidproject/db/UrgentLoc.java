/*
 * Holds one urgent location record and writes it to table_urgent_loc through the SQLiteDBHelper
 * obtained from the Context. Setters fill the fields, and insert packs only the fields that differ
 * from their unset markers. delete removes rows by a where clause the caller supplies.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;

public class UrgentLoc {

	public static final String TABLE_URGENT = "table_urgent_loc";

	public static final String ID = "id";
	public static final String LONGTITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String DATETIME = "dateTime";
	public static final String FROM = "from";
	public static final String RANGE = "range";
	public static final String LOGID = "logid";
	public static final String DID = "did";

	private double longitude = 0;
	private double latitude = 0;
	private long dateTime;
	
	
	private int from;
	private int range;
	/**
	 * -1 marks the log id as unset, so packData leaves it out.
	 */
	private int logid = -1;
	private String did;
	private SQLiteDBHelper sqliteDBHelper;
	
	public UrgentLoc(Context context){
		sqliteDBHelper = SQLiteDBHelper.getInstance(context);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	
	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public int getLogid() {
		return logid;
	}

	public void setLogid(int logid) {
		this.logid = logid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
	
	/**
	 * Fields still at their markers are skipped: 0 for the coordinates, from and range, -1 for
	 * dateTime and logid, and null for did. A coordinate of exactly 0 is therefore never written,
	 * and dateTime, which starts at 0, is written unless it is set to -1.
	 */
	private ContentValues packData(){
		ContentValues values = new ContentValues();
		if(longitude!=0){
			values.put(LONGTITUDE, longitude);
		}
		if(latitude!=0){
			values.put(LATITUDE, latitude);
		}
		if(dateTime!=-1){
			values.put(DATETIME, dateTime);
		}
		if(did!=null){
			values.put(DID, did);
		}
		if(from!=0){
			// from is an SQL keyword, so the column name is wrapped in double quotes to be read as
			// an identifier.
			values.put("\"" + FROM + "\"", from);
		}
		if(range!=0){
			values.put(RANGE, range);
		}
		if(logid!=-1){
			values.put(LOGID, logid);
		}
		return values;
	}
	
	public void insert(){
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().insert(TABLE_URGENT, null, values);
	}
	/**
	 * whereClause and whereArgs go straight to SQLiteDatabase.delete, and a null clause deletes
	 * every row.
	 */
	public void delete(String whereClause, String[] whereArgs) {
		sqliteDBHelper.getWritableDatabase().delete(TABLE_URGENT, whereClause, whereArgs);
	}
}
