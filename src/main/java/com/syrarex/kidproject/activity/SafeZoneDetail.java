/*
 * Displays one safe zone's name, entry time, exit time and active days, all read from Intent
 * extras. onCreate inflates the layout and wires the title bar. initView then binds the four
 * TextViews before initGetIntentValue fills them; that order must hold or the fields are still
 * null. Times arrive as hhmm integers and pass through formatTime and formatDate to become
 * zero-padded HH:MM text, while the days value goes through ConvertUtil.num2day. Slidr lets a
 * swipe close the screen.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.util.ConvertUtil;
import com.r0adkll.slidr.Slidr;

public class SafeZoneDetail extends Activity  {

    private TextView tv_zoneName, tv_inZoneTime, tv_outZoneTime, tv_availDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.layout_safezone_detail);
        Slidr.attach(this, 0, 0);

        initTitle();
        initView();

        initGetIntentValue();
    }

    private void initTitle() {
        View titleBar = findViewById(R.id.titleBar_detail);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        title.setText(R.string.security_zone_detail);
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SafeZoneDetail.this.finish();
            }
        });
    }

    private void initGetIntentValue() {
        String zoneName = getIntent().getStringExtra("alias");
        // A missing extra falls back to -1, which is passed on unchanged to formatTime or num2day.
        int inzoneTime = getIntent().getIntExtra("in_ts", -1);
        int outZoneTime = getIntent().getIntExtra("out_ts", -1);
        int availTime = getIntent().getIntExtra("days", -1);
        getIntent().getIntExtra("info_pos", -1);

        tv_zoneName.setText(zoneName);
        tv_outZoneTime.setText(formatTime(outZoneTime));
        tv_inZoneTime.setText(formatTime(inzoneTime));
        tv_availDate.setText(ConvertUtil.num2day(availTime));
    }

    private void initView() {
        tv_zoneName = (TextView) findViewById(R.id.ground_name);
        tv_inZoneTime = (TextView) findViewById(R.id.into_time);
        tv_outZoneTime = (TextView) findViewById(R.id.out_time);
        tv_availDate = (TextView) findViewById(R.id.avail_time);
    }

    /**
     * Splits a time encoded as hhmm into hours and minutes.
     */
    private String formatTime(int time) {
        // Integer division gives the hours and the remainder the minutes: 830 yields 8 and 30, and
        // 1405 yields 14 and 5.
        int hour = time / 100;
        int minute = time - hour * 100;
        return formatDate(hour, minute);
    }

    /**
     * 日期显示转换
     */
    private String formatDate(int hour, int minute) {
        String hour1, minute1;
        // Values below 10 get a leading zero, so 8 and 5 give "08:05"; larger values are printed
        // as they are.
        if (hour < 10) {
            hour1 = "0" + hour;
        } else {
            hour1 = String.valueOf(hour);
        }
        if (minute < 10) {
            minute1 = "0" + minute;
        } else {
            minute1 = String.valueOf(minute);
        }
        return hour1 + ":" + minute1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The transition is overridden only when the activity is finishing, so a pause caused by
        // another screen keeps the default animation.
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);
        }
    }
}
