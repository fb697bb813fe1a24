/*
 * Confirmation dialog for a child's reward goal. It reads the goal count and the reward text from
 * its `AwardActivity` host when it is created. Confirm passes both back to the activity through
 * `AddAwardAndNum` and closes. Cancel instead opens the editing dialog `AlertDialog_AwardBaby_c`
 * prefilled from the activity. That editor, on a valid save, stores new values in the activity and
 * opens this dialog again, so the two dialogs alternate until the user confirms here.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.activity.AwardActivity;

public class AlertDialog_AwardBaby extends Dialog {

	private Button unbind_btn_cancle;

	private Button unbind_btn_sure;

	private AwardActivity context;

	public TextView t_w_t;

	public TextView t_w_w;

	public String tww;

	public String twt;

	private String awardStr;
	public AlertDialog_AwardBaby(Context context) {
		super(context);
		// The context must be an `AwardActivity`; any other context makes this cast throw
		// `ClassCastException` at construction.
		this.context = (AwardActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_award);

		unbind_btn_cancle = (Button) this.findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button) this.findViewById(R.id.unbind_btn_sure);
		t_w_t = (TextView) this.findViewById(R.id.t_w_t);
		t_w_w = (TextView) this.findViewById(R.id.t_w_w);
		
		// Builds the goal line as the goals label + the activity's total + the unit label; a total
		// of 10 shows goals + "10" + unit.
		t_w_t.setText(context.getString(R.string.goals) + context.getTotal()+context.getString(R.string.unit_of_award));
		awardStr = context.getAwardStr();
		// Null, empty and single-character reward texts are all replaced by "无", and that
		// placeholder is also what confirm sends to the activity.
		if (awardStr==null||awardStr.length() <= 1 || "".equals(awardStr)) {
			awardStr = "无";
		}
		t_w_w.setText(awardStr + "");

		unbind_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current total and the possibly replaced reward text back to the host
				// before closing.
				context.AddAwardAndNum(context.getTotal(),awardStr);
				dismiss();
			}
		});
		unbind_btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog_AwardBaby_c date = new AlertDialog_AwardBaby_c(context);
				// `show` comes before `setInfo` because `show` triggers `onCreate`, which creates
				// the views that `setInfo` writes into.
				date.show();
				date.setInfo();
				dismiss();
			}
		});
	}
}
