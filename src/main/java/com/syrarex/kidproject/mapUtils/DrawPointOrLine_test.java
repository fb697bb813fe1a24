/*
 * Loads location history for the given time and draws it on a GoogleMap. The constructor fetches a
 * GetDataReturnBean through GetData and reports to the handler: 51 before loading, 52 with the
 * result as msg.obj, or -53 when nothing came back. mDrawPoint then turns such a result into
 * markers. A single point gets one marker. Several points get markers (with lines when animated)
 * for the non-GSM points, then plain markers for the GSM points, and the camera is fitted to them
 * all. Each marker goes into the caller's map with a HolderMap of its serial numbers, times,
 * source and address.
 */
package com.syrarex.kidproject.mapUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.ToastUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DrawPointOrLine_test {
	// 动画部分数据
	private ArrayList<LatLng> animLats;
	// 数据部分
	private Context context;
	private long startTime;
	private long endTime;

	public ArrayList<LatLng> getAnimLats() {
		return animLats;
	}

	public void setAnimLats(ArrayList<LatLng> animLats) {
	}

	public DrawPointOrLine_test(Context context, String time, Handler handler,
			boolean ifAni, GoogleMap aMap,
			HashMap<Marker, HolderMap> mDrawPoint) {
		this.context = context;
		handler.sendEmptyMessage(51);
		Log.wtf("history 1", " start");
		GetData getData = new GetData(time, context);
		GetDataReturnBean getDataReturnBeanesult = getData.getDataFrom(handler);

		// A null result and an empty point map are both reported with the same -53 message.
		if (getDataReturnBeanesult != null) {
			if (getDataReturnBeanesult.getListMap().size() > 0) {
				Message msg = new Message();
				msg.what = 52;
				msg.obj = getDataReturnBeanesult;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-53);
			}
		} else {
			handler.sendEmptyMessage(-53);
		}

	}

	/**
	 * Dispatches on how many distinct points listMap holds: more than one, exactly one, or none.
	 * With none it only shows a toast and returns the map unchanged. The map passed in is filled
	 * and returned as the same instance.
	 */
	public HashMap<Marker, HolderMap> mDrawPoint(boolean ifAni, GoogleMap aMap,
			GetDataReturnBean getDataReturnBeanesult,
			HashMap<Marker, HolderMap> mDrawPoint) {
		if (getDataReturnBeanesult.getListMap().size() > 1) {
			mDrawPoint = m_MAAAD(aMap, getDataReturnBeanesult, mDrawPoint,
					ifAni);
		} else if (getDataReturnBeanesult.getListMap().size() == 1) {
			mDrawPoint = markerPointMean1(aMap, getDataReturnBeanesult,
					mDrawPoint);
		} else {
			ToastUtil.show(context, "服务器或本地当天数据不存在");
		}
		return mDrawPoint;
	}

	private HashMap<Marker, HolderMap> markerPointMean1(GoogleMap aMap,
			GetDataReturnBean getDataReturnBeanesult,
			HashMap<Marker, HolderMap> mDrawPoint) {
		LatLng lat2 = new LatLng(0, 0);
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> listMap = getDataReturnBeanesult
				.getListMap();
		// Keeps the last key seen. This is called only when listMap has exactly one entry, so the
		// result is that single point and the (0,0) default is not used.
		for (LatLng key : listMap.keySet()) {
			lat2 = key;
		}
		ArrayList<GetDataBean> getDataBeans = listMap.get(lat2);

		ArrayList<Integer> sN = new ArrayList<>();
		ArrayList<Long> time = new ArrayList<>();

		for (int i = 0; i < getDataBeans.size(); i++) {
			GetDataBean getDataBean = getDataBeans.get(i);
			sN.add(getDataBean.getsN());
			// Each time must be plain decimal digits or parseLong throws NumberFormatException.
			// Unlike the multi-point path, times here are neither sorted nor de-duplicated.
			long parseLong = Long.parseLong(getDataBean.getTime());
			time.add(parseLong);
		}

		GetDataBean getDataBean2 = getDataBeans.get(0);
		String address = getDataBean2.getAddress();
		int from = getDataBean2.getFrom();

		HolderMap holdermap = new HolderMap(sN, time, from, address, false);
		Marker addMarkersToMap = MapUtil.addMarkersToMap(lat2, from, aMap,
				context, address, true);
		mDrawPoint.put(addMarkersToMap, holdermap);
		return mDrawPoint;
	}

	/**
	 * @param aMap
	 * @param getDataReturnBeanesult
	 *            针对 从网络或者从本地 获取来的数据进行画点 点的相关信息也在其中
	 * @param mDrawPoint
	 * @param ifAni
	 *            中间需要画线不需要
	 * @return
	 */
	private HashMap<Marker, HolderMap> m_MAAAD(GoogleMap aMap,
			GetDataReturnBean getDataReturnBeanesult,
			HashMap<Marker, HolderMap> mDrawPoint, boolean ifAni) {
		LatLng latLng1 = null;
		boolean realyLastPoint = false;
		// LatLng 中只有非基站定位的点数据
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> listMap = getDataReturnBeanesult
				.getListMap();
		// This list was reversed in GetDataReturnBean's constructor, so points are drawn in the
		// reverse of the order they were given there.
		ArrayList<LatLng> drawLineAndAnimationPointList = getDataReturnBeanesult
				.getNoGsmLatLngs();

		ArrayList<LatLng> gsmLatLngs = getDataReturnBeanesult.getGsmLatLngs();
		setAnimLats(drawLineAndAnimationPointList);
		boolean islast = false;
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		/*
		 * realyLastPoint 因为最后一个点索引为 size() -1 用getDataReturnBeanesult所封装的数据可以明确地判断点是否是最后一个点
		 */
		for (int i = 0; i <= (drawLineAndAnimationPointList.size() - 1); i++) {
			LatLng lat2 = drawLineAndAnimationPointList.get(i);
			b.include(lat2);
			// The lookup relies on LatLng equality by coordinates. Every listed point must be a
			// key with at least one record, or get(0) below fails.
			ArrayList<GetDataBean> getDataBeans = listMap.get(lat2);
			ArrayList<Integer> sN = new ArrayList<>();
			ArrayList<Long> time = new ArrayList<>();
			for (int j = 0; j < getDataBeans.size(); j++) {
				GetDataBean getDataBean = getDataBeans.get(j);
				String _time = getDataBean.getTime();
				int sNI = getDataBean.getsN();
				sN.add(sNI);
				long _timeL = Long.parseLong(_time);
				if (time != null) {
					// Times are de-duplicated but serial numbers are not: records with times 1000,
					// 1000, 2000 give time [1000, 2000] and three sN entries.
					if (!time.contains(_timeL)) {
						time.add(_timeL);
					}
				}
			}
			Collections.sort(time);
			Collections.sort(sN);
			GetDataBean getDataBean = getDataBeans.get(0);
			int from = getDataBean.getFrom();
			String address = getDataBean.getAddress();
			HolderMap holdermap = new HolderMap(sN, time, from, address, false);
			if (i == (drawLineAndAnimationPointList.size() - 1)) {
				realyLastPoint = true;
			}

			if (ifAni) {
				if (latLng1 != null) {
					// This compares object references, so a point is skipped only when it is the
					// same LatLng object as the previous one.
					if (latLng1 != lat2) {
						Marker addMarkerAndLineToMap = MapUtil
								.addMarkerAndLineToMap(lat2, from, aMap,
										islast, context, i, realyLastPoint);
						mDrawPoint.put(addMarkerAndLineToMap, holdermap);
					}
				} else {
					Marker addMarkerAndLineToMap = MapUtil
							.addMarkerAndLineToMap(lat2, from, aMap, islast,
									context, i, realyLastPoint);
					mDrawPoint.put(addMarkerAndLineToMap, holdermap);
				}
				latLng1 = lat2;
				// islast turns true after index size-2 is drawn, so only the final point's call
				// sees it true. With 3 points, indices 0 and 1 pass false and index 2 passes true.
				// With one point it stays false.
				if (i == (drawLineAndAnimationPointList.size() - 2)) {
					islast = true;
				}
			} else {
				Marker addMarkersToMap = MapUtil.addMarkersToMap(lat2, from,
						aMap, context, address, realyLastPoint);
				mDrawPoint.put(addMarkersToMap, holdermap);
			}
		}
		/**
		 * GSM类型基站需要处理
		 * 
		 */
		for (int i = 0; i <= (gsmLatLngs.size() - 1); i++) {
			LatLng lat2 = gsmLatLngs.get(i);
			b.include(lat2);
			ArrayList<GetDataBean> getDataBeans = listMap.get(lat2);
			ArrayList<Integer> sN = new ArrayList<>();
			ArrayList<Long> time = new ArrayList<>();
			for (int j = 0; j < getDataBeans.size(); j++) {
				GetDataBean getDataBean = getDataBeans.get(j);
				String _time = getDataBean.getTime();
				int sNI = getDataBean.getsN();
				sN.add(sNI);
				long _timeL = Long.parseLong(_time);
				if (time != null) {
					if (!time.contains(_timeL)) {
						time.add(_timeL);
					}
				}
			}
			Collections.sort(time);
			Collections.sort(sN);
			GetDataBean getDataBean = getDataBeans.get(0);
			int from = getDataBean.getFrom();
			String address = getDataBean.getAddress();
			HolderMap holdermap = new HolderMap(sN, time, from, address, false);
			Marker addMarkersToMap = MapUtil.addMarkersToMap(lat2, from, aMap,
					context, address, false);
			mDrawPoint.put(addMarkersToMap, holdermap);
		}
		// build() throws IllegalStateException if neither list added a point. The camera then fits
		// all points with 200 px padding.
		LatLngBounds build = b.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(build, 200));
		return mDrawPoint;
	}
}
