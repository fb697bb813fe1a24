/*
 * Represents one user account's settings as an immutable object built through Builder, and saves
 * it in user_table or turns it into a JSON string. Both packData and packAccountFile skip null
 * strings and int switches equal to -1, so insert and update write only the columns that carry a
 * value. The SQLiteDBHelper is kept in a static field that every constructor call overwrites. The
 * static delete and query methods use that field, so at least one UserAccount must have been built
 * before they are called.
 */
package com.syrarex.kidproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syrarex.kidproject.util.ParseJsonData;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAccount {
    public static final String TABLE_USER = "user_table";
    
    public static final String ID = "id_account";
    public static final String ACCOUNTNAME = "accID";
    public static final String USERNAME = "username";
    public static final String DEVUCEID = "deviceid";
    public static final String DEVICES = "devs";
    public static final String RECEIPT = "receipt";
    public static final String GRAPHIC_PASSWORD = "gpword";
    public static final String HASGRAPHICLOCK = "switch_gclock";
    public static final String IFRECIEVENOTIFICATION = "switch_notific";
    public static final String SOUNDSWITCH = "switch_sound";
    public static final String VIBRATESWITCH = "switch_vibrate";


	private final String  accountname;
	private final String devices;
	private final String graphic_password;
	private final int hasgraphiclock;
	private final int ifrecievenotification;
	private final int soundswitch;
	private final int vibrateswitch;
	
	/**
	 * Shared by all instances and by the static methods; it is null until the first build.
	 */
	private static SQLiteDBHelper sqliteDBHelper;
    
   
	private UserAccount(Builder builder){
	accountname = builder.accountname;
	this.devices = builder.devices;
	this.graphic_password = builder.graphic_password;
	this.hasgraphiclock =builder.hasgraphiclock;
	this.ifrecievenotification = builder.ifrecievenotification;
	this.soundswitch = builder.soundswitch;
	this.vibrateswitch = builder.vibrateswitch;
	// Each new account replaces the shared helper with the one its Builder obtained.
	sqliteDBHelper = builder.sqliteDBHelper;
	}
	
	
	

	public String getAccountname() {
		return accountname;
	}
		
	/**
	 * Returns the same field as getGraphic_password.
	 */
	public String getGraphicPassword() {
		return graphic_password;
	}
	public String getDevices() {
		return devices;
	}
	public String getGraphic_password() {
		return graphic_password;
	}
	public int getHasgraphiclock() {
		return hasgraphiclock;
	}
	public int getIfrecievenotification() {
		return ifrecievenotification;
	}
	public int getSoundswitch() {
		return soundswitch;
	}
	public int getVibrateswitch() {
		return vibrateswitch;
	}
	public static SQLiteDBHelper getSqliteDBHelper() {
		return sqliteDBHelper;
	}




	/**
	 * 将实体对象中的成员变量进行打包
	 * @return 打包后的ContentValues
	 */
	private ContentValues packData(){
		// Example: a Builder given only accountname yields accID plus the four switches at 0; a
		// switch is left out only if it was set to -1.
		ContentValues values = new ContentValues();

		if(accountname!=null){
			values.put(ACCOUNTNAME, accountname);
		}
		if(devices!=null){
			values.put(DEVICES, devices);
		}
		if(graphic_password!=null){
			values.put(GRAPHIC_PASSWORD, graphic_password);
		}
		if(hasgraphiclock!=-1){
			values.put(HASGRAPHICLOCK, hasgraphiclock);
		}
		if(ifrecievenotification!=-1){
			values.put(IFRECIEVENOTIFICATION, ifrecievenotification);
		}
		if(soundswitch!=-1){
			values.put(SOUNDSWITCH, soundswitch);
		}
		if(vibrateswitch!=-1){
			values.put(VIBRATESWITCH, vibrateswitch);
		}
		
		// Logs the column names that will be written.
		Log.e("ContentValues ",values.keySet().toString()) ;
		return values;
	}
	
	/**
	 * 把该实体对象存入数据库中
	 */
	public void insert(){
		Log.e("","insert");
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().insert(TABLE_USER, null, values);
	}

	/**
	 * 更新数据库 ， 应指定需要修改的属性
	 * @param whereClause 条件语句
	 * @param whereArgs 条件参数
	 */
	public void update(String whereClause, String[] whereArgs) {
		// Every column that carries a value is overwritten in all rows matching whereClause; a
		// null clause matches the whole table.
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().update(TABLE_USER, values, whereClause, whereArgs);
	}
	
	public static void delete(String whereClause, String[] whereArgs) {
		sqliteDBHelper.getWritableDatabase().delete(TABLE_USER, whereClause, whereArgs);
	}
	
	/**
	 * Runs whatever SQL the caller passes, on the writable handle; the caller owns the returned
	 * Cursor and must close it.
	 */
	public static Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
		return sqliteDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Queries user_table only; null fields return all columns and a null whereClause returns all
	 * rows.
	 */
	public static Cursor selectWithQuery(String[] fields, String whereClause, String[] whereArgs, String orderBy) {
		return sqliteDBHelper.getWritableDatabase().query(TABLE_USER, fields, whereClause, whereArgs, null, null, orderBy);
	}
	
	
	/**
	 * 把必要的参数打包成Json字符串
	 * @return Json字符串
	 */
	public String packAccountFile(){
	// devices must be a JSON array string; if parsing fails, the stack trace is printed, jsonArray
	// stays null and the devices key is left out of the result.
	JSONArray jsonArray = null;
		// LinkedHashMap keeps insertion order, so the keys reach makeJsonString in the order they
		// are put here, and they reuse the column names.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		if(devices!=null){
			try {
				jsonArray= new JSONArray(devices);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("jsonArray",""+jsonArray);
		if(accountname!=null){
			params.put(ACCOUNTNAME, accountname);
		}
		if(jsonArray!=null){
			params.put(DEVICES, jsonArray);
		}
		if(graphic_password!=null){
			params.put(GRAPHIC_PASSWORD, graphic_password);
		}
		// The same -1 rule as in packData decides which switches are sent.
		if(hasgraphiclock!=-1){
			params.put(HASGRAPHICLOCK, hasgraphiclock);
		}
		if(ifrecievenotification!=-1){
			params.put(IFRECIEVENOTIFICATION, ifrecievenotification);
		}
		if(soundswitch!=-1){
			params.put(SOUNDSWITCH, soundswitch);
		}
		if(vibrateswitch!=-1){
			params.put(VIBRATESWITCH, vibrateswitch);
		}
		
		Log.e("jsonArray",""+params.keySet());
		String json = ParseJsonData.makeJsonString(params);
		
		
		
		return json;
		
	}
	
	 /**
	  * Collects values for a UserAccount; each setter returns this so that calls can be chained,
	  * and build copies the current values into a new account.
	  */
	 public static class Builder{
			private String  accountname;
			private String username;
			private String devices;
			private String graphic_password;
			/**
			 * The switches default to 0 rather than -1, so a switch that was never set is stored
			 * and sent as 0.
			 */
			private int hasgraphiclock = 0;
			private int ifrecievenotification = 0;
			private int soundswitch = 0;
			private int vibrateswitch = 0;
			
			private final SQLiteDBHelper sqliteDBHelper;
			/**
			 * The helper is fetched once here and handed to every account this builder builds.
			 */
			public Builder(Context context ){
				this.sqliteDBHelper = SQLiteDBHelper.getInstance(context);
			}
			public Builder accountname(String accountname){
				this.accountname = accountname;				
				return this;
			}
			public Builder username(String username){
				this.username = username;				
				return this;
			}
			public Builder devices(String devices){
				this.devices = devices;				
				return this;
			}
			public Builder graphic_password(String password){
				this.graphic_password = password;				
				return this;
			}	
			public Builder hasgraphiclock(int  hasgraphiclock){
				this.hasgraphiclock = hasgraphiclock;				
				return this;
			}	
			public Builder ifrecievenotification(int ifrecievenotification){
				this.ifrecievenotification = ifrecievenotification;				
				return this;
			}
			public Builder soundswitch(int soundswitch){
				this.soundswitch = soundswitch;				
				return this;
			}
			public Builder vibrateswitch(int vibrateswitch){
				this.vibrateswitch = vibrateswitch;				
				return this;
			}
			public UserAccount build(){
				return new UserAccount(this);
			}
		}
}
