package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One row of the message center (pushmsg_table): a safe-zone or battery alert with the watch's
 * position at that time. The type is only used by the list ("date" header or "content" row) and is
 * never stored.
 */
public class PushMessage {

	private String did;
	private String type;
	private String title;
	private String message;
	private String address;
	private String battery;
	/**
	 * Seconds since the epoch, as the server's timestamp.
	 */
	private long dateTime;
	private double latitude;
	private double longitude;
	private int from;
	private int range;

	private SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_PUSH_MSG = "pushmsg_table";
	public static final String ID = "id";
	public static final String DID = "did";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String ADDRESS = "address";
	public static final String BATTERY = "battery";
	public static final String DATETIME = "dateTime";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * The location source ("from" in the server's reply) is kept in a column named signal.
	 */
	public static final String FROM = "signal";
	public static final String RANGE = "range";

	/**
	 * The device id is required at construction; every other field stays null or 0 unless set.
	 */
	public static class Builder {
		private String did;
		private String type;
		private String title;
		private String message;
		private String address;
		private String battery;
		private long dateTime;
		private double latitude;
		private double longitude;
		private int from;
		private int range;
		private SQLiteDBHelper sqliteDBHelper;

		public Builder(Context ctx, String did) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(ctx);
			this.did = did;
		}

		public Builder type(String type) {
			this.type = type;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		public Builder battery(String battery) {
			this.battery = battery;
			return this;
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

		public PushMessage build() {
			return new PushMessage(this);
		}
	}

	private PushMessage(Builder builder) {
		this.did = builder.did;
		this.type = builder.type;
		this.title = builder.title;
		this.message = builder.message;
		this.address = builder.address;
		this.battery = builder.battery;
		this.dateTime = builder.dateTime;
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.from = builder.from;
		this.range = builder.range;
		this.sqliteDBHelper = builder.sqliteDBHelper;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public long getDateTime() {
		return dateTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getRange() {
		return range;
	}

	/**
	 * Null strings are left out, so they are stored as NULL.
	 */
	private ContentValues packData() {
		ContentValues cv = new ContentValues();
		if (did != null)
			cv.put(DID, did);
		if (title != null)
			cv.put(TITLE, title);
		if (message != null)
			cv.put(MESSAGE, message);
		if (address != null)
			cv.put(ADDRESS, address);
		if (battery != null)
			cv.put(BATTERY, battery);
		cv.put(DATETIME, dateTime);
		cv.put(LATITUDE, latitude);
		cv.put(LONGITUDE, longitude);
		cv.put(FROM, from);
		cv.put(RANGE, range);
		return cv;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public long insert() {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		return d.insert(TABLE_PUSH_MSG, null, packData());
	}

	@Override
	public String toString() {
		return "PushMessage [did=" + did + ", type=" + type + ", title=" + title
				+ ", message=" + message + ", address=" + address + ", battery="
				+ battery + ", dateTime=" + dateTime + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", from=" + from + ", range="
				+ range + "]";
	}
}
