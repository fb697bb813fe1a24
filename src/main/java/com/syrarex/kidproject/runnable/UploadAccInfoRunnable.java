/*
 * Uploads the packed account file to the server under the current device id with type 0, and
 * writes the account to the local database only after a 200 status, inserting it or updating the
 * row whose accID matches the account name. The handler gets what = 3 on success and 4 on any
 * other status, and gets nothing if the encoding exception is caught.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.UserAccount;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;

import java.io.UnsupportedEncodingException;

public class UploadAccInfoRunnable implements Runnable {
	private UserAccount account;
	/**
	 * Chosen by the caller: true inserts a new local row, false updates the row for this account
	 * name.
	 */
	private boolean insert;
	private Handler handler;
	private Context context;

	public UploadAccInfoRunnable(Context context, UserAccount account,
			boolean insert, Handler handler) {
		this.context = context;
		this.account = account;
		this.insert = insert;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message message = new Message();
		try {
			CSSResult<Integer, Boolean> result = HttpUtils
					.newInstance(context).syncToServer(
							DemoApplication.getInstance().deviceId,
							MiscUtil.getNumber(account.getAccountname()),
							account.getAccountname(),
							account.packAccountFile().getBytes("UTF-8"), 0);
			// The status is read before the branch below, so a null result ends the run here with
			// no message sent.
			Log.e("syncToServer2 ", "*******************"+String.valueOf(result.getStatus()));
			if(result.getStatus()==200)
			{
				Log.e("" + result.getStatus(), "" + result.getResp());

				// The local write follows server success, so a rejected upload leaves the database
				// unchanged.
				if (insert) {
					account.insert();
				} else {
					account.update("accID=?",
							new String[] { account.getAccountname() });
				}
				message.what = 3;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}else
			{
				message.what = 4;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
