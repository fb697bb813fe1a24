package com.syrarex.kidproject.mapUtils;

import java.util.ArrayList;

/**
 * What a history marker shows in its info window: the times the child was at that point, the
 * location source and the address, which is looked up when the marker is first tapped.
 */
public class HolderMap {
	/**
	 * Sort numbers of the day's positions grouped under this marker.
	 */
	private ArrayList<Integer> sN;
	/**
	 * Seconds since the epoch, ascending.
	 */
	private ArrayList<Long> times;
	/**
	 * Location source, with the codes GetData uses: 1 for GPS, 4 for base station.
	 */
	private int from;
	private String address;
	/**
	 * True once the address lookup has succeeded.
	 */
	private boolean isSearch;

	public HolderMap(ArrayList<Integer> sN, ArrayList<Long> times, int from,
			String address, boolean isSearch) {
		super();
		this.sN = sN;
		this.times = times;
		this.from = from;
		this.address = address;
		// While isSearch is false, the address lookup is still due on the next tap.
		this.isSearch = isSearch;
	}

	public ArrayList<Long> getTimes() {
		return times;
	}

	public int getFrom() {
		return from;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
}
