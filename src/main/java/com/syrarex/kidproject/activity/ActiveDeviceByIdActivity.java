/*
 * Binds a device to the user's account from an 8-character device id (pid) and an 8-character
 * security key typed on this screen. The bind button checks the stored device count and then calls
 * newBind, which shows a progress dialog and runs CheckIotAsync. Depending on its callback, the
 * flow may first ask for the watch number and upload it, then runs runnableForSafeCodeCheck on a
 * worker thread, which calls bindDeviceByid and hands the result to updateUIThread to branch on
 * the returned state. State 1 starts delayed polling of the device list, and a "BIND_SUCCESS"
 * broadcast can end the wait sooner. The fields pid, akey, simCode, mProgressDialog, isBind and
 * hasFailed are shared by the callbacks, threads and receiver.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.Manifest;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.CheckIotAsync;
import com.syrarex.kidproject.asyncTask.UploadWatchNumAsync;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_EnterMessage;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_InsertWatchNum;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.customerAlertDialog.OnCheckIotResultListener;
import com.syrarex.kidproject.customerAlertDialog.OnSendWatchNumResultListener;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeviceByIdActivity extends Activity {

    private EditText            edit_pid;
    private EditText            edit_akey;
    private Button              btn_nr_ms;
    protected ProgressDialog    mProgressDialog;
    private String              akey;
    private String              pid;
    private String              simCode;
    private boolean             isBind;
    private ImageView           helpIv;
    private TextView            tv;
    private BindProgressBroadcast broadcast;
    private AlertDialog_InsertWatchNum adInsert;
    /**
     * Upper bound on bound devices: with a stored "dev_size" of 6 or more the bind button only
     * shows a toast and never reaches newBind.
     */
    private static final int DEVICE_QUANTITY_MAX = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_active_bind_dev);
        Slidr.attach(this, 0, 0);
        tv = findViewById(R.id.textView2);
        edit_pid = findViewById(R.id.edit_pid);
        edit_akey = findViewById(R.id.edit_akey);
        btn_nr_ms = findViewById(R.id.btn_nr_ms);
        helpIv = findViewById(R.id.helpIv);
        edit_pid.setHint(R.string.insert_pid);
        btn_nr_ms.setText(getString(R.string.activate_and_bind));
        tv.setText(getString(R.string.insert_pid_and_security_code));
        // The extra only seeds pid; each bind click replaces it with the trimmed text of edit_pid,
        // and a successful bind reply can replace it again with the server's "id".
        pid = getIntent().getStringExtra("pid");
        initTitleBar();
        helpIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActiveDeviceByIdActivity.this, HelpActivity.class));
            }
        });
         btn_nr_ms.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
                 // "dev_size" defaults to 0 when no value is stored, so a fresh install always
                 // passes this check.
                 if (new SharedConfig(ActiveDeviceByIdActivity.this).GetConfig().getInt("dev_size", 0) >= DEVICE_QUANTITY_MAX){
                     ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.device_list_full_can_not_add_one);
                 }else {
                     // Both inputs are trimmed first, so " 12345678 " passes the 8-character
                     // checks in newBind.
                     pid = edit_pid.getText().toString().trim();
                     akey = edit_akey.getText().toString().trim();
                    // newBind runs the old-style length validation itself, so no input check is
                    // needed here.
                    newBind();
                }
             }
         });

          broadcast = new BindProgressBroadcast();
          IntentFilter filter = new IntentFilter();
          filter.addAction("BIND_SUCCESS");
          // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
          // NOT_EXPORTED means only broadcasts from this app's own process can deliver
          // "BIND_SUCCESS". Below it, only a sender holding the app's own signature permission can.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
          } else {
              registerReceiver(broadcast, filter, Manifest.permission.JPUSH_MESSAGE, null);
          }
     }

    private void newBind() {
        // Only lengths are validated, not content. The pid is checked before the key, so with both
        // wrong the user sees only the pid-length message.
        if (pid.length()==8) {
            if (akey.length()==8){
                // A fresh dialog is created for each attempt; every later callback, the upload
                // dialog and the polling code dismiss or reuse this same field.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.binding_waiting_for_device_reply));
                mProgressDialog.show();
                // The callbacks split the flow. onSetWatchNum hides the dialog and asks for the
                // watch number. onIsSetWatchNum stores the returned sim code, and onIsIOT keeps
                // none; both leave the dialog up and start the bind thread, whose UI update
                // dismisses it. The three error callbacks dismiss it and show a toast.
                new CheckIotAsync(this,pid, akey, new OnCheckIotResultListener() {
                    @Override
                    public void onSetWatchNum() {
                        mProgressDialog.dismiss();
                        showInsertNumDialog();
                    }

                    @Override
                    public void onIsSetWatchNum(String simcode) {
                        simCode = simcode;
                        new Thread(runnableForSafeCodeCheck).start();
                    }

                    @Override
                    public void onIsIOT() {
                        new Thread(runnableForSafeCodeCheck).start();
                    }

                    @Override
                    public void onParamError() {
                        mProgressDialog.dismiss();
                        ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.binding_failed);
                    }

                    @Override
                    public void onNetError() {
                        mProgressDialog.dismiss();
                        ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.check_net_work_connect);
                    }

                    @Override
                    public void onError(int status) {
                        mProgressDialog.dismiss();
                        ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.getting_data_failed);
                    }
                }).execute();
            }else {
                // Reached when the pid has 8 characters but the key does not.
                ToastUtil.show(this,R.string.insert_safe_code_eight_digit_security_code);
            }
        }else {
            ToastUtil.show(this, R.string.pid_length_8);
        }
    }

    /**
     * Same length rules as newBind, but it skips CheckIotAsync and starts the bind thread
     * directly. A pid matched by PT33Manager.isAnHuiTel gets a notice dialog whose close button
     * also finishes the screen.
     */
    private void oldBind() {
        if (pid.length()==8) {
            if (PT33Manager.isAnHuiTel(pid)){
                final AlertDialog_Message adMsg = new AlertDialog_Message(this);
                adMsg.setTitle(R.string.hint);
                adMsg.setMessage(R.string.message_for_anhui_bind_notify);
                adMsg.setPositiveButton(R.string.close, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adMsg.dismiss();
                        finish();
                    }
                });
            }else if (akey.length()==8){
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.binding_waiting_for_device_reply));
                mProgressDialog.show();
                new Thread(runnableForSafeCodeCheck).start();
            }else {
                ToastUtil.show(this,R.string.insert_safe_code_eight_digit_security_code);
            }
        }else {
            ToastUtil.show(this, R.string.pid_length_8);
        }
    }

    private void showInsertNumDialog() {
        // The dialog is built from the current pid and akey; its dictionary later carries the
        // typed number under the "no" key and is sent as-is to UploadWatchNumAsync.
        adInsert = AlertDialog_InsertWatchNum.getInstance(this,null,pid,akey);
        adInsert.setPositiveButton(R.string.ok,new OnClickListener() {
            @Override
            public void onClick(View v) {
                final HashMap<String, String> dict = adInsert.getdict();
                simCode = dict.get("no");
                // An empty or missing number keeps the dialog open with a toast and sends nothing.
                if (simCode == null || "".equals(simCode)) {
                    ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.watch_num_empty);
                } else {
                    // The progress dialog was dismissed by onSetWatchNum before this dialog
                    // opened, so it is shown again here with the upload message.
                    mProgressDialog.setMessage(getString(R.string.device_number_uploading));
                    mProgressDialog.show();
                    new UploadWatchNumAsync(ActiveDeviceByIdActivity.this, dict, new OnSendWatchNumResultListener() {
                        @Override
                        public void onSuccess(String simCode) {
                            // The sim code from the upload response replaces the one typed in the
                            // dialog; this value is what every success path passes on as the
                            // "simcode" extra.
                            ActiveDeviceByIdActivity.this.simCode = simCode;
                            Log.e("", "onUploadWatch Success simCode="+simCode);
                            adInsert.dismiss();
                            // The bind request starts before the dialog text changes; its result
                            // reaches the UI thread through runOnUiThread, so it is handled after
                            // this callback returns.
                            new Thread(runnableForSafeCodeCheck).start();

                            if(mProgressDialog==null){
                                mProgressDialog = new ProgressDialog(ActiveDeviceByIdActivity.this);
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.setMessage(getString(R.string.binding_waiting_for_device_reply));
                                mProgressDialog.show();
                            }else {
                                mProgressDialog.setMessage(getString(R.string.binding_waiting_for_device_reply));
                            }
                        }

                        @Override
                        public void onNetErroe() {
                            mProgressDialog.dismiss();
                            ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.submit_failed_check_network_connect);
                        }

                        @Override
                        public void onError(Integer status) {
                            mProgressDialog.dismiss();
                            ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.submit_failed_retry);
                        }
                    }).execute();
                }
            }
        });
        adInsert.setNegativeButton(R.string.cancel,new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel shows a failure toast and closes only the number dialog; the progress
                // dialog was already dismissed, so the user can press bind again.
                ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.binding_failed);
                adInsert.dismiss();
            }
        });
    }

    /**
     * Created when the activity is built on the main thread, so delayed polling callbacks posted
     * here run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending 20 s or 15 s poll so that runnableCheckDevice is not started after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate; the receiver is registered once per instance,
        // so it is unregistered exactly once here.
        unregisterReceiver(broadcast);
    }

    /**
     * One shared Runnable instance, run on a new plain Thread each time, because bindDeviceByid
     * blocks on the network.
     */
    private Runnable runnableForSafeCodeCheck = new Runnable() {
        private CSSResult<Integer, String> bindDeviceByid;
        // Kept across runs: when the reply is null, is not valid JSON or has no "state", the value
        // from the previous run is reused, which is "-1" on the first run.
        private String state="-1";
        @Override
        public void run() {
            bindDeviceByid = HttpUtils.newInstance(getBaseContext()).bindDeviceByid(pid, akey);

            String resp = bindDeviceByid.getResp();
            Log.e("resp ", "" + resp);
            if (resp!=null){
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.has("id")){
                        // The server's id overwrites pid; setDeviceid and the device-list polling
                        // then use this id instead of the typed one.
                        pid = jsonObject.getString("id");
                    }
                    if (jsonObject.has("state")){
                        state = jsonObject.getString("state");
                    }

                } catch (JSONException e1) {
                    // A parse failure leaves pid and state as they were and still reports the HTTP
                    // status below.
                    e1.printStackTrace();
                }
            }
            // Both the parsed state and the raw result go to the UI thread, where the HTTP status
            // is checked before the state.
            updateUIThread(state, bindDeviceByid);
        }
    };

    private void updateUIThread(final String state,final CSSResult<Integer, String> bindDeviceByid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any non-200 HTTP status counts as a bind failure, whatever the body holds.
                if (bindDeviceByid.getStatus() == 200) {
                    // State 0: bound now. The add-device screen is told to close, the id is
                    // stored, and the user goes on to SetBabyInfoAty with the sim code.
                    if (Integer.valueOf(state) == 0) {
                        finishStartAddNewDevice();
                        setDeviceid(pid);
                        mProgressDialog.dismiss();
                        Intent intent = new Intent(ActiveDeviceByIdActivity.this,SetBabyInfoAty.class);
                        intent.putExtra("simcode", simCode);
                        startActivity(intent);
                        ToastUtil.show(getBaseContext(), R.string.binding_success);
                        finish();
                    } else if (Integer.valueOf(state) == -1) {
                        finishStartAddNewDevice();
                        setDeviceid(pid);
                        mProgressDialog.dismiss();
                        ToastUtil.show(getBaseContext(), R.string.you_have_bonded_the_device);
                        //设备已绑定，跳转到亲属关系
                        Intent intent = new Intent(getBaseContext(),Activity_baby_RelationShip.class);
                        intent.putExtra("hadBond","hadBond");
                        intent.putExtra("simcode", simCode);
                        startActivity(intent);
                        finish();
                    } else if (Integer.valueOf(state) == 1) {
                        // State 1: the device has not confirmed yet. The progress dialog stays up
                        // and, after 20000 ms, runnableCheckDevice is run on the event pool. A
                        // "BIND_SUCCESS" broadcast arriving meanwhile finishes the screen, and
                        // onDestroy then cancels this pending check.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
                            }
                        }, 20000);
                    } else if (Integer.valueOf(state) == 2) {
                        // States 2 and 3 and any other value end the wait; state 3 offers to ask
                        // to follow the device instead.
                        mProgressDialog.dismiss();
                        ToastUtil.show(getBaseContext(), R.string.register_the_device);
                    } else if (Integer.valueOf(state) == 3) {
                        mProgressDialog.dismiss();
                        showDialog();
                    }else {
                        mProgressDialog.dismiss();
                        ToastUtil.show(getBaseContext(), R.string.qr_code_error);
                    }
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.show(getBaseContext(), R.string.binding_failed);
                }
            }
        });
    }


    /**
     * 安全码错误，申请关注该设备
     */
    public void showDialog() {
        // Shown when the bind reply has state 3; the positive button sends a follow request for
        // the same pid and key.
        final AlertDialog_EnterMessage avail = new AlertDialog_EnterMessage(this);
        avail.setPositiveButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                avail.dismiss();
                // The request runs off the UI thread. doInBackground maps a status of -1 to "-1",
                // any other non-200 status to "400", and a 200 status to the raw body, which
                // onPostExecute parses.
                new AsyncTask<String,Void,String>(){

                    @Override
                    protected String doInBackground(String... params) {
                        CSSResult<Integer, String> followApply = HttpUtils.newInstance(ActiveDeviceByIdActivity.this).follow_req(pid,akey);
                        if (followApply.getStatus()==200){
                            return followApply.getResp();
                        }else if (followApply.getStatus()==-1){
                            return "-1";
                        }else {
                            return "400";
                        }
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if ("-1".equals(result)){
                            ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.network_problem_check_please);
                        }else if ("400".equals(result)){
                            ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.send_info_failed_send_again);
                        }else {
                            try {
                                JSONObject json = new JSONObject(result);
                                String state = json.optString("state");
                                // Only state "0" leaves this screen: the verification screen gets
                                // the returned id and account plus the pid, key and sim code
                                // needed to finish the follow request.
                                if ("0".equals(state)) {
                                    Intent intent = new Intent(getApplicationContext(),Activity_InputVerifyNumber.class);
                                    String id = json.optString("id");
                                    String account = json.optString("account");
                                    intent.putExtra("id", id);
                                    intent.putExtra("account", account);
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("ak", akey);
                                    intent.putExtra("simcode", simCode);
                                    startActivity(intent);
                                    finish();
                                } else if ("1".equals(state)) {
                                    // States "1" to "8" each show their own message; any other
                                    // state, or a body that is not JSON, shows nothing.
                                    ToastUtil.show(getApplicationContext(),R.string.email_format);
                                } else if ("2".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.resolve_qr_code_failed);
                                } else if ("3".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.device_has_been_bonded_by_main_account);
                                } else if ("4".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.it_is_main_account);
                                } else if ("5".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.child_account_quantity_limit);
                                } else if ("6".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.child_account_phone_number_error);
                                } else if ("7".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.main_account_phone_number_error);
                                } else if ("8".equals(state)) {
                                    ToastUtil.show(getApplicationContext(),R.string.you_have_followed_this_device);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute();
            }
        });
        avail.setNegativeButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                avail.dismiss();
            }
        });
    }

    /**
     * 绑定成功，跳转，并结束添加设备的界面
     */
    private void finishStartAddNewDevice() {
        // Sent as a plain action broadcast with no extras; every success path sends it before
        // storing the device id.
        Intent intentStartAdd = new Intent("com.syrarex.activity.StartAddNewDevice.finish");
        sendBroadcast(intentStartAdd);
    }

    /**
     * Keeps the current device in two places: the application object for this process and the
     * per-user preference file, keyed by the stored username.
     */
    private void setDeviceid(String deviceid){
        //存入内存
        DemoApplication.getInstance().deviceId = deviceid;
        //存入文件
        String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
    }

    private void initTitleBar() {
        View include_nr = findViewById(R.id.include_nr);
        TextView titlebar_title = (TextView) include_nr.findViewById(R.id.titlebar_title);
        titlebar_title.setText(R.string.insert_device_info);
        ImageView titlebar_back = (ImageView) include_nr.findViewById(R.id.titlebar_back);
        titlebar_back.setImageResource(R.drawable.icon_back);
        titlebar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes; no bind request or pending poll is cancelled here,
                // as onDestroy clears the handler.
                finishCurrentAty();
            }
        });
    }
    private void finishCurrentAty() {
        finish();
    }
    /**
     * 监听手机返回键
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; finishCurrentAty then calls finish
        // again.
        super.onBackPressed();
        finishCurrentAty();
    }

    // 监听finish状态
    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation is applied only when the activity is actually finishing, not when
        // another screen covers it.
        if (isFinishing()){
            overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
        }
    }

    /**
     * 判断是否设置安全码的接口
     */
    class JudgeIotTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{
        private String qrCode;

        /**
         * Takes the QR code that GetQrCodeTask read from qr_view; the code is also sent on as the
         * "qrcode" extra on success.
         */
        public JudgeIotTask(String qr) {
            qrCode =qr;
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            return HttpUtils.newInstance(getApplicationContext()).judgeSettingIOT(qrCode);
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            super.onPostExecute(result);
            int status = result.getStatus();
            // With HTTP 200, only a JSON "state" of 1 acts: it reads the sim code from "no" and
            // opens SetBabyInfoAty; other states and parse errors leave the screen and dialog as
            // they are.
            if (status == 200) {
                try {
                    JSONObject jsonObj = new JSONObject(result.getResp());
                    int state = jsonObj.getInt("state");
                    switch (state) {
                        case 1:
                            simCode = jsonObj.getString("no");
                            mProgressDialog.dismiss();

                            Intent intent = new Intent(ActiveDeviceByIdActivity.this,SetBabyInfoAty.class);
                            intent.putExtra("qrcode", qrCode);
                            intent.putExtra("simcode", simCode);
                            startActivity(intent);
                            ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.binding_success);
                            finish();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if(status==-1){
                ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.check_net_work_connect);
            } else {
                //绑定失败
                ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.binding_failed);
            }
        }
    }

    class GetQrCodeTask extends AsyncTask<String, Void, String>{
        /**
         * Its own copy of the id, fixed at construction, so later changes to the activity's pid
         * field do not affect this request.
         */
        private String pid;

        public GetQrCodeTask(String pid) {
            this.pid=pid;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            CSSResult<Integer, String> qr_view = HttpUtils.newInstance(getBaseContext()).qr_view(pid);
            // A non-200 status leaves result null, which onPostExecute treats as failure.
            if (qr_view.getStatus() == 200) {
                Log.e("qr_view.getResp()", "asdfa*****" + qr_view.getResp());
                result = qr_view.getResp();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result == null){
                //获取失败,请稍后再试
                mProgressDialog.dismiss();
                ToastUtil.show(getBaseContext(), R.string.binding_failed_try_again);
            }else {
                //获取二维码成功，准备检测手表是否已设置安全码
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The "qr" value chains into JudgeIotTask, so the two tasks run one after the
                    // other and never overlap.
                    String qrCode = jsonObj.getString("qr");

                    JudgeIotTask iotTask = new JudgeIotTask(qrCode);
                    iotTask.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polls the device list while a bind waits in state 1. It is first started 20 s after the bind
     * reply and then reschedules itself every 15 s.
     */
    Runnable runnableCheckDevice = new Runnable() {

        private CSSResult<Integer, String> deviceList;

        @Override
        public void run() {
            //查询设备，状态是否有变化
            HttpUtils util = HttpUtils.newInstance(getBaseContext());

            // Blocking call on an event-pool thread; the UI thread reads the stored result
            // afterwards in showDataOnUi.
            deviceList = util.deviceListSync();
            showDataOnUi();
        }

        private void showDataOnUi() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设备已在设备列表中
                    String deviceInfo = deviceList.getResp();
                    // Success is a plain substring test: any occurrence of the pid text anywhere
                    // in the raw list response counts as bound.
                    if(deviceInfo != null && deviceInfo.contains(pid)){
                        mProgressDialog.dismiss();
                        // isBind is shared with BindProgressBroadcast, so whichever of the two
                        // sees success first navigates and the other does nothing.
                        if(!isBind) {
                            finishStartAddNewDevice();
                            isBind = true;
                            setDeviceid(pid);
                            Intent intent = new Intent(ActiveDeviceByIdActivity.this,SetBabyInfoAty.class);
                            intent.putExtra("simcode", simCode);
                            startActivity(intent);
                            ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.binding_success);
                            finish();
                        }
                    }else {
                        //不在设备列表中，间隔15秒再查询一次，超过次数则绑定失败
                        if(reBindIndex++==MAX_REBIND_INDEX){
                            // Resetting the counter lets a later bind attempt poll the full 7
                            // times again.
                            reBindIndex=0;
                            mProgressDialog.dismiss();
                            // Once set, it is never cleared in this class, so a "BIND_SUCCESS"
                            // arriving later in this screen's life is ignored.
                            hasFailed = true;
                            ToastUtil.show(ActiveDeviceByIdActivity.this,R.string.binding_failed_try_again);
                        }else{
                            // Posted on the main-thread handler so onDestroy can cancel it; the
                            // check itself goes back to the event pool.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
                                }
                            }, 15000);
                        }
                    }
                }
            });
        }
    };
    /**
     * Handles the "BIND_SUCCESS" action registered in onCreate and completes the bind the same way
     * a successful poll does.
     */
    class BindProgressBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored after polling has given up or after a success has already been handled, so
            // the next screen never opens twice.
            if(!hasFailed&&!isBind) {
                finishStartAddNewDevice();
                isBind = true;
                setDeviceid(pid);

                // The progress dialog is assumed to exist here; it was created by newBind before
                // any bind request started.
                mProgressDialog.dismiss();
                //绑定成功，跳转到设置宝贝信息
                Intent intentAddRelation = new Intent(ActiveDeviceByIdActivity.this,SetBabyInfoAty.class);
                intentAddRelation.putExtra("simcode", simCode);
                startActivity(intentAddRelation);
                ToastUtil.show(ActiveDeviceByIdActivity.this, R.string.binding_success);

                // Finishing triggers onDestroy, which removes any pending poll from the handler.
                finishCurrentAty();
            }
        }
    }

    /**
     * Number of device-list checks already made in the current polling run; see
     * runnableCheckDevice for how it is counted.
     */
    private int reBindIndex=0;
    /**
     * With the post-increment comparison, this value allows 7 checks in total before the bind is
     * reported as failed.
     */
    private final int MAX_REBIND_INDEX=6;
    private boolean hasFailed=false;
}
