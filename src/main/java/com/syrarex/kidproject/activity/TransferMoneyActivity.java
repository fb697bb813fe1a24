package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;

/**
 * Second step of sharing balance, opened from ShareBalanceActivity with the chosen amount in
 * thousands of dong ("transferMoney"). The server API has no share call, so the screen only shows
 * that amount and the watch number held by the application, the one ShareBalanceActivity named,
 * and closes on OK.
 */
public class TransferMoneyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_money);

		View titleView = findViewById(R.id.titleBar_transfer);
		TextView titleTv = (TextView) titleView.findViewById(R.id.titlebar_title);
		ImageView backIv = (ImageView) titleView.findViewById(R.id.titlebar_back);
		// Uses ShareBalanceActivity's title, since this screen is its second step.
		titleTv.setText(R.string.title_activity_sharebalance);
		backIv.setImageResource(R.drawable.icon_back);
		backIv.setOnClickListener(this);

		TextView msg = (TextView) findViewById(R.id.transfer_tv_msg);
		// A missing extra shows 0. simCode is "" when the application does not know the number.
		msg.setText(getString(R.string.transfer_money_msg, getIntent().getIntExtra("transferMoney", 0),
				DemoApplication.getInstance().simCode));
		findViewById(R.id.transfer_btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the back icon and OK close the screen.
		finish();
	}
}
