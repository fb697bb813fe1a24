/*
 * Lets the user add or edit one safe zone for the current device, then sends the result to the
 * server. Intent extras supply the location, radius, name, entry and exit times, active days and
 * the mode flag in getFrom ("add_info" or "update_info"). The dialogs opened from onClick write
 * the user's choices into shared fields. setOk checks that the name is set and not a duplicate,
 * then uses the shared SafeZone.Builder to build a request map. MyAsyncTask posts that map through
 * HttpUtils.setSafeZone; in edit mode it also rewrites the local row on success, and on success
 * the screen finishes with result code 500.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_AvaiableDate;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_GroundName;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_TimeSelect;
import com.syrarex.kidproject.db.SafeZone;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.RuleUtil;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class SafeZoneUpdate extends Activity implements OnClickListener {

    private TextView out_time;

    private TextView into_time;

    private TextView tv_ground_name;

    private TextView avail_time;

    /**
     * Mode flag from the "edit_from" extra. Only "update_info" and "add_info" lead to a server
     * request; any other value makes setOk do nothing after validation.
     */
    private String getFrom;

    private String alias;
    /**
     * 地址
     */
    private String address;
    /**
     * Filled from the "radius" extra, which falls back to -1 when absent; the value is sent
     * unchanged in both add and update requests.
     */
    private int radius = 0;
    private double lat;
    private double lng;
    /**
     * 入区自定义时间戳
     */
    private int in_ts;
    /**
     * 出区自定义时间戳
     */
    private int out_ts;
    /**
     * Server-side id of the zone being edited, or -1 when the extra is missing. Only the update
     * request and the local update's where-clause use it.
     */
    private int safezone_id;
    /**
     * 对应的天
     */
    private int day;

    /**
     * 地标名称列表
     */
    private ArrayList<String> zoneNameList = new ArrayList<>();
    /**
     * 在首页地标名称所处的位置
     */
    private int itemIndex;
    private RelativeLayout rl_ok;
    private ProgressDialog mProgressDialog;
    /**
     * One builder shared by addToService, updateToService and the database helpers. Each caller
     * sets every field it needs before build().
     */
    private SafeZone.Builder builder;
    private String deviceId;

    /**
     * Set to true inside doInBackground and reset at the end of onPostExecute, so it marks an
     * upload in progress.
     */
    boolean isUpdateData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.layout_update_safe_ground);
        Slidr.attach(this, 0, 0);
        initTitle();
        initSafeZone();
        deviceId = DemoApplication.getInstance().deviceId;
        // Must run before initView, because initView reads getFrom and the stored values to fill
        // the labels in edit mode.
        initIntentValue();
        initView();
    }

    /**
     * Each call creates a new dialog and overwrites mProgressDialog. MyAsyncTask dismisses
     * whichever dialog is current.
     */
    private void showProDialog(String msg) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(getString(R.string.edit_safezone));
        ImageView iv = (ImageView) findViewById(R.id.titlebar_back);
        iv.setImageResource(R.drawable.icon_back);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 获取跳转必要的参数
    private void initIntentValue() {
        getFrom = getIntent().getStringExtra("edit_from");
        lat = getIntent().getDoubleExtra("latitude", 0);
        lng = getIntent().getDoubleExtra("longitude", 0);
        address = getIntent().getStringExtra("addr");
        radius = getIntent().getIntExtra("radius", -1);

        alias = getIntent().getStringExtra("alias");
        in_ts = getIntent().getIntExtra("in_ts", -1);
        out_ts = getIntent().getIntExtra("out_ts", -1);
        day = getIntent().getIntExtra("days", -1);
        safezone_id = getIntent().getIntExtra("safezone_id", -1);
        zoneNameList = getIntent().getStringArrayListExtra("zonename");
        itemIndex = getIntent().getIntExtra("ITEMINDEX", -1);

    }

    private void initView() {
        RelativeLayout groundname = (RelativeLayout) findViewById(R.id.rl_groundname);
        RelativeLayout into_ground_time = (RelativeLayout) findViewById(R.id.rl_into_ground_time);
        RelativeLayout exit_ground_time = (RelativeLayout) findViewById(R.id.rl_exit_ground_time);
        RelativeLayout available_date = (RelativeLayout) findViewById(R.id.rl_available_time);

        rl_ok = (RelativeLayout) findViewById(R.id.rl_ok);

        groundname.setOnClickListener(this);
        into_ground_time.setOnClickListener(this);
        exit_ground_time.setOnClickListener(this);
        available_date.setOnClickListener(this);
        rl_ok.setOnClickListener(this);

        tv_ground_name = (TextView) findViewById(R.id.ground_name);
        into_time = (TextView) findViewById(R.id.into_time);
        out_time = (TextView) findViewById(R.id.out_time);
        avail_time = (TextView) findViewById(R.id.avail_time);


        // Only edit mode pre-fills the labels. In add mode they keep their layout defaults until
        // the dialogs change them.
        if ("update_info".equals(getFrom)) {
            Log.e("当前安全区域信息", alias + " " + in_ts + " " + out_ts + " " + day);
            tv_ground_name.setText(alias);
            into_time.setText(formatTime(in_ts));
            out_time.setText(formatTime(out_ts));
            avail_time.setText(ConvertUtil.num2day(day));
        }


    }

    /**
     * Splits the HHMM integer into hour and minute. For example, 930 gives hour 9 and minute 30,
     * which formatDate returns as "09:30".
     */
    private String formatTime(int time) {
        int hour = time / 100;
        int minute = time - (hour * 100);
        return formatDate(hour, minute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_groundname: // 进入编辑地标名称界面
                setGroundName();
                break;
            case R.id.rl_into_ground_time: // 进入时间设置
                setIntoGroundTime();
                break;
            case R.id.rl_exit_ground_time: // 出区时间设置
                setExitGroundTime();
                break;
            case R.id.rl_available_time: // 生效时间设置
                setAvailableTime();
                break;
            case R.id.rl_ok:
                setOk();
                break;
            default:
                break;
        }

    }

    /**
     * Validates the entered name, then dispatches on the mode. The add path re-reads times and
     * days from the visible labels rather than trusting the fields.
     */
    private void setOk() {
        // isUpdateData为true表明正在上传数据
        if (isUpdateData) {
            ToastUtil.show(this.getApplicationContext(), R.string.uploading_data);
        }
        // The placeholder text means no name was ever chosen, so the request stops here.
        if (tv_ground_name.getText().toString()
                .equals(getResources().getString(R.string.ground_name_value))) {
            ToastUtil.show(this, R.string.safezone_not_null);
            return;
        } else {
            // 地标名称不能重复
            for (int i = 0; i < zoneNameList.size(); i++) {
                if (tv_ground_name.getText().toString().equals(zoneNameList.get(i))) {
                    if (i != itemIndex) { // 如果存在相同的名称
                        ToastUtil.show(this, R.string.do_not_repeate_zone_name);
                        return;
                    }
                }
            }
            // 地标名称合法
            if ("update_info".equals(getFrom)) {
                // 更新信息
                updateData();
            } else if ("add_info".equals(getFrom)) {
                // 增加安全区域信息
                showProDialog(getString(R.string.info_updating));

                // Parses the "HH:MM" label back into the HHMM encoding: "18:05" becomes 18 * 100 +
                // 5 = 1805. A label without a colon would throw here.
                String[] str = out_time.getText().toString().split(":");
                int hour = Integer.parseInt(str[0]);
                int min = Integer.parseInt(str[1]);
                out_ts = hour * 100 + min;

                String[] str2 = into_time.getText().toString().split(":");
                int hour1 = Integer.parseInt(str2[0]);
                int min1 = Integer.parseInt(str2[1]);
                in_ts = hour1 * 100 + min1;

                Log.e("ConvertUtil  ", "" + avail_time.getText().toString() + "");


                // The Chinese label starts with the two characters appended in setAvailableTime,
                // so substring(2) strips them before conversion.
                if (!RuleUtil.isChinese()) {
                    day = ConvertUtil.day2num(avail_time.getText().toString());
                } else {
                    day = ConvertUtil.day2num(avail_time.getText().toString().substring(2));
                }

                addData();

            }
        }

    }

    private void addData() {
        // 上传到服务器
        addToService();
    }

    private void updateData() {
        showProDialog(getString(R.string.data_updating));
        updateToService();
    }

    /**
     * Opens the day picker with the currently shown days pre-checked. To do this it turns the
     * label text into day indices from 0 for Monday to 6 for Sunday.
     */
    private void setAvailableTime() {

        final AlertDialog_AvaiableDate avail = new AlertDialog_AvaiableDate(this);

        ArrayList<Integer> temp = new ArrayList<>();
        if (!RuleUtil.isChinese()) {
            String str = avail_time.getText().toString();
            Log.e("avail_time   ", "" + str);
            // Non-Chinese labels hold space-separated localized day names. For example, "<mon>
            // <wed>" yields [0, 2].
            String[] strParts = str.split(" ");
            day2numGeneral(temp, strParts);
            Log.e("avail_time2   ", "" + temp.toString());

        } else {
            // 中文版本
            String str = avail_time.getText().toString().substring(2);
            Log.e("avail_time   ", "" + str);
            char[] c = str.toCharArray();
            day2num(temp, c);
        }
        avail.setChecked(temp);


        avail.setPositiveButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = avail.getSelected();

                // An empty selection keeps the dialog open and asks the user to pick at least one
                // day; day and the shown text keep the earlier choice.
                if (str.trim().length() > 0) {
                    // Only a confirmed non-empty selection updates day. The label gets the
                    // two-character prefix again when the locale is Chinese, so the next open can
                    // strip it.
                    day = ConvertUtil.day2num(str);
                    StringBuffer sb = new StringBuffer();
                    if (RuleUtil.isChinese()) {
                        sb.append("星期");
                    }
                    sb.append(avail.getSelected());
                    avail_time.setText(sb.toString());
                    avail.dismiss();
                } else {
                    ToastUtil.show(SafeZoneUpdate.this, R.string.select_available_date);
                }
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
     * Fills temp only when the locale is Chinese; in every other case temp is left unchanged.
     */
    private void day2num(ArrayList<Integer> temp, char[] c) {
        if (RuleUtil.isChinese()) {
            chineseVer(temp, c);
        } else if (RuleUtil.isVietname()) {
            // 越南版本
        }
    }

    // 中文版本
    private void chineseVer(ArrayList<Integer> temp, char[] c) {
        for (int i = 0; i < c.length; i++) {
            if ('一' == c[i]) {
                temp.add(0);
            } else if ('二' == c[i]) {
                temp.add(1);
            } else if ('三' == c[i]) {
                temp.add(2);
            } else if ('四' == c[i]) {
                temp.add(3);
            } else if ('五' == c[i]) {
                temp.add(4);
            } else if ('六' == c[i]) {
                temp.add(5);
            } else if ('日' == c[i]) {
                temp.add(6);
            }
        }
    }

    // 除了中文，其他语言都使用这个参数
    private void day2numGeneral(ArrayList<Integer> temp, String[] c) {
        String sunday = getString(R.string.sun);
        String mon = getString(R.string.mon);
        String tue = getString(R.string.tue);
        String wed = getString(R.string.wed);
        String thur = getString(R.string.thur);
        String fri = getString(R.string.fri);
        String sat = getString(R.string.sat);

        for (int i = 0; i < c.length; i++) {
            if (mon.equals(c[i])) {
                temp.add(0);
            } else if (tue.equals(c[i])) {
                temp.add(1);
            } else if (wed.equals(c[i])) {
                temp.add(2);
            } else if (thur.equals(c[i])) {
                temp.add(3);
            } else if (fri.equals(c[i])) {
                temp.add(4);
            } else if (sat.equals(c[i])) {
                temp.add(5);
            } else if (sunday.equals(c[i])) {
                temp.add(6);
            }
        }
    }

    /**
     * Writes both the label and out_ts only on confirm; cancelling leaves both unchanged.
     */
    private void setExitGroundTime() {

        final AlertDialog_TimeSelect dialog = new AlertDialog_TimeSelect(this);

        dialog.setTitle(getString(R.string.out_safezone_time));
        dialog.setPositiveButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label and out_ts are kept in step here. For example, picking 18:05 shows
                // "18:05" and stores 1805.
                out_time.setText(formatDate(dialog.getHour(), dialog.getMinute()));
                out_ts = dialog.getHour() * 100 + dialog.getMinute();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Zero-pads each part to two digits: (7, 5) gives "07:05", while values of 10 or more are used
     * as they are.
     */
    private String formatDate(int hour, int minute) {
        String hour1 = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minute1 = minute < 10 ? "0" + minute : String.valueOf(minute);
        return hour1 + ":" + minute1;
    }

    /**
     * 设置进入地标的时间
     */
    private void setIntoGroundTime() {
        final AlertDialog_TimeSelect dialog = new AlertDialog_TimeSelect(this);
        dialog.setTitle(getString(R.string.into_safezone_time));
        dialog.setPositiveButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the exit-time dialog but updates into_time and in_ts.
                into_time.setText(formatDate(dialog.getHour(), dialog.getMinute()));
                in_ts = dialog.getHour() * 100 + dialog.getMinute();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void setGroundName() {

        final AlertDialog_GroundName ground_name = new AlertDialog_GroundName(this);

        // Pre-fills the dialog only when a real name is shown, not the placeholder.
        if (!tv_ground_name.getText()
                .equals(this.getResources().getString(R.string.ground_name_value)))
            ground_name.setName(tv_ground_name.getText().toString());
        ground_name.setListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Accepts names of 1 to 22 characters and closes the dialog. A longer name shows a
                // toast and keeps the dialog open; an empty name does nothing and the dialog also
                // stays open.
                if (!TextUtils.isEmpty(ground_name.getAddress())
                        && ground_name.getAddress().length() <= 22) {
                    alias = ground_name.getAddress();
                    tv_ground_name.setText(ground_name.getAddress());
                    ground_name.dismiss();
                } else if (!TextUtils.isEmpty(ground_name.getAddress())
                        && ground_name.getAddress().length() > 22) {
                    ToastUtil.show(SafeZoneUpdate.this, R.string.safezone_name_limit);
                }
            }
        });
        ground_name.setNegativeButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                ground_name.dismiss();
            }
        });

    }

    /**
     * Returns the found view as a plain Object, so callers must cast it.
     */
    public Object findView(int resId) {
        View b = findViewById(resId);
        return b;
    }

    /**
     * Runs one setSafeZone request for the map passed in. The OK button stays unclickable from
     * construction until onPostExecute, which blocks a second tap from starting a parallel upload.
     */
    class MyAsyncTask extends AsyncTask<String, Void, String> {

        HashMap<String, String> dict;

        public MyAsyncTask(HashMap<String, String> dict) {
            // The constructor runs on the calling UI thread, so the button is disabled before the
            // task is queued.
            rl_ok.setClickable(false);
            this.dict = dict;
        }

        @Override
        protected String doInBackground(String... params) {
            isUpdateData = true;
            String s = null;
            CSSResult<Integer, String> result = HttpUtils.newInstance(SafeZoneUpdate.this).setSafeZone(DemoApplication.getInstance().deviceId, dict);
            Log.e("返回代码", result.getStatus() + " " + result.getResp());
            // Only HTTP 200 counts as success. Any other status leaves s null, and onPostExecute
            // then reports failure.
            if (result.getStatus() == HttpURLConnection.HTTP_OK) {
                if ("update_info".equals(getFrom)) {
                    // In edit mode the local row is rewritten only after the server accepts the
                    // change. The add path writes nothing locally here.
                    updateToDatabase();
                } else if ("add_info".equals(getFrom)) {
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                s = "ok";
            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog again for the failure path, since doInBackground only dismisses
            // it on success.
            mProgressDialog.dismiss();
            rl_ok.setClickable(true);
            if ("ok".equals(result)) {
                if ("update_info".equals(getFrom)) {
                    ToastUtil.show(SafeZoneUpdate.this, R.string.safezone_update_success);
                    // Result code 500 is set on both success paths before finishing; failures keep
                    // the screen open so the user can retry.
                    setResult(500);
                    finish();
                } else if ("add_info".equals(getFrom)) {
                    ToastUtil.show(SafeZoneUpdate.this, R.string.safezone_add_success);
                    setResult(500);
                    finish();
                }
            } else {
                if ("update_info".equals(getFrom)) {
                    ToastUtil.show(SafeZoneUpdate.this, R.string.safezone_update_failed);
                } else if ("add_info".equals(getFrom)) {
                    ToastUtil.show(SafeZoneUpdate.this, R.string.safezone_add_failed);
                }
            }
            isUpdateData = false;
        }
    }

    /**
     * Request to add safezone item
     */
    public void addToService() {
        Log.e("out_ts", out_ts + " ");
        // Add requests use safe_level 6 and packHashMapData(0) and carry no zone id.
        builder.addr(address)
                .alias(alias).latitude(lat)
                .longitude(lng)
                .in_ts(in_ts)
                .out_ts(out_ts)
                .days(day)
                .radius(radius)
                .safe_level(6);

        HashMap<String, String> dict = builder.build().packHashMapData(0);
        Log.e("HashMap.toString", dict.toString());
        new MyAsyncTask(dict).execute();

    }

    /**
     * Request to update safezone item
     */
    public void updateToService() {

        // Update requests differ from adds by safe_level 2, the zone id, and packHashMapData(2).
        builder
                .addr(address)
                .alias(alias)
                .latitude(lat)
                .longitude(lng)
                .in_ts(in_ts)
                .out_ts(out_ts)
                .days(day)
                .radius(radius)
                .safe_level(2)
                .id(safezone_id);


        HashMap<String, String> dict = builder.build().packHashMapData(2);
        Log.e("修改安全部区域信息", dict.toString());
        // 发送的是HashMap
        new MyAsyncTask(dict).execute();
    }

    /**
     * Inserts a row built from the current fields, then counts all rows in safe_zone_table for the
     * log.
     */
    private void addToDatabase() {

        builder
                .addr(address)
                .alias(alias)
                .days(day)
                .in_ts(in_ts)
                .out_ts(out_ts)
                .latitude(lat)
                .longitude(lng)
                .radius(radius)
                .id(safezone_id)
                .safe_level(2)
                .build().insert();

        String sql = "select * from safe_zone_table";
        Cursor cursor = builder.build().selectWithRawQuery(sql, null);
        Log.e("插入之后获取条数", cursor.getCount() + " ");
    }


    /**
     * Returns true when at least one row of safe_zone_table has the same latitude, longitude and
     * device id, compared as the strings of the values.
     */
    private boolean compareWithDatabase(double lat, double lng, String deviceID) {
        String sql = "select * from safe_zone_table where latitude=?  and longitude=?  and id_device=?";
        String[] selectArgs = new String[]{String.valueOf(lat), String.valueOf(lng), deviceID};
        Cursor cursor = builder.build().selectWithRawQuery(sql, selectArgs);
        if (cursor.getCount() > 0) {
            return true;
        } else {
            return false;
        }

    }

    private void initSafeZone() {
        builder = new SafeZone.Builder(this, deviceId);
    }

    /**
     * Uses a new builder instead of the shared one and sets neither id nor safe_level. The row is
     * picked by the where-clause on safezoneId and id_device.
     */
    private void updateToDatabase() {
        // 修改数据
        String sql = "safezoneId=? and id_device=?";
        String[] sqlArgs = new String[]{String.valueOf(safezone_id), DemoApplication.getInstance().deviceId};
        SafeZone build = new SafeZone.Builder(SafeZoneUpdate.this, DemoApplication.getInstance().deviceId)
                .addr(address)
                .alias(alias)
                .days(day)
                .in_ts(in_ts)
                .latitude(lat)
                .longitude(lng)
                .out_ts(out_ts)
                .radius(radius)
                .build();
        build.update(sql, sqlArgs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse of the open transition set in onCreate, but only when the activity is
        // actually closing.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }
}
