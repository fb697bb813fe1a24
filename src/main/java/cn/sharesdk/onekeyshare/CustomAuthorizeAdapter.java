/*
 * Restyles the authorization screen when it is created. It hides the logo and appends a suffix to
 * the existing title text. It sizes the title bar to 8% of the device height, sets its background
 * and text style, and hides the bar's second child. It then replaces the default pop-up animation
 * with a slide in from the left.
 */
package cn.sharesdk.onekeyshare;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.customView.DeviceSize;

public class CustomAuthorizeAdapter extends AuthorizeAdapter {
	public void onCreate() {
		// 隐藏logo
		hideShareSDKLogo();
		
		// 修改标题
		TitleLayout llTitle = getTitleLayout();
		String strTitele=llTitle.getTvTitle().getText().toString();
		llTitle.getTvTitle().setText(strTitele+"分享授权");
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llTitle.getLayoutParams();
		DeviceSize deviceSize = new DeviceSize(getActivity() );
		// The int cast truncates the height, so a 1920-pixel-tall device gets a 153-pixel bar
		// (1920 * 0.08 = 153.6).
		layoutParams.height = (int) (deviceSize.getDeviceHeight()*0.08);
		
		llTitle.setBackgroundResource(R.drawable.titlebar_bg);		
		TextView tvTitle = llTitle.getTvTitle();
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        llTitle.getChildAt(1).setVisibility(View.GONE);
		disablePopUpAnimation();
		View rv=(View)getBodyView().getParent();
		// The slide starts one full width to the left of the body view's parent and ends at its
		// resting place, over 500 ms.
		TranslateAnimation	ta=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,-1,TranslateAnimation.RELATIVE_TO_SELF,0,
				TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0);
		ta.setDuration(500);
		rv.setAnimation(ta);
	}
}
