package com.syrarex.kidproject.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.syrarex.kidproject.bean.MemberBean;
import com.syrarex.kidproject.bean.ProfileBean;
import com.syrarex.kidproject.pushUtil.LocBean;
import com.syrarex.kidproject.pushUtil.Utils;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.syrarex.kidproject.util.SDcardTools;
import com.zendatro.API.CSSResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: the state the screens share while the process lives (the selected device,
 * the open activities, download flags, family relations) and the start-up work.
 *
 * <p>The cloud API's app key and secret are the application meta-data CSS_APPKEY and
 * CSS_APPSECRET of the manifest, read like the push key JPUSH_APPKEY.
 */
public class DemoApplication extends Application {

	private static final String TAG = "DemoApplication";

	private static DemoApplication instance;

	/** The selected child's device id; "" while none is selected. */
	public String deviceId = "";
	/** The SIM number of the selected device; "" when unknown. */
	public String simCode = "";
	public String appKey;
	public String appSecret;
	/** This phone's push registration id, kept by initGCM. */
	public String regId;
	/** The open activities that finishActivities() closes (exit and log out). */
	public List<Activity> activities = new ArrayList<Activity>();
	/** The push type picked in the push dialog: 0 or 1. */
	public int currPushType = 0;
	/** Whether the live map has started once in this process. */
	public boolean constantlymonitorAct = false;
	/** Pushed positions waiting for the live map to draw them. */
	public ArrayList<LocBean> locBeans = new ArrayList<LocBean>();
	/** Per device id: whether its head picture was downloaded from the server in this process. */
	public HashMap<String, Boolean> headImgDownloadFlag = new HashMap<String, Boolean>();
	/** Per device id: whether its info file was downloaded from the server in this process. */
	public HashMap<String, Boolean> infoDownloadFlag = new HashMap<String, Boolean>();

	/** Per device id: the family members by account. */
	private final HashMap<String, HashMap<String, MemberBean>> relationMaps = new HashMap<String, HashMap<String, MemberBean>>();
	/** Per device id: the child's name. */
	private final HashMap<String, String> kidNames = new HashMap<String, String>();

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance works for everything called from here on. It is null before
		// onCreate.
		instance = this;
		appKey = Utils.getMetaValue(this, "CSS_APPKEY");
		appSecret = Utils.getMetaValue(this, "CSS_APPSECRET");
		// Must precede any screen, since they build files from ConstantParams paths.
		initPaths();
		// The device the signed-in user selected last, as MainPage reads it on resume, so screens
		// started before MainPage (or after the process was restarted) have it too.
		String user = new SharedConfig(this).GetConfig().getString("UserI", null);
		if (user != null) {
			// The store keys accounts with the "int_" prefix: a stored "abc" is looked up as
			// "int_abc".
			if (!user.startsWith("int_")) {
				user = "int_" + user;
			}
			FilePreferenceStoreUtil store = FilePreferenceStoreUtil.getInstance(this);
			deviceId = store.getCurrentDeviceId(user);
			simCode = store.getCurrentDeviceSimCode(deviceId);
		}
	}

	/**
	 * Points ConstantParams at the app's own folder on the SD card, or in internal storage
	 * without one, and creates the folders.
	 */
	private void initPaths() {
		// getExternalFilesDir returns null when the storage is unavailable, hence the internal
		// fallback.
		File base = SDcardTools.isHaveSDcard() ? getExternalFilesDir(null) : null;
		if (base == null) {
			base = getFilesDir();
		}
		// Each path ends in "/", so callers append names directly, as in imagePath + deviceId.
		ConstantParams.audioPath = new File(base, "audio").getAbsolutePath() + "/";
		ConstantParams.imagePath = new File(base, "image").getAbsolutePath() + "/";
		ConstantParams.tempPath = new File(base, "temp").getAbsolutePath() + "/";
		new File(ConstantParams.audioPath).mkdirs();
		new File(ConstantParams.imagePath).mkdirs();
		new File(ConstantParams.tempPath).mkdirs();
	}

	/**
	 * Finishes every registered activity and forgets them.
	 */
	public void finishActivities() {
		// Iterates a copy, so the list can change while activities finish without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * Registers this phone for pushes: keeps the push client's registration id in regId and
	 * binds it to the signed-in account on the server (account bind_push_2, on a worker
	 * thread). The bound state is stored, so logging out knows to unbind.
	 */
	public void initGCM(Activity activity) {
		final Context context = activity.getApplicationContext();
		regId = JPushInterface.getRegistrationID(context);
		final String id = regId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CSSResult<Integer, String> result = HttpUtils.newInstance(context).sendPushPara(id);
				// A null result (no session) counts as not bound.
				boolean bound = result != null && result.getStatus() == 200;
				FilePreferenceStoreUtil.getInstance(context).setBindPushBoolean(bound);
				Log.e(TAG, "push bind " + id + ": " + (result == null ? "no session" : result.getStatus()));
			}
		}).start();
	}

	/**
	 * What the watch supports, read from its device id (PT33Manager.getSupport): 0 nothing,
	 * 1 calls, 2 voice, 3 calls and voice.
	 */
	public int getDeviceSupport(String deviceId) {
		return PT33Manager.getSupport(deviceId);
	}

	/**
	 * The profile of the selected device: cmd 0 when the server marked it for SMS chat
	 * (FilePreferenceStoreUtil.getDevProfile), else 1; null while no device is selected.
	 */
	public ProfileBean getCurrProfile() {
		if ("".equals(deviceId)) {
			return null;
		}
		boolean plain = FilePreferenceStoreUtil.getInstance(this).getDevProfile(deviceId);
		return new ProfileBean(plain ? 0 : 1);
	}

	private String currentAccount() {
		return new SharedConfig(this).GetConfig().getString("UserI", "");
	}

	/**
	 * Sets the signed-in user's relation to the child of devId, in memory and in the stored
	 * user-device relation. isAlias tells which screen set it (2 the binding screen, -1 the
	 * manage screen); the relation is kept the same way for both.
	 */
	public synchronized void setRelation(String devId, String relation, int isAlias) {
		String account = currentAccount();
		HashMap<String, MemberBean> members = relationMaps.get(devId);
		if (members == null) {
			members = new HashMap<String, MemberBean>();
			relationMaps.put(devId, members);
		}
		// Replaces this account's member entry with one holding only the relation.
		members.put(account, new MemberBean(relation));
		FilePreferenceStoreUtil.getInstance(this).storeUserNDevRelation(account, devId, relation);
	}

	/**
	 * The relation of the account "by" to the child of devId: from the device's member list,
	 * else the stored user-device relation; "" when neither knows it.
	 */
	public synchronized String getRelation(String devId, String by) {
		HashMap<String, MemberBean> members = relationMaps.get(devId);
		if (members != null) {
			MemberBean member = members.get(by);
			// A member without a relation falls through to the stored relation.
			if (member != null && member.getRelation() != null) {
				return member.getRelation();
			}
		}
		return FilePreferenceStoreUtil.getInstance(this).getUserNDevRelation(by, devId, "");
	}

	/**
	 * Keeps the member list of a device (account to member), replacing the previous one.
	 */
	public synchronized void addReLationMap(String pid, HashMap<String, MemberBean> map) {
		// Stores the caller's map itself, so later changes to it show here. The maps are plain
		// HashMaps, hence the synchronized methods.
		relationMaps.put(pid, map);
	}

	public synchronized void setNameOfkid(String devId, String name) {
		kidNames.put(devId, name);
	}

	/**
	 * The child's name of devId, "" when not known yet.
	 */
	public synchronized String getNameOfkid(String devId) {
		String name = kidNames.get(devId);
		// Unknown ids give "" rather than null, so callers can show the result directly.
		return name == null ? "" : name;
	}
}
