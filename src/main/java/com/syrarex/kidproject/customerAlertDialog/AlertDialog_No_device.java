package com.syrarex.kidproject.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.activity.StartAddNewDevice;

/**
 * Tells the user that no watch is bound to the account and offers to add one. It is only built
 * here, not shown: the owner calls show() when the device list comes back empty. "Add" opens
 * StartAddNewDevice with the "nodevice" flag, as the monitor screen does itself.
 */
public class AlertDialog_No_device extends Dialog {
	private Activity context;

	public AlertDialog_No_device(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_customer_alertdialog1);
		setCanceledOnTouchOutside(false);

		((TextView) findViewById(R.id.title)).setText(R.string.hint);
		((TextView) findViewById(R.id.message)).setText(R.string.dialog_new_no_device_message);

		// Both buttons start hidden in this layout, as in AlertDialog_Message.
		findViewById(R.id.rl_pos).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_nag).setVisibility(View.VISIBLE);
		findViewById(R.id.mid).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_pos)).setText(R.string.add_devices);
		((TextView) findViewById(R.id.tv_nag)).setText(R.string.cancel);

		findViewById(R.id.rl_pos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(context, StartAddNewDevice.class);
				intent.putExtra("nodevice", true);
				context.startActivity(intent);
			}
		});
		findViewById(R.id.rl_nag).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
