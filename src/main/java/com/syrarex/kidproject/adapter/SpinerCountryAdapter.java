/*
 * Spinner adapter that lists country names from a name-to-code map and maps a chosen name back to
 * its code. The names are copied into an array in HashMap iteration order, which is not defined,
 * and that array drives the count and each row's text.
 */
package com.syrarex.kidproject.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Set;

public class SpinerCountryAdapter extends BaseAdapter {

	private Activity activity;
	private HashMap<String, String> countryMap;
	
	private String[] countryName;

	public SpinerCountryAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Needs setData to have run with a non-null map; an unknown name gives null.
	 */
	public String getCountryCode(String country) {
		return countryMap.get(country);
	}

	/**
	 * A null map is ignored and the previous data kept; otherwise the name array is rebuilt and
	 * the spinner refreshed.
	 */
	public void setData(HashMap<String, String> countryMap) {

		if(countryMap != null){
			this.countryMap = countryMap;
			countryName = new String[countryMap.size()];
			Set<String> keySet = countryMap.keySet();
			int i=0;
			for (String key : keySet) {
				countryName[i++] = key;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return countryName != null ? countryName.length : 0;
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
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(countryName[position]);
		return view;
	}

}
