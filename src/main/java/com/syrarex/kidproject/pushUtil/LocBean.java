/*
 * Serializable holder for one location fix as posted by HttpTask: timestamp, coordinates, battery
 * text, display address, source, radius and device id.
 */
package com.syrarex.kidproject.pushUtil;

import java.io.Serializable;

public class LocBean implements Serializable {

	/**
	 * Fixed so that serialized instances stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public long timestamp;
	public double longitude;
	public double latitude;
	public String battery;
	public String address;
	public int from;
	public int range;
	public String deviceid;

	/**
	 * Takes longitude before latitude, unlike the GPS correction, which takes latitude first.
	 */
	public LocBean(long timestamp, double longitude, double latitude,
				   String battery, String address, int from, int range, String deviceid) {
		super();
		this.timestamp = timestamp;
		this.latitude = latitude;
		this.longitude = longitude;
		this.battery = battery;
		this.address = address;
		this.from = from;
		this.range = range;
		this.deviceid = deviceid;
	}

	@Override
	public String toString() {
		return "LocBean [timestamp=" + timestamp + ", longitude="
				+ longitude + ", latitude=" + latitude + ", battery="
				+ battery + ", address=" + address + ", from=" + from
				+ ", range=" + range + "deviceid "+deviceid+"]";
	}
}
