/*
 * Acts as a settings menu screen: each row of the layout is wired to onClick, which either starts
 * another activity by class or opens the app's store page. On creation the activity adds itself to
 * the application's shared activities list. The back key needs two presses: the first shows a
 * toast and records its time in firstTime, and a second within two seconds calls finishActivities
 * on the application.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syrarex.kidproject.Member;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;

public class MoreSetting extends Activity implements View.OnClickListener{
	/**
	 * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
	 * first press always show it.
	 */
	private long firstTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_more_setting);
		DemoApplication.getInstance().activities.add(this);
		initTitleBar();
		initView();
	}
	private void initTitleBar() {
		// The title view is looked up inside the included title bar, so that layout must contain
		// titlebar_title.
		TextView title = (TextView) findViewById(R.id.titleBar_more).findViewById(R.id.titlebar_title);
		title.setText(R.string.moresettingactivity_more_title_str);
		
	}
	private void initView() {
		findViewById(R.id.ll_family_member).setOnClickListener(this);
		findViewById(R.id.ll_manage_baby).setOnClickListener(this);
		findViewById(R.id.ll_safezone).setOnClickListener(this);		
		findViewById(R.id.ll_award).setOnClickListener(this);
		findViewById(R.id.ll_run).setOnClickListener(this);
		findViewById(R.id.ll_system_setting).setOnClickListener(this);
		findViewById(R.id.ll_add_device).setOnClickListener(this);
		findViewById(R.id.ll_check_update).setOnClickListener(this);
		findViewById(R.id.ll_about_us).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_family_member:
			// 家庭成员
			openActivity(Member.class);
			break;
		case R.id.ll_manage_baby:
			//管理宝贝
			openActivity(ManageBabyActivity.class);
			break;

		case R.id.ll_safezone:
			//安全区域
			openActivity(SafeZoneList.class);
			break;
		case R.id.ll_award:
			//奖励
			openActivity(AwardActivity.class);
			break;
		case R.id.ll_run:
			// 运动
			openActivity(BabyRunnerActivity.class);
			break;
		case R.id.ll_system_setting:
			//系统设置
		    openActivity(SystemSetting.class);
		    break;
		case R.id.ll_add_device:
			// 添加设备
			openActivity(StartAddNewDevice.class);
		    break;
		case R.id.ll_check_update:
			// 检查更新
			updateMYAPP();
		    break;
		case R.id.ll_about_us:
			//关于我们
			openActivity(AboutUsActivity.class);
		    break;
		default:
			break;
		}
		
	}
	/**
	 * Opens the store details page for this package through a VIEW intent, leaving the choice of
	 * app to the system.
	 */
	private void updateMYAPP() {
		Intent intent2 = new Intent("android.intent.action.VIEW",
				Uri.parse("http://market.android.com/details?id=com.syrarex.kidproject"));
		startActivity(intent2);
		
	}
	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean quit = false;
		switch (keyCode) {
				//返回按钮
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Example: presses at 10000 and 11500 ms differ by 1500, so the second quits; a second
			// press at 12500 differs by 2500 and shows the toast again.
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(MoreSetting.this, R.string.press_again_to_quit_app);
				firstTime = secondTime;
				// Returning true consumes this press, so the activity stays open.
				quit = true;
				break;
			}
			// No break follows, so the case falls through to default, whose result is returned.
			DemoApplication.getInstance().finishActivities();
		default:
			quit = super.onKeyUp(keyCode, event);
			break;
		}
		return quit;
	}
}
