package com.syrarex.kidproject.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar built in code: a header with the month and arrows to the previous and next
 * month, a row of weekday names, and a grid of six weeks of day cells. It opens on the month of
 * the maximum date; days after that date are greyed out and cannot be picked, and the next arrow
 * stops at that month. Tapping a day reports it with its cell to the OnDateSelectedListener.
 */
public class BtCalendarView extends LinearLayout {

	private static final int WEEKS = 6;
	private static final int DAYS_IN_WEEK = 7;
	private static final int COLOR_DAY = Color.parseColor("#333333");
	private static final int COLOR_DISABLED = Color.parseColor("#cccccc");

	/**
	 * month is 0-based as in Calendar. This is the last day that can be picked.
	 */
	private int maxYear, maxMonth, maxDay;
	/** First day of the month on show. */
	private Calendar shownMonth;
	private TextView titleView;
	private TextView prevView, nextView;
	private TextView[] cells;
	private OnDateSelectedListener listener;

	public BtCalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Sets the last day that can be picked; call it before initializeAsGrid().
	 *
	 * @param month month of the year, 0-based
	 */
	public void setMaxDate(int year, int month, int day) {
		maxYear = year;
		maxMonth = month;
		maxDay = day;
	}

	/**
	 * Builds the header and the day grid and shows the month of the maximum date.
	 */
	public void initializeAsGrid() {
		// Clearing first lets initializeAsGrid run again, for example after a new setMaxDate,
		// without adding the rows twice.
		removeAllViews();
		shownMonth = Calendar.getInstance();
		// clear() drops the current time of day, so shownMonth is exactly the 1st at midnight and
		// DAY_OF_WEEK is worked out for that day.
		shownMonth.clear();
		shownMonth.set(maxYear, maxMonth, 1);

		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(HORIZONTAL);
		prevView = newCell("<", 18);
		titleView = newCell("", 18);
		nextView = newCell(">", 18);
		header.addView(prevView, new LayoutParams(0, dp(44), 1));
		header.addView(titleView, new LayoutParams(0, dp(44), 3));
		header.addView(nextView, new LayoutParams(0, dp(44), 1));
		prevView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(-1);
			}
		});
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(1);
			}
		});
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Weekday names in the phone's language, starting on its first day of the week.
		String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		// The first day of the week comes from the default locale, the same locale that gives the
		// weekday names.
		int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
		LinearLayout weekRow = new LinearLayout(getContext());
		weekRow.setOrientation(HORIZONTAL);
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			// getShortWeekdays is indexed 1 to 7, with SUNDAY = 1 and index 0 empty. With Monday
			// (2) first: i = 0 gives (2-1+0)%7+1 = 2, Monday, and i = 6 gives (1+6)%7+1 = 1,
			// Sunday.
			TextView name = newCell(weekdays[(firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1], 12);
			name.setTextColor(COLOR_DISABLED);
			weekRow.addView(name, new LayoutParams(0, dp(28), 1));
		}
		addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		cells = new TextView[WEEKS * DAYS_IN_WEEK];
		OnClickListener cellClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled cell (empty, or after the maximum date) is never reported.
				if (listener != null && v.isEnabled()) {
					// Year and month are read from shownMonth at tap time, and the day from the
					// tag that fillMonth set.
					listener.onDateSelected(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH),
							(Integer) v.getTag(), v);
				}
			}
		};
		for (int week = 0; week < WEEKS; week++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int d = 0; d < DAYS_IN_WEEK; d++) {
				TextView cell = newCell("", 15);
				cell.setOnClickListener(cellClick);
				cells[week * DAYS_IN_WEEK + d] = cell;
				row.addView(cell, new LayoutParams(0, dp(40), 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		fillMonth();
	}

	/**
	 * Removes the highlight from every day cell and tells the listener.
	 */
	public void clear() {
		if (cells != null) {
			for (TextView cell : cells) {
				// Resource 0 removes any background the listener set as a highlight.
				cell.setBackgroundResource(0);
			}
		}
		if (listener != null) {
			listener.clear();
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes the whole width the parent offers (it is added with wrap_content), so the seven
	 * columns share it evenly.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only AT_MOST is widened to EXACTLY at the same size. EXACTLY and UNSPECIFIED pass
		// through unchanged.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Moves the shown month by delta months and clears the highlights, since the cells now stand
	 * for other days.
	 */
	private void showMonth(int delta) {
		shownMonth.add(Calendar.MONTH, delta);
		fillMonth();
		clear();
	}

	/**
	 * Writes the shown month's days into the grid. Cells before the 1st and after the last day stay
	 * empty and unclickable, as do days after the maximum date.
	 */
	private void fillMonth() {
		int year = shownMonth.get(Calendar.YEAR);
		int month = shownMonth.get(Calendar.MONTH);
		// Locale.US keeps the digits ASCII in every language. The month is shown 1-based, so month
		// 0 prints as "01".
		titleView.setText(String.format(Locale.US, "%04d-%02d", year, month + 1));
		// Months are compared as year*12+month. For example, 2024 January is 24288 against 24289
		// for February. The previous arrow has no bound.
		nextView.setEnabled(year * 12 + month < maxYear * 12 + maxMonth);
		nextView.setTextColor(nextView.isEnabled() ? COLOR_DAY : COLOR_DISABLED);

		// This counts the empty cells before the 1st. A month starting on Wednesday (4) with
		// Sunday (1) first gives (4-1+7)%7 = 3. Adding 7 keeps the result non-negative: Sunday
		// with Monday first gives (1-2+7)%7 = 6.
		int offset = (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
		int daysInMonth = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			TextView cell = cells[i];
			// 42 cells always fit a month, since the worst case is 6 empty cells plus 31 days,
			// which is 37.
			int day = i - offset + 1;
			if (day < 1 || day > daysInMonth) {
				cell.setText("");
				// A disabled cell has no tag. The click listener checks isEnabled before it
				// unboxes the tag.
				cell.setTag(null);
				cell.setEnabled(false);
				continue;
			}
			boolean pickable = !isAfterMax(year, month, day);
			cell.setText(String.valueOf(day));
			cell.setTag(day);
			cell.setEnabled(pickable);
			cell.setTextColor(pickable ? COLOR_DAY : COLOR_DISABLED);
		}
	}

	private boolean isAfterMax(int year, int month, int day) {
		// Packs a date into one number. 32 is larger than any day number, so days never spill into
		// the next month. For example, 2024-01-31 is 24288*32+31 = 777247.
		return (year * 12 + month) * 32 + day > (maxYear * 12 + maxMonth) * 32 + maxDay;
	}

	private TextView newCell(String text, int textSizeSp) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		cell.setTextColor(COLOR_DAY);
		return cell;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel. For example, 28 dp at density 2.625 is 73.5, which becomes
		// 74 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
