/*
 * Spinner adapter over operator names, the keys of a name-to-code map given at construction;
 * getOperatorCode maps a chosen name back to its code. The constructor copies the keys into an
 * array in HashMap iteration order, so the map must be non-null and the row order is not defined.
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

public class SpinerOperatorAdapter extends BaseAdapter {

	private Activity mActivity;
	
	private HashMap<String, String> operatorMap;

	private String[] operatorName;

	public SpinerOperatorAdapter(Activity activity, HashMap<String, String> operatorMap) {
		mActivity = activity;
		this.operatorMap = operatorMap;
		operatorName = new String[operatorMap.size()];
		Set<String> keySet = operatorMap.keySet();
		int i=0;
		for (String key : keySet) {
			operatorName[i++] = key;
		}
	}
	public String getOperatorCode(String operator) {
		return operatorMap.get(operator);
	}
	@Override
	public int getCount() {
		return operatorName != null ? operatorName.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each row is a fresh simple_list_item_1 showing the name at that array index.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		View view = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(operatorName[position]);
		return view;
	}

}
