/*
 * Shows a generic two-button dialog as soon as it is constructed and keeps references to its
 * title, icon, message and button views. Callers then fill it through setters, each of which has a
 * `String` overload and an `int` string-resource overload. Each button is a label plus a
 * surrounding `RelativeLayout`: the setter writes the text to the label and puts the listener on
 * the layout, so the whole area is clickable. Nothing closes the dialog automatically; listeners
 * must call `dismiss`.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;

public class AlertDialog_Award {
	Context context;
	AlertDialog ad;
	TextView titleView;
	private ImageView titleIcon;
	LinearLayout buttonLayout;
	TextView messageView;
	
	private TextView tvPos;
	private RelativeLayout pos;
	private TextView tvNag;
	private RelativeLayout nag;
	
	public AlertDialog_Award(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Shown before `setContentView` so the custom layout replaces the default `AlertDialog`
		// content instead of being overwritten by it.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.layout_award_alertdialog);
		titleView = (TextView) window.findViewById(R.id.title);
		titleIcon = (ImageView)window.findViewById(R.id.iv_title_img);
		messageView = (TextView) window.findViewById(R.id.message);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		tvPos = (TextView) window.findViewById(R.id.tv_pos);
		tvNag = (TextView) window.findViewById(R.id.tv_nag);
	}
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}
	
	/**
	 * The `int` overload is resolved as a string resource id by `TextView.setText(int)`, so
	 * passing an int that is not a resource id throws `Resources.NotFoundException`.
	 */
	public void setTitle(int title){
		titleView.setText(title);
	}
	
	public void setMessage(int message){
		messageView.setText(message);
	}
	
	public void setTitleIconRes(int resId){
		// Forces the icon visible before setting the image, so calling this is what makes the
		// title icon appear.
		titleIcon.setVisibility(View.VISIBLE);
		titleIcon.setImageResource(resId);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		// Passing `false` keeps the dialog open when the user taps outside it.
		ad.setCanceledOnTouchOutside(cancel);
	}

	public void setPositiveButton(String text,
			View.OnClickListener listener) {
		tvPos.setText(text);
		// The listener goes on the enclosing layout rather than the label, so a tap anywhere in
		// the button area triggers it.
		pos.setOnClickListener(listener);
	}
	
	public void setPositiveButton(int text,
			View.OnClickListener listener) {
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text,
			View.OnClickListener listener) {
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}
	
	public void setNegativeButton(int text,
			View.OnClickListener listener) {
		// Resource-id variant; the label text is resolved from resources like the `int` title
		// setter.
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}
	
	public void dismiss(){
		ad.dismiss();
	}

}
