/*
 * Asks for a phone number, lets the user change the country code through a dialog, and checks the
 * combined number with APP2SVSrgister.isRegister. The reply arrives on handler as a status and a
 * state joined by "l". A 200 with state 5 opens SMS_NumActivity, and state 6 opens
 * SMS_LogoinActivity; all other outcomes show a toast. The number and the country code are saved
 * so that the fields are filled in next time.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarex.kidproject.LogoinUtil.APP2SVSrgister;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class SMS_RandLActivity extends Activity implements View.OnClickListener {
    private SharedPreferences shared;
    private final int isR = 0;
    /**
     * Runs on the main thread, so a reply cannot be handled before onClick has assigned dialog;
     * both the two-part and the malformed cases dismiss it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("sms_r", "msg:" + msg.arg1);
            String s = (String) msg.obj;
            // reply has the form "<status>l<state>"
            String[] ss = s.split("l");
            if (ss.length == 2) {
                String report = ss[0];
                s = ss[1];
                dialog.dismiss();
                // Example: "200l5" gives report "200" and state "5", which moves on to
                // SMS_NumActivity with the prefixed number.
                if ("200".equals(report)) {
                    if ("5".equals(s)) {
                        Intent intent = new Intent(SMS_RandLActivity.this, SMS_NumActivity.class);
                        // number already holds the country code, so the next screen sends the code
                        // request and shows the number with the prefix.
                        intent.putExtra("number", number);
                        startActivity(intent);
                        finish();
                    } else if ("7".equals(s)) {
                        ToastUtil.show(getBaseContext(), R.string.check_insert_available_code);
                    } else if ("6".equals(s)) {
                        Intent intent = new Intent(SMS_RandLActivity.this, SMS_LogoinActivity.class);
                        intent.putExtra("number", number);
                        startActivity(intent);
                        finish();
                    } else {
                        // An unknown state is put into the internal_error text through
                        // String.format.
                        ToastUtil.show(getBaseContext(), String.format(getString(R.string.internal_error), s));
                    }
                } else if ("400".equals(report)) {
                    ToastUtil.show(getBaseContext(), R.string.server_is_busy);
                } else {
                    ToastUtil.show(getBaseContext(), R.string.network_error);
                }
            } else {
                ToastUtil.show(getBaseContext(), R.string.phone_server_abnormally);
                dialog.dismiss();
            }
        }
    };
    /**
     * number holds the country-code-prefixed number after a send; countryCode is kept without a
     * plus sign, which is added only for display.
     */
    private String number, countryCode;

    private EditText edit_nr_number;//手机号输入框
    private Button btn_nr_ms;
    private APP2SVSrgister.IsRegisterTask register;
    private ProgressDialog dialog;
    private View dialog_wait;

    private TextView tvQuePhoneNum;//如果遇到问题...右箭头切换显示不显示....>
    private TextView tvAnswerPhoneNum;
    private TextView tvCountryCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        setContentView(R.layout.newactivity_register);
        DemoApplication.getInstance().activities.add(this);
        // The preference file "key" holds the last entered number under "userPhoneNum".
        shared = getSharedPreferences("key", 0);
        edit_nr_number = (EditText) findViewById(R.id.edit_nr_number);
        edit_nr_number.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // temp refers to the field's text, so by the time afterTextChanged runs, its
                // length already includes the edit.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = edit_nr_number.getSelectionStart();
                editEnd = edit_nr_number.getSelectionEnd();
                // Caps the field at 15 characters by deleting from just before the cursor to the
                // selection end, so a 16th digit typed at the end is removed; setText runs the
                // watcher again, but the length is then 15, so nothing more is deleted.
                if (temp.length() > 15) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    edit_nr_number.setText(s);
                    edit_nr_number.setSelection(tempSelection);
                }
            }
        });
        btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);

        tvQuePhoneNum = (TextView) findViewById(R.id.tv_aty_phone);
        tvCountryCode = (TextView) findViewById(R.id.country_code);
        tvCountryCode.setOnClickListener(this);
        // The last used country code is restored and shown with a plus sign.
        countryCode = FilePreferenceStoreUtil.getInstance(this).getLoginAccCountryCode();
        tvCountryCode.setText("+" + countryCode);
        tvAnswerPhoneNum = (TextView) findViewById(R.id.tv_aty_phone_answer);
        String userPhoneNum = shared.getString("userPhoneNum", "");
        Log.e("userPhoneNum", userPhoneNum);
        edit_nr_number.setText(userPhoneNum);
        edit_nr_number.setSelection(userPhoneNum.length());//光标平移最后。
        btn_nr_ms.setOnClickListener(this);
        edit_nr_number.setOnClickListener(this);
        tvQuePhoneNum.setOnClickListener(this);
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies so the handler does not dismiss a dialog or start a screen after
        // this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initTitleBar() {
        View include_nr = findViewById(R.id.include_nr);
        TextView titlebar_title = (TextView) include_nr.findViewById(R.id.titlebar_title);
        titlebar_title.setText(R.string.app_name);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nr_ms:
                // The trimmed number is sent as it is, with no length or format check; only the
                // server reply decides the next step.
                number = edit_nr_number.getText().toString().trim();
                // The number is saved without the country code and then prefixed for the request,
                // for example "86" + "13800000000" gives "8613800000000". The code is saved too,
                // so this screen and the watch number dialog start with it next time.
                shared.edit().putString("userPhoneNum", number).commit();
                FilePreferenceStoreUtil.getInstance(this).storeLoginAccCountryCode(countryCode);
                number = countryCode + number;//获取手机号和国家号的合并串
                register = APP2SVSrgister.newInstance(getApplicationContext()).isRegister(number, handler);
                // The dialog is created after the request starts; handler dismisses it when the
                // reply arrives.
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.submiting_wait));
                dialog.show();
                // Touches outside the dialog do not close it, so it stays up until the reply
                // arrives.
                dialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.country_code:
                chooseCountryCode();
                break;
            case R.id.tv_aty_phone:
                // Toggles the help answer: a visible answer fades out and is then hidden, and a
                // hidden one is made visible and fades in from transparent.
                if (tvAnswerPhoneNum.isShown()) {
                    animateTvAnswer(tvAnswerPhoneNum, true);
                } else {
                    animateTvAnswer(tvAnswerPhoneNum, false);
                    tvAnswerPhoneNum.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a new country code; an empty entry keeps the current one.
     */
    private void chooseCountryCode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_country_code);
        View dialog = getLayoutInflater().inflate(R.layout.layout_countrycode, null);
        final EditText et_cc = (EditText) dialog.findViewById(R.id.et_cc);
        builder.setView(dialog);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String s = et_cc.getText().toString().trim();
                if (TextUtils.isEmpty(s)) { //为空,点击消失, 不做任何事！
                    dialog.dismiss();
                } else {
                    Log.e("", "countryCode=" + countryCode + " " + s);
                    // The new code is used for the next request and saved when it is sent.
                    countryCode = s;
                    tvCountryCode.setText("+" + s);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * isVisibility true means the view is visible now, so it fades out over 500 ms and is set to
     * GONE when the animation ends; false fades it in over 500 ms, and the caller makes it
     * visible.
     */
    private void animateTvAnswer(final View view, boolean isVisibility) {
        if (!isVisibility) {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                    .setDuration(500)
                    .start();
            return;
        }
        ObjectAnimator or = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        or.setDuration(500);
        or.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        or.start();
    }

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
