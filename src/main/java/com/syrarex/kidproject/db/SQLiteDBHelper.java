/*
 * Builds and serves the app's single SQLite database through a lazily created singleton helper.
 * The first time a database is opened, SQLiteOpenHelper calls onCreate, which runs one CREATE
 * TABLE per table. Each table takes its column names from the constants of the row class that
 * reads and writes it, so the schema and its users share one set of names. When DB_VERSION is
 * above the version stored in the file, onUpgrade drops every table in TABLES and rebuilds them
 * through onCreate. rawQuery and execSQL open the readable or writable database on each call, so
 * callers never hold a SQLiteDatabase.
 */
package com.syrarex.kidproject.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. Every table the db classes and the screens read or write is created
 * here, with the column names they use.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {

	/**
	 * Name of the file in the app's database directory; changing it makes the next open start a
	 * new, empty database and leaves the old file in place.
	 */
	private static final String DB_NAME = "kidproject.db";
	/**
	 * Version recorded in the database file. Raising it, for example from 1 to 2, makes the next
	 * open call onUpgrade(db, 1, 2), which empties and recreates every table. A column added to
	 * onCreate needs this bump, because onCreate does not run again on an existing file.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Shared by every caller and assigned only inside the synchronized getInstance, so two threads
	 * cannot build two helpers over the same file.
	 */
	private static SQLiteDBHelper mInstance;

	/**
	 * Keeps the application context, so the singleton never holds on to an Activity.
	 */
	public static synchronized SQLiteDBHelper getInstance(Context context) {
		// Only the first call creates the helper; later calls ignore their context and return the
		// same object.
		if (mInstance == null) {
			mInstance = new SQLiteDBHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	private SQLiteDBHelper(Context context) {
		// The null cursor factory selects the default cursors. No file is opened here; it is
		// created or opened on the first getReadableDatabase or getWritableDatabase call.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Table names in the order they are created; onUpgrade drops them all.
	 */
	private static final String[] TABLES = { Device.TABLE_DEVICE, UserAccount.TABLE_USER,
			DeviceAccount.TABLE_DEVICE_ACCOUNT, BabyInteraction.TABLE_BABYINTERACTION,
			TimeLineDBManager.TABLE_NAME, BabyRunDBManager.TABLE_NAME,
			HistoryStoreFlag.TABLE_HISTORY_STORE, UrgentLoc.TABLE_URGENT, SafeZone.TABLE_SAFE_ZONE,
			LocationHistory.TABLE_LOC_HIS, RemoteMonitorMessage.TABLE_REMOTE_MONITOR,
			PushMessage.TABLE_PUSH_MSG };

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so a statement that throws leaves
		// no half-built schema. Every table gets an INTEGER PRIMARY KEY AUTOINCREMENT id, so local
		// row ids are not reused after deletes.
		db.execSQL("CREATE TABLE " + Device.TABLE_DEVICE + " ("
				+ Device.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Device.DEVICE_ID_SERVER + " TEXT, "
				+ Device.NAMEOFKID + " TEXT, "
				+ Device.DATEOFBIRTH + " TEXT, "
				+ Device.GRADE + " TEXT, "
				+ Device.QR_CODE + " TEXT, "
				+ Device.SIMCARDNUM + " TEXT, "
				+ Device.MODETYPE + " INTEGER, "
				+ Device.IS_UPLOADED + " INTEGER, "
				+ Device.ADMIN + " TEXT, "
				+ Device.RECEIPT + " TEXT)");

		db.execSQL("CREATE TABLE " + UserAccount.TABLE_USER + " ("
				+ UserAccount.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ UserAccount.ACCOUNTNAME + " TEXT, "
				+ UserAccount.USERNAME + " TEXT, "
				+ UserAccount.DEVUCEID + " TEXT, "
				+ UserAccount.DEVICES + " TEXT, "
				+ UserAccount.RECEIPT + " TEXT, "
				+ UserAccount.GRAPHIC_PASSWORD + " TEXT, "
				+ UserAccount.HASGRAPHICLOCK + " INTEGER, "
				+ UserAccount.IFRECIEVENOTIFICATION + " INTEGER, "
				+ UserAccount.SOUNDSWITCH + " INTEGER, "
				+ UserAccount.VIBRATESWITCH + " INTEGER)");

		db.execSQL("CREATE TABLE " + DeviceAccount.TABLE_DEVICE_ACCOUNT + " ("
				+ DeviceAccount.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DeviceAccount.DEVICE_ID_SERVER + " TEXT, "
				+ DeviceAccount.USERNAME + " TEXT)");

		db.execSQL("CREATE TABLE " + BabyInteraction.TABLE_BABYINTERACTION + " ("
				+ BabyInteraction.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BabyInteraction.DATETIME + " INTEGER, "
				+ BabyInteraction.TEXTTODEV + " TEXT, "
				+ BabyInteraction.AUDIO + " TEXT, "
				+ BabyInteraction.AUDIO_LEN + " INTEGER, "
				+ BabyInteraction.FEEDBACK + " TEXT, "
				+ BabyInteraction.DID + " TEXT, "
				+ BabyInteraction.TOKEN + " TEXT, "
				+ BabyInteraction.NATIVETIME1 + " INTEGER, "
				+ BabyInteraction.ISREAD + " INTEGER)");

		// ts is kept as text: TimeLineDBManager writes and matches it through String.valueOf.
		db.execSQL("CREATE TABLE " + TimeLineDBManager.TABLE_NAME + " ("
				+ TimeLineDBManager.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TimeLineDBManager.PID + " TEXT, "
				+ TimeLineDBManager.TEXT_MSG + " TEXT, "
				+ TimeLineDBManager.CMD + " TEXT, "
				+ TimeLineDBManager.BY + " TEXT, "
				+ TimeLineDBManager.TOKEN + " TEXT, "
				+ TimeLineDBManager.FN + " TEXT, "
				+ TimeLineDBManager.REF + " TEXT, "
				+ TimeLineDBManager.LEN + " TEXT, "
				+ TimeLineDBManager.TS + " TEXT, "
				+ TimeLineDBManager.ISSEND + " INTEGER, "
				+ TimeLineDBManager.ISREAD + " TEXT)");

		db.execSQL("CREATE TABLE " + BabyRunDBManager.TABLE_NAME + " ("
				+ BabyRunDBManager.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BabyRunDBManager.PID + " TEXT, "
				+ BabyRunDBManager.DATE + " TEXT, "
				+ BabyRunDBManager.DAILY_STEPS + " INTEGER, "
				+ BabyRunDBManager.RANK + " INTEGER, "
				+ BabyRunDBManager.INFO_UPDATE + " INTEGER)");

		// One flag row per DATE and DID; GetData reads a day from the location history table only
		// when a row here has ISTOREFLAG 1.
		db.execSQL("CREATE TABLE " + HistoryStoreFlag.TABLE_HISTORY_STORE + " ("
				+ HistoryStoreFlag.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HistoryStoreFlag.DATE + " TEXT, "
				+ HistoryStoreFlag.DID + " TEXT, "
				+ HistoryStoreFlag.ISTOREFLAG + " INTEGER)");

		// "from" is an SQL keyword, so the column name is quoted.
		db.execSQL("CREATE TABLE " + UrgentLoc.TABLE_URGENT + " ("
				+ UrgentLoc.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ UrgentLoc.LONGTITUDE + " REAL, "
				+ UrgentLoc.LATITUDE + " REAL, "
				+ UrgentLoc.DATETIME + " INTEGER, "
				+ "\"" + UrgentLoc.FROM + "\" INTEGER, "
				+ UrgentLoc.RANGE + " INTEGER, "
				+ UrgentLoc.LOGID + " INTEGER, "
				+ UrgentLoc.DID + " TEXT)");

		// Columns match SafeZone.packData; SAFEZONE_ID holds the zone's server id, separate from
		// the local autoincrement ID.
		db.execSQL("CREATE TABLE " + SafeZone.TABLE_SAFE_ZONE + " ("
				+ SafeZone.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SafeZone.DEVICE_ID + " TEXT, "
				+ SafeZone.SAFEZONE_ID + " INTEGER, "
				+ SafeZone.ADDRESS + " TEXT, "
				+ SafeZone.ALIAS + " TEXT, "
				+ SafeZone.LATITUDE + " REAL, "
				+ SafeZone.LONGITUDE + " REAL, "
				+ SafeZone.IN_TS + " INTEGER, "
				+ SafeZone.OUT_TS + " INTEGER, "
				+ SafeZone.DAYS + " INTEGER, "
				+ SafeZone.RADIUS + " INTEGER, "
				+ SafeZone.SAFE_LEVEL + " INTEGER)");

		// GetData selects and deletes these rows by DID plus a DATETIME range in seconds, [begin,
		// begin + one day).
		db.execSQL("CREATE TABLE " + LocationHistory.TABLE_LOC_HIS + " ("
				+ LocationHistory.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LocationHistory.DID + " TEXT, "
				+ LocationHistory.DATETIME + " INTEGER, "
				+ LocationHistory.LATITUDE + " REAL, "
				+ LocationHistory.LONGITUDE + " REAL, "
				+ LocationHistory.FROM + " INTEGER, "
				+ LocationHistory.RANGE + " INTEGER, "
				+ LocationHistory.ADDRESS + " TEXT)");

		db.execSQL("CREATE TABLE " + RemoteMonitorMessage.TABLE_REMOTE_MONITOR + " ("
				+ RemoteMonitorMessage.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RemoteMonitorMessage.DID + " TEXT, "
				+ RemoteMonitorMessage.TOKEN + " INTEGER, "
				+ RemoteMonitorMessage.LOGID + " INTEGER, "
				+ RemoteMonitorMessage.AUDIO_FILE + " TEXT, "
				+ RemoteMonitorMessage.DATETIME + " INTEGER, "
				+ RemoteMonitorMessage.ADDRESS + " TEXT, "
				+ RemoteMonitorMessage.GPS_ARRAY + " TEXT, "
				+ RemoteMonitorMessage.RECEIPT + " TEXT, "
				+ RemoteMonitorMessage.TITLE + " TEXT, "
				+ RemoteMonitorMessage.LATITUDE + " REAL, "
				+ RemoteMonitorMessage.LONGITUDE + " REAL, "
				+ RemoteMonitorMessage.LEN + " INTEGER, "
				+ RemoteMonitorMessage.RANGE + " INTEGER, "
				+ RemoteMonitorMessage.FROM + " INTEGER)");

		db.execSQL("CREATE TABLE " + PushMessage.TABLE_PUSH_MSG + " ("
				+ PushMessage.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PushMessage.DID + " TEXT, "
				+ PushMessage.TITLE + " TEXT, "
				+ PushMessage.MESSAGE + " TEXT, "
				+ PushMessage.ADDRESS + " TEXT, "
				+ PushMessage.BATTERY + " TEXT, "
				+ PushMessage.DATETIME + " INTEGER, "
				+ PushMessage.LATITUDE + " REAL, "
				+ PushMessage.LONGITUDE + " REAL, "
				+ PushMessage.FROM + " INTEGER, "
				+ PushMessage.RANGE + " INTEGER)");
	}

	/**
	 * Cached rows can all be fetched again from the server, so an upgrade starts from empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drop from failing on a table that an older schema never had. Every
		// table created in onCreate must also appear in TABLES; otherwise its CREATE TABLE in the
		// rebuild throws because the table is still there.
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// oldVersion and newVersion are not consulted, so every upgrade, whatever the step, ends
		// in the same fresh schema.
		onCreate(db);
	}

	/**
	 * The caller owns the returned Cursor and must close it, as GetData.readLocal does.
	 * selectionArgs bind in order to the ? placeholders in sql.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * For a single statement that returns no rows; opening the writable database can itself
	 * trigger onCreate or onUpgrade on first use.
	 */
	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
