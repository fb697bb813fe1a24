/*
 * Persists small app values (device files, image URIs, account JSON, login details, per-device
 * flags, cached records) in one private SharedPreferences file. Static methods reopen that file by
 * name from whatever Context they are given, while instance methods go through a lazily created
 * singleton that caches the same SharedPreferences object, so both paths read and write the same
 * keys. Most keys are a fixed prefix or suffix joined to an id, and every write uses commit(),
 * which writes synchronously before returning.
 */
package com.syrarex.kidproject.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FilePreferenceStoreUtil {
	/**
	 * Opened once in the private constructor and reused by every instance method.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Holds the only instance; it is null until getInstance is first called.
	 */
	private static FilePreferenceStoreUtil storeUtil;
	
	/**
	 * Every method, static or instance, opens the file with this name, so they all share one key
	 * space.
	 */
	private static final String preferenceName = "Kid_Project_Pref";
	
	private FilePreferenceStoreUtil(Context context){
		sharedPreferences =context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
	}
	
	public static FilePreferenceStoreUtil getInstance(Context context){
		if(storeUtil == null){
			// The application context is used so the instance does not keep a shorter-lived
			// context alive; the context passed on any later call is ignored.
			storeUtil = new FilePreferenceStoreUtil(context.getApplicationContext());
		}
		
		return storeUtil;
	}
	
	private static final String DEVICE_FILE = "deviceFile";
	
	/**
	 * Keys are built by plain concatenation, e.g. device_id "A1" gives the key "deviceFileA1"; a
	 * null id gives "deviceFilenull".
	 */
	public static void storeDeviceFile(Context context, String device_id, String file){
		SharedPreferences pref =context.getApplicationContext().getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		pref.edit().putString(DEVICE_FILE + device_id, file).commit();
	}
	
	public static String getDeviceFile(Context context, String device_id){
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// Returns "" rather than null when nothing was stored for this device.
		return pref.getString(DEVICE_FILE + device_id, "");
	}
	
	private static final String IMGURI_PREFIX = "imguri";
	
	public static void storeImgUriString(Context context, String device_id, String uriString){
		SharedPreferences pref =context.getApplicationContext().getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		pref.edit().putString(IMGURI_PREFIX + device_id, uriString).commit();
	}
	
	public static String getImgUriString(Context context, String device_id){
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// Unlike getDeviceFile, the missing case returns null, so callers must null-check before
		// parsing a URI.
		return pref.getString(IMGURI_PREFIX + device_id, null);
	}
	
	private static final String ACCOUNT_FILE = "account";
	
	public static void storeAccountString(Context context, String account_name, String account){
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		pref.edit().putString(ACCOUNT_FILE + account_name, account).commit();
	}
	
	public static String getAccountString(Context context, String account_name){
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// Falls back to "{}" so a caller that parses the result as JSON gets an empty object for
		// an unknown account.
		return pref.getString(ACCOUNT_FILE + account_name, "{}");
	}

    /**
     * Stores a single global request id; each call overwrites the previous one.
     */
    public void storeLogsRequestId(int id){
        sharedPreferences.edit().putInt("logid", id).commit();
    }

    /**
     * Returns 0 until storeLogsRequestId has been called.
     */
    public int getLogsReqId(){
        return sharedPreferences.getInt("logid", 0);
    }
	
	/**
	 * The key name is used as given, with no prefix, so it shares the key space with every other
	 * entry in the file.
	 */
	public void storeReceipt(String keyname, String receipt){
		sharedPreferences.edit().putString(keyname, receipt).commit();
	}
	
	public String getReceipt(String keyname){
		return sharedPreferences.getString(keyname, null);
	}
	
	/**
	 * Keyed per user, e.g. username "bob" gives "currentDevicebob".
	 */
	public void storeCurrentDeviceId(String username, String deviceid){
		sharedPreferences.edit().putString("currentDevice" + username, deviceid).commit();
	}
	
	public String getCurrentDeviceId(String username){
		return sharedPreferences.getString("currentDevice" + username, "");
	}
	
	/**
	 * Reads the "simcode"-prefixed key written by StoreDeviceSimCode; "" means no code stored.
	 */
	public String getCurrentDeviceSimCode(String deviceid){
		return sharedPreferences.getString("simcode" + deviceid, "");
	}
	
	public void StoreDeviceSimCode(String deviceid, String simCode){
		sharedPreferences.edit().putString("simcode" + deviceid, simCode).commit();
	}
	
	public void storeUsername(String username){
		sharedPreferences.edit().putString("username", username).commit();
	}
	
	public String getUsername(){
		return sharedPreferences.getString("username", "");
	}
	
	public void storePassword(String psw){
		sharedPreferences.edit().putString("psw", psw).commit();
	}
	
	public String getPassword(){
		return sharedPreferences.getString("psw", "");
	}

    /**
     * The "aw" suffix follows the id here, so device "A1" is stored under "A1aw".
     */
    public void storeAward(String deviceid, String total){
        sharedPreferences.edit().putString(deviceid + "aw", total).commit();
    }
	
	public String getAward(String deviceid){
		return sharedPreferences.getString(deviceid + "aw", "");
	}
	
	// the binding state is keyed by the bare device id
	public void storeIsBinding(String deviceid, boolean bindState){
		sharedPreferences.edit().putBoolean(deviceid, bindState).commit();
	}
	
	/**
	 * Returns false for a device that has never been stored.
	 */
	public boolean isBinding(String deviceid){
		return sharedPreferences.getBoolean(deviceid, false);
	}
	
	/**
	 * Returns commit()'s result, true when the write reached storage.
	 */
	public boolean setIsAdmin(String deviceid, boolean admin){
		return sharedPreferences.edit().putBoolean("admin" + deviceid, admin).commit();
	}
	
	public boolean isAdmin(String deviceid){
		// A device with no stored entry counts as admin, including after removeAdminInfo deletes
		// the key.
		return sharedPreferences.getBoolean("admin" + deviceid, true);
	}
	
	public void removeAdminInfo(String deviceid){
		sharedPreferences.edit().remove("admin" + deviceid).commit();
	}
	
	public void setWhichHost(int hostNumber){
		sharedPreferences.edit().putInt("host", hostNumber).commit();
	}
	
	/**
	 * Returns 1 until setWhichHost stores another number.
	 */
	public int getHostNumber(){
		return sharedPreferences.getInt("host", 1);
	}
	
	/**
	 * A single global flag, not per device, under the key "bind_state".
	 */
	public boolean getBindPushBoolean(){
		return sharedPreferences.getBoolean("bind_state", false);
	}
	
	public void setBindPushBoolean(boolean bindPush){
		sharedPreferences.edit().putBoolean("bind_state", bindPush).commit();
	}
	
	public String getDevVersion(){
		return sharedPreferences.getString("version", "");
	}
	
	public void setDevVersion(String version){
		sharedPreferences.edit().putString("version", version).commit();
	}
	
	/**
	 * Stores a per-pid boolean under "white_list_" plus the pid; getWhiteList returns false for an
	 * unset pid.
	 */
	public void setWhiteList(String pid, boolean isUpdate){
		sharedPreferences.edit().putBoolean("white_list_" + pid, isUpdate).commit();
		}
	
	public boolean getWhiteList(String pid){
		return sharedPreferences.getBoolean("white_list_" + pid , false);
	}


    public void storeUserNDevRelation(String username, String devid, String relationShip){
        sharedPreferences.edit().putString(username + devid, relationShip).commit();
    }

    /**
     * The caller supplies the fallback returned when no relation was stored for this username and
     * device pair.
     */
    public String getUserNDevRelation(String username, String devid, String defaultValue){
        return sharedPreferences.getString(username + devid, defaultValue);
    }

    public void setDevProfile(String id,boolean isPlain){
        sharedPreferences.edit().putBoolean("profile_" + id,isPlain).commit();
    }

    public boolean getDevProfile(String id){
        return sharedPreferences.getBoolean("profile_" + id,false);
    }

    /**
     * Returns null, not "", until setMccMncJson has run.
     */
    public String getMccMncJson(){
        return  sharedPreferences.getString("mccmnc_str", null);
    }

    public void setMccMncJson(String mccmncStr){
        sharedPreferences.edit().putString("mccmnc_str", mccmncStr).commit();
    }

    /**
     * The "TK" methods keep three entries per tk, a JSON array string, a timestamp and an address,
     * each under tk plus its own suffix.
     */
    public void storeRecordJsonArrayByTK(String tk, String s){
        sharedPreferences.edit().putString(tk + "record_jsonarray", s).commit();
    }

    public String getRecordJsonArrayByTK(String tk){
        return sharedPreferences.getString(tk + "record_jsonarray", "");
    }

    public void storeRecordTimestampByTK(String tk, long s){
        sharedPreferences.edit().putLong(tk + "record_timestamp", s).commit();
    }

    /**
     * Returns 0 when no timestamp was stored for this tk.
     */
    public long getRecordTimestampByTK(String tk){
        return sharedPreferences.getLong(tk + "record_timestamp", 0);
    }

    public void storeRecordAddrByTK(String tk, String addressName){
        sharedPreferences.edit().putString(tk + "record_addr", addressName).commit();
    }

    /**
     * Returns null when no address was stored for this tk.
     */
    public String getRecordAddrByTK(String tk){
        return sharedPreferences.getString(tk + "record_addr", null);
    }

    public void storeLoginAccCountryCode(String s){
        sharedPreferences.edit().putString("login_countrycode",s).commit();
    }

    /**
     * Returns "86" until storeLoginAccCountryCode saves another value.
     */
    public String getLoginAccCountryCode(){
        return sharedPreferences.getString("login_countrycode","86");
    }
}
