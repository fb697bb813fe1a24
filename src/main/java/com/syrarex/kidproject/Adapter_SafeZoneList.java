/*
 * Feeds a list view with one row per safe zone, plus one trailing row for adding a zone. getView
 * inflates a fresh view on each call. It uses the add layout for the last position and a
 * name/address row for every other position. The list is empty until setData replaces it.
 */
package com.syrarex.kidproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrarex.kidproject.activity.SafeZoneList;

import java.util.ArrayList;

public class Adapter_SafeZoneList extends BaseAdapter {
	ArrayList<SafeZoneList.SafeZoneInfo> dataList = new ArrayList<>();
	Context context;

	public Adapter_SafeZoneList(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		// The extra slot is the add row. With three zones this returns 4: positions 0-2 are zones
		// and position 3 is the add row.
		return dataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == dataList.size()) {
			convertView = addView(position, convertView);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_new_safezone_list, null);
			TextView zoneName = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView address = (TextView) convertView
					.findViewById(R.id.textView2);
			zoneName.setText(dataList.get(position).getAlias());
			address.setText(dataList.get(position).getAddr());
		}

		return convertView;
	}

	private View addView(int position, View convertView) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_new_safezone_list_add, null);
		return convertView;
	}

	class Tag {
		TextView zoneName;
		TextView address;

		public Tag(TextView zoneName, TextView address) {
			this.zoneName = zoneName;
			this.address = address;
		}

	}

	/**
	 * Keeps a reference to the caller's list rather than a copy. The list must not be null,
	 * because getCount calls size on it.
	 */
	public void setData(ArrayList<SafeZoneList.SafeZoneInfo> data) {
		dataList = data;
	}
}
