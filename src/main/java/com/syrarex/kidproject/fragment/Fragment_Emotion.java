/*
 * Shows ten emoticon images in a grid. When one is tapped, it sends a broadcast with action
 * "getImage" carrying the source "Emotion", the image's drawable id and its text character.
 * charList and drawableList are parallel arrays that initEmoj pairs by index, so they must stay in
 * the same order.
 */
package com.syrarex.kidproject.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.syrarex.kidproject.R;

import java.util.ArrayList;

public class Fragment_Emotion extends Fragment{

	private MyGridViewAdapter mMyAdapter;
	/**
	 * emoj holds drawable ids for the adapter; emojList holds the same entries paired with their
	 * characters, at the same positions.
	 */
	ArrayList<Integer> emoj = new ArrayList<Integer>();
	ArrayList<Bean_Emotion> emojList = new ArrayList<Bean_Emotion>();
	
	private LayoutInflater	inflater1;
	
	String[] charList = new String[] { 
			"☕", "✿", "♥", "♫", "✈", "☻", "★","☀","☔","✌" };
	
	int[]   drawableList = new int[]{
			R.drawable.emoj_coffee2615, 
			R.drawable.emoj_flower273f, 
			R.drawable.emoj_heart2665, 
			R.drawable.emoj_music_266b, 
			R.drawable.emoj_plane2708, 
			R.drawable.emoj_smile263b, 
			R.drawable.emoj_start2605,
			R.drawable.emoj_sun2600,
			R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater1=inflater;
		initEmoj();
		View view = inflater.inflate(R.layout.fragment_emotion, null);		
		GridView mGridView =  (GridView) view.findViewById(R.id.gridView1);
		mMyAdapter = new MyGridViewAdapter();
		mGridView.setAdapter(mMyAdapter);
		
		// position indexes both lists directly, since getItem and getItemId return no real data.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setAction("getImage");
				intent.putExtra("from", "Emotion");
				intent.putExtra("image", emoj.get(position));
				intent.putExtra("code", emojList.get(position).code);
				// Sent as a plain broadcast to any receiver registered for "getImage".
				getActivity().sendBroadcast(intent);	
				
			}
		});
		return view;
	}
	
	/**
	 * Clears the lists and fills them again from charList and drawableList.
	 */
	private void initEmoj() {
		emoj.clear();
		emojList.clear();
		// The loop runs over charList.length, so drawableList must be at least as long.
		for (int i = 0; i < charList.length; i++) {
			emoj.add(drawableList[i]);
			emojList.add(new Bean_Emotion(drawableList[i], charList[i]));
		}
	}
	
	class MyGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return emoj.size();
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
			// Inflates a fresh item view on each call, without reusing convertView.
			View view = inflater1.inflate(R.layout.item_emotion, null);
			ImageView icon = (ImageView) view.findViewById(R.id.imageView1);
			icon.setImageResource(emoj.get(position));
			return view;
		}
		
	}
	
	/**
	 * Pairs a drawable id with the character sent as the "code" extra.
	 */
	class Bean_Emotion {
		int drawable;
		String code;
		
		/**
		 * 带参数的构造函数
		 */
		public Bean_Emotion(int drawable, String code) {
			this.drawable = drawable;
			this.code = code;
		}

	}
}
