package com.syrarex.kidproject.util;

import android.content.Context;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.application.DemoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time and weekday conversions for display and for the server.
 *
 * <p>Units: convertToDate, convertToTime, convertToT and converToTimeLineDate take Unix seconds
 * (the server's timestamps); convertToHistory, convertToHistoryReverseOrder and convertToServerT
 * take milliseconds (System.currentTimeMillis()). All use the phone's time zone except
 * convertToServerT.
 *
 * <p>Weekday mask (a safe zone's "days"): bit 0 is Monday, bit 1 Tuesday ... bit 6 Sunday, e.g.
 * Monday to Friday is 31 and the whole week 127.
 */
public class ConvertUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_REVERSE = "dd-MM-yyyy";

	/** The day characters of the Chinese week text, Monday first, written after "星期". */
	private static final char[] CHINESE_DAYS = { '一', '二', '三', '四', '五', '六', '日' };
	private static final String CHINESE_PREFIX = "星期";
	/** The Vietnamese abbreviations the day picker writes, Monday first. */
	private static final String[] VIETNAMESE_DAYS = { "T2", "T3", "T4", "T5", "T6", "T7", "CN" };
	/** Day names read back by the safe-zone screen, Monday first. */
	private static final int[] DAY_NAMES = { R.string.mon, R.string.tue, R.string.wed,
			R.string.thur, R.string.fri, R.string.sat, R.string.sun };
	/** Day names the day picker writes in other languages, Monday first. */
	private static final int[] DAY_PICKER_NAMES = { R.string.mon_, R.string.tue_, R.string.wed_,
			R.string.thur_, R.string.fri_, R.string.sat_, R.string.sun_ };

	private static String format(String pattern, long millis) {
		// A new formatter per call, because SimpleDateFormat keeps state and cannot be shared
		// between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** Seconds to "yyyy-MM-dd". */
	public static String convertToDate(long seconds) {
		// seconds is a long, so seconds * 1000 does not overflow. Passing milliseconds here yields
		// a date far in the future.
		return format(DATE, seconds * 1000);
	}

	/** Seconds to "HH:mm". */
	public static String convertToTime(long seconds) {
		return format("HH:mm", seconds * 1000);
	}

	/** Seconds to "HH:mm:ss", the time of a point on the map. */
	public static String convertToT(long seconds) {
		return format("HH:mm:ss", seconds * 1000);
	}

	/** Seconds to "yyyy-MM-dd HH:mm", the separator line of the chat. */
	public static String converToTimeLineDate(long seconds) {
		return format(DATE + " HH:mm", seconds * 1000);
	}

	/** Milliseconds to "yyyy-MM-dd", the day form the server's history requests use. */
	public static String convertToHistory(long millis) {
		return format(DATE, millis);
	}

	/** Milliseconds to "dd-MM-yyyy", the day form shown by the pedometer (label = first 5 chars). */
	public static String convertToHistoryReverseOrder(long millis) {
		return format(DATE_REVERSE, millis);
	}

	/** Milliseconds to the server's time form, UTC "yyyy-MM-dd'T'HH:mm:ss'Z'". */
	public static String convertToServerT(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		// Without the UTC zone, the literal 'Z' would label local time. Locale.US keeps the digits
		// ASCII.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(millis));
	}

	/**
	 * A "dd-MM-yyyy" day (convertToHistoryReverseOrder) to the milliseconds of its midnight, as
	 * a decimal string; "0" when the text is not such a day.
	 */
	public static String getStringToDate(String date) {
		try {
			// Parsed leniently in the phone's zone, so the result is local midnight. An
			// out-of-range day such as 32 rolls into the next month rather than giving "0".
			return String.valueOf(new SimpleDateFormat(DATE_REVERSE, Locale.getDefault())
					.parse(date).getTime());
		} catch (ParseException e) {
			return "0";
		}
	}

	/** Today on the phone: {year, month (1-12), day of month}. */
	public static int[] getPhoneToday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1.
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * The weekday mask as the safe-zone screens show it: in Chinese "星期" and the day
	 * characters ("星期一三"), in Vietnamese the picker's abbreviations ("T2 T4 CN"), otherwise
	 * the day names of the strings mon..sun joined by spaces. A negative mask (no value) gives
	 * no days.
	 */
	public static String num2day(int mask) {
		StringBuilder sb = new StringBuilder();
		// The prefix is written even for an empty mask, so 0 gives "星期" alone. A mask of 5 (bits 0
		// and 2) gives "星期一三".
		if (RuleUtil.isChinese()) {
			sb.append(CHINESE_PREFIX);
			for (int i = 0; i < 7; i++) {
				// Without the sign check, -1 has every bit set and would show all seven days.
				if (mask >= 0 && (mask & (1 << i)) != 0) {
					sb.append(CHINESE_DAYS[i]);
				}
			}
			return sb.toString();
		}
		Context context = DemoApplication.getInstance();
		for (int i = 0; i < 7; i++) {
			if (mask >= 0 && (mask & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				// For example, mask 5 gives "T2 T4" in Vietnamese.
				sb.append(RuleUtil.isVietname() ? VIETNAMESE_DAYS[i] : context.getString(DAY_NAMES[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a weekday text back into the mask: the Chinese day characters anywhere in the text,
	 * or space-separated words that are a Vietnamese abbreviation or a day name of either the
	 * strings mon..sun or the picker's mon_..sun_. Other words are ignored.
	 */
	public static int day2num(String text) {
		int mask = 0;
		for (int i = 0; i < 7; i++) {
			if (text.indexOf(CHINESE_DAYS[i]) >= 0) {
				mask |= 1 << i;
			}
		}
		Context context = DemoApplication.getInstance();
		// trim() stops leading spaces from producing an empty first word. An empty text yields one
		// empty word that matches nothing, so the mask is 0.
		for (String word : text.trim().split("\\s+")) {
			for (int i = 0; i < 7; i++) {
				if (word.equals(VIETNAMESE_DAYS[i]) || word.equals(context.getString(DAY_NAMES[i]))
						|| word.equals(context.getString(DAY_PICKER_NAMES[i]))) {
					// A repeated day sets the same bit again, so "T2 T2" still gives 1.
					mask |= 1 << i;
				}
			}
		}
		return mask;
	}
}
