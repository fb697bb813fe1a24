package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row model for loc_his_table: one position of a device's day history, kept so a finished day can
 * be shown again without asking the server.
 */
public class LocationHistory {

	private String did;
	/**
	 * Seconds since the epoch, as the server's timestamp.
	 */
	private long dateTime;
	private double latitude;
	private double longitude;
	private int from;
	private int range;
	private String address;

	private SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_LOC_HIS = "loc_his_table";
	public static final String ID = "id";
	public static final String DID = "did";
	public static final String DATETIME = "dateTime";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * The location source; "from" itself is an SQL keyword.
	 */
	public static final String FROM = "signal";
	public static final String RANGE = "range";
	public static final String ADDRESS = "address";

	/**
	 * The device id is required at construction.
	 */
	public static class Builder {
		private String did;
		private long dateTime;
		private double latitude;
		private double longitude;
		private int from;
		private int range;
		private String address;
		private SQLiteDBHelper sqliteDBHelper;

		public Builder(Context ctx, String did) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(ctx);
			this.did = did;
		}

		public Builder dateTime(long dateTime) {
			this.dateTime = dateTime;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder from(int from) {
			this.from = from;
			return this;
		}

		public Builder range(int range) {
			this.range = range;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		public LocationHistory build() {
			return new LocationHistory(this);
		}
	}

	private LocationHistory(Builder builder) {
		this.did = builder.did;
		this.dateTime = builder.dateTime;
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.from = builder.from;
		this.range = builder.range;
		this.address = builder.address;
		this.sqliteDBHelper = builder.sqliteDBHelper;
	}

	private ContentValues packData() {
		ContentValues cv = new ContentValues();
		cv.put(DID, did);
		cv.put(DATETIME, dateTime);
		cv.put(LATITUDE, latitude);
		cv.put(LONGITUDE, longitude);
		cv.put(FROM, from);
		cv.put(RANGE, range);
		if (address != null)
			cv.put(ADDRESS, address);
		return cv;
	}

	public void insert() {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.insert(TABLE_LOC_HIS, null, packData());
	}

	/**
	 * A null whereClause deletes every row of the table.
	 */
	public void delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.delete(TABLE_LOC_HIS, whereClause, whereArgs);
	}
}
