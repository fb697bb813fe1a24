package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row model for remote_monitor_msg_table: one entry of the remote-monitor list (a locate or a
 * recording), keyed by the server's token and log id.
 */
public class RemoteMonitorMessage {

	private String did;
	/**
	 * -1 marks the ints as unset, 0 the coordinates and the time, null the strings; unset fields
	 * are left out of inserts and updates.
	 */
	private int token = -1;
	private int logid = -1;
	private String audioFile;
	private long dateTime = 0;
	private String address;
	private String gpsArray;
	private String receipt;
	private String title;
	private double latitude = 0;
	private double longitude = 0;
	private int len = -1;
	private int range = -1;
	private int from = -1;

	private SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_REMOTE_MONITOR = "remote_monitor_msg_table";
	public static final String ID = "id";
	public static final String DID = "did";
	public static final String TOKEN = "tk";
	public static final String LOGID = "logid";
	public static final String AUDIO_FILE = "audioFile";
	public static final String DATETIME = "dateTime";
	public static final String ADDRESS = "address";
	/**
	 * The positions of the entry as the JSON array text received from the server.
	 */
	public static final String GPS_ARRAY = "gpsArray";
	public static final String RECEIPT = "receipt";
	public static final String TITLE = "title";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LEN = "len";
	public static final String RANGE = "range";
	/**
	 * The location source; "from" itself is an SQL keyword.
	 */
	public static final String FROM = "signal";

	/**
	 * The device id is required at construction; every other field stays unset unless given.
	 */
	public static class Builder {
		private String did;
		private int token = -1;
		private int logid = -1;
		private String audioFile;
		private long dateTime = 0;
		private String address;
		private String gpsArray;
		private String receipt;
		private String title;
		private double latitude = 0;
		private double longitude = 0;
		private int len = -1;
		private int range = -1;
		private int from = -1;
		private SQLiteDBHelper sqliteDBHelper;

		public Builder(Context ctx, String did) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(ctx);
			this.did = did;
		}

		public Builder token(int token) {
			this.token = token;
			return this;
		}

		public Builder logid(int logid) {
			this.logid = logid;
			return this;
		}

		public Builder audioFile(String audioFile) {
			this.audioFile = audioFile;
			return this;
		}

		public Builder dateTime(long dateTime) {
			this.dateTime = dateTime;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		public Builder gpsArray(String gpsArray) {
			this.gpsArray = gpsArray;
			return this;
		}

		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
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

		public Builder len(int len) {
			this.len = len;
			return this;
		}

		public Builder range(int range) {
			this.range = range;
			return this;
		}

		public Builder from(int from) {
			this.from = from;
			return this;
		}

		public RemoteMonitorMessage build() {
			return new RemoteMonitorMessage(this);
		}
	}

	private RemoteMonitorMessage(Builder builder) {
		this.did = builder.did;
		this.token = builder.token;
		this.logid = builder.logid;
		this.audioFile = builder.audioFile;
		this.dateTime = builder.dateTime;
		this.address = builder.address;
		this.gpsArray = builder.gpsArray;
		this.receipt = builder.receipt;
		this.title = builder.title;
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.len = builder.len;
		this.range = builder.range;
		this.from = builder.from;
		this.sqliteDBHelper = builder.sqliteDBHelper;
	}

	private ContentValues packData() {
		ContentValues cv = new ContentValues();
		if (did != null)
			cv.put(DID, did);
		if (token != -1)
			cv.put(TOKEN, token);
		if (logid != -1)
			cv.put(LOGID, logid);
		if (audioFile != null)
			cv.put(AUDIO_FILE, audioFile);
		if (dateTime != 0)
			cv.put(DATETIME, dateTime);
		if (address != null)
			cv.put(ADDRESS, address);
		if (gpsArray != null)
			cv.put(GPS_ARRAY, gpsArray);
		if (receipt != null)
			cv.put(RECEIPT, receipt);
		if (title != null)
			cv.put(TITLE, title);
		if (latitude != 0)
			cv.put(LATITUDE, latitude);
		if (longitude != 0)
			cv.put(LONGITUDE, longitude);
		if (len != -1)
			cv.put(LEN, len);
		if (range != -1)
			cv.put(RANGE, range);
		if (from != -1)
			cv.put(FROM, from);
		return cv;
	}

	public void insert() {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.insert(TABLE_REMOTE_MONITOR, null, packData());
	}

	/**
	 * Only the set fields are overwritten; a null whereClause updates every row.
	 */
	public void update(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.update(TABLE_REMOTE_MONITOR, packData(), whereClause, whereArgs);
	}
}
