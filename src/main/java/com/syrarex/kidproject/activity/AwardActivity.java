/*
 * Hosts the award screen and picks, once per creation, which of two fragments fills it. The choice
 * depends on whether PT33Manager reports that the application's current device is handled by SMS.
 * The get, set and add methods forward the award count and award text to whichever fragment was
 * chosen. The title back button and the hardware back key both close the screen the same way: the
 * SMS fragment gets its own finish call, and otherwise the activity finishes directly. Slidr adds
 * swipe-to-close, and custom transitions run on open and on finishing.
 */
package com.syrarex.kidproject.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.fragment.AwardAnHuiTelFragment;
import com.syrarex.kidproject.fragment.AwardNormalFragment;
import com.syrarex.kidproject.util.PT33Manager;
import com.r0adkll.slidr.Slidr;

public class AwardActivity extends FragmentActivity{

	/**
	 * Assigned in onCreate and never reassigned. Every forwarding method relies on it being one of
	 * the two fragment types.
	 */
	Fragment fragment=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_award);
    	Slidr.attach(this, 0, 0);
		initTittle();
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		if(PT33Manager.isSendBySms(this, DemoApplication.getInstance().deviceId)){
			fragment=new AwardAnHuiTelFragment();
		}else{
			fragment=new AwardNormalFragment();
		}
		
		ft.add(R.id.layout_fragment, fragment);
		ft.commit();

	}

	private void initTittle() {
		View layoutTitleBar = findViewById(R.id.titleBar_award);
		TextView tvTitleBarTitle = (TextView) layoutTitleBar
				.findViewById(R.id.titlebar_title);
		ImageView ivTitleBack = (ImageView) layoutTitleBar
				.findViewById(R.id.titlebar_back);

		tvTitleBarTitle.setText(R.string.award);

		ivTitleBack.setImageResource(R.drawable.icon_back);
		ivTitleBack.setVisibility(View.VISIBLE);
		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(fragment instanceof AwardAnHuiTelFragment){
					((AwardAnHuiTelFragment)fragment).finish();
				}else{
					finish();
				}
			}
		});
	}
	
	public void setTotal(int once_total){
		// Anything that is not AwardNormalFragment is cast to AwardAnHuiTelFragment. This holds
		// because onCreate only ever assigns one of those two.
		if(fragment instanceof AwardNormalFragment){
			((AwardNormalFragment)fragment).once_total=once_total;
		}else{
			((AwardAnHuiTelFragment)fragment).once_total=once_total;
		}
	}
	public void setAwardStr(String once_award){
		if(fragment instanceof AwardNormalFragment){
			((AwardNormalFragment)fragment).once_award=once_award;
		}else{
			((AwardAnHuiTelFragment)fragment).once_award=once_award;
		}
	}
	public int getTotal(){
		return fragment instanceof AwardNormalFragment?((AwardNormalFragment) fragment).once_total
				:((AwardAnHuiTelFragment) fragment).once_total;
	}
	public String getAwardStr(){
		return fragment instanceof AwardNormalFragment?((AwardNormalFragment) fragment).once_award
				:((AwardAnHuiTelFragment) fragment).once_award;
	}
	
	/**
	 * Passes the count and award text to the chosen fragment's addAwardAndNum.
	 */
	public void AddAwardAndNum(int total,String awardst){
		if(fragment instanceof AwardNormalFragment){
			((AwardNormalFragment)fragment).addAwardAndNum(total, awardst);
		}else{
			((AwardAnHuiTelFragment)fragment).addAwardAndNum(total, awardst);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(fragment instanceof AwardAnHuiTelFragment){
				((AwardAnHuiTelFragment)fragment).finish();
			}else{
				finish();
			}
        	// Returns false without calling super, so the default back handling does not run.
        	// Closing is left to the branch above.
        	return false;
        } else {
        	return super.onKeyDown(keyCode, event);
        } 
	}
    @Override
    protected void onPause() {
    		super.onPause();
    		// The exit transition is set only when the activity is really closing, not when it is
    		// merely covered by another screen.
    		if(this.isFinishing()){
    			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    		}
    }
}
