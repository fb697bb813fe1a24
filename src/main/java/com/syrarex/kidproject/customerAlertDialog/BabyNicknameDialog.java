/*
 * Edits a child's nickname in a text field that starts with the given name, with the cursor at its
 * end. Confirm rejects an empty name with a toast, and also rejects a name for which the Device
 * object's isKidNameExist returns true. Otherwise the name goes to
 * BabyInfoActivity.setBabyNickName and the dialog closes.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.BabyInfoActivity;
import com.syrarex.kidproject.db.Device;

/**
 * @class 说明 对话框
 * 		宝贝昵称
 */
public class BabyNicknameDialog extends Dialog {

	
	private Button baby_nickname_btn_cancle;
	private Button baby_nickname_btn_sure;
	private EditText baby_nickname_edt;
	private String babyNickName;
	private BabyInfoActivity activity;
	
	/**
	 * Must be non-null, because onCreate uses its length to place the cursor.
	 */
	private String defualtName;
	
	
	public BabyNicknameDialog(Context context,BabyInfoActivity activity,String defualtName) {
		super(context);
		this.activity = activity;
		this.defualtName = defualtName;
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babynickname);

		baby_nickname_btn_cancle = (Button) findViewById(R.id.baby_nickname_btn_cancle);
		baby_nickname_btn_sure = (Button) findViewById(R.id.baby_nickname_btn_sure);
		baby_nickname_edt = (EditText) findViewById(R.id.baby_nickname_edt);
		baby_nickname_edt.setText(defualtName);
		baby_nickname_edt.setSelection(defualtName.length());
		
		baby_nickname_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				babyNickName = baby_nickname_edt.getText().toString();
				// Only the empty string is rejected here; a name made only of spaces passes this
				// check.
				if(babyNickName == null || "".equals(babyNickName)){
					ToastUtil.show(getContext(), R.string.nickname_is_null);
				}else{
					boolean isNickNameExist = new Device.Builder(activity, "").build().isKidNameExist(babyNickName);
					if(isNickNameExist){
						//保存的昵称已存在
						ToastUtil.show(activity, R.string.nickName_is_exist);
					}else{
						activity.setBabyNickName(babyNickName);
						BabyNicknameDialog.this.dismiss();
					}
				}
			}
		});

		baby_nickname_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BabyNicknameDialog.this.dismiss();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("Dialog ", "onStop ");
		// Releases the reference to the activity once the dialog stops.
		activity = null;
	}
	
	
	
	
}
