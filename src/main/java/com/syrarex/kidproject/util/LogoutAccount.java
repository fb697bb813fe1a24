package com.syrarex.kidproject.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.SMS_RandLActivity;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;

import java.util.HashMap;

public class LogoutAccount {


    /**
     * Shows a blocking progress dialog, unbinds push on a worker thread if it was bound, then
     * clears the stored login state and returns to SMS_RandLActivity.
     */
    public static void logoutAccount(final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getString(R.string.exit_account));
        progressDialog.show();
        final Context baseContext = activity.getBaseContext();
        final SharedPreferences spf = new SharedConfig(baseContext).GetConfig();
        final SharedPreferences.Editor edit = spf.edit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network unbind runs off the UI thread, and its result is then posted back to
                // the UI thread, because the dialog, toast and activity start need it.
                if (FilePreferenceStoreUtil.getInstance(baseContext).getBindPushBoolean()) {
                    // 解绑推送
                    final CSSResult<Integer, String> result1 = HttpUtils.newInstance(baseContext).unbindPush(null);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Only HTTP status 200 goes on to log out; any other status leaves the
                            // user logged in, shows a failure toast and keeps all stored state.
                            if (result1.getStatus() == 200) {
                                quitAccount(activity, baseContext, edit);
                            } else {
                                ToastUtil.show(baseContext, R.string.exit_account_failer);
                            }
                        }
                    });
                } else {
                    // On this branch the dialog is dismissed and quitAccount runs on the worker
                    // thread, not on the UI thread.
                    progressDialog.dismiss();
                    quitAccount(activity, baseContext, edit);
                }
            }

            //退出登录
            private void quitAccount(Activity activity, Context baseContext, SharedPreferences.Editor edit) {
                FilePreferenceStoreUtil.getInstance(baseContext).setBindPushBoolean(false);
                CSSApi.clearCache(baseContext);
                HttpUtils.newInstance(baseContext).nullCssApi();
                // Every key in this preference file is wiped; only First=false is written back,
                // and UserI is removed.
                edit.clear();
                edit.putBoolean("First", false);
                edit.putString("UserI", null);
                edit.commit();
                DemoApplication app = DemoApplication.getInstance();
                // All tracked activities are finished before the login screen starts, so Back does
                // not lead into a logged-in screen.
                app.finishActivities();
                activity.startActivity(new Intent(activity, SMS_RandLActivity.class));
                activity.finish();
            }
        }).start();

    }

    /**
     * Builds the uid, cid and appid map from preferences; a missing key gives a null value, not a
     * missing entry.
     */
    private static HashMap<String, String> getDict(SharedPreferences spf) {
        String userId = spf.getString("uid", null);
        String channelId = spf.getString("cid", null);
        String appid = spf.getString("appid", null);
        HashMap<String, String> dict = new HashMap<>();
        dict.put("uid", userId);
        dict.put("cid", channelId);
        dict.put("appid", appid);
        Log.e("userId", "userId" + userId);
        Log.e("channelId", "channelId" + channelId);
        Log.e("appid", "appid" + appid);
        return dict;

    }
}
