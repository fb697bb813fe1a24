/*
 * Bundles one load result: a map from each point to its records, plus separate lists of the GSM
 * points and of the other points.
 */
package com.syrarex.kidproject.mapUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class GetDataReturnBean {
	private LinkedHashMap<LatLng, ArrayList<GetDataBean>> listMap;
	private ArrayList<LatLng> gsmLatLngs;
	private ArrayList<LatLng> latLngs;

	public GetDataReturnBean(ArrayList<LatLng> gsmLatLngs,
			ArrayList<LatLng> latLngs,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> listMap) {
		super();
		// Reverses the caller's list in place and keeps that same list, so [A, B, C] is stored,
		// and seen by the caller, as [C, B, A].
		Collections.reverse(latLngs);
		this.gsmLatLngs = gsmLatLngs;
		this.latLngs = latLngs;
		this.listMap = listMap;
	}

	/**
	 * 封装了经纬度以及对应的对象点的集合
	 * 
	 * @return
	 */
	public LinkedHashMap<LatLng, ArrayList<GetDataBean>> getListMap() {
		return listMap;
	}

	/**
	 * 返回的是集合中那些非基站的点 中间点(动画点)- 已经倒序
	 * 
	 * @return
	 */
	public ArrayList<LatLng> getNoGsmLatLngs() {
		return latLngs;
	}

	public ArrayList<LatLng> getGsmLatLngs() {
		return gsmLatLngs;
	}
}
