/*
 * Holds one location record: a time string, a source code from, an address and a serial number sN,
 * with a toString that prints readable times.
 */
package com.syrarex.kidproject.mapUtils;

import com.syrarex.kidproject.util.ConvertUtil;

public class GetDataBean {
	private String time;//也是一个关键数据  关系到整体数据的显示
	private int from;//关键数据
	private String address;
	private int sN;
	public GetDataBean(String time, int from, String address, int sN) {
		super();
		this.time = time;
		this.from = from;
		this.address = address;
		this.sN = sN;
	}

	public int getsN() {
		return sN;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String t;
		// A time containing "T" is several numbers joined by "T". Each positive part is converted
		// and followed by "   -", so "1000T0T2000" prints two converted times and skips the 0.
		// Otherwise the whole string must parse as a long.
		if (time.contains("T")) {
			String[] split = time.split("T");
			for (int i = 0; i < split.length; i++) {
				long parseLong = Long.parseLong(split[i]);
				if (parseLong>0) {
					buffer.append(ConvertUtil.convertToT(parseLong)+"   -");
				}
			}
			String string = new String(buffer);
			t = "[time=" + string
					+ ", sN=" + sN
					+ "]";
		}else{
			t = "[time=" + ConvertUtil.convertToT(Long.parseLong(time))
					+ ", sN=" + sN
					+ "]";
		}
	
		return t;
	}

	public void setsN(int sN) {
		this.sN = sN;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	

}
