package com.syrarex.kidproject.calendarcard;

import android.view.View;

/**
 * Callbacks of BtCalendarView.
 */
public interface OnDateSelectedListener {
	/**
	 * A day cell was tapped.
	 *
	 * @param month month of the year, 0-based as in Calendar
	 * @param cell the tapped cell, for the caller to highlight
	 */
	void onDateSelected(int year, int month, int day, View cell);

	/**
	 * The calendar cleared its cell highlights (on clear() and when the shown month changes).
	 */
	void clear();
}
