/*
 * Wraps the application's display metrics to report screen width, height and density, scales view
 * layout sizes by a fraction and reads the status bar height.
 */
package com.syrarex.kidproject.customView;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class DeviceSize {

	//手机属性对象
	private DisplayMetrics dm;
	private Context mContext;
	public DeviceSize(Context context){
		mContext=context;
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
	}

	//获取手机分辨率(宽)
	public int getDeviceWidth(){
		return dm.widthPixels;
	}

	//获取手机分辨率(高)
	public int getDeviceHeight(){
		return dm.heightPixels;
	}

	//获取手机状态栏高度
	public int getStatusBarHeight(){
			int statusBarHeight = 0;
			Class<?> c = null;   
			Object obj = null;    
			java.lang.reflect.Field field = null;    
			int x = 0;   
			try {    	
				// Looks up the status bar dimension id through reflection on the platform's
				// internal resource class; any failure is printed and 0 is returned.
				c = Class.forName("com.android.internal.R$dimen");    
				obj = c.newInstance();    
				field = c.getField("status_bar_height");    
				x = Integer.parseInt(field.get(obj).toString());    
				statusBarHeight = mContext.getResources().getDimensionPixelSize(x);   
				} catch (Exception e1) {    
					e1.printStackTrace();    
				}  
			return statusBarHeight;
	}

	//设置view(控件)宽度
	public void setViewWidth(View view,int width,double percent){
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Truncated: width 1080 at percent 0.5 gives 540. The view must already have layout
		// params.
		lp.width = (int) (width*percent);
		view.setLayoutParams(lp);
	}

	//设置view(控件)高度
	public void setViewHeight(View view,int height,double percent){
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int) (height*percent);
		view.setLayoutParams(lp);
	}
	
	//返回实际值
	public int getValue(int value){
		//屏幕密度系数
		float mDensity = dm.density;
		// Converts dp to px and truncates; 10 at density 2.75 gives 27.
		return (int) (value*mDensity);
	}
}
