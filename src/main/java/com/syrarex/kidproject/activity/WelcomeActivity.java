/*
 * Shows a welcome layout with a fade-in animation, then opens the SMS login screen, a lock screen
 * or the main page, depending on stored login and lock flags. onCreate loads the preferences and
 * starts the animation through into(). When the animation ends, leaveWelcomeAct posts a short
 * delayed task that picks the next screen and finishes this one. The flags stopThere and
 * animationEnd decide who triggers the exit: the animation end, a handler message or the host
 * check, whichever finishes last.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.splashUtil.NetManager;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.updateUtil.UpdateStr;
import com.syrarex.kidproject.updateUtil.UpgradeManager;
import com.zendatro.API.CSSApi;

import java.util.Locale;

public class WelcomeActivity extends Activity {
	
	private View view;
	private SharedPreferences shared;
	private Animation animation;
	private boolean logoin = false;
	private String value;
	private boolean first;
	private NetManager netManager;
	private boolean checkExpireTime;
	/**
	 * Delay in milliseconds that leaveWelcomeAct waits before opening the next screen.
	 */
	private static int TIME = 40;
	boolean stopThere = false;
	boolean animationEnd = false;
	private boolean checkingHost;
	/**
	 * Static, so it is shared by all instances: onCreate sets it to false and onDestroy sets it to
	 * true.
	 */
	public static boolean isWelcomAtyFinished = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		isWelcomAtyFinished = false;
		// Must run before into(), which reads the "UserI" and per-user "logoin" entries from these
		// preferences.
		shared = new SharedConfig(this).GetConfig();
		netManager = new NetManager(this);
		into();
		sendBroadcast(new Intent("com.syrarex.kidproject.startAlarm"));
	}

	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending messages so handleMessage cannot call leaveWelcomeAct after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		isWelcomAtyFinished = true;
	}

	private void updateMYAPP()
	{
		// The handler is passed in, so messages it receives can hold the screen (what 0) or leave
		// it (what 2).
		if (!isFinishing())
			UpgradeManager.autoUpgrade(this, UpdateStr.start().uri, handler);
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A what 0 message holds the screen only while the animation is still running; after
			// that it is ignored.
			if (msg.what == 0 && !animationEnd)
				stopThere = true;
			else if (msg.what == 2)
				leaveWelcomeAct();
		}
	};

	/** 进入活动时的动画 **/
	private void into()
	{
		first = shared.getBoolean("First", true);
		value = shared.getString("UserI", null);
		// The login flag is stored per user, so user "abc" is read from "abclogoin"; with no
		// stored user it counts as logged out.
		if (value != null)
			logoin = shared.getBoolean(value + "logoin", false);
		else
			logoin = false;
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
				// Set before the stopThere check, so a what 0 message that arrives later has no
				// effect.
				animationEnd = true;
				if (!stopThere)
					leaveWelcomeAct();
			}
		});
		view.startAnimation(animation);
	}

	private void leaveWelcomeAct()
	{
		new Handler().postDelayed(new Runnable()
		{
			private Intent intent;

			@Override
			public void run()
			{
				if (logoin)
				{
					// Reads the stored user again, because it may have changed since into() ran.
					value = shared.getString("UserI", null);
					if (value == null)
					{
						intent = new Intent(WelcomeActivity.this,
								SMS_RandLActivity.class);
						intent.putExtra("user", value);
					} else
					{
						SharedPreferences preferences = getSharedPreferences(
								"key", Context.MODE_PRIVATE);
						// The lock flag lives in a separate "key" preferences file under user +
						// "key": true opens LokerActivity, false opens MainPage.
						boolean key = preferences.getBoolean(value + "key",
								false);
						if (key)
						{
							intent = new Intent(WelcomeActivity.this,
									LokerActivity.class);
							intent.putExtra("user", value);
						} else
						{
							intent = new Intent(WelcomeActivity.this,
									MainPage.class);
							intent.putExtra("user", value);
						}
					}
				} else
					intent = new Intent(WelcomeActivity.this,
							SMS_RandLActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				// Finishing removes the welcome screen from the back stack.
				finish();
			}
		}, TIME);
	}

	private void getHost$Ports()
	{
		Log.e("", "==========" + Locale.getDefault().getLanguage());
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Set on the worker thread so the end of the animation waits for the host
						// check result.
						stopThere = true;
						checkExpireTime = CSSApi
								.checkHostports(getApplicationContext());
						checkingHost = false;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// On success, leave now if the animation has already ended;
								// otherwise clearing stopThere lets onAnimationEnd leave.
								if (checkExpireTime)
								{
									if (animationEnd)
										leaveWelcomeAct();
									stopThere = false;
								} else
								{
									Toast.makeText(getApplicationContext(),
											R.string.network_error,
											Toast.LENGTH_SHORT).show();
									showFailDialog();
								}
							}
						});
					}
				}).start();
	}

	private void showFailDialog()
	{
		final AlertDialog_Message msgDia = new AlertDialog_Message(this);
		msgDia.setTitle(getString(R.string.hint));
		msgDia.setMessage(getString(R.string.server_error));
		msgDia.setPositiveButton(getString(R.string.ok),
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						msgDia.dismiss();
						// Retry runs the host check again on a new thread.
						getHost$Ports();
					}
				});
		msgDia.setNegativeButton(getString(R.string.close),
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						msgDia.dismiss();
						// Close ends the welcome screen without opening another one.
						finish();
					}
				});
	}

}
