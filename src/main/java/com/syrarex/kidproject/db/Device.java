/*
 * Holds one device's profile and maps it to device_table rows keyed by the devID column. The
 * profile covers kid name, birthday, grade, QR code, SIM number, admin account, receipt, a mode
 * type and an icon flag. Instances come only from the nested Builder, which also captures the
 * shared SQLiteDBHelper. insert and update write just the set fields, and queryDevices loads a
 * stored row back into this same object. packDeviceFile serializes the profile to a JSON string
 * through ParseJsonData.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrarex.kidproject.util.ParseJsonData;

import java.util.LinkedHashMap;

public class Device {
	
	private String device_id;
	private String nameOfKid;
	private String birthday;
	private String grade;
	private String qrCode;
	private String simCode;
	private String admin;
	private String receipt;
	


	
	/**
	 * -1 means "not set". packDevData skips both ints at -1, and packDeviceFile skips modeType at
	 * -1.
	 */
	private int modeType = -1;
	private int isIconUploded = -1;

	private SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_DEVICE = "device_table";
	public static final String ID = "id_device";
	public static final String DEVICE_ID_SERVER = "devID";
	public static final String NAMEOFKID = "devName";
	public static final String DATEOFBIRTH = "birthday";
	public static final String GRADE = "grade";
	public static final String QR_CODE = "qr_code";
	public static final String SIMCARDNUM = "sim_code";
	public static final String MODETYPE = "mtype";
	public static final String IS_UPLOADED = "head_image";
	
	public static final String ADMIN = "adminacc";
	public static final String RECEIPT = "img_r";

	
	
	/**
	 * Only a Context and the device ID are required. Every other field stays null or -1, and those
	 * values are left out of writes.
	 */
	public static class Builder {
		private String device_id;
		private String nameOfKid;
		private String birthday;
		private String grade;
		private String qrCode;
		private String simCode;
		private String admin;
		private String receipt;
		private int modeType = -1;
		private int isIconUploded = -1;
		private SQLiteDBHelper sqliteDBHelper;
		
		public Builder(Context ctx, String deviceID) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(ctx);
			this.device_id = deviceID;
		}
		
		public Builder nameOfKid(String nameOfKid) {
			this.nameOfKid = nameOfKid;
			return this;
		}
		
		public Builder admin(String admin) {
			this.admin = admin;
			return this;
		}
		
		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}
		
		public Builder birthday(String birthday) {
			this.birthday = birthday;
			return this;
		}
		
		public Builder grade(String grade) {
			this.grade = grade;
			return this;
		}
		
		public Builder qrCode(String qrCode) {
			this.qrCode = qrCode;
			return this;
		}
		
		public Builder simCode(String simCode) {
			this.simCode = simCode;
			return this;
		}
		
		public Builder modeType(int modeType) {
			this.modeType = modeType;
			return this;
		}
		
		public Builder isIconUploded(int isIconUploded) {
			this.isIconUploded = isIconUploded;
			return this;
		}

		public Device build() {
			return new Device(this);
		}
	}
	
	/**
	 * Copies every builder field, including the helper, so the built Device can reach the
	 * database.
	 */
	private Device(Builder builder) {
		this.device_id = builder.device_id;
		this.nameOfKid = builder.nameOfKid;
		this.birthday = builder.birthday;
		this.grade = builder.grade;
		this.qrCode = builder.qrCode;
		this.simCode = builder.simCode;
		
		this.modeType = builder.modeType;
		this.isIconUploded = builder.isIconUploded;
		this.sqliteDBHelper = builder.sqliteDBHelper;
		
		this.admin = builder.admin;
		this.receipt = builder.receipt;
		
	}
	
	/**
	 * Static, so it needs no Device. The caller must close the returned Cursor.
	 */
	public static Cursor selectWithQuery(Context ctx, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteDBHelper sqLiteDBHelper = SQLiteDBHelper.getInstance(ctx);
		SQLiteDatabase d = sqLiteDBHelper.getReadableDatabase();
		Cursor c = d.query(TABLE_DEVICE, columns, selection, selectionArgs,
				null, null, orderBy);
		return c;
	}
	
	

	public String getDevice_id() {
		return device_id;
	}

	public String getNameOfKid() {
		return nameOfKid;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGrade() {
		return grade;
	}

	public String getQrCode() {
		return qrCode;
	}

	public String getSimCode() {
		return simCode;
	}

	public void setSimCode(String simCode) {
		this.simCode = simCode;
	}

	public String getAdmin() {
		return admin;
	}

	public int getModeType() {
		return modeType;
	}

	public int getIsIconUploded() {
		return isIconUploded;
	}
	public String getReceipt() {
		return receipt;
	}

	/**
	 * Writes device_id and the icon flag, which packDeviceFile leaves out. A null field keeps the
	 * stored column value on update rather than clearing it.
	 */
	private ContentValues packDevData() {
		ContentValues cv = new ContentValues();
		if (nameOfKid != null)
			cv.put(NAMEOFKID, nameOfKid);
		if (admin != null)
			cv.put(ADMIN, admin);
		if (device_id != null)
			cv.put(DEVICE_ID_SERVER, device_id);
		if (birthday != null)
			cv.put(DATEOFBIRTH, birthday);
		if (grade != null)
			cv.put(GRADE, grade);
		if (qrCode != null)
			cv.put(QR_CODE, qrCode);
		if (simCode != null)
			cv.put(SIMCARDNUM, simCode);
		if (modeType != -1)
			cv.put(MODETYPE, modeType);
		if(isIconUploded != -1)
			cv.put(IS_UPLOADED, isIconUploded);
		if(receipt != null) {
			cv.put(RECEIPT, receipt);
		}
		
		return cv;
	}

	

	@Override
	public String toString() {
		return "Device [device_id=" + device_id + ", nameOfKid="
				+ nameOfKid + ", birthday=" + birthday + ", grade=" + grade
				+ ", qrCode=" + qrCode + ", simCode=" + simCode + ", admin="
				+ admin + ", receipt=" + receipt + ", modeType=" + modeType
				+ ", isIconUploded=" + isIconUploded + ", sqliteDBHelper="
				+ sqliteDBHelper + "]";
	}

	public void insert() {
		ContentValues cv = packDevData();
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.insert(TABLE_DEVICE, null, cv);
	}


	/**
	 * The count of updated rows goes only to the log under the tag de_update and is not returned.
	 */
	public void update(String whereClause, String[] whereArgs) {
		ContentValues cv = packDevData();
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		int de = d.update(TABLE_DEVICE, cv, whereClause, whereArgs);
		Log.e("de_update", de + "");
	}

	public void delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase d = sqliteDBHelper.getWritableDatabase();
		d.delete(TABLE_DEVICE, whereClause, whereArgs);
	}
	
	
	/**
	 * The LinkedHashMap keeps insertion order, so the JSON keys come out as adminacc, birthday,
	 * devName, grade, mtype, qr_code, img_r, sim_code, skipping unset ones. The database column
	 * names double as the JSON keys.
	 */
	public String packDeviceFile() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if (admin != null)
			map.put(ADMIN, admin);
		if (birthday != null)
			map.put(DATEOFBIRTH, birthday);
		if (nameOfKid != null)
			map.put(NAMEOFKID, nameOfKid);
		if (grade != null)
			map.put(GRADE, grade);
		if (modeType != -1)
			map.put(MODETYPE, modeType);
		if (qrCode != null)
			map.put(QR_CODE, qrCode);
		if (receipt != null)
			map.put(RECEIPT, receipt);
		if (simCode != null)
			map.put(SIMCARDNUM, simCode);
		return ParseJsonData.makeJsonString(map);
	}
	
	/**
	 * Returns the qr_code of the first row whose devID matches. It returns null when no row
	 * matches or the query throws, and the exception is printed, not rethrown. The early return
	 * inside try still runs finally, so the cursor is closed.
	 */
	public String queryDevicesQrcode(String devID) {
		String qrCodee = null;
		Cursor mCursor = null;
		try {
			SQLiteDatabase dbDatabase = sqliteDBHelper.getWritableDatabase();
			mCursor = dbDatabase.query(TABLE_DEVICE, null, "devID=?",
					new String[] { devID }, null, null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					qrCodee = mCursor.getString(mCursor
							.getColumnIndex(QR_CODE));
					return qrCodee;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
				if (mCursor != null) {
				mCursor.close();
			}
		}
		return qrCodee;
	}
	

	/**
	 * Overwrites this object's fields from the first matching row and returns this. On no match or
	 * an exception, the fields keep their previous values, so the returned object looks the same
	 * as before the call.
	 */
	public Device queryDevices(String devID) {
		Cursor mCursor = null;
		try {
			SQLiteDatabase dbDatabase = sqliteDBHelper.getWritableDatabase();
			mCursor = dbDatabase.query(TABLE_DEVICE, null, "devID=?",
					new String[] { devID }, null, null, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					// device_id takes the argument only when a row was found.
					device_id = devID;
					nameOfKid = mCursor.getString(mCursor
							.getColumnIndex(NAMEOFKID));
					birthday = mCursor.getString(mCursor
							.getColumnIndex(DATEOFBIRTH));
					grade = mCursor.getString(mCursor.getColumnIndex(GRADE));
					qrCode = mCursor.getString(mCursor
							.getColumnIndex(QR_CODE));
					simCode = mCursor.getString(mCursor
							.getColumnIndex(SIMCARDNUM));
					modeType = mCursor.getInt(mCursor
							.getColumnIndex(MODETYPE));
					isIconUploded = mCursor.getInt(mCursor
							.getColumnIndex(IS_UPLOADED));
					admin = mCursor.getString(mCursor.getColumnIndex(ADMIN));
					receipt = mCursor.getString(mCursor.getColumnIndex(RECEIPT));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return this;
	}

	/**
	 * True when at least one row has this devName. It is false when none does or when the query
	 * throws. The result of moveToFirst is computed before finally closes the cursor.
	 */
	public boolean isKidNameExist(String nickName) {
		Cursor mCursor = null;
		try {
			SQLiteDatabase dbDatabase = sqliteDBHelper.getWritableDatabase();
			mCursor = dbDatabase.query(TABLE_DEVICE, null, "devName=?",
					new String[] { nickName }, null, null, null);

			if (mCursor == null) {
				return false;
			} else {
				return mCursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return false;
	}
}
