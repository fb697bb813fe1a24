package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.r0adkll.slidr.Slidr;
import com.syrarex.kidproject.R;

/**
 * Help page opened from the help icon of ActiveDeviceByIdActivity: where to find the PID and the
 * security code, and what happens when the watch is bound already.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry animation. onPause plays the reverse pair when the page closes.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_help);
		// Lets a swipe from the edge close the page like the back icon.
		Slidr.attach(this, 0, 0);

		View titleBar = findViewById(R.id.titleBar_help);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only on finishing, so moving to the background plays no close animation.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
}
