/*
 * Shows the settings screen for the watch whose id is held in DemoApplication.deviceId, and lets
 * the user change the watch's time format, sound and relationship, show its barcode, check or top
 * up its balance, and unbind or unfollow it. onCreate builds the views, loads a cached head image
 * from disk, then queues two background downloads (the family relationship and the device record)
 * and keeps a progress dialog up until both have reported. Every background result comes back as a
 * message to mHandler on the main thread, which fills the labels, starts the QR-code, SIM-code and
 * head-image follow-ups and finishes unbind or unfollow. The time format is kept per device in its
 * own SharedPreferences file and mirrored on the server.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.CheckBalanceAsync;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_SelectTimeFormat;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_SetWatchVoice;
import com.syrarex.kidproject.customerAlertDialog.BarcodeDialog;
import com.syrarex.kidproject.customerAlertDialog.RemotePoweroffDialog;
import com.syrarex.kidproject.customerAlertDialog.UnbindDialog;
import com.syrarex.kidproject.db.BabyRunDBManager;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.runnable.DownloadDevRunnable;
import com.syrarex.kidproject.runnable.DownloadImageRunnable;
import com.syrarex.kidproject.runnable.UploadDevInfoRunnable;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.BitmapUtil;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single OnClickListener, this activity, serves every row and button except the time-format row;
 * onClick tells them apart by view id.
 */
public class ManageBabyActivity extends Activity implements OnClickListener {

    private ImageView managebaby_image_headimage;

    /**
     * Each of these rows is wired to onClick in initUI, and onClick looks up the row by its id.
     */
    private RelativeLayout managebaby_headimagelayout, managebaby_voice, managebaby_monitor_layout,
            managebaby_erweima, checkBalance, topUpAccount, shareBalance, remote_poweroff;

    private Button managebaby_btn_unbind;
    /**
     * Null until the device-info message arrives; onClick passes it to BarcodeDialog, so a barcode
     * opened earlier gets null.
     */
    protected String nameOfKid;

    /**
     * Head image currently on screen and owned by this activity: the handler recycles it before it
     * sets a new one, and onDestroy recycles it.
     */
    private Bitmap bitmap;

    /**
     * httpaccountname is read in onCreate from SharedConfig key "UserI"; together with deviceid it
     * keys the stored relationship label.
     */
    protected String httpdevices, httpdevicename, httpbirthday, httpgrade, httpaccountname, relationShip;

    /**
     * Set when the relationship download (message 8) has been handled; with
     * downloadDeviceInfoExcuted it decides when the progress dialog closes.
     */
    public boolean downloadAccInfoExcuted;

    /**
     * Set when a device-info message is handled. Neither flag is ever reset, so after the first
     * pair arrives every later message sees both as true.
     */
    protected boolean downloadDeviceInfoExcuted;

    private TextView managebaby_tv_grade, // 姓名或者昵称
            managebaby_tv_birthday, // 宝宝生日
            managebaby_tv_monitorpepole; // 与宝宝的关系

    /**
     * Turns each "action_msm_send" broadcast into a toast: RESULT_OK shows success, and any other
     * result code shows failure.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            String type = null;
            switch (action) {
                case "action_msm_send":
                    type = b.getString("type");
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            ToastUtil.show(ManageBabyActivity.this, R.string.send_success);
                            break;
                        default:
                            ToastUtil.show(ManageBabyActivity.this, R.string.send_failed);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Comes from the device record or, if that has none, from the qr_view request in checkQRCode.
     * It is shown by BarcodeDialog, and checkSimCode does nothing while it is null.
     */
    private String qr_code;

    private ProgressDialog progressDialog;

    /**
     * Decided once in initUI from FilePreferenceStoreUtil.isAdmin for this device and passed to
     * UnbindDialog. Non-admins get the unfollow label and no remote power-off row.
     */
    private boolean isUserAdmin = false;

    /**
     * True only from onCreate until the first onResume, so the first onResume does not queue a
     * second device download on top of the one onCreate started.
     */
    private boolean activityCreate;

    private String useraccount;

    private TextView tv_timeShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        setContentView(R.layout.activity_manage_baby1);

        Slidr.attach(this, 0, 0);
        // 下载头像
        initUI();

        // Copied into the field so that onResume, message 8, checkQRCode and the SIM-code store
        // all use the id this screen was opened for.
        deviceid = DemoApplication.getInstance().deviceId;
        SharedConfig config = new SharedConfig(this);
        httpaccountname = config.GetConfig().getString("UserI", null);

        // 下载用户的名字和关系
        EventHandlingPoolUtils.newInstance().execute(runnableDownloadAlias);

        // 下载设备信息，并更新界面
        DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this,
                mHandler, DemoApplication.getInstance().deviceId);

        // Per-device flags kept by the application. containsKey is checked first so that get never
        // unboxes a missing (null) entry; a true entry makes the runnable run with
        // setDataLocal(true).
        HashMap<String, Boolean> dowloadFlag = DemoApplication.getInstance().infoDownloadFlag;

        if (dowloadFlag.containsKey(DemoApplication.getInstance().deviceId)
                && dowloadFlag.get(DemoApplication.getInstance().deviceId)) {

            downloadDevRunnable.setDataLocal(true);
        }

        EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);

        // Showing the dialog after the downloads are queued is fine: mHandler runs on this main
        // thread, so no result can be handled, and no dismiss can happen, until onCreate has
        // returned.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.updating_data));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        activityCreate = true;

    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter cusFilter = new IntentFilter();
        // Registered in onStart and released in onStop, so that only send results arriving while
        // the screen is visible produce a toast.
        cusFilter.addAction("action_msm_send");
        registerReceiver(receiver, cusFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart registers the receiver again when the screen comes back.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        relation = FilePreferenceStoreUtil.getInstance(this).getUserNDevRelation(
                httpaccountname, deviceid, getString(R.string.elder));

        managebaby_tv_monitorpepole.setText(relation);

        // On later resumes, for example after returning from BabyInfoActivity, the device record
        // is fetched again with setDataLocal(true) to refresh the labels and the head image.
        if (!activityCreate) {
            DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
                    ManageBabyActivity.this, mHandler, DemoApplication
                    .getInstance().deviceId);

            downloadDevRunnable.setDataLocal(true);
            EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);

        }
        // Cleared here so that every resume after the first one takes the refresh path above.
        activityCreate = false;
    }

    /**
     * Maps the relation text to a flag for Activity_ManageBaby_RelationShip, using exact matches
     * against fixed spellings or a single-character contains test. Example: "Father" gives
     * "isDad", "Mother" gives "isMom", and anything that matches neither gives "other".
     */
    private String getIsDadOrMom() {
        String result = "other";
        if (relation.equals("Father") || relation.equals("Bố")
                || relation.contains("爸")) {
            result = "isDad";
        } else if (relation.equals("Mẹ") || relation.equals("Mother")
                || relation.contains("妈")) {
            result = "isMom";
        }

        return result;
    }

    /**
     * Must run after setContentView, since every lookup here uses the activity's layout. It also
     * applies the admin-only visibility and shows the cached head image and time format at once,
     * before any download has returned.
     */
    private void initUI() {
        View titleBar = findViewById(R.id.titleBar_manage);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        managebaby_headimagelayout = (RelativeLayout) findViewById(R.id.managebaby_headimagelayout);
        managebaby_voice = (RelativeLayout) findViewById(R.id.managebaby_voice);
        managebaby_btn_unbind = (Button) findViewById(R.id.managebaby_btn_unbind);
        remote_poweroff = (RelativeLayout) findViewById(R.id.remote_poweroff);
        managebaby_monitor_layout = (RelativeLayout) findViewById(R.id.managebaby_monitor_layout);
        managebaby_image_headimage = (ImageView) findViewById(R.id.managebaby_image_headimage);
        managebaby_erweima = (RelativeLayout) findViewById(R.id.managebaby_erweima);

        checkBalance = (RelativeLayout) findViewById(R.id.check_balance);
        topUpAccount = (RelativeLayout) findViewById(R.id.top_up_account);
        shareBalance = (RelativeLayout) findViewById(R.id.share_balance);

        managebaby_tv_grade = (TextView) findViewById(R.id.managebaby_tv_grade);
        managebaby_tv_birthday = (TextView) findViewById(R.id.managebaby_tv_birthday);
        managebaby_tv_monitorpepole = (TextView) findViewById(R.id.managebaby_tv_monitorpepole);

        // Non-admins lose the power-off row, and the unbind button becomes an unfollow button;
        // dowloadHeadIcon applies the same rule again later.
        if (!FilePreferenceStoreUtil.getInstance(getBaseContext()).isAdmin(DemoApplication.getInstance().deviceId)) {
            isUserAdmin = false;
            remote_poweroff.setVisibility(View.GONE);
            managebaby_btn_unbind.setText(R.string.cancel_follow);
        } else {
            isUserAdmin = true;
        }

        title.setText(R.string.manage_baby);
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(this);
        shareBalance.setOnClickListener(this);
        managebaby_headimagelayout.setOnClickListener(this);
        managebaby_voice.setOnClickListener(this);
        managebaby_btn_unbind.setOnClickListener(this);
        remote_poweroff.setOnClickListener(this);
        managebaby_monitor_layout.setOnClickListener(this);
        managebaby_erweima.setOnClickListener(this);
        checkBalance.setOnClickListener(this);
        topUpAccount.setOnClickListener(this);

        // The cached image file is named imagePath followed by the device id, the same path
        // deleteDevInfo removes. If the file is missing, the layout's default image stays.
        File file = new File(ConstantParams.imagePath
                + DemoApplication.getInstance().deviceId);
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                managebaby_image_headimage.setImageBitmap(bitmap);
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        tv_timeShow = (TextView) findViewById(R.id.tv_timeShow);
        // Null means nothing has been saved for this device yet, so the 24-hour label is shown as
        // the default.
        if (getTimeFormatFromNative() == null) {
            tv_timeShow.setText(R.string.hours_24);
        } else {
            tv_timeShow.setText(getTimeFormatFromNative());
        }

        RelativeLayout rl_timeFormat = (RelativeLayout) findViewById(R.id.rl_selectTimeFormat);
        rl_timeFormat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current label so it can mark the current choice; the
                // negative button picks 12 hours and the positive button picks 24 hours.
                final AlertDialog_SelectTimeFormat dialog = new AlertDialog_SelectTimeFormat(ManageBabyActivity.this);
                dialog.setUI(ManageBabyActivity.this.tv_timeShow.getText().toString());
                dialog.setNegativeButton("", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shows the picked option right away; the label and the saved
                        // value change only after the server accepts it.
                        dialog.setUI(getString(R.string._12_hours));
                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                CSSResult<Integer, String> result = HttpUtils.newInstance(ManageBabyActivity.this)
                                        .setTimeFormat(DemoApplication.getInstance().deviceId, String.valueOf(12));

                                // Runs off the main thread. Only HTTP status 200 counts as
                                // success; any other status returns null and leads to the failure
                                // toast.
                                return result.getStatus().intValue() == 200 ? "ok" : null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                if ("ok".equals(result)) {
                                    ToastUtil.show(ManageBabyActivity.this, R.string.setting_time_format_successfully);
                                    tv_timeShow.setText(R.string.hours_12);
                                    // Saves the _12_hours string, which writeTimeFormatToNative
                                    // turns into 12. The on-screen label uses the separate
                                    // hours_12 string, which getTimeFormatFromNative returns.
                                    writeTimeFormatToNative(getString(R.string._12_hours));
                                } else {
                                    ToastUtil.show(ManageBabyActivity.this, R.string.setting_time_format_failed);
                                }

                                // The dialog is closed whether the request succeeded or failed.
                                dialog.dismiss();
                            }
                        }.execute();
                    }
                });
                dialog.setPositiveButton("", new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The 24-hour path mirrors the 12-hour one, but sends "24" and stores 24.
                        dialog.setUI(getString(R.string._24_hours));

                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                CSSResult<Integer, String> result = HttpUtils.newInstance(ManageBabyActivity.this)
                                        .setTimeFormat(DemoApplication.getInstance().deviceId, String.valueOf(24));

                                return result.getStatus().intValue() == 200 ? "ok" : null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                if ("ok".equals(result)) {
                                    ToastUtil.show(ManageBabyActivity.this, R.string.setting_time_format_successfully);
                                    tv_timeShow.setText(R.string.hours_24);
                                    writeTimeFormatToNative(getString(R.string._24_hours));
                                } else {
                                    ToastUtil.show(ManageBabyActivity.this, R.string.setting_time_format_failed);
                                }

                                dialog.dismiss();
                            }
                        }.execute();
                    }
                });
            }
        });
    }

    /**
     * The preferences file is "timeFormat" plus the device id, so each watch keeps its own setting
     * under the key "timeFormat". A string that matches neither option writes nothing, though
     * commit still runs.
     */
    private void writeTimeFormatToNative(String str) {
        SharedPreferences settings = getSharedPreferences("timeFormat" + DemoApplication.getInstance().deviceId, 0);
        SharedPreferences.Editor editor = settings.edit();
        if (str.equals(getString(R.string._24_hours))) {
            editor.putInt("timeFormat", 24);

        } else if (str.equals(getString(R.string._12_hours))) {
            editor.putInt("timeFormat", 12);
        }

        editor.commit();
    }

    /**
     * Turns the stored number back into a label: 24 gives hours_24, 12 gives hours_12, and the
     * default of -1 (or any other number) gives null.
     */
    private String getTimeFormatFromNative() {
        SharedPreferences settings = getSharedPreferences("timeFormat" + DemoApplication.getInstance().deviceId, 0);
        int timeFormat = settings.getInt("timeFormat", -1);

        if (timeFormat == 24) {
            return getString(R.string.hours_24);
        } else if (timeFormat == 12) {
            return getString(R.string.hours_12);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before both downloads reported back still shows the progress dialog.
        progressDialog.dismiss();
        // onStop has normally unregistered the receiver already, so this second unregister usually
        // throws; the catch keeps that from stopping onDestroy.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e("", "Receiver is not registed");
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * deviceid starts as "" rather than null; onCreate overwrites it. relation is written by
     * onResume, parseJSON and message 8.
     */
    private String relation, deviceid = "", primaryAccount;

    /**
     * Also sets the relation and primaryAccount fields. Example:
     * {"me":"u1","primary":"u2","list":{"u1":"Father"}} gives "Father". With no "list" object, or
     * with text that is not valid JSON, the "elder" string set first is kept; if "me" is not in
     * the list, the result is "".
     */
    private String parseJSON(String response) {
        relation = getString(R.string.elder);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String state = jsonObject.optString("state");
            Log.e("state ", state + " #####");
            JSONObject list = jsonObject.optJSONObject("list");
            String me = jsonObject.optString("me");
            primaryAccount = jsonObject.optString("primary");
            if (list != null) {
                relation = list.optString(me);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return relation;
    }

    /**
     * Runs on the event pool and posts message 8. Its obj holds the response body only on status
     * 200; otherwise obj is null, and the handler shows the failure toast with the default
     * relationship.
     */
    Runnable runnableDownloadAlias = new Runnable() {

        @Override
        public void run() {

            CSSResult<Integer, String> result = HttpUtils.newInstance(
                    ManageBabyActivity.this).getFamilyMember(
                    DemoApplication.getInstance().deviceId);
            Message msg = new Message();
            msg.what = 8;
            if (result.getStatus() == 200)
                msg.obj = result.getResp();
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.managebaby_headimagelayout: // 修改头像
                intent = new Intent(ManageBabyActivity.this,
                        BabyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.managebaby_monitor_layout:
                intent = new Intent(this, Activity_ManageBaby_RelationShip.class);
                // The relationship screen gets the "isDad", "isMom" or "other" flag worked out
                // from the current relation text.
                intent.putExtra("isDadOrIsMom", getIsDadOrMom());
                startActivity(intent);
                break;

            // 查看余额
            case R.id.check_balance:
                // Only starts the balance check; CheckBalanceAsync deals with its own result.
                new CheckBalanceAsync(this).execute();
                break;

            // 充值
            case R.id.top_up_account:
                startActivity(new Intent(ManageBabyActivity.this, TopUpWatchAccActivity.class));
                break;

            case R.id.share_balance:
                startActivity(new Intent(ManageBabyActivity.this,ShareBalanceActivity.class));
                break;
            case R.id.managebaby_voice:
                new AlertDialog_SetWatchVoice(this).show();
                break;

            case R.id.managebaby_erweima:
                // When the application has an empty SIM code and the second character of the
                // device id is '8', '7' or '6', the code stored for this device is used and cached
                // in the application. A null SIM code skips this branch, and the id must have at
                // least two characters.
                String devID = DemoApplication.getInstance().deviceId;
                String simCode = DemoApplication.getInstance().simCode;
                if ("".equals(simCode) && (devID.charAt(1) == '8' || devID.charAt(1) == '7' || devID.charAt(1) == '6')) {
                    simCode = FilePreferenceStoreUtil.getInstance(getApplicationContext()).getCurrentDeviceSimCode(devID);
                    DemoApplication.getInstance().simCode = simCode;
                }
                // qr_code and nameOfKid are whatever has arrived so far and may still be null.
                Dialog barcodeDialog = new BarcodeDialog(ManageBabyActivity.this, qr_code, devID,
                        simCode, nameOfKid);
                barcodeDialog.show();
                break;
            case R.id.remote_poweroff:
                Dialog remotepoweroffDialog = new RemotePoweroffDialog(this, this);
                remotepoweroffDialog.show();
                break;
            case R.id.managebaby_btn_unbind:
				// The dialog is given mHandler; the result comes back as message 7, with arg1 0
				// for unbind and 1 for unfollow.
				Dialog unbindDialog = new UnbindDialog(this, this, mHandler,
						isUserAdmin);
				unbindDialog.show();
				break;
            case R.id.titlebar_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Same clean-up as unbindDeviceSuccess except that the white-list entry is kept; it ends on
     * its own toast and closes the screen.
     */
    private void unfollowSuccess() {
        // Must come before deviceId is cleared below, because deleteDevInfo reads the id from
        // DemoApplication.
        String did = deleteDevInfo();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).removeAdminInfo(did);
        DemoApplication.getInstance().deviceId = "";
        // Asks for the device list again now that this device is gone from the local data.
        HttpUtils.newInstance(getBaseContext()).deviceList();
        String username = FilePreferenceStoreUtil.getInstance(getBaseContext())
                .getUsername();
        // Clears the stored current device for the signed-in user, so no removed device is picked
        // next time.
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, "");
        ToastUtil.show(getBaseContext(), R.string.cancel_failed_successfully);
        this.finish();
    }

    // 解绑成功刷新界面
    private void unbindDeviceSuccess() {
        String did = deleteDevInfo();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).removeAdminInfo(did);
        DemoApplication.getInstance().deviceId = "";
        HttpUtils.newInstance(getBaseContext()).deviceList();
        String username = FilePreferenceStoreUtil.getInstance(getBaseContext())
                .getUsername();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, "");
        // Only a full unbind also turns off the device's white-list flag.
        FilePreferenceStoreUtil.getInstance(getBaseContext()).setWhiteList(did, false);
        ToastUtil.show(getBaseContext(), getString(R.string.unbind_succ));

        this.finish();
    }

    /**
     * Removes everything kept locally for the current device: the cached head image, its rows in
     * the device, safe-zone and location-history tables, the BabyRunDBManager data, the stored
     * receipt and the stored award. It returns the id so callers can go on clearing after
     * DemoApplication.deviceId is blanked.
     */
    private String deleteDevInfo() {
        File file = new File(ConstantParams.imagePath
                + DemoApplication.getInstance().deviceId);
        String path = ConstantParams.imagePath
                + DemoApplication.getInstance().deviceId;
        Log.e("unbindDeviceSuccess ", path);
        // delete's result is only logged; the database clean-up runs even when the file is absent
        // or cannot be removed.
        if (file.exists()) {
            boolean delete = file.delete();
            Log.e("delete ", delete + "");
        }

        SQLiteDBHelper.getInstance(getBaseContext()).execSQL("delete from device_table where devID='" + DemoApplication.getInstance().deviceId + "';");

        SQLiteDBHelper.getInstance(getBaseContext()).execSQL(
                "delete from safe_zone_table where id_device='" + DemoApplication.getInstance().deviceId + "';");

        SQLiteDBHelper.getInstance(getBaseContext()).execSQL(
                "delete from loc_his_table where did='" + DemoApplication.getInstance().deviceId + "';");

        String did = DemoApplication.getInstance().deviceId;
        BabyRunDBManager.getInstance(this).removeDbInfoByPid(did);
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeReceipt(did, null);
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeAward(did, "");
        return did;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DownloadDevRunnable.DOWNLOAD_DEV_INFO:
                    downloadDeviceInfoExcuted = true;
                    Device dev = (Device) msg.obj;

                    qr_code = dev.getQrCode();

                    nameOfKid = dev.getNameOfKid();
                    // The device's own SIM code replaces the application value, even when empty;
                    // checkSimCode then tries to fill an empty one.
                    DemoApplication.getInstance().simCode = dev.getSimCode();
                    useraccount = FilePreferenceStoreUtil.getInstance(ManageBabyActivity.this)
                            .getUsername();

                    // If qr_code is missing, checkQRCode fetches it on a new thread and calls
                    // checkSimCode from there. The direct checkSimCode call below then does
                    // nothing unless that fetch has already finished.
                    checkQRCode(dev);

                    checkSimCode(dev);
                    dowloadHeadIcon(dev);

                    break;

                case 6:
                    Bitmap bitmapSource = (Bitmap) msg.getData().getParcelable(
                            "image");
                    // A null image ends the handler early without the dialog check, which is fine
                    // because this message changes neither download flag.
                    if (bitmapSource != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // The rounded copy replaces the old bitmap, which is recycled first. The
                        // source is recycled once copied, and the rounded copy is what is saved
                        // through the event pool.
                        bitmap = BitmapUtil.getRoundedCornerBitmap(bitmapSource);
                        bitmapSource.recycle();
                        managebaby_image_headimage.setImageBitmap(bitmap);
                        EventHandlingPoolUtils.newInstance().saveBitmap(bitmap);
                    } else {
                        return;
                    }
                    break;

                case 7:

                    // 200 means the server accepted the request. arg1 picks the flow: 0 is unbind
                    // and 1 is unfollow. On any other status a matching failure toast is shown and
                    // the screen stays open.
                    int status = msg.getData().getInt("unbindDevice");
                    if (status == 200) {

                        if (msg.arg1 == 0) {
                            unbindDeviceSuccess();
                        } else if (msg.arg1 == 1) {
                            unfollowSuccess();
                        }

                    } else {
                        if (msg.arg1 == 0) {
                            ToastUtil.show(ManageBabyActivity.this.getBaseContext(),
                                    getString(R.string.unbind_fail));
                        }
                        if (msg.arg1 == 1) {
                            ToastUtil.show(getBaseContext(),
                                    R.string.cancel_follow_failed);
                        }
                    }
                    break;

                case 8:
                    downloadAccInfoExcuted = true;
                    String responseAlias = (String) msg.obj;
                    // Null means the download did not get status 200; the "elder" string is then
                    // shown and saved.
                    if (responseAlias != null) {
                        relation = parseJSON(responseAlias);
                        managebaby_tv_monitorpepole.setText(relation);
                    } else {
                        ToastUtil.show(getBaseContext(),
                                getString(R.string.get_relation_fail));
                        relation = getString(R.string.elder);
                        managebaby_tv_monitorpepole.setText(relation);
                    }

                    // Saved under account and device id; onResume reads this same entry back.
                    FilePreferenceStoreUtil.getInstance(getBaseContext()).storeUserNDevRelation(
                            httpaccountname, deviceid, relation);

                    break;
                default:
                    break;
            }
            // Example: if message 8 arrives first, only downloadAccInfoExcuted is true and the
            // dialog stays up. When device info then arrives, both are true and it is dismissed.
            // isShowing stops later refreshes from dismissing it again.
            if (downloadAccInfoExcuted
                    && downloadDeviceInfoExcuted
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Runs only when qr_code is null. A missing "qr" field yields "" rather than null, so
        // checkSimCode goes ahead; a null result or a non-200 status leaves everything as it was.
        private void checkQRCode(final Device dev) {
            if (qr_code == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext()).qr_view(deviceid);
                        if (result != null && result.getStatus() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getResp());
                                qr_code = jsonObject.optString("qr");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            checkSimCode(dev);
                        }
                    }
                }).start();
            }
        }

        // Does something only when a QR code is known and the application SIM code is null or
        // empty. The stored code for the device comes first; only when that is "" does a thread
        // ask judgeSettingIOT, with the QR code, for a "no" field.
        private void checkSimCode(final Device dev) {
            if (qr_code != null && (DemoApplication.getInstance().simCode == null || "".equals(DemoApplication.getInstance().simCode))) {

                // 先检查本地保存有没有simcode
                String simCode = FilePreferenceStoreUtil.getInstance(getBaseContext())
                        .getCurrentDeviceSimCode(dev.getDevice_id());
                if (!simCode.equals("")) {
                    DemoApplication.getInstance().simCode = simCode;
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext()).judgeSettingIOT(qr_code);
                            if (result.getStatus() == 200) {
                                try {
                                    JSONObject jsonObj = new JSONObject(result.getResp());
                                    if (jsonObj.has("no")) {
                                        String simCode = jsonObj.getString("no");
                                        // The new SIM code goes into the application, the local
                                        // store and an uploaded device record. That record copies
                                        // the other fields from dev, sets modeType 1 and adds the
                                        // SIM and QR codes.
                                        DemoApplication.getInstance().simCode = simCode;
                                        FilePreferenceStoreUtil.getInstance(getBaseContext())
                                                .StoreDeviceSimCode(deviceid, simCode);
                                        Device device = new Device.Builder(getBaseContext(),
                                                dev.getDevice_id())
                                                .birthday(dev.getBirthday())
                                                .nameOfKid(dev.getNameOfKid())
                                                .grade(dev.getGrade())
                                                .modeType(1)
                                                .receipt(dev.getReceipt())
                                                .admin(dev.getAdmin())
                                                .simCode(simCode)
                                                .qrCode(qr_code).build();
                                        EventHandlingPoolUtils.newInstance().execute(
                                                new UploadDevInfoRunnable(getApplicationContext(), device, false, null));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    };

    // download head icon file
    private void dowloadHeadIcon(Device dev) {
        if (dev != null) {

            if (!isUserAdmin && useraccount != null) {
                remote_poweroff.setVisibility(View.GONE);
                managebaby_btn_unbind.setText(R.string.cancel_follow);
            }

            if (dev.getBirthday() != null)
                managebaby_tv_birthday.setText(getString(R.string.birth_title_manage_baby)
                        + dev.getBirthday());
            if (dev.getNameOfKid() != null)
                managebaby_tv_grade.setText(getString(R.string.nickname) + " " + dev.getNameOfKid());
            // Receives mHandler so it can report back; the receipt and setLocalData(true) come
            // from the device record.
            DownloadImageRunnable downloadImg = new DownloadImageRunnable(getBaseContext(), mHandler, dev.getDevice_id());
            downloadImg.setReceipt(dev.getReceipt());
            downloadImg.setLocalData(true);
            EventHandlingPoolUtils.newInstance().execute(downloadImg);
        }
    }

    /**
     * Changes only the label text; the relation field and the stored relationship stay as they
     * were.
     */
    public void setMonitorPepole(String string) {
        managebaby_tv_monitorpepole.setText(string);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * When the screen is closing, the exit animations play, the reverse of the open animations
     * chosen in onCreate.
     */
    protected void onPause() {
        super.onPause();

        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);
        }
    }
}
