/*
 * Completes sign-up for the phone number passed in the "number" extra. The user types the
 * six-digit SMS code and a password twice, and the register request goes out through
 * APP2SVSrgister with this activity's handler. A success reply starts a background login that
 * fetches a token and opens MainPage. A 120-second countdown on the resend button is driven by the
 * thread runnable, which reposts itself every second and sends message 1 to handler. handler
 * receives request replies and countdown ticks, while handler1 receives the login thread's result
 * code.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.LogoinUtil.APP2SVSrgister;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.RuleUtil;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SMS_NumActivity extends Activity implements View.OnClickListener {
    private TextView text_nrl_sn;
    private EditText edit_nrl_wn;
    private EditText edit_nrl_psw_1, edit_nrl_psw_2;//两次密码输入框
    private Button btn_nrl_gn;
    /**
     * user is the number from the starting intent and is used for resend, register and login; psw
     * is filled only when the register request is sent, and the login thread reads it later.
     */
    private String user, psw;
    /**
     * dialog covers the register request, and dismissing it ends the register task; waitdialog
     * covers the login that follows a successful register.
     */
    private ProgressDialog dialog, waitdialog;
    private APP2SVSrgister.Register2SVSTask register;
    private View dialog_wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        setContentView(R.layout.newactivity_register_layout);
        DemoApplication.getInstance().activities.add(this);
        text_nrl_sn = (TextView) findViewById(R.id.text_nrl_sn);
        initTitleBar();
        user = getIntent().getStringExtra("number");
        TextView text_nrl_sn = (TextView) findViewById(R.id.text_nrl_sn);
        text_nrl_sn.setText(getString(R.string.verifycode_has_send_to) + user);
        edit_nrl_wn = (EditText) findViewById(R.id.edit_nrl_wn);
        edit_nrl_psw_1 = (EditText) findViewById(R.id.edit_nrl_psw_1);
        edit_nrl_psw_2 = (EditText) findViewById(R.id.edit_nrl_psw_2);
        btn_nrl_gn = (Button) findViewById(R.id.btn_nrl_gn);
        btn_nrl_gn.setOnClickListener(this);
        // The resend button starts disabled because a code was just sent; it becomes clickable
        // again when the countdown reaches 0 or a resend reply has a status other than 200.
        btn_nrl_gn.setClickable(false);
        Button btn_nrl_register = (Button) findViewById(R.id.btn_nrl_register);
        btn_nrl_register.setOnClickListener(this);
        // The first tick comes one second after the screen opens.
        countDown120Sec();
    }

    /**
     * Seconds left before a resend is allowed; it goes down once per tick and is reset to 120 when
     * it reaches 0 and on each resend click.
     */
    private int count = 120;
    /**
     * Created on the main thread, so its messages and the runnables it posts run there; what 0
     * carries a reply string, 1 is a countdown tick, and APP2SVSrgister.ID_REGISTER carries the
     * register reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String str = (String) msg.obj;
                    Log.e("sms_num", "msg:" + str);
                    if (str != null) {
                        // reply has the form "<status>l<code>"
                        final String[] strl = str.split("l");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply that does not split into exactly two parts changes
                                // nothing on screen.
                                if (strl.length == 2) {
                                    String report = strl[0];
                                    String s = strl[1];
                                    // A 200 status restarts the countdown; any other status stops
                                    // the ticks and makes the button clickable so the user can ask
                                    // again.
                                    if ("200".equals(report)) {
                                        countDown120Sec();
                                    } else {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.netwrong);
                                        btn_nrl_gn.setText(R.string.reget);
                                        handler.removeCallbacks(thread);
                                        btn_nrl_gn.setClickable(true);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 1:
                    // count is lowered before the check, so starting from 120 the button shows
                    // "119 s" after one second; after the 120th tick count is 0, the ticks stop,
                    // the button reads reget and is clickable, and count is back to 120.
                    count--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                btn_nrl_gn.setText(count + " s");
                            } else if (count == 0) {
                                handler.removeCallbacks(thread);
                                btn_nrl_gn.setText(R.string.reget);
                                btn_nrl_gn.setClickable(true);
                                count = 120;
                            }
                        }
                    });
                    break;
                case APP2SVSrgister.ID_REGISTER:
                    final String msg1 = (String) msg.obj;
                    Log.e("sms_num10", "msg:" + msg1);
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Dismissing dialog also ends the register task through the
                                    // dismiss listener set in myBuilder.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    String[] register_report = msg1.split("l");
                                    if (2 == register_report.length) {
                                        // Only status 200 with state "0" counts as registered;
                                        // states 1 to 4 only show a toast and leave the user here
                                        // to correct the input, and a two-part 200 reply with any
                                        // other state is ignored.
                                        if ("200".equals(register_report[0])) {
                                            if ("0".equals(register_report[1])) {
                                                ToastUtil.show(SMS_NumActivity.this, R.string.register_success);
                                                // waitdialog stays up until handler1 receives the
                                                // login thread's result.
                                                waitdialog = new ProgressDialog(SMS_NumActivity.this);
                                                waitdialog.setMessage(getString(R.string.login_waiting_for_server));
                                                waitdialog.show();
                                                // The token request runs on its own thread, and its
                                                // result comes back through handler1.
                                                logoin.start();
                                            } else if ("1".equals(register_report[1])) {
                                                ToastUtil.show(SMS_NumActivity.this, getString(R.string.register_developer_key));
                                            } else if ("2".equals(register_report[1])) {
                                                ToastUtil.show(SMS_NumActivity.this, getString(R.string.register_code_incorrect));
                                            } else if ("3".equals(register_report[1])) {
                                                ToastUtil.show(SMS_NumActivity.this, getString(R.string.register_acc_format_wrong));
                                            } else if ("4".equals(register_report[1])) {
                                                ToastUtil.show(SMS_NumActivity.this, getString(R.string.register_decryption_error));
                                            } else if ("5".equals(register_report[1])) {
                                                // State 5 sends the user to SMS_LogoinActivity with
                                                // the same number and closes this screen.
                                                ToastUtil.show(SMS_NumActivity.this, getString(R.string.register_para_missing_wrong_key));
                                                Intent intent = new Intent(SMS_NumActivity.this, SMS_LogoinActivity.class);
                                                intent.putExtra("number", user);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            // Any status other than 200 is shown as a network
                                            // problem.
                                            ToastUtil.show(SMS_NumActivity.this, R.string.netwrong);
                                        }
                                    }
                                }
                            }
                    );
                    break;
            }
        }
    };

    /**
     * Reposts itself one second ahead before sending the tick, so ticks continue every second
     * until removeCallbacks(thread) is called at 0, on a resend click, on a failed resend reply or
     * in onDestroy.
     */
    Runnable thread = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Shows the full count at once, because the first decrement only happens a second later.
     */
    private void countDown120Sec() {
        btn_nrl_gn.setText("120 s");
        countTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so that no further ticks are posted once the activity is gone.
        handler.removeCallbacks(thread);
    }

    private void initTitleBar() {
        View include_nrl = findViewById(R.id.include_nrl);
        TextView titlebar_title = (TextView) include_nrl.findViewById(R.id.titlebar_title);
        titlebar_title.setText(R.string.register);
        ImageView titlebar_back = (ImageView) include_nrl.findViewById(R.id.titlebar_back);
        titlebar_back.setImageResource(R.drawable.icon_back);
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back arrow returns to the phone-number screen instead of only
                // finishing this one.
                Intent intent = new Intent(SMS_NumActivity.this, SMS_RandLActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nrl_gn:
                // Resend asks again for user's code with handler as the receiver; the button is
                // disabled and the countdown stopped and reset here, and it restarts only when a
                // message 0 reply has status 200.
                APP2SVSrgister.newInstance(SMS_NumActivity.this).isRegister(user, handler);
                btn_nrl_gn.setText("120s");
                btn_nrl_gn.setClickable(false);
                count = 120;
                handler.removeCallbacks(thread);
                break;
            case R.id.btn_nrl_register:
                String psw1 = edit_nrl_psw_1.getText().toString().trim();
                String psw2 = edit_nrl_psw_2.getText().toString().trim();
                String num = edit_nrl_wn.getText().toString().trim();
                // Empty fields only show toasts and checking goes on; an empty code still fails
                // the six-character check below and stops there.
                if (psw1 == null || "".equals(psw1)) ToastUtil.show(SMS_NumActivity.this, R.string.insert_password);
                if (psw2 == null || "".equals(psw2))
                    ToastUtil.show(SMS_NumActivity.this, R.string.insert_password_again);
                if (num == null || "".equals(num))
                    ToastUtil.show(SMS_NumActivity.this, R.string.insert_verification_code);
                // Only the length is checked, so "12345" stops with verifycode_is_6, while any six
                // characters go on to the password checks.
                if (num.length() != 6) {
                    ToastUtil.show(getBaseContext(), R.string.verifycode_is_6);
                    break;
                }
                if (psw1 != null && psw2 != null) {
                    // The first password must pass RuleUtil.isPwdAvailable, and the two entries
                    // must match, before the request is sent.
                    if (!RuleUtil.isPwdAvailable(psw1)) {
                        ToastUtil.show(this, R.string.pwd_no_match);
                        break;
                    }
                    if (!psw1.equals(psw2)) {
                        ToastUtil.show(SMS_NumActivity.this, R.string.pasword_different);
                    } else {
                        // register keeps the task so that the dialog's dismiss listener can end
                        // it.
                        register = APP2SVSrgister.newInstance(SMS_NumActivity.this).register(user, psw1, num, handler);
                        // Saved for the login thread, which starts only after a success reply.
                        psw = psw1;
                        dialog = myBuilder();
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the register progress dialog; whenever it is dismissed, whether by the reply handler
     * or by the user cancelling it, the current register task is passed to finishRegister2SVSTask.
     */
    protected ProgressDialog myBuilder() {
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.submiting_wait));
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                APP2SVSrgister.newInstance(SMS_NumActivity.this).finishRegister2SVSTask(register);
            }
        });
        return pDialog;
    }

    /**
     * Schedules the first tick one second from now; each tick then schedules the next.
     */
    private void countTime() {
        handler.postDelayed(thread, 1000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press is reported as not handled and is not passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs after a successful register: it clears the CSSApi cache and the HttpUtils state, signs
     * in with the number plus a fixed domain suffix and the saved password, and turns the token
     * reply into a code for handler1.
     */
    private Thread logoin = new Thread(new Runnable() {
        private boolean logoinissuccessful;
        private int reportcode;

        @Override
        public void run() {
            CSSApi.clearCache(getBaseContext());
            HttpUtils.newInstance(getBaseContext()).nullCssApi();
            HttpUtils setUserInfo = HttpUtils.newInstance(getBaseContext())
                    .SetUserInfo(user + "@zendatro.com.cn", psw);
            CSSResult<Integer, String> token = setUserInfo.getToken();
            // Status 200 with a token longer than 11 characters gives 200; a 200 with no body,
            // unparsable JSON or a token of 11 characters or fewer gives 201; -1 and 400 pass
            // through; any other status leaves reportcode at its default 0, which handler1 shows
            // as login_failed.
            if (token.getStatus() == 200) {
                if (token.getResp() != null) {
                    try {
                        String token_str = new JSONObject(token.getResp()).optString("token");
                        if ("".equals(token_str) || token_str == null || token_str.length() <= 11) {
                            reportcode = 201;
                            logoinissuccessful = false;
                        } else {
                            // On success the push binding flag is reset to false.
                            FilePreferenceStoreUtil.getInstance(SMS_NumActivity.this).setBindPushBoolean(false);
                            logoinissuccessful = true;
                            reportcode = 200;
                        }
                    } catch (JSONException e) {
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
            }
            // Only a success is written, under a key made of the account name followed by
            // "logoin".
            if (logoinissuccessful) {
                SharedConfig sc = new SharedConfig(getBaseContext());
                SharedPreferences shared = sc.GetConfig();
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("int_" + user + "@zendatro.com.cn" + "logoin", logoinissuccessful);
                editor.commit();
            }
            // The result code travels in what, which handler1 switches on.
            Message msg = new Message();
            msg.what = reportcode;
            handler1.sendMessage(msg);
        }
    });

    /**
     * The login thread in this class sends only 200, 201, 400, -1 or 0; codes 1010 and 1011
     * dismiss dialog rather than waitdialog.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            switch (msg.what) {
                                case 1010:
                                    ToastUtil.show(getBaseContext(), R.string.account_unexist);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    break;
                                case 1011:
                                    ToastUtil.show(getBaseContext(), R.string.password_error);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    break;
                                case 200:
                                    // Success stores the account key under "UserI", closes the
                                    // wait dialog and replaces this screen with MainPage.
                                    SharedConfig sc = new SharedConfig(SMS_NumActivity.this);
                                    SharedPreferences shared = sc.GetConfig();
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("UserI", "int_" + user + "@zendatro.com.cn");
                                    editor.commit();
                                    if (waitdialog != null) {
                                        waitdialog.dismiss();
                                    }
                                    Intent intent1 = new Intent(SMS_NumActivity.this, MainPage.class);
                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 0:
                                    ToastUtil.show(getBaseContext(), R.string.login_failed);
                                    if (waitdialog != null) {
                                        waitdialog.dismiss();
                                    }
                                    break;
                                case 201:
                                    ToastUtil.show(getBaseContext(), R.string.server_return_a_failed);
                                    if (waitdialog != null) {
                                        waitdialog.dismiss();
                                    }
                                    break;
                                case 400:
                                    ToastUtil.show(getBaseContext(), R.string.server_validation_error);
                                    if (waitdialog != null) {
                                        waitdialog.dismiss();
                                    }
                                    break;
                                case -1:
                                    ToastUtil.show(getBaseContext(), R.string.netwrong);
                                    if (waitdialog != null) {
                                        waitdialog.dismiss();
                                    }
                                    break;
                            }
                        }
                    }
            );
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // 判断当前activity是否被销毁
        if (this.isFinishing()) {
            // When the activity is leaving for good, the reverse of the animation pair set in
            // onCreate is used.
            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);
        }
    }
}
