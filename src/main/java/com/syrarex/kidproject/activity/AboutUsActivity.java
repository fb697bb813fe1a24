/*
 * Shows the about screen with the app name and installed version name, the firmware version cached
 * in FilePreferenceStoreUtil, and three rows that each open another screen. onCreate shows the
 * cached firmware text at once. It then starts an AsyncTask that asks HttpUtils for the current
 * device's info on a background thread. On status 200 it rewrites both the cache and the label
 * with the reported versions. Entry and exit use paired transition animations: one pair is set in
 * onCreate and the reverse pair in onPause once the activity is finishing.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

    /**
     * Kept as a field because the background task's onPostExecute writes to it after onCreate has
     * returned.
     */
    private TextView tv_watch_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default entry animation; onPause applies the matching reverse pair when the
        // activity finishes.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_about_us);
        Slidr.attach(this, 0, 0);

        View titleBar = findViewById(R.id.titleBar_about);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        tv_watch_version = (TextView) findViewById(R.id.watch_version);

        // Stays empty if the package lookup fails, so the label then shows only the app name
        // followed by two spaces.
        String version = "";
        final TextView tv = (TextView) findViewById(R.id.app_version);
        try {
            version = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("", e1.toString());
        }
        // The app name and version are joined with two spaces; for version "1.2.0" the label reads
        // the app name, two spaces, then 1.2.0.
        tv.setText(getString(R.string.app_name)+"  " + version);
        // 已绑定设备信息
        tv_watch_version.setText(FilePreferenceStoreUtil.getInstance(this.getBaseContext()).getDevVersion());

        final View gf = findViewById(R.id.gf);
        title.setText(R.string.moreactivity_about_us_str);
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishCurrentAty();
            }
        });
        gf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(AboutUsActivity.this,
                        OfficialNet.class));
            }
        });
        View wx = findViewById(R.id.wx);
        wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(AboutUsActivity.this, Wx.class));
            }
        });
        View qa = findViewById(R.id.qa);
        qa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(AboutUsActivity.this, Activity_NormalProblem.class));
            }
        });

        // The cached text is already on screen; this task refreshes it. The device id is read from
        // DemoApplication on the worker thread, at the moment the task runs.
        new AsyncTask<Void, Void, CSSResult<Integer, String>>() {

            @Override
            protected CSSResult<Integer, String> doInBackground(Void... arg0) {
                String deviceId = DemoApplication.getInstance().deviceId;
                CSSResult<Integer, String> csResult = HttpUtils.newInstance(
                        AboutUsActivity.this.getBaseContext()).getDeviceInfo(
                        deviceId);
                return csResult;
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> result) {
                super.onPostExecute(result);
                // Any status other than 200 leaves the cached firmware text unchanged on screen.
                if (result.getStatus() == 200) {
                    Log.e("result.getResp() ",""+result.getResp());
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResp());
                        // optString returns an empty string for a missing key, so a partial answer
                        // still shows: only qsc_ver "A1" gives the firmware label, then "A1/",
                        // with nothing after the slash.
                        String qsc_Version = jsonObject.optString("qsc_ver");
                        String wifi_Version = jsonObject.optString("wifi_ver");
                        // Stored before it is displayed, so the next visit starts from this text
                        // even if that later request fails.
                        FilePreferenceStoreUtil.getInstance(AboutUsActivity.this.getBaseContext()).setDevVersion(AboutUsActivity.this.getString(R.string.firmware_version)+qsc_Version + "/" + wifi_Version);
                        tv_watch_version.setText(AboutUsActivity.this.getString(R.string.firmware_version)+qsc_Version + "/" + wifi_Version);

                    } catch (JSONException e) {
                        // A body that is not valid JSON keeps the earlier text on screen.
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
    }

    /**
     * Finish当前Activity
     */
    private void finishCurrentAty() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key and the title back arrow both end through finishCurrentAty.
        finishCurrentAty();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when leaving for good. Pausing because a linked screen opened on top does not
        // reverse the animation.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

}
