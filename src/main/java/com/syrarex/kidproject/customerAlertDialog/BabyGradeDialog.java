/*
 * Lets the user choose a grade from the grade_array resource in a spinner, or type one in.
 * Selecting the last array entry hides the spinner and shows a text field in its place. On
 * confirm, the typed or selected grade goes to BabyInfoActivity.setBabyGrade and the dialog
 * closes. An empty value shows a toast and keeps the dialog open.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.BabyInfoActivity;

/**
 * @class 说明 对话框
 * 		宝贝就读年级
 */
public class BabyGradeDialog extends Dialog {

	private Button baby_grade_btn_cancle;
	private Button baby_grade_btn_sure;
	private Spinner baby_grade_edt;
	private EditText edit_babygrade_dialog;
	private String babyGrade;
	private BabyInfoActivity activity;
	
	
	/**
	 * Once this becomes true it stays true for the life of this dialog, so confirm always reads
	 * the text field from then on.
	 */
	private boolean isEdit = false;
	
	public BabyGradeDialog(Context context,BabyInfoActivity activity) {
		super(context);
		this.activity = activity;
	}
	
	private String[] strGrade=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babygrade);

		baby_grade_edt = (Spinner) findViewById(R.id.baby_grade_edt);
		baby_grade_btn_cancle = (Button) findViewById(R.id.baby_grade_btn_cancle);
		baby_grade_btn_sure = (Button) findViewById(R.id.baby_grade_btn_sure);
	
		edit_babygrade_dialog =(EditText)findViewById(R.id.edit_babygrade_dialog);
		
		strGrade = this.getContext().getResources().getStringArray(R.array.grade_array);
		ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(activity,
				R.layout.spinner_item, strGrade);
        baby_grade_edt.setAdapter(gradeAdapter);
		baby_grade_edt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the selected entry's text. If the last entry was picked, the text field's
				// content overwrites it on confirm.
				babyGrade = arg0.getItemAtPosition(arg2).toString();
				// Last entry switches to free text input
				if(arg2 == strGrade.length -1){
					edit_babygrade_dialog.setVisibility(View.VISIBLE);
					baby_grade_edt.setVisibility(View.GONE);
					isEdit = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the first grade when the spinner reports no selection.
				babyGrade = strGrade[0];
			}
		});
		
		
		baby_grade_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isEdit){
					babyGrade = edit_babygrade_dialog.getText().toString();
				}
				if(babyGrade == null || "".equals(babyGrade)){
					ToastUtil.show(getContext(), R.string.grade_is_null);
				}else{
					activity.setBabyGrade(babyGrade);
					BabyGradeDialog.this.dismiss();
				}
				
				
			}
		});

		baby_grade_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BabyGradeDialog.this.dismiss();
			}
		});
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the reference to the activity when the dialog stops.
		activity = null;
	}
	
}
