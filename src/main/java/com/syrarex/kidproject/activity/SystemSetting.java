/*
 * Shows and saves per-user switches for track playback, vibration, voice and lock, and offers
 * logout and back actions. onCreate reads the current user from SharedConfig and opens a
 * preferences file named after that user. It sets each SwitchButton from that file and only then
 * attaches this activity as the change listener. Each toggle writes its key to that file and then
 * runs a side effect: track playback also writes a per-user flag to the shared "drawline" file,
 * vibration and voice play a sample, and lock hands off to LokerSettingActivity, whose result code
 * sets the lock switch back.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.SwitchButton;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.LogoutAccount;
import com.syrarex.kidproject.util.VibratorUtil;
import com.syrarex.kidproject.util.VoiceUtil;
import com.zendatro.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;

/**
 * @describe 系统设置
 **/
public class SystemSetting extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Per-user settings file opened in onCreate; every onCheckedChanged call edits and commits it.
     */
    private SharedPreferences sp;

    /**
     * Request code for LokerSettingActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private int requestCode1 = 9;
    // 锁
    private SwitchButton cbLock;
    // 防止多次点击出现闭锁失败
    private boolean mySetBoolean = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设定前后页面的切换动画
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        setContentView(R.layout.layout_more_setting1);
        Slidr.attach(this, 0, 0);

        // The user id comes from the "UserI" key in SharedConfig; when that key is absent,
        // username stays null and the label keeps its layout text.
        SharedPreferences shared = new SharedConfig(SystemSetting.this).GetConfig();
        TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
        String username = shared.getString("UserI", null);
        if (username != null) {
            tv_userName.setText(MiscUtil.getNumber(username));
            Log.e("username", username);
        }
        // The file name is the user id followed by "system_setting", so each account keeps its own
        // switch states; a null username is concatenated as the text "null".
        sp = this.getSharedPreferences(username + "system_setting",
                Context.MODE_PRIVATE);
        initTitleBar();
        this.findViewById(R.id.systemsetting_cancel).setOnClickListener(this);
        this.findViewById(R.id.rl_offlineMap).setOnClickListener(this);
        this.findViewById(R.id.rl_downloadMap).setOnClickListener(this);
        SwitchButton cbTrajectory = (SwitchButton) this.findViewById(R.id.cb_trajectory);
        SwitchButton cbVibrate = (SwitchButton) this.findViewById(R.id.cb_vibrate);
        SwitchButton cbVoice = (SwitchButton) this.findViewById(R.id.cb_voice);
        cbLock = (SwitchButton) this.findViewById(R.id.cb_lock);

        // Defaults apply when a key has never been saved: trajectory, vibrate and voice start on,
        // and lock starts off.
        boolean isTrajectory = sp.getBoolean("trajectory", true);
        boolean isVibrate = sp.getBoolean("vibrate", true);
        boolean isVoice = sp.getBoolean("voice", true);
        boolean isLock = sp.getBoolean("lock", false);
        cbTrajectory.setChecked(isTrajectory);
        cbVibrate.setChecked(isVibrate);
        cbVoice.setChecked(isVoice);
        cbLock.setChecked(isLock);

        // Listeners are attached only after the setChecked calls, so restoring saved states does
        // not show toasts, vibrate or open the lock screen.
        cbTrajectory.setOnCheckedChangeListener(this);
        cbVibrate.setOnCheckedChangeListener(this);
        cbVoice.setOnCheckedChangeListener(this);
        cbLock.setOnCheckedChangeListener(this);
    }

    private void initTitleBar() {
        View titleBar = this.findViewById(R.id.titlebar_sys_setting);
        ((TextView) titleBar.findViewById(R.id.titlebar_title))
                .setText(R.string.system_setting);
        ImageView ivBack = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        ivBack.setImageResource(R.drawable.icon_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.systemsetting_cancel:
                // Logout is handed to LogoutAccount with this activity as the context; this method
                // clears no local state itself.
                LogoutAccount.logoutAccount(this);

                break;
            case R.id.titlebar_back:
                finish();
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One editor per toggle: the switch picks the key and the side effect by view id, and
        // commit writes synchronously after the case has run. An unknown id still commits an empty
        // edit.
        SharedPreferences.Editor edit = sp.edit();
        switch (buttonView.getId()) {
            case R.id.cb_trajectory:
                edit.putBoolean("trajectory", isChecked);
                setTrajectory(isChecked);
                break;
            case R.id.cb_vibrate:
                edit.putBoolean("vibrate", isChecked);
                setVibrate(isChecked);
                break;
            case R.id.cb_voice:
                edit.putBoolean("voice", isChecked);
                setVoice(isChecked);
                break;
            case R.id.cb_lock:
                edit.putBoolean("lock", isChecked);
                setLock(isChecked);
                break;
        }
        edit.commit();
    }

    /**
     * 轨迹回放设置
     **/
    private void setTrajectory(boolean isChecked) {
        // The track flag lives in the separate "drawline" file under the key username + "line";
        // for example, user "abc" gives the key "abcline".
        String username = new SharedConfig(SystemSetting.this).GetConfig().getString("UserI", null);
        SharedPreferences preferences = this.getSharedPreferences("drawline",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (isChecked == true) {
            openDrawLine(edit, username);
            ToastUtil.show(SystemSetting.this, R.string.track_line_opened);
        } else {
            closeDrawLine(edit, username);
            ToastUtil.show(SystemSetting.this, R.string.track_line_closed);
        }
        edit.commit();
    }

    /**
     * 震动设置
     **/
    private void setVibrate(boolean isChecked) {
        if (isChecked == true) {
            // Played once as a sample when vibration is switched on; switching it off only shows a
            // toast.
            long[] pattern = {100, 200, 100, 200}; // 设置震动频率,时长(毫秒)

            VibratorUtil.Vibrate(SystemSetting.this, pattern, false);
            ToastUtil.show(SystemSetting.this, R.string.vibrator_opened);

        } else {
            ToastUtil.show(SystemSetting.this, R.string.vibrator_closed);
        }
    }

    /**
     * 声音设置
     **/
    private void setVoice(boolean isChecked) {
        if (isChecked == true) {
            VoiceUtil.voice(SystemSetting.this);
            ToastUtil.show(SystemSetting.this, R.string.voice_opened);
        } else {
            ToastUtil.show(SystemSetting.this, R.string.voice_closed);
        }
    }

    // 闭锁设置
    private void setLock(boolean isChecked) {
        // mySetBoolean gates the launch, so toggling again while LokerSettingActivity is pending
        // opens no second screen. Only the result codes 18, 19 and 20 reopen the gate.
        if (mySetBoolean) {
            Intent intent = new Intent(SystemSetting.this,
                    LokerSettingActivity.class);
            intent.putExtra("isChecked", isChecked);
            startActivityForResult(intent, requestCode1);
            mySetBoolean = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 19 sets the switch from the "setsec" extra (default false), code 18 from "clearsec"
        // (default true), and code 20 inverts the current state. setChecked runs before the gate
        // reopens, so any onCheckedChanged it fires saves "lock", but setLock still sees
        // mySetBoolean as false and does not relaunch. Any other code leaves the gate closed.
        if (requestCode == requestCode1) {
            if (resultCode == 19) {
                boolean setsec = data.getBooleanExtra("setsec", false);
                cbLock.setChecked(setsec);
                mySetBoolean = true;
            } else if (resultCode == 18) {
                boolean clearsec = data.getBooleanExtra("clearsec", true);
                cbLock.setChecked(clearsec);
                mySetBoolean = true;
            } else if (resultCode == 20) {
                cbLock.setChecked(cbLock.isChecked() ? false : true);
                mySetBoolean = true;
            }
        }
    }

    /**
     * Both helpers only stage the value; setTrajectory commits the editor after calling one of
     * them.
     */
    private void openDrawLine(SharedPreferences.Editor edit, String username) {
        edit.putBoolean(username + "line", true);
    }

    private void closeDrawLine(SharedPreferences.Editor edit, String username) {
        edit.putBoolean(username + "line", false);
    }

    public void update_attend(View view) {
        // Sends the deviceId held by DemoApplication to HttpUtils.updateZone; the View parameter
        // gives it the shape of a layout click handler.
        HttpUtils.newInstance(getBaseContext()).updateZone(DemoApplication.getInstance().deviceId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    protected void onPause() {
        super.onPause();
        // Only when the activity is leaving does it swap in the reverse of the enter animation
        // pair set in onCreate.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
