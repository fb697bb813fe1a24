/*
 * Shows an untitled dialog whose two buttons each start a SetWatchVoiceAsync task with the
 * argument "Add" or "Reduce". Both tasks report through one shared listener, which turns the
 * result string into a success or failure toast. show() then stretches the dialog window to the
 * full display width.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.asyncTask.SetWatchVoiceAsync;

public class AlertDialog_SetWatchVoice extends Dialog {

	private Activity context;
	
	/**
	 * Both buttons share this listener. Only the result "0" counts as success; any other string,
	 * including null, shows the failure toast.
	 */
	OnResultListener resultListener = new OnResultListener() {
		
		@Override
		public void OnResult(String result) {
			if("0".equals(result)){
				ToastUtil.show(context, R.string.send_command_suc);
			}else{
				ToastUtil.show(context, R.string.send_command_fail);
			}
		}
	};

	public AlertDialog_SetWatchVoice(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_set_watch_voice);
		
		findViewById(R.id.voice_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SetWatchVoiceAsync(context, resultListener).execute("Add");
			}
		});
		
		findViewById(R.id.voice_reduce).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SetWatchVoiceAsync(context, resultListener).execute("Reduce");
			}
		});
	}
	
	
	
	
	@Override
	public void show() {
		super.show();
		// This runs after super.show(), so the width override is applied each time the dialog is
		// shown; the height keeps the layout's value.
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);
	}
}
