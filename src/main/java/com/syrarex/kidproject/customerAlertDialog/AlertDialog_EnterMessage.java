/*
 * Shows a fixed message layout as soon as it is constructed and only exposes its two clickable
 * button areas. Callers attach listeners through the two setters, and those listeners must call
 * `dismiss` to close it, since nothing closes the dialog automatically.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;

public class AlertDialog_EnterMessage {

	Context context;
	AlertDialog ad;

	TextView titleView;
	LinearLayout buttonLayout;
	TextView messageView;

	private RelativeLayout pos;
	private RelativeLayout nag;

	public AlertDialog_EnterMessage(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Shown before `setContentView` so the custom layout is not replaced by the
		// `AlertDialog`'s default content.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_show_enter_message);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
	}

	public void setPositiveButton(String text,
			View.OnClickListener listener) {
		// Only the listener is set on the `rl_pos` area; the label comes from the layout.
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text,
			View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss(){
		this.ad.dismiss();
	}
}
