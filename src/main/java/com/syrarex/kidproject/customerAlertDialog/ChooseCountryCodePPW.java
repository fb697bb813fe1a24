/*
 * Shows a full-width list of country names and reports the chosen country's code through a
 * ResultCallBack, then closes. The names and codes come from two parallel string-array resources.
 * The clicked row's position indexes the codes array, so both arrays must have the same order and
 * length. show sets the window to screen width.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;

public class ChooseCountryCodePPW extends Dialog {

	private ResultCallBack selectListener;
	/**
	 * Indexed by list position. Entry i must match entry i of the country names array.
	 */
	private String[] countryCodes;
	private Activity activity;

	public ChooseCountryCodePPW(Activity context, ResultCallBack selectListener) {
		super(context);
		this.selectListener = selectListener;
		this.activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String[] countries = activity.getResources().getStringArray(R.array.country);
		countryCodes = activity.getResources().getStringArray(R.array.countryCode);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				countries);
		View mRootView = activity.getLayoutInflater().inflate(R.layout.ppw_title_more, null);
		mRootView.setBackgroundResource(R.color.white);
		ListView mView = (ListView) mRootView.findViewById(R.id.listView1);
		mView.setAdapter(mAdapter);
		mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked row position. A codes array shorter than the names array
				// would throw here.
				selectListener.result(countryCodes[arg2]);
				ChooseCountryCodePPW.this.dismiss();
			}

		});
		this.setContentView(mRootView);
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so the width is set after the content view
		// is in place.
		super.show();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取当前Activity下的Dialog布局参数
		lp.width = d.getWidth(); // 宽度设置为屏幕的X
		this.getWindow().setAttributes(lp);
	}

}
