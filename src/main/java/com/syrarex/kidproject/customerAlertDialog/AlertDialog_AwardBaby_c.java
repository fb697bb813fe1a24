/*
 * Editing dialog for a reward goal: a seek bar picks a count from 0 to 99, and a text box holds
 * the wish. The confirm button validates both. On success it writes them into the `AwardActivity`
 * host through `setTotal` and `setAwardStr`, opens `AlertDialog_AwardBaby` to confirm, and closes
 * itself. On failure it shows a toast explaining the first rule broken. `setInfo` prefills the
 * fields from the activity and works only after the dialog has been shown.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.AwardActivity;

public class AlertDialog_AwardBaby_c extends Dialog {

	private Button unbind_btn_cancle;

	private Button unbind_btn_sure;

	private AwardActivity context;

	private SeekBar sb;

	private TextView progress;

	private EditText edit_award;

	private int progressN=0;
	
	public AlertDialog_AwardBaby_c(Context context) {
		super(context);
		// Throws `ClassCastException` unless the context is an `AwardActivity`.
		this.context = (AwardActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_award_c);

		unbind_btn_cancle = (Button) this.findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button) this.findViewById(R.id.unbind_btn_sure);
		progress = (TextView) this.findViewById(R.id.progress);
		sb = (SeekBar) this.findViewById(R.id.seekBar1);
		edit_award = (EditText) this.findViewById(R.id.edit_award);

		// The minimum is 0, so the selectable range is 0..99, and 0 counts as no goal chosen.
		sb.setMax(99);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progres, boolean arg2) {
				progress.setText((String.valueOf(progres)));
				// `progressN` mirrors the bar, including changes made in code by `setInfo`, so a
				// prefilled total passes the non-zero check without the user touching the bar.
				progressN=progres;

			}
		});

		unbind_btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		unbind_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = edit_award.getText().toString();
				Log.e("str", "str:"+str+"");
				// Accepts a wish of 2 to 30 characters with a non-zero goal; for example, "ab"
				// with progress 5 is stored, while a 31-character wish is rejected.
				if(str!=null && !"".equals(str) && str.length() > 1 && str.length()<=30  && progressN != 0){
					context.setTotal(progressN);
					context.setAwardStr(str);
					AlertDialog_AwardBaby date = new AlertDialog_AwardBaby(context);
					date.show();
					dismiss();
				}else if(str==null || "".equals(str) || str.length() < 1){
					ToastUtil.show(context, R.string.no_write_wish_of_kid);
				}else {
					// For a non-empty wish, a zero goal is reported ahead of length problems; "a"
					// with progress 0 shows the goals toast, not the more-than-one-word toast.
					if (progressN < 1) {
						ToastUtil.show(context, R.string.setting_wish_goals);
					}else if(str.length() == 1){
						ToastUtil.show(context, R.string.more_than_1_words);
					}else if(str.length() > 30){
						ToastUtil.show(context, R.string._10_words_or_less);
					}
				}
			}
		});

	}
	/**
	 * 获取数据回显到dialog
	 */
	public void setInfo() {
		// Must run after `show`, since `progress`, `sb` and `edit_award` are assigned in
		// `onCreate` and are still null before it.
		progress.setText(String.valueOf(context.getTotal()));
		sb.setProgress(context.getTotal());
		edit_award.setText(context.getAwardStr());
		// Moves the cursor to the end of the prefilled wish text.
		edit_award.setSelection(edit_award.getText().length());
	}

}
