/*
 * Shows a push-type chooser as soon as it is constructed. Selecting a radio button writes 0 or 1
 * straight into the shared `DemoApplication.currPushType`, so the choice takes effect at once and
 * is not undone by cancel or dismissal. By default the positive area only closes the dialog, and
 * `setPositiveButton` replaces that behaviour.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;

public class AlertDialog_ChoosePush {

	Context context;
	AlertDialog ad;

	TextView titleView;
	LinearLayout buttonLayout;
	TextView messageView;

	private RelativeLayout pos;
	private RelativeLayout nag;

	public AlertDialog_ChoosePush(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Shown before the layout is set so that the `AlertDialog`'s own content does not
		// overwrite the custom layout.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_show_choose_push);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		RadioGroup rg = (RadioGroup) window.findViewById(R.id.radioGroup1);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves `currPushType` unchanged.
				switch (checkedId) {
				case R.id.radio0:
					DemoApplication.getInstance().currPushType = 0;
					break;
				case R.id.radio1:
					DemoApplication.getInstance().currPushType = 1;
					break;
				}

			}
		});

		// A view keeps a single click listener, so a later `setPositiveButton` call replaces this
		// default dismiss and the caller's listener must dismiss by itself.
		pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		this.ad.dismiss();
	}
}
