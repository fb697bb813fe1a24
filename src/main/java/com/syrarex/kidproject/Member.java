/*
 * Shows the family members attached to the current device. onCreate sets up the title bar and the
 * list, then getMember shows a non-cancelable progress dialog and starts a background request. On
 * a 200 status, the response text is parsed on the UI thread into mList and the adapter is told to
 * refresh. The dialog is dismissed whether or not the request succeeded. The parsed me and primary
 * numbers decide how each row is labelled and which rows get the manager icon.
 */
package com.syrarex.kidproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.RuleUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Member extends Activity {
	
	ArrayList<MemberInfo> mList=new ArrayList<MemberInfo>();
	private ListView mListView;
	private MyAdapter myAdapter;
	private ProgressDialog mProgressDialog;
	private String me;
	private String primary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the transition set in onPause, so the screen opens and closes with matching
		// animations.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.layout_member);
		Slidr.attach(this, 0, 0);
		initTitle();
		initListView();
	}

	private void initTitle(){
		View titleBar=findViewById(R.id.titleBar_member);
		TextView title=(TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back=(ImageView) titleBar.findViewById(R.id.titlebar_back);
		
		title.setText(R.string.guardianship);
		back.setImageResource(R.drawable.icon_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishCurrentAty();
			}
		});
	}
	private void finishCurrentAty(){
		finish();
	}
	
	private void initListView(){
		mListView=(ListView) findViewById(R.id.listView1);
		myAdapter=new MyAdapter();
		mListView.setAdapter(myAdapter);
		
		getMember();
	}
	
	public void getMember(){

		// Because the dialog cannot be cancelled, the user stays on the spinner until
		// onPostExecute dismisses it.
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.update_list));
		mProgressDialog.show();
		new MyAsyncTask().execute();
	}
	
	class MyAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			CSSResult<Integer, String> result=null;
			int status;
			// Runs off the UI thread. Any status other than 200 becomes null, which onPostExecute
			// treats as nothing to show.
			result=HttpUtils.newInstance(Member.this).getFamilyMember(DemoApplication.getInstance().deviceId);
			status=result.getStatus();
			if (status==200) {
				return result.getResp();
			}else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// parseJSON appends to mList without clearing it first.
			if (result!=null) {
				parseJSON(result);
				myAdapter.notifyDataSetChanged();
			}
			mProgressDialog.dismiss();

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Expects an object whose list field maps each phone number to a relation name, plus me and
	 * primary number strings. For example, {"list":{"111":"Dad"},"me":"111","primary":"222"}
	 * yields one MemberInfo with num 111 and who Dad. me and primary are read only when list is
	 * present. A malformed string is logged through printStackTrace and leaves mList unchanged.
	 */
	private void parseJSON(String str){
		Log.e("当前列表", str);
		try {
			JSONObject jsonObject=new JSONObject(str);
			JSONObject list=jsonObject.optJSONObject("list");
			if (list!=null) {
				if (list!=null) {
					Iterator<String> iterator=list.keys();
					me=jsonObject.optString("me");
					primary=jsonObject.optString("primary");
					while (iterator.hasNext()) {
						String num=iterator.next();
						String who=list.optString(num);
						MemberInfo member=new MemberInfo(who, num);
						mList.add(member);
					}
				}
					
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishCurrentAty();
		
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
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
		 * Picks the label from four cases: the row is both me and primary, only me, only primary,
		 * or neither. In Chinese the role words come first. Other languages put the relation name
		 * first, with the roles in parentheses: for example, who Dad, matching both me and
		 * primary, gives Dad (myself, main account) in the localized words. An empty or null
		 * relation falls back to the elder string.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view=getLayoutInflater().inflate(R.layout.item_member, null);
			TextView tv_relation=(TextView) view.findViewById(R.id.textView1);
			TextView tv_num=(TextView) view.findViewById(R.id.textView2);
			ImageView iv=(ImageView) view.findViewById(R.id.imageView1);
			
			String temp_num=mList.get(position).getNum();
			String temp_who=mList.get(position).getWho();
			
			if ("".equals(temp_who)||temp_who==null) {
				temp_who=getString(R.string.elder);
			}
			
			String mainAcc=getString(R.string.main_account);
			String mySelf=getString(R.string.myself);
			if(temp_num.equals(me)&&temp_num.equals(primary)){
				tv_relation.setText(mySelf+" ("+temp_who+") "+mainAcc);
				
				if (!RuleUtil.isChinese()) {
					
					tv_relation.setText(temp_who+" ("+mySelf+", "+mainAcc+")");
				}
				iv.setImageResource(R.drawable.manager);
				
			}else if(temp_num.equals(me)){
				if (RuleUtil.isVietname()) {
					
					mySelf=getString(R.string.myself);
				}
				tv_relation.setText(mySelf+"("+temp_who+")");
				if (!RuleUtil.isChinese()) {
					
					tv_relation.setText(temp_who+" ("+mySelf+")");
				}
				
			}else if (temp_num.equals(primary)) {
				tv_relation.setText(mainAcc+"("+temp_who+")");
				if (!RuleUtil.isChinese()) {
					
					tv_relation.setText(temp_who+" ("+mainAcc+")");
				}
				// Rows for the primary number get the manager icon, whether or not they are also
				// me.
				iv.setImageResource(R.drawable.manager);
			}else {
				tv_relation.setText(temp_who);
			}
			
			tv_num.setText(MiscUtil.getNumber(mList.get(position).getNum()));
			
			return view;
		}
		
	}
	
	/**
	 * Pairs one relation name with the number it was keyed under in the response.
	 */
	class MemberInfo{
		String who;
		String num;
		
		public MemberInfo(String who, String num) {
			super();
			this.who = who;
			this.num = num;
		}
		public String getWho() {
			return who;
		}
		public void setWho(String who) {
			this.who = who;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Swaps in the reverse of the opening animation only when the screen is really closing,
		// not when it is merely paused.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
}
