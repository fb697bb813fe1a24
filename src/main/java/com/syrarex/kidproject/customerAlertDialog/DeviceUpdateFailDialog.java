/*
 * Error dialog with a server-exception title and two buttons. Cancel only closes it; retry closes
 * it and calls HttpUtils deviceList with the stored context.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.util.HttpUtils;

public class DeviceUpdateFailDialog extends Dialog {
	private Context context ;
	public DeviceUpdateFailDialog(Context context) {
		super(context);
		this.context = context ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_getdeviceinfo_fail);
		setTitle(R.string.server_exception);
		findViewById(R.id.btn_cancel_getdevice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DeviceUpdateFailDialog.this.dismiss();
			}
		});
		findViewById(R.id.btn_getDevice_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DeviceUpdateFailDialog.this.dismiss();
				// Dismissal comes first, so the dialog is already closed when the new device list
				// request starts.
				HttpUtils.newInstance(context).deviceList();
			}
		});
	}

}
