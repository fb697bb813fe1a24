/*
 * Shows custom toasts through the application context, sharing one toast so that a new message
 * cancels the previous one. A static tag picks the layout: 0 gives the normal layout, 1 gives the
 * failure layout, and any other value shows nothing. The tag stays set across calls until setTag
 * or reset changes it.
 */
package com.syrarex.kidproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;
	private static int tag=0;
	
	public static void setTag(int tag) {
		ToastUtil.tag = tag;
	}
	
	public static void show(Context context,  String prompt) {
		
		Context context_application = context.getApplicationContext();
		if (tag==0) {
			
			showToast(context_application, prompt, R.layout.layout_toast,R.id.textView_toast);
		}else if (tag==1) {
			showToast(context_application, prompt, R.layout.layout_toast_failed,R.id.textView_toast_error);
		}
	}
	
	/**
	 * Resolves the string resource first, then makes the same tag choice as the String version.
	 */
	public static void show(Context context,  int prompt) {
		
		Context context_application = context.getApplicationContext();
		if (tag==0) {
			
			showToast(context_application, context_application.getResources().getText(prompt).toString(), R.layout.layout_toast,R.id.textView_toast);
		}else if (tag==1) {
			showToast(context_application, context_application.getResources().getText(prompt).toString(),R.layout.layout_toast_failed,R.id.textView_toast_error);
		}
	}
	
	public static void reset(){
		ToastUtil.tag=0;
	}
	
	/**
	 * Cancels any toast still showing before building the new one, so rapid calls replace messages
	 * rather than queue them. The layout must contain a TextView with the given id.
	 */
	public static void showToast(Context context, String prompt,int resLayout,int resTextView) {
		if (toast != null) {
			toast.cancel();
		}
		Context context_application = context.getApplicationContext();
		toast = new Toast(context_application);
		// 布局层。
		LayoutInflater mInflater = (LayoutInflater) context_application
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(resLayout, null);
		TextView txt = (TextView) mView.findViewById(resTextView);
		txt.setText(prompt);
		toast.setView(mView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}


	private ToastUtil() {
	}
}
