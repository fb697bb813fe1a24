/*
 * Shows a top-up result dialog. The formatted amount and the phone number are inserted into the
 * localized top_up_result_msg string, and the inserted values are coloured red using fixed
 * character offsets, with one set for Vietnamese and one for other languages. If colouring throws,
 * the plain formatted text is shown instead. The cancel button dismisses the dialog and also
 * finishes the activity that owns it. show() stretches the window to the display width.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.util.RuleUtil;

import java.text.DecimalFormat;

public class AlertDialog_TopUpAccSuc extends Dialog {

	private Activity context;
	private String phone;
	/**
	 * Holds the amount as a digit string. The constructor replaces null or empty with "0", so
	 * onCreate always has something to parse.
	 */
	private String dong;

	public AlertDialog_TopUpAccSuc(Activity context, String phone, String dong) {
		super(context);
		this.context = context;

		this.phone = phone;
		this.dong = dong;
		
		if(dong == null || "".equals(dong)){
			this.dong = "0";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_top_up_acc_suc);
		findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// Closing the dialog also ends the activity that opened it.
						context.finish();
					}
				});

		TextView tvDong = (TextView) findViewById(R.id.textView01);
		
		try {
			String strDong = formatTosepara(Long.parseLong(dong));
			String text = String.format(
					context.getString(R.string.top_up_result_msg),
							strDong, phone);
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
			if (RuleUtil.isVietname()) {
				// The offsets are fixed positions in the translated text. The amount span ends 5
				// characters past the amount's length, and the phone span is counted back from the
				// end of the text. If any offset falls outside the text, setSpan throws and the
				// catch below shows uncoloured text.
				builder.setSpan(redSpan, 30, 30 + strDong.length() + 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan2, text.length() - phone.length() - 38, text.length() - 38,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(redSpan, 10, 10 + strDong.length() + 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan2, text.length() - phone.length() - 35, text.length() - 35,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvDong.setText(builder);
		} catch(Exception e){
			tvDong.setText(String.format(context.getString(R.string.top_up_result_msg),
					formatTosepara(Long.parseLong(dong)), phone));
		}
		
		
		
	}
	
	/**
	 * Groups digits with the locale's grouping separator; for example, 1234567 becomes 1,234,567
	 * in an English locale.
	 */
	private String formatTosepara(long data) {
		final DecimalFormat df = new DecimalFormat("#,###");
		return df.format(data);
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);
	}

}
