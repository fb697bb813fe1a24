package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Row model for safe_zone_table; built through Builder and written through the shared
 * SQLiteDBHelper. It also packs the parameters of the server's seczone command.
 */
public class SafeZone {

	private String deviceId;
	private String addr;
	private String alias;
	/**
	 * -1 marks the ints as unset and 0 the coordinates, so such fields are left out of writes.
	 */
	private int days = -1;
	private int in_ts = -1;
	private int out_ts = -1;
	private double latitude = 0;
	private double longitude = 0;
	private int radius = -1;
	private int id = -1;
	private int safe_level = -1;

	/**
	 * The shared helper, taken from the Builder.
	 */
	private SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_SAFE_ZONE = "safe_zone_table";
	public static final String ID = "id";
	/**
	 * Column of the owning device. ID is the local key, SAFEZONE_ID the server's zone id.
	 */
	public static final String DEVICE_ID = "id_device";
	public static final String SAFEZONE_ID = "safezoneId";
	public static final String ADDRESS = "address";
	public static final String ALIAS = "section_name";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String IN_TS = "date_in";
	public static final String OUT_TS = "date_out";
	public static final String DAYS = "effactive_day";
	public static final String RADIUS = "radius";
	public static final String SAFE_LEVEL = "safe_level";

	/**
	 * Operations of packHashMapData.
	 */
	public static final int OP_ADD = 0;
	public static final int OP_DELETE = 1;
	public static final int OP_UPDATE = 2;

	/**
	 * The device id is required at construction. The setters keep their values, so a Builder that
	 * is reused carries every field set before into the next build.
	 */
	public static class Builder {
		/**
		 * These use the same unset markers as SafeZone's fields, so anything not set here stays
		 * out of packData.
		 */
		private String deviceId;
		private String addr;
		private String alias;
		private int days = -1;
		private int in_ts = -1;
		private int out_ts = -1;
		private double latitude = 0;
		private double longitude = 0;
		private int radius = -1;
		private int id = -1;
		private int safe_level = -1;
		private SQLiteDBHelper sqliteDBHelper;

		public Builder(Context ctx, String deviceId) {
			// getInstance keeps only the application context.
			sqliteDBHelper = SQLiteDBHelper.getInstance(ctx);
			this.deviceId = deviceId;
		}

		public Builder addr(String addr) {
			this.addr = addr;
			return this;
		}

		public Builder alias(String alias) {
			this.alias = alias;
			return this;
		}

		public Builder days(int days) {
			this.days = days;
			return this;
		}

		public Builder in_ts(int in_ts) {
			this.in_ts = in_ts;
			return this;
		}

		public Builder out_ts(int out_ts) {
			this.out_ts = out_ts;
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

		public Builder radius(int radius) {
			this.radius = radius;
			return this;
		}

		/**
		 * The zone's id on the server, stored in the safezoneId column.
		 */
		public Builder id(int id) {
			this.id = id;
			return this;
		}

		public Builder safe_level(int safe_level) {
			this.safe_level = safe_level;
			return this;
		}

		public SafeZone build() {
			return new SafeZone(this);
		}
	}

	/**
	 * Values are copied at build time, so later setter calls on the Builder do not change this
	 * zone.
	 */
	private SafeZone(Builder builder) {
		this.deviceId = builder.deviceId;
		this.addr = builder.addr;
		this.alias = builder.alias;
		this.days = builder.days;
		this.in_ts = builder.in_ts;
		this.out_ts = builder.out_ts;
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.radius = builder.radius;
		this.id = builder.id;
		this.safe_level = builder.safe_level;
		this.sqliteDBHelper = builder.sqliteDBHelper;
	}

	/**
	 * Only the fields that were set are written, so an update changes just those columns.
	 */
	private ContentValues packData() {
		// A value equal to its marker counts as unset. A latitude of exactly 0.0 or a radius of -1
		// is never written. Values stay empty only when deviceId is null and nothing else was set;
		// update then throws.
		ContentValues cv = new ContentValues();
		if (deviceId != null)
			cv.put(DEVICE_ID, deviceId);
		if (addr != null)
			cv.put(ADDRESS, addr);
		if (alias != null)
			cv.put(ALIAS, alias);
		if (days != -1)
			cv.put(DAYS, days);
		if (in_ts != -1)
			cv.put(IN_TS, in_ts);
		if (out_ts != -1)
			cv.put(OUT_TS, out_ts);
		if (latitude != 0)
			cv.put(LATITUDE, latitude);
		if (longitude != 0)
			cv.put(LONGITUDE, longitude);
		if (radius != -1)
			cv.put(RADIUS, radius);
		if (id != -1)
			cv.put(SAFEZONE_ID, id);
		if (safe_level != -1)
			cv.put(SAFE_LEVEL, safe_level);
		return cv;
	}

	public void insert() {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.insert(TABLE_SAFE_ZONE, null, packData());
	}

	/**
	 * A null whereClause updates every row of the table.
	 */
	public void update(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.update(TABLE_SAFE_ZONE, packData(), whereClause, whereArgs);
	}

	public void delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		// A null whereClause deletes every row.
		d.delete(TABLE_SAFE_ZONE, whereClause, whereArgs);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
		return sqliteDBHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Parameters of the seczone command: "op" is OP_ADD, OP_DELETE or OP_UPDATE. A delete sends
	 * only the zone id; an add sends the zone fields, an update the fields and the id. Field names
	 * are those of the server's seczone reply.
	 */
	public HashMap<String, String> packHashMapData(int op) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("op", String.valueOf(op));
		// On an add the server assigns the id, so none is sent. Otherwise an id never set goes out
		// as "-1".
		if (op != OP_ADD)
			map.put("id", String.valueOf(id));
		if (op == OP_DELETE)
			return map;
		// Add and update send every field even if unset: addr stays null, an unset days goes as
		// "-1" and an unset latitude as "0.0".
		map.put("addr", addr);
		map.put("alias", alias);
		map.put("days", String.valueOf(days));
		map.put("in_ts", String.valueOf(in_ts));
		map.put("out_ts", String.valueOf(out_ts));
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		map.put("radius", String.valueOf(radius));
		if (safe_level != -1)
			map.put("safe_level", String.valueOf(safe_level));
		return map;
	}
}
