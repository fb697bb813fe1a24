/*
 * Hosts two list pages, remote care and message center, in a swipeable CustomViewPager, with two
 * radio buttons kept in step with the page. checkedId records the visible tab. The edit, delete
 * and select-all actions use it to cast the matching entry of fragmentList and call into that
 * fragment. Entering edit mode locks paging, animates the toolbar into its edit layout, tells the
 * fragment to show its edit state and broadcasts "takecaredaily" with isEdit true. Leaving edit
 * mode, through the back icon or a "cancel.edit" broadcast, reverses these steps and broadcasts
 * isEdit false. A second back key press within two seconds closes every activity registered with
 * DemoApplication.
 */
package com.syrarex.kidproject.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.CustomViewPager;
import com.syrarex.kidproject.fragment.FragmentMessageCenter;
import com.syrarex.kidproject.fragment.FragmentRemoteCare;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * @title   亲人日常
 */
public class TakeCareDaily extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	/**
	 * Indexes into fragmentList and pager positions; they match the order in which onCreate adds
	 * the fragments.
	 */
	private static final int PAGE_REMOTE_CARE = 0; // 页卡1 --> 远程照顾
	private static final int PAGE_MESSAGE_CENTER = 1;// 页卡2  --> 消息中心
	
	private CustomViewPager mViewPager;

	//判断当前页面状态
	protected  int checkedId = R.id.rb_remote_care;
	//当前页是否在左右滑动
	private  boolean  isPagerScroll ;
	/**
	 * Its label switches between delete and clean, depending on whether every row is selected.
	 */
	private Button btnDel;
 
	private RadioButton  rbRemoteCare; //远程照顾
	private RadioButton rbMessageCenter; //消息中心
	private LinearLayout mRadioGroup;
	private ImageView ibBack;//返回
	private CheckBox allCheck;//全选
	private View btnEdit;
	/**
	 * A fixed two-entry list that the adapter serves directly. The casts in the click handlers
	 * hold only while index 0 is a FragmentRemoteCare and index 1 is a FragmentMessageCenter.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设定前后页面的切换动画
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
		setContentView(R.layout.layout_take_care_daily);
		
		// Added to the application's activity list, so finishActivities on the double-back exit
		// also closes this screen.
		DemoApplication.getInstance().activities.add(TakeCareDaily.this);
		//远程照顾页面Fragment
		Fragment remoteCareFragment = new FragmentRemoteCare();
		//消息中心页面Fragment
		Fragment messageCenterFragment = new FragmentMessageCenter();
		
		fragmentList.add(remoteCareFragment);
		fragmentList.add(messageCenterFragment);
		
		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		
		FragmentManager fm = getSupportFragmentManager();
		PagerAdapter pagerAdapter = new PagerAdapter(fm);
		mViewPager.setAdapter(pagerAdapter);
		// 设置切换动画
		mViewPager.setPageTransformer(true, new AccordionTransformer());
		// Swipes update the radio buttons and checkedId through onPageSelected, and the swipe
		// state through onPageScrollStateChanged.
		mViewPager.setOnPageChangeListener(this); //添加Pager监听器
		
		initView();
	}
	
	protected void onStart() {
		// The receiver acts only on "cancel.edit"; "shielding.edit" is registered too but has no
		// branch there.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cancel.edit");
		intentFilter.addAction("shielding.edit");
		registerReceiver(receiver,intentFilter);
		super.onStart();
	}
	
	private void initView() {
		mRadioGroup = (LinearLayout) findViewById(R.id.radioGroup1);
		rbRemoteCare = (RadioButton) findViewById(R.id.rb_remote_care);
		rbMessageCenter = (RadioButton) findViewById(R.id.rb_message_center);
		ibBack = (ImageView) findViewById(R.id.ib_back);
		btnEdit = findViewById(R.id.btn_edit);
		btnDel = (Button) findViewById(R.id.btn_del);
		allCheck = (CheckBox) findViewById(R.id.cb_allCheck); //全选
		
		rbRemoteCare.setOnClickListener(this);
		rbMessageCenter.setOnClickListener(this);
		
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In edit mode the back icon leaves edit mode instead of finishing the activity.
				setAllCheckDefault();
				
			}
		});
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on edit are ignored while a page swipe is in progress; isPagerScroll is set
				// in onPageScrollStateChanged.
				if(!isPagerScroll){
				//判读屏蔽位的值
				 boolean isShiedingEdit = new SharedConfig(TakeCareDaily.this).GetConfig().getBoolean("shielding", false);

				Log.e("shielding****",isShiedingEdit+"");

				//判读是否在指令执行过程中
				if(isShiedingEdit) {
					// While the "shielding" flag in SharedConfig is true, a command counts as
					// running and edit mode is refused with a toast.
					ToastUtil.show(TakeCareDaily.this,R.string.cmd_excuting);
				}else {

					// hasInfo stays false for any checkedId other than the two tabs, and a list
					// without data also refuses edit mode.
					boolean hasInfo = false;
					//判断List是否存在数据
					switch (checkedId) {
					case R.id.rb_remote_care:
						hasInfo = ((FragmentRemoteCare)fragmentList.get(PAGE_REMOTE_CARE)).hasInfo();
						break;

					case R.id.rb_message_center:
						hasInfo = ((FragmentMessageCenter)fragmentList.get(PAGE_MESSAGE_CENTER)).hasInfo();
						break;
					}

					//编辑事件
					if(hasInfo){
						editEvent();
					}else {
						ToastUtil.show(TakeCareDaily.this,R.string.list_can_not_be_edited);
					}
				}
				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                   // Delete goes to whichever fragment is on screen; that fragment decides what is
                   // removed.
                   switch (checkedId) {
				case R.id.rb_remote_care:
					((FragmentRemoteCare)fragmentList.get(PAGE_REMOTE_CARE)).setDelete();
					break;

				case R.id.rb_message_center:
					((FragmentMessageCenter)fragmentList.get(PAGE_MESSAGE_CENTER)).setDelete();
					break;
				}
				
			}
		});
		//全选事件监听
		allCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = allCheck.isChecked();
				// Select-all relabels the action, clean when everything is checked and delete
				// otherwise, and then passes the state to the current fragment.
				btnDel.setText(isChecked ? getString(R.string.clean):getString(R.string.delete));

				 switch (checkedId) {
				case R.id.rb_remote_care:
					((FragmentRemoteCare)fragmentList.get(PAGE_REMOTE_CARE)).setAllBoxCheck(isChecked);
					break;

				case R.id.rb_message_center:
					((FragmentMessageCenter)fragmentList.get(PAGE_MESSAGE_CENTER)).setAllBoxCheck(isChecked);
					break;
				}
				
			}
		});
	}
	/**
	 * 编辑事件
	 */
	private void editEvent() {
		//禁止滚动
		mViewPager.setCanScroll(false);
		
		//设置动画
		animEditEventShow();
		
		//全为未选中，设置删除
		btnDel.setText(R.string.delete);
		
		//恢复未选中状态
		allCheck.setChecked(false);
		
		// The order is paging lock and animations first, then the fragment switches to its edit
		// layout, then the broadcast announces it.
		editEventShow();
		
	    // Created here and reused by setAllCheckDefault and the receiver, so those expect
	    // editEvent to have run at least once.
	    intentBro = new Intent("takecaredaily");
	    intentBro.putExtra("isEdit", true);
		//发送广播
	    sendBroadcast(intentBro);
	}

	private Intent intentBro;
	
	/**
	 * 返回全部未选中状态
	 */
	public void setAllCheckDefault() {
		//取消滚动禁止
		mViewPager.setCanScroll(true);
		
		animEditEventHide();
		
		//恢复未选中状态
		allCheck.setChecked(false);

		editEventHide();

		// Reuses the intent from editEvent and overwrites isEdit with false.
		intentBro.putExtra("isEdit", false);
		//发送广播
		sendBroadcast(intentBro);
	}
	
	/**
	 * 显示编辑对话框
	 */
	private void editEventShow() {
		switch (checkedId) {
		case R.id.rb_remote_care:
			((FragmentRemoteCare)fragmentList.get(PAGE_REMOTE_CARE)).setEditShow();
			break;

		case R.id.rb_message_center:
			((FragmentMessageCenter)fragmentList.get(PAGE_MESSAGE_CENTER)).setEditShow();
			break;
		}
	}
	
	
	/**
	 * 隐藏编辑框，退出编辑
	 */
	private void editEventHide() {
		switch (checkedId) {
		case R.id.rb_remote_care:
			FragmentRemoteCare remoteCarePageFragment = (FragmentRemoteCare)fragmentList.get(PAGE_REMOTE_CARE);
			remoteCarePageFragment.setEditHide();//恢复原布局状态
			// Leaving edit mode also empties the fragment's selection, so re-entering starts with
			// nothing checked.
			remoteCarePageFragment.cleanList();//移除选择集合数据
			break;

		case R.id.rb_message_center:
			FragmentMessageCenter messageCenterFragment = (FragmentMessageCenter)fragmentList.get(PAGE_MESSAGE_CENTER);
			messageCenterFragment.setEditHide();
			messageCenterFragment.cleanList();
			break;
		}
	}
	
	/**
	 * 隐藏编辑选择框后的动画
	 */
	private void animEditEventHide() {
		// Mirror of animEditEventShow: each view gets the opposite animation, so the normal
		// toolbar returns.
		animShow(btnEdit,R.anim.anim_rotate_right_show);
		animHide(allCheck,R.anim.anim_rotate_right_hide);
        animHide(ibBack,R.anim.anim_rotate_left_hide);
		animHide(btnDel,R.anim.anim_translate_bottom_hide);
		animShow(mRadioGroup,R.anim.anim_translate_top_show);
	}
	
	/**
	 * 显示编辑选择框后的动画
	 */
	private void animEditEventShow() {
		animHide(btnEdit,R.anim.anim_rotate_right_hide);
		animShow(allCheck,R.anim.anim_rotate_right_show);
        animShow(ibBack,R.anim.anim_rotate_left_show);
		animShow(btnDel,R.anim.anim_translate_bottom_show);
		animHide(mRadioGroup,R.anim.anim_translate_top_hide);
	}

	/**
	 * Writes nothing and skips the superclass call, so the framework stores no view or fragment
	 * state for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: the first press at 10000 ms is compared with firstTime 0, so it shows the
			// toast and stores 10000. A press at 11500 (a gap of 1500) closes all activities. A
			// press at 12500 (a gap of 2500) instead shows the toast again and restarts the
			// window.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				ToastUtil.show(TakeCareDaily.this, R.string.press_again_to_quit_app);
				firstTime = secondTime;// 更新firstTime
				return true;
				
			} else {
				DemoApplication.getInstance().finishActivities();
			}
			break;
		}
		
		// Reached for keys other than back and after the exit path.
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 计时器
	 */
	private long firstTime = 0;
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onStart.
		unregisterReceiver(receiver);
		super.onDestroy();	
	}
	
	/**
	 * 广播,关闭编辑框
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Does the same as setAllCheckDefault but sets visibility directly, without
			// animations, and then also broadcasts "tab.change".
			if(intent.getAction().equals("cancel.edit")){
				
				mRadioGroup.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.GONE);
				allCheck.setVisibility(View.GONE);
				btnEdit.setVisibility(View.VISIBLE);
                ibBack.setVisibility(View.GONE);
				allCheck.setChecked(false);
				//取消滚动禁止
				mViewPager.setCanScroll(true);
				
				editEventHide();
				
				intentBro.putExtra("isEdit", false);
				//发送广播
				sendBroadcast(intentBro);
				
				Intent intentChangeTab = new Intent("tab.change");
				sendBroadcast(intentChangeTab);
			}
		}
		
	};
	
//	全选取消
	public void notAllCheckedEvent() {
		// Public, so code outside this class can keep the select-all box and the delete label in
		// step with the fragment's own selection.
		allCheck.setChecked(false);
		btnDel.setText(R.string.delete);
	}
	
   //全选
	public void allCheckedEvent() {
		allCheck.setChecked(true);
		btnDel.setText(R.string.clean);
	}
	
	/**
	 * 显示Anim
	 * */
	private void animShow(View view,int animId) {

		// Visibility is set right after the animation starts; in animHide this means the view
		// turns GONE at once.
		Animation anim = AnimationUtils.loadAnimation(this, animId);
		
		view.setAnimation(anim);
		anim.start();
		view.setVisibility(View.VISIBLE);
	}
	
	private void animHide(View view, int animId) {
		Animation anim = AnimationUtils.loadAnimation(this, animId);
		view.setAnimation(anim);
		anim.start();
		view.setVisibility(View.GONE);
	}
	
	
	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the preconstructed instances; FragmentPagerAdapter calls getItem only when
			// its FragmentManager holds no fragment for that position.
			return fragmentList.get(position);

		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}


	@Override
	public void onPageScrollStateChanged(int state) {
		  // State 0 is the idle scroll state, and any other state marks a swipe in progress.
		  // Changes are ignored while edit mode locks paging, so the flag keeps its last value
		  // then.
		  if(mViewPager.isCanScroll()){
			  if (state==0) {
				  isPagerScroll = false;
			}else {
				isPagerScroll = true;
			}
		  }
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		// Keeps the radios and checkedId in line with swipes; onClick does the same for taps.
		if(position == 0){ 
			rbRemoteCare.setChecked(true);
			rbMessageCenter.setChecked(false);
			checkedId = R.id.rb_remote_care;
		}
		else if(position == 1){
			rbRemoteCare.setChecked(false);
			rbMessageCenter.setChecked(true);	
			checkedId= R.id.rb_message_center;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击查看远程照顾
		case R.id.rb_remote_care:
			rbRemoteCare.setChecked(true);
			rbMessageCenter.setChecked(false);
			mViewPager.setCurrentItem(PAGE_REMOTE_CARE);
			checkedId = v.getId();
			break;
		//点击查看消息中心
		case R.id.rb_message_center:
			rbRemoteCare.setChecked(false);
			rbMessageCenter.setChecked(true);
			mViewPager.setCurrentItem(PAGE_MESSAGE_CENTER);
			checkedId = v.getId();
			break;

		}
		
	}
	
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
		}
	}

	
	public class AccordionTransformer implements ViewPager.PageTransformer {  
		  
        /**
         * position is the page's offset from the centre in page widths. From -1 to 0 the page to
         * the left scales about its top-right corner; from 0 to 1 the page to the right scales
         * about its top-left corner. At -0.25 the scale is 0.75, and at 0.6 it is 0.4. Pages more
         * than one width away are reset to full size about their centre.
         */
        public void transformPage(View view, float position) {  
            if (position < -1) {  
                ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);  
                ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);  
                ViewHelper.setScaleX(view, 1.0f);  
                ViewHelper.setScaleY(view, 1.0f);  
  
            } else if (position <= 0) {  
                ViewHelper.setPivotX(view, view.getMeasuredWidth());  
                ViewHelper.setPivotY(view, 0);  
                ViewHelper.setScaleX(view, 1 + position);  
                ViewHelper.setScaleY(view, 1 + position);  
  
            } else if (position <= 1) {  
                ViewHelper.setPivotX(view, 0);  
                ViewHelper.setPivotY(view, 0);  
                ViewHelper.setScaleX(view, 1 - position);  
                ViewHelper.setScaleY(view, 1 - position);  
  
            } else {  
                ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);  
                ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);  
                ViewHelper.setScaleX(view, 1.0f);  
                ViewHelper.setScaleY(view, 1.0f);  
            }  
        }  
    }
	
}
