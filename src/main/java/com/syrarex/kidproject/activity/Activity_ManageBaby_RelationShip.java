/*
 * Lets the user change how they are related to the currently selected device, either by tapping
 * the father or mother row or by entering custom text in a DialogAtyRelation. Every choice goes
 * through relationShip and setRelationShip, which check the text, show a progress dialog and
 * upload the alias on the pool thread. The worker reports back to mHandler on the main thread,
 * which closes the screen on success or shows a retry toast on failure. The device id, the account
 * name and any preselected relation are read once, in onCreate.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.DialogAtyRelation;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;

public class Activity_ManageBaby_RelationShip extends Activity implements View.OnClickListener 
{
	private ProgressDialog mProgressDialog;

	private CheckBox cbRelationFather;

	private CheckBox cbRelationMother;

	private String devId;

	private String relation;

	private String username;

	private boolean checkingRelationShip;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// The alias upload returned 200. mProgressDialog was created in setRelationShip
				// before the upload started, so it is set here.
				case 3:
					mProgressDialog.dismiss();
					finish();
					break;
				// Any status other than 200: the dialog closes but the screen stays open, so the
				// user can choose again.
				case 4:
					ToastUtil.show(getBaseContext(), R.string.setting_info_failer_try_again);
					mProgressDialog.dismiss();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.layout_baby_relationship);
		 Slidr.attach(this, 0, 0);
		findViewById(R.id.complete).setOnClickListener(this);
		findViewById(R.id.btn_baby_father).setOnClickListener(this);
		findViewById(R.id.baby_mother_btn).setOnClickListener(this);
		cbRelationFather = (CheckBox) findViewById(R.id.cb_relation_father);
		cbRelationMother = (CheckBox) findViewById(R.id.cb_relation_mother);
		// The checkboxes only show the choice; taps on them are ignored, and the surrounding
		// buttons drive the selection instead.
		cbRelationFather.setClickable(false);
		cbRelationMother.setClickable(false);
		View titleBarManage = findViewById(R.id.titleBar_manage);
		TextView titleBarTitle = (TextView) titleBarManage.findViewById(R.id.titlebar_title);
		ImageView backBabyInfo = (ImageView) titleBarManage.findViewById(R.id.titlebar_back);
		titleBarTitle.setText(R.string.setting_relationship_with_kid);
		backBabyInfo.setImageResource(R.drawable.icon_back);
		backBabyInfo.setOnClickListener(this);
		// Must run after the checkboxes are looked up, because it may check one of them.
		checkRelationShip();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops a pending 3 or 4 from a worker that finishes after destruction, so the handler
		// does not dismiss a dialog or finish an activity that is already gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void checkRelationShip()
	{
		SharedConfig config = new SharedConfig(this);
		SharedPreferences preferences = config.GetConfig();
		// Kept for storing the relation locally after a successful upload; it is null if no user
		// was saved.
		username = preferences.getString("UserI", null);
		devId = DemoApplication.getInstance().deviceId;
		// Only the exact values isDad and isMom preselect a box; a missing or different extra
		// leaves both boxes unchecked.
		String nDevRelation = getIntent().getStringExtra("isDadOrIsMom");
		if (nDevRelation != null)
		{
			if (nDevRelation.equals("isDad"))
			{
				checkingRelationShip = true;
				cbRelationFather.setChecked(true);
			}
			else if (nDevRelation.equals("isMom"))
			{
				checkingRelationShip = true;
				cbRelationMother.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.complete:
				DialogAtyRelation dialogAtyRelation = new DialogAtyRelation(Activity_ManageBaby_RelationShip.this, bRInterface);
				dialogAtyRelation.show();
				break;
			case R.id.baby_mother_btn:
				// Clearing both boxes first keeps at most one of them checked.
				uncheckCB();
				cbRelationMother.setChecked(true);
				relationShip(getString(R.string.mother));
				break;
			case R.id.btn_baby_father:
				uncheckCB();
				cbRelationFather.setChecked(true);
				relationShip(getString(R.string.father));
				break;
			case R.id.titlebar_back:
				finish();
				break;
		}
	}
	private void uncheckCB()
	{
		cbRelationFather.setChecked(false);
		cbRelationMother.setChecked(false);
	}

	private void relationShip(String mRelationshipString)
	{
		relation = mRelationshipString;
		setRelationShip();
	}

	private void setRelationShip()
	{
		// Null or empty text is rejected with a toast. More than 10 characters, for example an
		// 11-character custom label, gets a length toast and no upload.
		if (relation != null && !"".equals(relation))
		{
			if (relation.length() > 10)
			{
				ToastUtil.show(this, R.string.insert_word_out_of_length);
			}
			else
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.setting_relationship));
				mProgressDialog.show();
				// The network call runs off the main thread, and its result comes back through
				// mHandler.
				EventHandlingPoolUtils.newInstance().execute(runnableUploadAlias);
			}
		}
		else
		{
			ToastUtil.show(this, R.string.relation_not_be_empty);
		}
	}

	/**
	 * Reads the devId and relation fields when it runs, not when it is queued.
	 */
	Runnable runnableUploadAlias = new Runnable()
	{
		@Override
		public void run()
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", devId);
			params.put("alias", relation);
			HttpUtils httpUtils = HttpUtils.newInstance(getBaseContext());
			CSSResult<Integer, String> resul = httpUtils.sendAlias(params);
			int statusCode = resul.getStatus();
			if (statusCode == 200)
			{
				// The message is posted before the local updates below, so the screen may start
				// closing while they are still running on this worker thread.
				mHandler.sendEmptyMessage(3);
				InteractiveBabyActivity.needReFresh = true;
				// The new relation is cached in the application for the current device and saved
				// under username and devId in local storage.
				DemoApplication.getInstance().setRelation(DemoApplication.getInstance().deviceId, relation, -1);
				FilePreferenceStoreUtil.getInstance(Activity_ManageBaby_RelationShip.this).storeUserNDevRelation(username, devId, relation);
			}
			else
			{
				mHandler.sendEmptyMessage(4);
			}

		}
	};

	/**
	 * Passed to DialogAtyRelation; text it hands back takes the same checks and upload path as the
	 * father and mother buttons.
	 */
	Activity_baby_RelationShip.BabyRelationInterface bRInterface = new Activity_baby_RelationShip.BabyRelationInterface()
	{
		@Override
		public void onRelationSet(String relationShip)
		{
			relationShip(relationShip);
		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The reverse of the opening animation plays only when the activity is really closing.
		if (isFinishing())
		{
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}

}
