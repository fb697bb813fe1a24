/*
 * Lets the user pick a child's birth date in a DatePicker set to today, then hands it to
 * BabyInfoActivity.setBabyBirthday as a day/month/year string. Today's date is captured as text
 * when the dialog is created. On confirm, both strings are parsed as dd/MM/yyyy, and a birthday
 * later than today is rejected with a toast. If the picker was never changed, confirm sends
 * today's date.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.BabyInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @class 说明 对话框
 * 		宝贝出生日期
 */
public class BabyBirthdayDialog extends Dialog {

	private DatePicker baby_birthday_datePicker;
	private Button baby_birthday_button;
	private Button baby_birthday_canclebutton;
	
	
	//出生日期获取
	private String babybirthday;
	
	private BabyInfoActivity activity;
	
	public BabyBirthdayDialog(Context context,BabyInfoActivity activity) {
		super(context);
		this.activity = activity;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babybirthday);

		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		final int max_year = calendar.get(Calendar.YEAR);
		final int max_month = calendar.get(Calendar.MONTH);
		final int max_day = calendar
				.get(Calendar.DAY_OF_MONTH);

		baby_birthday_datePicker = (DatePicker) findViewById(R.id.baby_birthday_datePicker);
		baby_birthday_button = (Button) findViewById(R.id.baby_birthday_button);
		baby_birthday_canclebutton = (Button) findViewById(R.id.baby_birthday_canclebutton);
		
		// This is read before init(), from the picker's own initial date, in d/M/yyyy form. The
		// lenient parse in dateToTimestamp accepts a single-digit day and month.
		currentDate = baby_birthday_datePicker.getDayOfMonth()+"/"+ (baby_birthday_datePicker.getMonth() + 1) + "/" + baby_birthday_datePicker.getYear();
		
		// Months here are zero-based, as in Calendar and DatePicker; the listener rebuilds the
		// birthday string on every change.
		baby_birthday_datePicker.init(max_year, max_month, max_day,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
							babybirthdayVietname(year, monthOfYear, dayOfMonth);
					}

				});


		baby_birthday_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (babybirthday != null) {
					// A negative difference means the chosen date lies after today.
					if((dateToTimestamp(currentDate)- dateToTimestamp(babybirthday)) < 0 ){
						//选择的日期大于当前日期
						ToastUtil.show(activity, R.string.birthday_over_today);
					}else{
						activity.setBabyBirthday(babybirthday);
						BabyBirthdayDialog.this.dismiss();
					}
				} else {
					// No date change yet: use today's date
					babybirthdayVietname(max_year, max_month, max_day);
					activity.setBabyBirthday(babybirthday);
					BabyBirthdayDialog.this.dismiss();
				}
			}
		});

		baby_birthday_canclebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BabyBirthdayDialog.this.dismiss();
			}
		});
	}
	//当前日期
	private String currentDate;
	    
   /**
    * Turns the zero-based monthOfYear into a two-digit month: monthOfYear 2 gives "/03/" and 10
    * gives "/11/". The day is not padded.
    */
   private void babybirthdayVietname(int  year2, int monthOfYear, int dayOfMonth){
	    if(monthOfYear >= 9){
	    	babybirthday = dayOfMonth+"/"+(monthOfYear+1)+"/"+year2;
	    }else{
	    	babybirthday = dayOfMonth+"/0"+(monthOfYear+1)+"/"+year2;
	    }
    }
   
   private void babybirthday(int year2, int monthOfYear, int dayOfMonth){
	    if(monthOfYear >= 9){
	    	babybirthday = year2+"/"+(monthOfYear+1)+"/"+dayOfMonth;
	    }else{
	    	babybirthday = year2+"/0"+(monthOfYear+1)+"/"+dayOfMonth;
	    }
   }
   
   
   	@SuppressLint("SimpleDateFormat") 
	private  long dateToTimestamp(String date){ 
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		long timestamp = 0;
		try { 
			timestamp = sdf.parse(date).getTime(); 
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		return timestamp;
	}
}
