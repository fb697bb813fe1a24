/*
 * Checks a server for a newer build of the app and, when asked, downloads it and offers to install
 * it. autoUpgrade records the context, reads the installed versionName and starts UpgradeTask
 * unless one is already running. UpgradeTask parses the JSON reply, compares versions, then
 * signals a Handler or shows a dialog whose upgrade button starts DownloadTask. DownloadTask saves
 * to APK_PATH under one progress notification and deletes the file on failure or a package or
 * signature mismatch. The static notification state set by showNotify must exist before
 * updateNotify or finishNotify runs.
 */
package com.syrarex.kidproject.updateUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.WelcomeActivity;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

//===================================================自动升级=======================================================
public final class UpgradeManager {

    /**
     * Every notify and cancel uses this one ID, so progress updates replace a single notification
     * instead of stacking new ones.
     */
    private final static int ID_NOTIFY = 1234;
    // 当前应用的版本信息
    private static String ver;
    // apk存放的位置
    private final static String APK_PATH = Environment.getExternalStorageDirectory() + "/banbanbear/bangbangbear.apk";

    /**
     * Set when a check starts and cleared in UpgradeTask.onPostExecute, so repeated autoUpgrade
     * calls during a check start no second request.
     */
    private static boolean excuting = false;

    /**
     * 自动升级的函数.
     *
     * @param context    主activity
     * @param upgradeUrl 升级信息的URL
     */
    public static void autoUpgrade(Context context, String upgradeUrl, Handler handler) {
        // Overwritten on every call, even while a check is running, so later dialogs and toasts
        // use the most recent context.
        mContext = context;
        mNotifiMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (!excuting) {
            excuting = true;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                // If the lookup fails, ver keeps whatever value it held before.
                ver = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("", e.toString());
            }

            // The URL travels as params[0] into HTTPUtils.HTTPGet via MyAsyncTask.
            new UpgradeTask(handler).execute(new String[]{upgradeUrl});
        }
    }

    /**
     * 下载的异步线程.
     */
    static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * The byte count announced in the server's JSON; it is the divisor for the percent and the
         * progress bar maximum.
         */
        private int filelen;

        private boolean rejected = false;

        public DownloadTask(int filelen) {
            this.filelen = filelen;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, creating build and views, which
            // onProgressUpdate and finishNotify then reuse.
            showNotify();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of bytes written so far.
            updateNotify(filelen, values[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            File file = new File(APK_PATH);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            InputStream is = null;
            FileOutputStream fos = null;
            // Assumed failed until the whole body has been written; any exception or non-200
            // response leaves it true.
            rejected = true;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.e("HttpURLConnection  ", "" + conn.getResponseCode() + conn.getContentLength());
                // Any status other than 200 skips writing, so the file is treated as rejected
                // below.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    int nread = 0;
                    int downloadLen = 0;
                    int limit = 0;
                    // Copies in 1024-byte chunks until read returns -1.
                    while (-1 != (nread = is.read(data))) {
                        fos.write(data, 0, nread);
                        downloadLen += nread;
                        // 进度每增加约7%才刷新一次通知
                        int percent = downloadLen * 100 / filelen;
                        // Publishes only when the percent passes the next multiple of 7. With
                        // filelen 100000: after 1024 bytes, percent 1 > 0 publishes and limit
                        // becomes 1; the next publish needs percent > 7, so at 8%, then > 14, and
                        // so on. At most one step is taken per chunk.
                        if (percent > limit * 7) {
                            limit++;
                            publishProgress(downloadLen);
                        }
                    }
                    // Flushed before success is recorded, so rejected becomes false only after all
                    // data reaches the stream.
                    fos.flush();
                    rejected = false;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether the copy succeeded, failed, or never opened
                // them.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs after the streams close, so the package check reads the finished file; any
            // rejection deletes it so no bad or partial APK stays at APK_PATH.
            if (rejected || (file.exists() && isForeignPackage(file))) {
                file.delete();
                rejected = true;
            }

            // The outcome is carried in rejected, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the progress notification is removed and only a toast is shown.
            if (rejected) {
                mNotifiMgr.cancel(ID_NOTIFY);
                ToastUtil.show(mContext, R.string.can_not_update_new_info);
                return;
            }
            // Success turns the notification into one that opens the installer.
            finishNotify();
            ToastUtil.show(mContext, R.string.download_finish_press_to_upgrade);
        }

    }

    /**
     * 更新的异步线程
     */
    static class UpgradeTask extends MyAsyncTask {
        /**
         * May be null; when set, it receives message 0 (newer version found), 1 (no update or no
         * reply) or 2 (user cancelled) instead of some dialogs.
         */
        private Handler handler;

        UpgradeTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before any return below, including the JSON error path, so a later
            // autoUpgrade can start again.
            excuting = false;
            // A null or empty reply counts as no update information.
            if (result == null || "".equals(result)) {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                } else {
                    ToastUtil.show(mContext, R.string.can_not_update_new_info);
                }
                return;
            } else {
                Log.e("result", "" + result);
                ToastUtil.cancelToast();
            }

            try {
                // getString and getInt throw JSONException when newversion, filelen, feature or
                // apkurl is missing, so nothing is shown; optInt makes a missing type 0, which
                // keeps the cancel button.
                JSONObject jsonObj = new JSONObject(result);
                // 新版本的版本号
                String newVersion = jsonObj.getString("newversion");
                // 更新文件长度
                final int filelen = jsonObj.getInt("filelen");
                // 更新内容
                String feature = jsonObj.getString("feature");
                // 下载地址
                final String apkurl = jsonObj.getString("apkurl");

                // type不为0时不显示取消按钮
                int type = jsonObj.optInt("type");
                Log.e("apkurl", "" + apkurl);
                Log.e("feature", "" + feature);
                // A negative result means the installed version is older. For example, ver "1.9"
                // against newVersion "1.10" compares 9 with 10 and gives a negative number.
                if (compareVersion(ver, newVersion) < 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                        // With a handler present, the dialog is skipped only once the welcome
                        // screen is flagged finished; otherwise it is still built.
                        if (WelcomeActivity.isWelcomAtyFinished) {
                            return;
                        }
                    }

                    final AlertDialog_Message adMsg = new AlertDialog_Message(
                            mContext);
                    adMsg.setTitle(R.string.new_version);
                    adMsg.setMessage(feature);
                    adMsg.setPositiveButton(R.string.upgrade,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Each tap starts its own DownloadTask with filelen and apkurl
                                    // captured from this reply.
                                    new DownloadTask(filelen)
                                            .execute(new String[]{apkurl});
                                    adMsg.dismiss();
                                }
                            });
                    // A nonzero type leaves only the upgrade button, so the dialog offers no
                    // cancel button.
                    if (type == 0) {
                        adMsg.setNegativeButton(R.string.cancel, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                adMsg.dismiss();
                                if (handler != null) {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        });
                    }
                } else if (compareVersion(ver, newVersion) == 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        final AlertDialog_Message adMsg = new AlertDialog_Message(
                                mContext);
                        adMsg.setTitle(R.string.upgrade_hint);
                        adMsg.setMessage(R.string.bongbongbear_is_the_latest_vesion);
                        adMsg.setPositiveButton(R.string.close,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        adMsg.dismiss();
                                    }
                                });
                    }
                } else {
                    // Installed version is newer than the server's: handled like the equal case,
                    // but with a different message.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        final AlertDialog_Message adMsg = new AlertDialog_Message(
                                mContext);
                        adMsg.setTitle(R.string.hint);
                        adMsg.setMessage(R.string.your_app_version_is_overtake_offical_version);
                        adMsg.setPositiveButton(R.string.close,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        adMsg.dismiss();
                                    }
                                });
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; no dialog or handler message follows.
                e.printStackTrace();
            }

        }

    }

    /**
     * Built once per download by showNotify and changed in place by updateNotify and finishNotify,
     * which re-post it under ID_NOTIFY.
     */
    private static Notification build;

    private static Context mContext;

    private static NotificationManager mNotifiMgr;

    /**
     * The custom layout holding progressBar1 and textView1, which the notify helpers edit.
     */
    private static RemoteViews views;

    private static void showNotify() {
        Intent intent = new Intent();
        // Wraps an empty Intent; finishNotify later replaces the content intent with the install
        // intent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
                0);
        views = new RemoteViews(mContext.getPackageName(),
                R.layout.custom_notification);

        build = new NotificationCompat.Builder(mContext)
                .setContent(views)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(mContext.getString(R.string.upgrade))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent).build();

        mNotifiMgr.notify(ID_NOTIFY, build);
    }

    private static void updateNotify(int count, int dwcount) {
        // Bar maximum is the total byte count and progress is bytes so far, determinate rather
        // than spinning.
        views.setProgressBar(R.id.progressBar1, count, dwcount, false);
        Log.e("下载进度", "下载文件长度" + dwcount);
        Log.e("下载进度", "总长度" + count);
        // Integer percent, e.g. dwcount 51200 of count 102400 gives 5120000 / 102400 = 50, shown
        // as "50%".
        views.setTextViewText(R.id.textView1, (dwcount * 100) / count + "%");
        mNotifiMgr.notify(ID_NOTIFY, build);
    }

    private static void finishNotify() {
        views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
        views.setTextViewText(R.id.textView1,
                mContext.getString(R.string.download_finish_press_to_upgrade));
        // ACTION_VIEW on the file with the APK MIME type hands the download to the system
        // installer when the notification is tapped.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(APK_PATH);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        // Sets the field on the already-built notification and re-posts it rather than building a
        // new one.
        build.contentIntent = pendingIntent;
        mNotifiMgr.notify(ID_NOTIFY, build);

    }

    // 按点分隔逐段比较版本号，数字段按数值比较
    private static int compareVersion(String a, String b) {
        // Compares segment by segment; a missing segment counts as "0", so "1.2" equals "1.2.0".
        // Segments that are all digits are compared as BigInteger, so "01" equals "1" and long
        // numbers never overflow; any other segment falls back to String.compareTo, e.g. "2a" <
        // "2b".
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            if (p.matches("\\d+") && q.matches("\\d+")) {
                c = new BigInteger(p).compareTo(new BigInteger(q));
            } else {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // 下载的安装包必须与当前应用包名和签名一致
    private static boolean isForeignPackage(File apk) {
        // Reports foreign when the archive's package name differs, it carries no signatures, or
        // its signature array is not element-for-element equal to the installed app's.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return !mContext.getPackageName().equals(archive.packageName)
                    || archive.signatures == null
                    || !Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed app's own info cannot be found, the download is treated as foreign.
            return true;
        }
    }

    private static int getCurrVersion(Context context) {
        // Stays 0 when the package lookup fails.
        int currVersionCode = 0;
        // 获取软件版本号 ,对应AndroidManifest.xml下android:versionCode
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // This is the integer versionCode, unlike the versionName string used for comparison.
            currVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currVersionCode;
    }

    // 隐藏构造函数
    private UpgradeManager() {
    }
}
//===================================================自动升级=======================================================
