/*
 * Stores one history entry's source type, range, time string, address and sort number, with a
 * toString that renders the time readably.
 */
package com.syrarex.kidproject.mapUtils;

import com.syrarex.kidproject.util.ConvertUtil;

public class HisDataHolder {
	private int from;// 标签类型 基站 GPS 其他
	private int range;// 区域
	private String time;// 时间
	private String adrs;
	private String sortNum;

	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

	public HisDataHolder(int from, int range, String time, String adrs,
			String SortNum) {
		super();
		this.from = from;
		this.range = range;
		this.time = time;
		this.adrs = adrs;
		this.sortNum = SortNum;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAdrs() {
		return adrs;
	}

	public void setAdrs(String adrs) {
		this.adrs = adrs;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Only a time containing "T" is converted: each positive part separated by "T" is
		// formatted and followed by "   -". A time without "T" leaves the buffer empty, so it
		// prints as "time=" with nothing after it.
		if (time.contains("T")) {
			String[] split = time.split("T");
			for (int i = 0; i < split.length; i++) {
				// Each part must parse as a long, or NumberFormatException is thrown.
				long parseLong = Long.parseLong(split[i]);
				if (parseLong>0) {
					buffer.append(ConvertUtil.convertToT(parseLong)+"   -");
				}
			}

		}	
		String string = new String(buffer);
		return "HisDataHolder [from=" + from + ", range=" + range + ", time="
				+ string + ", adrs=" + adrs + ", sortNum=" + sortNum + "]";
	}

}
