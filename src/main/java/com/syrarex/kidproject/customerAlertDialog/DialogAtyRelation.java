/*
 * Dialog that asks for a custom relationship label and passes it to a BabyRelationInterface. OK
 * rejects an empty field with a toast and keeps the dialog open. Otherwise it passes the text on
 * and closes. Cancel just closes.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.Activity_baby_RelationShip;

public class DialogAtyRelation extends Dialog implements View.OnClickListener {
	private Activity_baby_RelationShip.BabyRelationInterface bRInterface ;
	private EditText etDlgAtyRelation;
	private Context context ;
	public DialogAtyRelation(Context context,Activity_baby_RelationShip.BabyRelationInterface bRInterface) {
		super(context);
		this.context = context ;
		this.bRInterface = bRInterface ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_aty_baby_relationship);
		findViewById(R.id.btn_dlg_aty_relation_cancel).setOnClickListener(this);
		findViewById(R.id.btn_dlg_aty_relation_ok).setOnClickListener(this);
		etDlgAtyRelation = (EditText) findViewById(R.id.et_aty_relation_other);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_aty_relation_ok:
			// Only an exactly empty string is rejected. Text made only of spaces is accepted and
			// passed on.
			if("".equals(etDlgAtyRelation.getText().toString())){
				ToastUtil.show(context, R.string.relation_not_be_empty);
				return;
			}
			// With no break here, control falls into default, so a successful OK both reports the
			// text and dismisses.
			bRInterface.onRelationSet(etDlgAtyRelation.getText().toString());
		default:
			this.dismiss();
			break;
		}
	}

}
