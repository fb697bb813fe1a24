/*
 * Shows a day-of-week picker as soon as it is constructed: seven day check boxes plus two group
 * boxes, `workday` and `weekday`. A click on `workday` sets day indices 0–4 to its new state, and
 * a click on `weekday` does the same for 5–6. A click on any single day recomputes both group
 * boxes from the day boxes. `setChecked` preselects days by index, with 0 for Monday, and
 * `getSelected` turns the checked days into text in a locale-dependent format. The two button
 * areas only receive caller listeners, so closing the dialog is up to the caller through
 * `dismiss`.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.util.RuleUtil;

import java.util.ArrayList;

public class AlertDialog_AvaiableDate implements View.OnClickListener {

	Context context;
	AlertDialog ad;

	TextView titleView;
	LinearLayout buttonLayout;
	TextView messageView;

	private CheckBox mon;
	private CheckBox tue;
	private CheckBox wed;
	private CheckBox thu;
	private CheckBox fri;
	private CheckBox sat;
	private CheckBox sun;
	private CheckBox workday;
	private CheckBox weekday;

	private RelativeLayout pos;
	private RelativeLayout nag;

	/**
	 * Holds the seven day boxes from Monday to Sunday. The group handlers, `onClick` and
	 * `setChecked` all rely on this index order: 0–4 are Monday to Friday and 5–6 are Saturday and
	 * Sunday.
	 */
	CheckBox[] list = null;

	public AlertDialog_AvaiableDate(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window gets the custom layout, because an `AlertDialog`
		// installs its own content the first time it is shown, which would replace a layout set
		// earlier.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_aviable_date);
		titleView = (TextView) window.findViewById(R.id.title);
		initCheckBox(window);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
	}

	private void initCheckBox(Window window) {
		mon = (CheckBox) window.findViewById(R.id.cb_xingqi1);
		tue = (CheckBox) window.findViewById(R.id.cb_xingqi2);
		wed = (CheckBox) window.findViewById(R.id.cb_xingqi3);
		thu = (CheckBox) window.findViewById(R.id.cb_xingqi4);
		fri = (CheckBox) window.findViewById(R.id.cb_xingqi5);
		sat = (CheckBox) window.findViewById(R.id.cb_xingqi6);
		sun = (CheckBox) window.findViewById(R.id.cb_xingqi7);
		weekday = (CheckBox) window.findViewById(R.id.cb_weekday);
		workday = (CheckBox) window.findViewById(R.id.cb_workday);

		// The array is built here, so it exists only after `initCheckBox` has run from the
		// constructor.
		list = new CheckBox[] { mon, tue, wed, thu, fri, sat, sun };
		for (int i = 0; i < list.length; i++) {
			// All seven day boxes share this object's `onClick`, which re-syncs the two group
			// boxes after each user click.
			list[i].setOnClickListener(this);
		}
		// Copies the box's new state onto Monday to Friday. `setChecked` does not fire click
		// listeners, so these changes do not re-run the day `onClick`.
		workday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (workday.isChecked()) {
					for (int i = 0; i < 5; i++) {
						list[i].setChecked(true);
					}
				} else {
					for (int i = 0; i < 5; i++) {
						list[i].setChecked(false);
					}
				}
			}
		});

		// Copies the box's new state onto indices 5 and 6, Saturday and Sunday, without triggering
		// the day listener.
		weekday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (weekday.isChecked()) {
					for (int i = 5; i < list.length; i++) {
						list[i].setChecked(true);
					}
				} else {
					for (int i = 5; i < list.length; i++) {
						list[i].setChecked(false);
					}
				}
			}
		});
	}

	/**
	 * 获取已选择的日期文字
	 */
	public String getSelected() {
		// The three format methods only append to this buffer, so no days checked gives an empty
		// string.
		StringBuffer sb = new StringBuffer();
		selectedStr(sb);
		return sb.toString();
	}

	/**
	 * 选中的日期转文字
	 */
	private void selectedStr(StringBuffer sb) {
		// The language check decides the format: Chinese numerals, the Vietnamese T2…CN style, or
		// resource strings for every other locale.
		if (RuleUtil.isChinese()) {
			chineseWeek(sb);
		} else if (RuleUtil.isVietname()) {
			vietnameWeek(sb);
		} else {
			generalWeek(sb);
		}
	}

	/**
	 * 通用的
	 */
	private void generalWeek(StringBuffer sb) {
		// Appends each checked day's resource text plus a space, Monday first, so the result keeps
		// a trailing space; Monday and Wednesday give mon_ + " " + wed_ + " ".
		String sundayTxt = context.getString(R.string.sun_);
		String monTxt = context.getString(R.string.mon_);
		String tueTxt = context.getString(R.string.tue_);
		String wedTxt = context.getString(R.string.wed_);
		String thurTxt = context.getString(R.string.thur_);
		String friTxt = context.getString(R.string.fri_);
		String satTxt = context.getString(R.string.sat_);
		if (mon.isChecked()) {
			sb.append(monTxt).append(" ");
		}
		if (tue.isChecked()) {
			sb.append(tueTxt).append(" ");
		}
		if (wed.isChecked()) {
			sb.append(wedTxt).append(" ");
		}
		if (thu.isChecked()) {
			sb.append(thurTxt).append(" ");
		}
		if (fri.isChecked()) {
			sb.append(friTxt).append(" ");
		}
		if (sat.isChecked()) {
			sb.append(satTxt).append(" ");
		}
		if (sun.isChecked()) {
			sb.append(sundayTxt).append(" ");
		}
	}

	/**
	 * 越南
	 */
	private void vietnameWeek(StringBuffer sb) {
		// Monday is "T2" through Saturday "T7", each followed by a space, while Sunday is "CN"
		// with no space; Monday plus Sunday gives "T2 CN".
		if (mon.isChecked()) {
			sb.append("T2 ");
		}
		if (tue.isChecked()) {
			sb.append("T3 ");
		}
		if (wed.isChecked()) {
			sb.append("T4 ");
		}
		if (thu.isChecked()) {
			sb.append("T5 ");
		}
		if (fri.isChecked()) {
			sb.append("T6 ");
		}
		if (sat.isChecked()) {
			sb.append("T7 ");
		}
		if (sun.isChecked()) {
			sb.append("CN");
		}
	}

	/**
	 * 简体中文
	 */
	private void chineseWeek(StringBuffer sb) {
		// Appends one numeral per checked day with no separator; Monday, Wednesday and Sunday give
		// "一三日".
		if (mon.isChecked()) {
			sb.append("一");
		}
		if (tue.isChecked()) {
			sb.append("二");
		}
		if (wed.isChecked()) {
			sb.append("三");
		}
		if (thu.isChecked()) {
			sb.append("四");
		}
		if (fri.isChecked()) {
			sb.append("五");
		}
		if (sat.isChecked()) {
			sb.append("六");
		}
		if (sun.isChecked()) {
			sb.append("日");
		}
	}

	/**
	 * 设置已选择的日期
	 */
	public void setChecked(ArrayList<Integer> temp) {
		// Each entry must be in 0..6 or the array access throws. Boxes are only ever checked here,
		// never cleared, so earlier selections stay.
		for (int i = 0; i < temp.size(); i++) {
			list[temp.get(i)].setChecked(true);
		}
		// Both group boxes are set when the list has seven entries, and then again from the actual
		// day states below.
		if (temp.size() == 7) {
			workday.setChecked(true);
			weekday.setChecked(true);
		}
		// Marks `workday` when Monday to Friday are all checked after the preselection above.
		if (mon.isChecked() && tue.isChecked() && wed.isChecked()
				&& thu.isChecked() && fri.isChecked()) {
			workday.setChecked(true);
		}
		if (sat.isChecked() && sun.isChecked()) {
			weekday.setChecked(true);
		}
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		// Only the listener is attached to the whole `rl_pos` area; the dialog stays open unless
		// the listener calls `dismiss`.
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		this.ad.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each group box ends up checked exactly when all of its days are checked; for example,
		// unchecking Tuesday after a full week clears `workday` but leaves `weekday` set.
		if (list[0].isChecked() && list[1].isChecked() && list[2].isChecked()
				&& list[3].isChecked() && list[4].isChecked()) {
			workday.setChecked(true);
		}
		if (list[5].isChecked() && list[6].isChecked()) {
			weekday.setChecked(true);
		}
		if (!(list[0].isChecked() && list[1].isChecked() && list[2]
				.isChecked() && list[3].isChecked() && list[4].isChecked())) {
			workday.setChecked(false);
		}
		if (!(list[5].isChecked() && list[6].isChecked())) {
			weekday.setChecked(false);
		}
	}
}
