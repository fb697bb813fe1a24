/*
 * Shows a static page that slides in, can be swiped away through Slidr or closed with the back
 * icon, and plays the reverse animation on the way out.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.r0adkll.slidr.Slidr;
import com.syrarex.kidproject.R;

/**
 * Frequently asked questions, opened from the about page (AboutUsActivity).
 */
public class Activity_NormalProblem extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the enter animation replaces the system default for this opening.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_normal_problem);
		Slidr.attach(this, 0, 0);

		View titleBar = findViewById(R.id.titleBar_normal_problem);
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
		// Only a closing screen takes the exit animation; a pause caused by another screen opening
		// on top keeps the default one.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
}
