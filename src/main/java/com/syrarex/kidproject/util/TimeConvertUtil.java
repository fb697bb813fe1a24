/*
 * Turns lists of millisecond timestamps into display rows grouped by day. getDiffTime finds where
 * the day of month changes. getTimeList uses those positions to insert a date-only header before
 * each new day's first entry, followed by one entry per timestamp built from getDate1, getTime and
 * getDate.
 */
package com.syrarex.kidproject.util;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeConvertUtil {
	
	/**
	 * 根据毫秒值比较得到日期(月中的日)变化处的角标位置
	 * @param timeList
	 * @return 角标列表
	 */
	public ArrayList<Integer> getDiffTime(ArrayList<Long> timeList) {
		Calendar cal = Calendar.getInstance();
		//毫秒list转换为日期list
		ArrayList<Integer> dayList = new ArrayList<Integer>();
		for (int i = 0; i < timeList.size(); i++) {
			cal.setTimeInMillis(timeList.get(i));
			// Only the day of month is kept, so Mar 5 followed by Apr 5 is not seen as a change.
			dayList.add(cal.get(Calendar.DAY_OF_MONTH));
		}
		
		ArrayList<Integer> tempList = new ArrayList<Integer>();//用来保存相同日期的初始角标结果
		if (dayList.isEmpty()) {
			return tempList;
		}
		tempList.add(0);
		int temp = dayList.get(0);
		// For days [5,5,6,6,6,7] the result is [0,2,5]; index 0 is always present when the list is
		// non-empty.
		for (int i = 0; i < dayList.size(); i++) {
			if (temp != dayList.get(i)){
				temp = dayList.get(i);
				tempList.add(i);
			}
		}
		
		return tempList;
	}
	
	/**
	 * 返回天
	 * @param time
	 * @return
	 */
	public int getDate(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 返回时分
	 * @param time
	 * @return
	 */
	public String getTime(long time){
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Fields are not zero-padded, so 09:05 gives "9:5".
		sb.append(cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
		
		return sb.toString();
	}
	
	/**
	 * 返回格式为月-日
	 * @param time
	 * @return
	 */
	public String getDate1(long time){
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.MONTH counts from zero, hence the +1, giving for example "3-7".
		sb.append((cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
		
		return sb.toString();
	}
	
	/**
	 * One display row: the month-day label, the hour:minute text (null for a day header), and the
	 * day of month, which has no getter.
	 */
	class TimeFormat{
		String date;
		String time;
		int date1;
		
		public TimeFormat(String date, String time, int date1){
			this.date = date;
			this.time = time;
			this.date1 = date1;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
	
	/**
	 * 将时间列表格式化
	 * @param timeList
	 * @return
	 */
	public ArrayList<TimeFormat> getTimeList(ArrayList<Long> timeList){
		ArrayList<TimeFormat> formatList = new ArrayList<TimeFormat>();
		ArrayList<Integer> tempList = getDiffTime(timeList);
		for (int i = 0; i < timeList.size(); i++) {
			for (int j = 0; j < tempList.size(); j++) {
				// For timestamps on days 5, 5 and 6 the list becomes header, entry, entry, header,
				// entry: five rows.
				if (i == tempList.get(j)) {// 必须添两遍,时间日期不用
					formatList.add(new TimeFormat(getDate1(timeList.get(i)),
							null,
							getDate(timeList.get(i))));
				}
			}
			formatList.add(new TimeFormat(getDate1(timeList.get(i)),
					getTime(timeList.get(i)),
					getDate(timeList.get(i))));
			
		}
		return formatList;
	}

}
