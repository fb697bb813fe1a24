/*
 * Shows the official WeChat page, with swipe-to-close through Slidr and a title bar whose back
 * icon finishes the activity.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.r0adkll.slidr.Slidr;

public class Wx extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("", "");
		setContentView(R.layout.layout_wx);
		// 设置可滑动
		Slidr.attach(Wx.this, 0, 0);

		View titleBar = findViewById(R.id.titleBar_wx);
		// The title and back views are looked up inside the included title bar, not in the whole
		// layout.
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		title.setText("官方微信");
		back.setBackgroundResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
