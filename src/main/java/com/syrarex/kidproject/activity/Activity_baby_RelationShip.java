/*
 * Asks the user for their relation to a device during binding and uploads it, together with the
 * device details when the device is new. The hadBond extra chooses the path. When it equals
 * hadBond, only the alias is uploaded, and device info is downloaded to fill in the kid name and
 * admin; otherwise setDevInfo also builds and uploads a Device from the intent extras. Worker
 * results reach mHandler, which counts them and calls actBaseOnHttpResult once enough have
 * arrived. checkCondition then decides between closing the screen with a tab-change broadcast and
 * showing a retry toast.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.DialogAtyRelation;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.runnable.DownloadDevRunnable;
import com.syrarex.kidproject.runnable.UploadDevInfoRunnable;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class Activity_baby_RelationShip extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox cbRelationFather;
    private CheckBox cbRelationMother;

    private ProgressDialog mProgressDialog;
    private String relation;
    private Device device;
    private String kidName;
    private String accountname;
    private Intent intent_RelationShip;
    private String account;
    private String qr_code;
    private String simCode;
    private String nickName;
    private String birthday;
    private String receipt;
    private String grade;
    /**
     * Compared only through "hadBond".equals, so a null from a missing extra simply selects the
     * new-device path.
     */
    private String hadBond = "";

    /**
     * Set by mHandler to 1 for message 1 and to 2 for message 2; it stays 0 until such a message
     * arrives.
     */
    protected int devUploadExcuted;
    /**
     * Becomes 1 after the alias upload returned 200 and 2 after any other status.
     */
    protected int aliasSent;
    protected int accUploadExcuted;
    /**
     * Counts the results received since the last failed check; the download message is not
     * counted.
     */
    private int count;
    private JSONArray jsonArray;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Incremented before the switch; the DOWNLOAD_DEV_INFO case takes it back, so that
            // message never counts.
            count++;
            switch (msg.what) {
                case 1:
                    devUploadExcuted = 1;
                    break;
                case 2:
                    devUploadExcuted = 2;
                    break;
                case 3:
                    aliasSent = 1;
                    break;
                case 4:
                    aliasSent = 2;
                    break;
                case DownloadDevRunnable.DOWNLOAD_DEV_INFO:
                    count--;
                    // The downloaded details replace kidName and accountname only on the hadBond
                    // path. The case then returns without judging success.
                    if ("hadBond".equals(hadBond)) {
                        Device dev = (Device) msg.obj;
                        kidName = dev.getNameOfKid();
                        accountname = dev.getAdmin();
                    }
                    return;
            }
            // On the hadBond path only the alias upload runs, so one result is enough. On the
            // new-device path both results must arrive: for example, messages 1 then 3 bring count
            // to 2 and trigger the check.
            if ("hadBond".equals(hadBond) || count >= 2)
                actBaseOnHttpResult();
        }
    };

    private void actBaseOnHttpResult() {
        boolean success = checkCondition();
        if (success) {
            mProgressDialog.dismiss();
            // On success the device's GPS location is requested, and the broadcast with change 0
            // is sent before this screen closes.
            HttpUtils.newInstance(getBaseContext()).getGPSLoc(DemoApplication.getInstance().deviceId, false);
            Intent intent = new Intent("tab.change");
            intent.putExtra("change", 0);
            sendBroadcast(intent);
            finish();
        }
        else {
            // Resetting count makes the next attempt wait again for its own pair of results.
            count = 0;
            ToastUtil.show(getBaseContext(), R.string.setting_info_failer_try_again);
            mProgressDialog.dismiss();
        }
    }

    private boolean checkCondition() {
        boolean s = false;
        // New device: the device upload and the alias must both have succeeded. hadBond: only the
        // alias matters. For example, devUploadExcuted 2 with aliasSent 1 fails on the new-device
        // path.
        boolean bindSuccess = devUploadExcuted == 1 && aliasSent == 1;
        boolean jumpSuccess = "hadBond".equals(hadBond) && aliasSent == 1;
        if (bindSuccess || jumpSuccess) s = true;
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.layout_baby_relationship);
        intent_RelationShip = getIntent();
        qr_code = intent_RelationShip.getStringExtra("qrcode");
        hadBond = intent_RelationShip.getStringExtra("hadBond");
        simCode = intent_RelationShip.getStringExtra("simcode");
        account = intent_RelationShip.getStringExtra("account");
        nickName = intent_RelationShip.getStringExtra("nickName");
        birthday = intent_RelationShip.getStringExtra("birthday");
        receipt = intent_RelationShip.getStringExtra("receipt");
        grade = intent_RelationShip.getStringExtra("grade");
        findViewById(R.id.complete).setOnClickListener(this);
        findViewById(R.id.btn_baby_father).setOnClickListener(this);
        findViewById(R.id.baby_mother_btn).setOnClickListener(this);
        cbRelationFather = (CheckBox) findViewById(R.id.cb_relation_father);
        cbRelationMother = (CheckBox) findViewById(R.id.cb_relation_mother);
        // Unlike the manage screen, these boxes are tappable, and their check events, not the
        // buttons, start the upload.
        cbRelationFather.setOnCheckedChangeListener(this);
        cbRelationMother.setOnCheckedChangeListener(this);
        View titleBarManage = findViewById(R.id.titleBar_manage);
        TextView titleBarTitle = (TextView) titleBarManage.findViewById(R.id.titlebar_title);
        titleBarTitle.setText(R.string.setting_relationship_with_kid);
        jsonArray = new JSONArray();
        Map<String, Object> deviceid = new LinkedHashMap<String, Object>();
        deviceid.put("deviceid", DemoApplication.getInstance().deviceId);
        jsonArray.put(deviceid);
        count = 0;
        // For an existing binding, start from the account in the intent and let the downloaded
        // device override it; otherwise use the saved user.
        if ("hadBond".equals(hadBond)) {
            accountname = account;
            // Its result comes back to mHandler as DOWNLOAD_DEV_INFO.
            DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this, mHandler, DemoApplication.getInstance().deviceId);
            EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
        }
        else {
            SharedConfig config = new SharedConfig(this);
            SharedPreferences preferences = config.GetConfig();
            accountname = preferences.getString("UserI", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                DialogAtyRelation dialogAtyRelation = new DialogAtyRelation(Activity_baby_RelationShip.this, bRInterface);
                dialogAtyRelation.show();
                break;
            case R.id.baby_mother_btn:
                // setChecked fires onCheckedChanged only when the state changes, so pressing a
                // button whose box is already checked uploads nothing; the other box is not
                // cleared here.
                cbRelationMother.setChecked(true);
                break;
            case R.id.btn_baby_father:
                cbRelationFather.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void setRelationShip() {
        if (relation != null && !"".equals(relation)) {
            // More than 10 characters gets a length toast, and nothing is uploaded.
            if (relation.length() > 10) {
                ToastUtil.show(this, R.string.insert_word_out_of_length);
            }
            else {
                // Device info is uploaded only on the new-device path; the hadBond path relies on
                // the alias result alone.
                if (!("hadBond".equals(hadBond))) {
                    setDevInfo();
                }
                // The uploads run on the pool, and their results reach mHandler, which dismisses
                // mProgressDialog.
                EventHandlingPoolUtils.newInstance().execute(runnableUploadAlias);
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.setting_relationship));
                mProgressDialog.show();
            }
        }
        else {
            ToastUtil.show(this, R.string.relation_not_be_empty);
        }
    }

    private void setDevInfo() {
        Device.Builder builder = new Device.Builder(this, DemoApplication.getInstance().deviceId);
        // A null or empty nickname falls back to the default kid name resource.
        if ("".equals(nickName) || nickName == null) {
            nickName = getString(R.string.baby_default_name);
        }
        device = builder.qrCode(qr_code).simCode(simCode).admin(accountname).nameOfKid(nickName).birthday(birthday).grade(grade).receipt(receipt)
                .build();
        // mHandler is handed to this worker so it can post its result. The sim code is also stored
        // locally under the device id.
        EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(getApplicationContext(), device, true, mHandler));
        FilePreferenceStoreUtil.getInstance(this.getBaseContext()).StoreDeviceSimCode(DemoApplication.getInstance().deviceId, simCode);
    }

    Runnable runnableUploadAlias = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", DemoApplication.getInstance().deviceId);
            params.put("alias", relation);
            HttpUtils httpUtils = HttpUtils.newInstance(getBaseContext());
            CSSResult<Integer, String> resul = httpUtils.sendAlias(params);
            int statusCode = resul.getStatus();
            // Message 3 marks the alias as sent; any status other than 200 sends 4.
            if (statusCode == 200) {
                mHandler.sendEmptyMessage(3);
                // isAlias is 2 on both paths when it is passed to setRelation.
                int isAlias = 2;
                if ("hadBond".equals(hadBond)) {
                    isAlias = 2;
                }
                DemoApplication.getInstance().setRelation(DemoApplication.getInstance().deviceId, relation, isAlias);
                InteractiveBabyActivity.needReFresh = true;
            }
            else {
                mHandler.sendEmptyMessage(4);
            }

        }
    };

    /**
     * Passed to DialogAtyRelation; custom text it hands back goes through the same checks and
     * upload as a checkbox choice.
     */
    BabyRelationInterface bRInterface = new BabyRelationInterface() {
        @Override
        public void onRelationSet(String relationShip) {
            relationShip(relationShip);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows a reminder toast asking for a relationship. Returning false for every
        // key reports nothing as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ToastUtil.show(this, R.string.insert_relationship);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored; only a box becoming checked sets and uploads a relation.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_relation_father:
                    relationShip(getString(R.string.father));
                    break;
                case R.id.cb_relation_mother:
                    relationShip(getString(R.string.mother));
                    break;

                default:
                    break;
            }
        }
    }

    private void relationShip(String mRelationshipString) {
        relation = mRelationshipString;
        setRelationShip();
    }

    /**
     * Callback type also used by Activity_ManageBaby_RelationShip for its custom-relation dialog.
     */
    public interface BabyRelationInterface {
        void onRelationSet(String relationShip);
    }

    private void finishCurrentAty() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishCurrentAty();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reverse of the opening animation plays only when the activity is really closing.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

}
