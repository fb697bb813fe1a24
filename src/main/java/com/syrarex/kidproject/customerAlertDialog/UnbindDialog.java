/*
 * Confirmation dialog that either unbinds the current watch (admin user) or only unfollows it
 * (non-admin). The constructor builds a non-cancelable progress dialog. On confirm, that progress
 * dialog is shown, the matching HTTP call runs on a new thread, and this dialog closes at once.
 * When the call returns, the thread closes the progress dialog and, if a handler was given, posts
 * message what=7 with the status under "unbindDevice".
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.ManageBabyActivity;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.HttpUtils;

public class UnbindDialog extends Dialog{
	private Button unbind_btn_cancle;
	private Button unbind_btn_sure;
	/**
	 * Kept separate from this dialog so it stays visible after this dialog is dismissed, until the
	 * worker thread closes it.
	 */
	private ProgressDialog mProgressDialog;
	private Handler handler;
	private TextView babyunbind_textview,babyunbind_tv;
	/**
	 * True selects a full unbind. False switches the labels and the request to unfollow.
	 */
	private boolean isUserAdmin;
	public UnbindDialog(Context context,ManageBabyActivity activity,
			Handler handler,boolean isUseracc) {
		super(context);
		this.handler = handler;
		this.isUserAdmin = isUseracc;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(context.getString(R.string.unbinding));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_unbind);
		unbind_btn_cancle = (Button) findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button) findViewById(R.id.unbind_btn_sure);
		babyunbind_textview = (TextView) findViewById(R.id.babyunbind_textview);
		babyunbind_tv = (TextView) findViewById(R.id.babyunbind_tv);
		// For non-admins both labels read as cancel follow, so the same confirm button means
		// unfollow.
		if(!isUserAdmin){
			babyunbind_textview.setText(R.string.cancel_follow);
			babyunbind_tv.setText(R.string.cancel_follow);
		}
		unbind_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					UnbindDialog.this.dismiss();
			}
		});

		unbind_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog.show();
				if(!isUserAdmin){//当前用户没有解绑手表的权限，取消关注
					ToastUtil.show(getContext(), R.string.cancel_follow);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Blocking network call, so it runs on the worker thread. The returned
							// status is passed on unchanged.
							int status = HttpUtils.newInstance(getContext()).unbindNunfollowDevice(DemoApplication.getInstance().deviceId);
							Log.e("unbindDevice ",String.valueOf(status+" "+DemoApplication.getInstance().deviceId));
							mProgressDialog.dismiss();
							if(handler!=null) {
								Message msg = new Message();
								msg.what = 7;
								// arg1 = 1 tells the receiver that this result came from an
								// unfollow, not a full unbind.
								msg.arg1 = 1;
								Bundle bundle = new Bundle();
								bundle.putInt("unbindDevice", status);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					}).start();



				}else{//当前用户有解绑手表的权限，
					new Thread(new Runnable() {
						@Override
						public void run() {
							int status = HttpUtils.newInstance(getContext()).unbindDevice(DemoApplication.getInstance().deviceId);
							Log.e("unbindDevice ",String.valueOf(status+" "+DemoApplication.getInstance().deviceId));
							mProgressDialog.dismiss();
							if(handler!=null) {
								Message msg = new Message();
								msg.what = 7;
								// arg1 = 0 marks a full unbind result. Both branches use what=7
								// and the same bundle key.
								msg.arg1 = 0;
								Bundle bundle = new Bundle();
								bundle.putInt("unbindDevice", status);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					}).start();
				}

				// Runs right after the thread starts, so this dialog closes before the request
				// finishes. The handler message is the only completion signal.
				UnbindDialog.this.dismiss();
			}
		});
	}
}
