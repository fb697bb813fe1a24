/*
 * Confirmation dialog for remotely powering off the current watch, whose id and SIM come from
 * DemoApplication. On confirm it checks PT33Manager.isSendBySms. If that is true, it sends a
 * "POWER_OFF:NOW" SMS to the SIM with a bundle typed "shutdown". Otherwise it calls the shutdown
 * HTTP API on a background AsyncTask, closes the dialog, and later shows a success or failure
 * toast.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.ManageBabyActivity;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.zendatro.API.CSSResult;

public class RemotePoweroffDialog extends Dialog {
	private Button remoteOff_btn_cancle;
	private Button remoteOff_btn_sure;
	/**
	 * Used as the context for the SMS path and the SMS check. The HTTP path uses the dialog's own
	 * context.
	 */
	private ManageBabyActivity activity;

	public RemotePoweroffDialog(Context context, ManageBabyActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remotepoweroff);
		remoteOff_btn_cancle = (Button) findViewById(R.id.remoteOff_btn_cancle);
		remoteOff_btn_sure = (Button) findViewById(R.id.remoteOff_btn_sure);
		remoteOff_btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemotePoweroffDialog.this.dismiss();
			}
		});
		remoteOff_btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				boolean isAnHui = PT33Manager.isSendBySms(activity,
						DemoApplication.getInstance().deviceId);

				// isAnHui picks SMS over HTTP for this device id. The SMS branch calls no dismiss
				// of its own.
				if (isAnHui) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "shutdown");
					PT33Manager.sendSMSToWatch(activity,
							DemoApplication.getInstance().simCode,
							"POWER_OFF:NOW", bundle);
				} else {
					AsyncTask<Void,Void,Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... arg0) {
							boolean resp = false ;
							CSSResult<Integer, String> result = HttpUtils.newInstance(getContext()).shutdownDevice(DemoApplication.getInstance().deviceId);
							Log.e("status",""+String.valueOf(result.getStatus()));
							// Only HTTP status 200 counts as success. Any other status returns
							// false and leads to the failure toast.
							if(result.getStatus()==200){
								resp = true ;
							}else{
								Log.e("","end ");
							}
							return resp;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							if(result){
								ToastUtil.show(getContext(), R.string.commands_sent_successfully);
							}else{
								ToastUtil.show(getContext(), R.string.shutdown_failer);
							}
						}
					};
					asyncTask.execute();
					// Dismissal happens right after the task starts, not when it finishes. The
					// result arrives only as a toast.
					RemotePoweroffDialog.this.dismiss();
				}

			}

		});
	}
}
