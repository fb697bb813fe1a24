/*
 * Shows a password screen for the phone number passed in the launching Intent and signs that
 * number in on a background thread. A login click trims and checks the password. A worker thread
 * then resets the cached API state, asks HttpUtils for a token and turns the reply status into a
 * numeric report code; on success it also stores a per-user logged-in flag. That code travels in a
 * Message to the handler, which dismisses the progress dialog and either opens MainPage or shows a
 * failure toast. The fields reportcode, logoinissuccessful, username and dialog are shared by the
 * click handler, the worker thread and the handler.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SMS_LogoinActivity extends Activity implements View.OnClickListener {
    /**
     * Phone number from the "number" extra. It builds username and is passed on to the screens
     * opened from the back arrow and the forgot button.
     */
    private String user;

    private TextView text_nep;
    private EditText edit_nep_password;
    private ProgressDialog dialog;
    /**
     * Set by the worker thread. It is true only after a token reply passes the length check, and
     * it decides whether the logged-in flag is written.
     */
    private boolean logoinissuccessful;
    private String psw;
    /**
     * Sent to the handler as Message.what. 200 means success; 201 means the body is missing,
     * unparsable or has too short a token; -1, 400 and 401 are copied from the token status; any
     * other status is passed through unchanged.
     */
    private int reportcode = 0;
    /**
     * Time in milliseconds of the last back press that showed the quit toast. Starting at 0, the
     * first press always shows the toast, because the current time minus 0 exceeds 2000.
     */
    private long firstTime = 0;
    private boolean isFromLokerActivity;// 判断是否是从Lockeractivity这个界面跳转过来的
    /**
     * Account name sent with the password, built from user plus a fixed domain suffix. After a
     * successful login it gains an "int_" prefix and also serves as the prefix of preference keys
     * and file names.
     */
    private String username;
    private static final String BINDPUSH_REQUEST = "bindpush_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening animation pair; onPause plays the reverse pair when the activity is finishing.
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        setContentView(R.layout.newactivity_enter_password);
        DemoApplication.getInstance().activities.add(this);
        final Intent intent = getIntent();
        user = intent.getStringExtra("number");
        // Only the value "fpw" turns on the lock reset after login. A missing extra or any other
        // value leaves isFromLokerActivity false.
        final String str = intent.getStringExtra("resn");
        if (str != null) {
            if ("fpw".equals(str)) {
                isFromLokerActivity = true;
                ToastUtil.show(getBaseContext(),
                        R.string.reset_graphic_lock_after_login_success);
            }
        }
        initTitleBar();
        text_nep = (TextView) findViewById(R.id.text_nep);
        edit_nep_password = (EditText) findViewById(R.id.edit_nep_password);
        final Button btn_nep_loin = (Button) findViewById(R.id.btn_nep_loin);
        final Button btn_nep_forgot = (Button) findViewById(R.id.btn_nep_forgot);
        btn_nep_forgot.setOnClickListener(this);
        btn_nep_loin.setOnClickListener(this);
        text_nep.setText(getString(R.string.your_phone_number) + user
                + getString(R.string.has_been_account_login_derectly));
        // The suffix is appended once here. Only setusername replaces the whole value before a
        // login.
        username = user + "@zendatro.com.cn";

    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        // The title bar lives in an included layout, so its views are looked up inside that
        // container rather than on the activity.
        View include_nrl = findViewById(R.id.include_sms_enter_password);
        TextView titlebar_title = (TextView) include_nrl
                .findViewById(R.id.titlebar_title);
        titlebar_title.setText(getString(R.string.login));
        ImageView titlebar_back = (ImageView) include_nrl
                .findViewById(R.id.titlebar_back);
        titlebar_back.setImageResource(R.drawable.icon_back);
        titlebar_back.setVisibility(View.VISIBLE);
        // The back arrow reopens SMS_RandLActivity with the same number and finishes this screen,
        // so this screen is not left on the back stack.
        titlebar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SMS_LogoinActivity.this,
                        SMS_RandLActivity.class);
                intent.putExtra("number", user);
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nep_loin:
                // getCurrentFocus() returns null when no view has focus. The empty catch absorbs
                // that and any other failure, so login still proceeds without hiding the keyboard.
                final InputMethodManager inputMethodManager = (InputMethodManager) SMS_LogoinActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (final Exception e) {
                }
                psw = edit_nep_password.getText().toString().trim();
                if (TextUtils.isEmpty(psw)) {
                    ToastUtil.show(getBaseContext(), R.string.password_is_null);
                } else {
                    // Trimmed passwords of 1 to 20 characters start a login. Longer ones reach the
                    // length toast: for example, 25 characters fails this test, and in the inner
                    // test 25 >= 6 holds but 25 <= 20 does not.
                    if (psw.length() <= 20) {
                        dialog = new ProgressDialog(this);
                        dialog.setMessage(getString(R.string.logining_wait));
                        dialog.show();
                        // The network call runs off the UI thread. Its only way back to the screen
                        // is the Message sent to handler at the end.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Both resets run before SetUserInfo, so the token request that
                                // follows starts after the cache and the API instance are cleared.
                                CSSApi.clearCache(getBaseContext());
                                HttpUtils.newInstance(getBaseContext())
                                        .nullCssApi();
                                final HttpUtils setUserInfo = HttpUtils
                                        .newInstance(getBaseContext())
                                        .SetUserInfo(username, psw);
                                final CSSResult<Integer, String> token = setUserInfo
                                        .getToken();
                                Log.e("token:" + String.valueOf(token.getStatus()),
                                        "token received");
                                if (token.getStatus() == 200) {
                                    if (token.getResp() != null) {
                                        String token_str;
                                        try {
                                            // optString returns "" when the reply has no "token"
                                            // field, so a reply without a token is reported as 201
                                            // rather than throwing.
                                            token_str = new JSONObject(token
                                                    .getResp()).optString("token");
                                            // A token counts as valid only when it is longer than
                                            // 11 characters. An 11-character token gives 201,
                                            // while a 12-character token gives 200.
                                            if ("".equals(token_str)
                                                    || token_str == null
                                                    || token_str.length() <= 11) {
                                                reportcode = 201;
                                                logoinissuccessful = false;
                                            } else {
                                                // 登录成功，重置推送绑定标记
                                                FilePreferenceStoreUtil
                                                        .getInstance(SMS_LogoinActivity.this).setBindPushBoolean(false);
                                                logoinissuccessful = true;
                                                reportcode = 200;
                                            }
                                        } catch (final JSONException e) {
                                            reportcode = 201;
                                            logoinissuccessful = false;
                                            e.printStackTrace();
                                        }

                                    } else {
                                        reportcode = 201;
                                        logoinissuccessful = false;
                                    }

                                } else if (token.getStatus() == -1) {
                                    logoinissuccessful = false;
                                    reportcode = -1;
                                } else if (token.getStatus() == 400) {
                                    logoinissuccessful = false;
                                    reportcode = 400;
                                } else if (token.getStatus() == 401) {
                                    logoinissuccessful = false;
                                    reportcode = 401;
                                } else {
                                    // Statuses other than 200, -1, 400 and 401 go to the handler
                                    // as they are. For example, 1011 shows the password-error
                                    // toast and 500 falls to the default login-failed toast.
                                    reportcode = token.getStatus();
                                }

                                if (logoinissuccessful) {
                                    final SharedPreferences shared = new SharedConfig(
                                            getBaseContext()).GetConfig();
                                    final SharedPreferences.Editor editor = shared
                                            .edit();
                                    // The startsWith check keeps the prefix from stacking on
                                    // repeated logins. The stored key becomes "int_" + username +
                                    // "logoin".
                                    if (!username.startsWith("int_")) {
                                        username = "int_" + username;
                                    }
                                    editor.putBoolean(username + "logoin",
                                            logoinissuccessful);
                                    editor.commit();
                                }

                                // The Message is sent after the preference write, so the handler
                                // reads the already prefixed username.
                                final Message msg = new Message();
                                msg.what = reportcode;
                                handler.sendMessage(msg);
                            }

                        }).start();
                    } else {
                        if (psw.length() >= 6 && psw.length() <= 20) {
                        } else {
                            ToastUtil.show(getBaseContext(),
                                    R.string.password_length_between_6_and_20);
                        }

                    }
                }
                break;
            case R.id.btn_nep_forgot:
                final Intent intent = new Intent(SMS_LogoinActivity.this,
                        SMS_FogortActivity.class);
                intent.putExtra("number", user);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The handler is created with the activity on the main thread, so handleMessage
            // already runs there and runOnUiThread executes this body straight away.
            runOnUiThread(new Runnable() {

                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    switch (msg.what) {
                        case 200:
                            final SharedPreferences shared = new SharedConfig(
                                    SMS_LogoinActivity.this).GetConfig();
                            final SharedPreferences.Editor editor = shared.edit();
                            // On success, username already carries the "int_" prefix, because the
                            // worker thread added it before sending 200.
                            editor.putString("UserI", username);
                            editor.commit();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The "key" file holds a per-user "<username>key" flag, and the
                            // per-user "system_setting" file holds "lock". Both are cleared only
                            // for an "fpw" launch, and the field is reset so that a later success
                            // does not clear them again.
                            final SharedPreferences sp1 = SMS_LogoinActivity.this
                                    .getSharedPreferences("key", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor edit = sp1.edit();
                            if (isFromLokerActivity) {
                                isFromLokerActivity = false;
                                edit.putBoolean(username + "key", false);
                                final SharedPreferences sp2 = SMS_LogoinActivity.this
                                        .getSharedPreferences(username + "system_setting",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit2 = sp2.edit();
                                edit2.putBoolean("lock", false);
                                edit2.commit();
                            }
                            // This commit runs on every success, even when the "fpw" branch added
                            // nothing to it.
                            edit.commit();
                            final Intent intent = new Intent(
                                    SMS_LogoinActivity.this,
                                    MainPage.class);
                            // This screen finishes after starting MainPage, so Back from there
                            // does not return to the password screen.
                            startActivity(intent);
                            finish();
                            break;
                        // 1010 and 1011 arrive only as statuses passed through unchanged by the
                        // worker thread's final else branch.
                        case 1010:// 账号不存在
                            ToastUtil.show(getBaseContext(),
                                    R.string.account_unexist);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        case 1011:// 密码错误
                            ToastUtil.show(getBaseContext(),
                                    R.string.password_error);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        // 0 is the initial reportcode value and also any token status of 0 passed
                        // through. Both show the generic login-failed toast.
                        case 0:
                            ToastUtil.show(getBaseContext(), R.string.login_failed);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        case -1:
                            ToastUtil.show(getBaseContext(), R.string.netwrong);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        case 400:// 服务器验证错误，请重新登录
                            ToastUtil.show(getBaseContext(),
                                    R.string.server_validation_error_relogin);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        case 401:// 服务器密码错误,登录失败
                            ToastUtil.show(getBaseContext(),
                                    R.string.password_error_login_after_check);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        // A 200 reply without a usable token shows the same network message as
                        // status -1.
                        case 201:
                            ToastUtil.show(getBaseContext(), R.string.netwrong);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        default:
                            ToastUtil.show(getBaseContext(), R.string.login_failed);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                    }
                }

            });

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The reverse animation is used only when the activity is really finishing, not when it is
        // merely paused under another screen.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                final long secondTime = System.currentTimeMillis();
                // With presses at 10,000 ms and 11,500 ms the gap is 1,500, so the app exits. With
                // presses at 10,000 ms and 12,500 ms the gap is 2,500, so the toast shows again
                // and firstTime moves to 12,500.
                if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                    ToastUtil.show(SMS_LogoinActivity.this,
                            R.string.press_again_to_quit_app); // 提示用户
                    firstTime = secondTime;// 更新firstTime
                    return true;
                } else { // 两次按键小于2秒时，退出应用
                    // System.exit ends the whole process, including every activity in the
                    // application's activities list, not just this screen.
                    System.exit(0);
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    // 设置username
    public void setusername(String username) {
        // This overwrites the name built in onCreate. A login started afterwards sends this value
        // and stores preferences under it.
        this.username = username;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
