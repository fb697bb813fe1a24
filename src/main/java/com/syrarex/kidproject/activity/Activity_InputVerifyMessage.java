/*
 * Sends a follow request for the code passed in the "qr_code" extra and, if the server accepts it,
 * moves on to Activity_InputVerifyNumber to enter the verification code. The next button runs
 * MyAsyncTask. Its worker thread calls HttpUtils.follow_req and folds the outcome into one string:
 * the response body on status 200, "-1" for status -1, and "400" for any other status.
 * onPostExecute turns the two markers into toasts. Otherwise it parses the body and, when state is
 * "0", passes id, account and the code on.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_InputVerifyMessage extends Activity {
    /**
     * Read once in onCreate and null when the extra is absent. Every follow request sends it
     * unchanged.
     */
    private String strBarCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_activity__input_verify_message);
        Slidr.attach(this, 0, 0);
        strBarCode = getIntent().getStringExtra("qr_code");

        RelativeLayout btn = (RelativeLayout) findViewById(R.id.rl_next);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is built on every tap, because an AsyncTask instance can be executed
                // only once.
                new MyAsyncTask().execute();
            }
        });

        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_InputVerifyMessage.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity__input_verify_message, menu);
        return true;
    }

    /**
     * Declared with String params but executed with none; it reads strBarCode from the enclosing
     * activity instead.
     */
    class MyAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> dict = new HashMap<String, String>();
            dict.put("code", strBarCode);
            CSSResult<Integer, String> followApply = HttpUtils.newInstance(
                    Activity_InputVerifyMessage.this).follow_req(strBarCode);
            Log.e("followApply.getStatus() ","followApply  "+String.valueOf(followApply.getStatus())+" "+followApply.getResp());
            // For example, status 500 also becomes "400" and gets the same send-again toast as a
            // rejected request.
            return followApply.getStatus()==200?followApply.getResp():(followApply.getStatus()==-1?"-1":"400");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
                if("-1".equals(result)){
                    ToastUtil.show(Activity_InputVerifyMessage.this, R.string.network_problem_check_please);
                }else if("400".equals(result)){
                    ToastUtil.show(Activity_InputVerifyMessage.this, R.string.send_info_failed_send_again);
                }else{
                    try {
                        JSONObject json = new JSONObject(result);
                        String state = json.optString("state");
                        // Any other state, or a body that is not JSON, leaves the user on this
                        // screen with no message.
                        if ("0".equals(state)) {
                            Intent intent = new Intent(getApplicationContext(), Activity_InputVerifyNumber.class);
                            String id = json.optString("id");
                            String account = json.optString("account");
                            intent.putExtra("id", id);
                            intent.putExtra("account", account);
                            intent.putExtra("code", strBarCode);
                            startActivity(intent);
                            // Finished so that going back from the number screen does not return
                            // to this request step.
                            Activity_InputVerifyMessage.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit animation for the back key; onPause then runs with isFinishing true and
        // sets its own pair as well.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

}
