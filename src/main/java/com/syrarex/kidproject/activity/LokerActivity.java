/*
 * Guards entry with a pattern lock for the user passed in the "user" extra. A correct pattern
 * either returns result 200 to the caller, when the "secret" extra is 20, or opens MainPage with
 * "isopenloker". Wrong patterns are counted, and after too many the view is set unclickable. The
 * two buttons leave the lock: one resets saved login values and starts an SMS flow with the user's
 * number, the other opens a different SMS activity. A back press must be repeated within two
 * seconds to finish every activity registered with DemoApplication, which this one joins in
 * onCreate.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.LocusPassWordView;
import com.zendatro.oauth.MiscUtil;

public class LokerActivity extends Activity implements View.OnClickListener {

    private LocusPassWordView mlpw;
    /**
     * Counts consecutive wrong patterns; it is never reset, because success finishes the activity.
     */
    private int count = 0;
    private static final int getKey = -40;
    private boolean isMainPage;
    private int secret;
    private long firstTime = 0;
    private String user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_loker);
        DemoApplication.getInstance().activities.add(this);
        Intent intent = getIntent();
        user = intent.getStringExtra("user");
        // Defaults to 4. Only the value 20 marks the caller as one waiting for a result.
        secret = intent.getIntExtra("secret", 4);
        if (20 == secret) {
            isMainPage = true;
        }

        ((TextView) findViewById(R.id.login_toast)).setText(R.string.insert_password);
        findViewById(R.id.btn_fpw).setOnClickListener(this);
        findViewById(R.id.btn_other_rg).setOnClickListener(this);

        mlpw = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);


        // Without a user, no completion listener is attached, so the pattern view cannot unlock
        // anything before finish takes effect.
        if (user == null) {
            ToastUtil.show(getBaseContext(), R.string.the_use_of_illegal);
            finish();
        } else {

            mlpw.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

                @Override
                public void onComplete(String password) {
                    if (mlpw.verifyPassword(password)) {
                        ToastUtil.show(getBaseContext(), R.string.login_success);
                        if (isMainPage) {
                            setResult(200);
                            finish();
                        } else {
                            Intent intent = new Intent(LokerActivity.this, MainPage.class);
                            intent.putExtra("isopenloker", true);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        ToastUtil.show(getBaseContext(), R.string.password_error_reinsert);
                        mlpw.markError();
                        mlpw.clearPassword();
                        // count goes from 0 to 5 over the first five wrong patterns. The sixth
                        // wrong pattern finds count at 5, shows the too-many toast and sets the
                        // view unclickable.
                        if (count < 5)
                            count++;
                        else {
                            ToastUtil.show(getBaseContext(), R.string.try_too_many_times);
                            mlpw.setClickable(false);
                        }

                    }
                }
            });
        }

    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_fpw:
                // "First" is set to false and "UserI" to null in the shared config, committed
                // synchronously before the SMS flow starts.
                SharedPreferences spf = new SharedConfig(this).GetConfig();

                SharedPreferences.Editor edit = spf.edit();
                edit.putBoolean("First", false);
                edit.putString("UserI", null);
                edit.commit();

                Intent intentFpw = new Intent(this, SMS_LogoinActivity.class);
                intentFpw.putExtra("number", MiscUtil.getNumber(user));
                intentFpw.putExtra("resn", "fpw");
                startActivity(intentFpw);
                finish();
                break;

            case R.id.btn_other_rg:
                startActivity(new Intent(this, SMS_RandLActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                long secondTime = System.currentTimeMillis();
                // First press at 10000 ms with firstTime 0 gives a gap of 10000, which is over
                // 2000, so the app shows a toast and consumes the key. A second press at 11500 ms
                // gives a gap of 1500, so all registered activities are finished.
                if (secondTime - firstTime > 2000) {
                    ToastUtil.show(this, getString(R.string.press_again_to_quit_app));
                    firstTime = secondTime;
                    ret = true;
                } else {
                    DemoApplication.getInstance().finishActivities();
                    ret = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;

    }

}
