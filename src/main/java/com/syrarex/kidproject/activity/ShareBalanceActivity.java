/*
 * Shows a share message with the login phone number and top-up SIM code highlighted in red. The
 * user picks one of four transfer amounts, and TransferMoneyActivity is opened with it. The SIM
 * code is read from the application object before initView builds the message. The checked-change
 * listener keeps the four radio buttons mutually exclusive while updating transferMoney.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.zendatro.oauth.MiscUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 分享余额页面
 *
 */
public class ShareBalanceActivity extends Activity implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * The default of 30 matches radio3; it changes only when a radio button is checked, and it is
	 * handed on to TransferMoneyActivity.
	 */
	private int transferMoney = 30;
	/**
	 * Holds the four amount buttons so that setCheckFalse can clear them together.
	 */
	private Set<RadioButton> radioList;
	private String topUpSimcode ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_balance);
		topUpSimcode = DemoApplication.getInstance().simCode;
		initTitle();
		initView();
	}
	
	private void initView(){
		formatMsg();
		
		findViewById(R.id.button1).setOnClickListener(this);
		RadioButton radio3 = (RadioButton)findViewById(R.id.radio3);
		RadioButton radio5 = (RadioButton)findViewById(R.id.radio5);
		RadioButton radio6 = (RadioButton)findViewById(R.id.radio6);
		RadioButton radio8 = (RadioButton)findViewById(R.id.radio8);
		radio3.setOnCheckedChangeListener(this);
		radio5.setOnCheckedChangeListener(this);
		radio6.setOnCheckedChangeListener(this);
		radio8.setOnCheckedChangeListener(this);
		
		radioList = new HashSet<RadioButton>();
		radioList.add(radio3);
		radioList.add(radio5);
		radioList.add(radio6);
		radioList.add(radio8);
	}
	
	private void formatMsg(){
		TextView tvmsg  = (TextView)findViewById(R.id.textView);
		String username = FilePreferenceStoreUtil.getInstance(this).getUsername();
		String loginPhone = "";
		// Only a username containing @ yields a phone number, taken from the text before the first
		// @; otherwise loginPhone stays empty.
		if (username.contains("@") ) {
			loginPhone = MiscUtil.getNumber(username.split("@")[0]);
		}
		String msg = String.format(getString(R.string.share_msg1), loginPhone, topUpSimcode);
		
		SpannableStringBuilder builder = new SpannableStringBuilder(msg);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
		// The first red span starts where loginPhone first appears, measured as the length of the
		// text before it. The second span covers the last topUpSimcode.length() characters, so the
		// formatted message must end with the SIM code. For a 40-character message and an 11-digit
		// code, that span runs from 29 to 40.
		int spantext1 = msg.split(loginPhone)[0].length();
		int spantext2 = msg.length() - topUpSimcode.length();
		builder.setSpan(redSpan, spantext1, spantext1+loginPhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(redSpan2, spantext2, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvmsg.setText(builder);
	}
	
	void setCheckFalse(){
		for (RadioButton radio : radioList) {
			radio.setChecked(false);
		}
	}

	private void initTitle() {
		View titleView = findViewById(R.id.titleBar_manage);
		TextView titleTv = (TextView) titleView.findViewById(R.id.titlebar_title);
		ImageView backIv = (ImageView) titleView.findViewById(R.id.titlebar_back);
		
		titleTv.setText(R.string.title_activity_sharebalance);
		backIv.setImageResource(R.drawable.icon_back);
		backIv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The amount travels as an int extra named transferMoney; if no button was ever checked,
		// it still holds its initial value.
		case R.id.button1:// 分享余额功能
			Log.e("", "transferMoney="+transferMoney);
			Intent intent = new Intent(this, TransferMoneyActivity.class);
			intent.putExtra("transferMoney", transferMoney);
			startActivity(intent);
			break;
		case R.id.titlebar_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events, including those fired by setCheckFalse itself, are skipped. A check
		// clears all four buttons, re-checks the one pressed and maps its id to an amount; for
		// example, radio5 gives 50 and radio8 gives 80.
		if (isChecked) {
			setCheckFalse();
			buttonView.setChecked(true);
			switch (buttonView.getId()) {
			case R.id.radio3:
				transferMoney = 30;
				break;
			case R.id.radio5:
				transferMoney = 50;
				break;
			case R.id.radio6:
				transferMoney = 60;
				break;
			case R.id.radio8:
				transferMoney = 80;
				break;

			default:
				break;
			}
		}
		
	}

}
