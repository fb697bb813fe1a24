/*
 * Dialog that displays an account balance, a promotional balance and a free-data amount, each
 * received as a numeric string. The strings are parsed with `Long.parseLong` in `onCreate`, so a
 * null or non-numeric value throws `NumberFormatException` when the dialog is first shown. Each
 * number is grouped in thousands and placed into a string-resource template. `show` then stretches
 * the window to the display width.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrarex.kidproject.R;

import java.text.DecimalFormat;

public class AlertDialog_CheckBalance extends Dialog {
	private Activity context;
	private String balance;
	private String promobalance;
	private String data;
	public AlertDialog_CheckBalance(Activity context,String balance,String promobalance,String data) {
		super(context);
		this.context = context;
		this.balance = balance;
		this.promobalance = promobalance;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_check_balance);
		
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		TextView acc_balance = (TextView) findViewById(R.id.acc_balance);
		TextView promo_balance = (TextView) findViewById(R.id.promo_balance);
		TextView free_data = (TextView) findViewById(R.id.free_data);
		// For a balance of "1234567", `formatTosepara` gives "1,234,567", which `String.format`
		// inserts into the `values_balance` template.
		acc_balance.setText(String.format(context.getString(R.string.values_balance), formatTosepara(Long.parseLong(balance))));
		promo_balance.setText(String.format(context.getString(R.string.values_balance), formatTosepara(Long.parseLong(promobalance))));
		free_data.setText(String.format(context.getString(R.string.values_free_data), formatTosepara(Long.parseLong(data))));
		
	}
	
	/**
	 * 数字转换为千位分隔格式
	 */
	private String formatTosepara(long data){
		// Grouping uses the default locale's separator, so the same value may show as "1.234.567"
		// in some locales; negative values keep their minus sign.
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(data);
	}

	@Override
	public void show() {
		// The width is changed after `super.show` so the window exists and its attributes override
		// the dialog theme's default width.
		super.show();
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		//得到当前对话框控件的参数值  
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		//调节对话框宽度与屏幕宽度一致  
		lp.width = display.getWidth();
		//设置属性改变后的参数值  
		this.getWindow().setAttributes(lp);
	}
	
}
