/*
 * Lets the user enter a top-up PIN for the current device and submits it with TopUpAccountAsync,
 * along with the deviceId held by DemoApplication. The result listener maps the returned code:
 * "200" opens AlertDialog_TopUpAccSuc with the two returned numbers, and any other code shows a
 * toast chosen from a fixed set of messages.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.TopUpAccountAsync;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_TopUpAccSuc;
import com.syrarex.kidproject.customerAlertDialog.OnTopUpAccResultListener;

public class TopUpWatchAccActivity extends Activity implements View.OnClickListener{

	private EditText editTextPin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up_watch_acc);
		initUI();
	}
	private void initUI() {
		View titleBar = findViewById(R.id.titleBar_manage);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back=(ImageView)titleBar.findViewById(R.id.titlebar_back);
		title.setText(R.string.top_up_account);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(this);
		
		editTextPin = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button1).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button1:
			topup();
			break;
		case R.id.titlebar_back:
			finish();
			break;
		}
	}
	private void topup() {
		String pin=editTextPin.getText().toString();
		// For an EditText, getText().toString() gives an empty string rather than null, so the
		// empty check is what stops a blank submission; input made only of spaces still passes.
		if(pin==null||"".equals(pin)){
			ToastUtil.show(this,R.string.top_up_num_empty);	
			return;
		}
		TopUpAccountAsync tu=new TopUpAccountAsync(TopUpWatchAccActivity.this, DemoApplication.getInstance().deviceId, pin, 
				new OnTopUpAccResultListener() {
					
					@Override
					public void onResultSuccess(String code, String result, String numbersafe, String numbernew) {
						int msg=0;
						Log.e("", "dong:"+numbernew);
						switch(code){
							// Success returns early, so no toast follows the dialog.
							case "200":
								AlertDialog_TopUpAccSuc dialog=new AlertDialog_TopUpAccSuc(TopUpWatchAccActivity.this, numbersafe, numbernew);
								dialog.show();
								return;
							// Codes 1001 and 1003 share one message; any unlisted code, such as
							// "500", falls through to the generic failure text.
							case "1001":
							case "1003":
								msg= R.string.top_up_1001;
								break;
							case "1002":
								msg= R.string.top_up_1002;
								break;
							case "1004":
								msg=R.string.top_up_1004;
								break;
							default:
								msg=R.string.top_up_account_fail;
						}
						ToastUtil.show(TopUpWatchAccActivity.this, msg);
					}
		});
		// execute starts the request, and the listener runs once TopUpAccountAsync reports a
		// result.
		tu.execute();
	}

}
