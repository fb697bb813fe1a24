/*
 * Shows a reward goal (a target number of hearts plus an award text) and how many hearts have been
 * given so far, and lets the user add hearts one tap at a time. The values live in counted,
 * hearttotal and str_award: they are loaded from SharedPreferences when the view is built,
 * refreshed from the server by AsyService, and saved again in onStop. Taps raise the local count
 * at once and are uploaded in one batch three seconds after the last tap. Every network result
 * comes back to the main thread through handler, which redraws the views and either confirms the
 * pending taps or rolls them back. state() picks one of three modes (no goal, in progress,
 * complete), and both the button action and the views follow that mode.
 */
package com.syrarex.kidproject.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.FlakeView;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Award;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_AwardBaby_c;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.netUtils.NetWorkUtil;
import com.syrarex.kidproject.util.CheckInternetUtils;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardNormalFragment extends Fragment  implements View.OnClickListener{

	private Activity		activity;
	private View			layout;
	
	private TextView 		text_r2, text_title, text_award, text_num, text_ke1, text_w1, text_w2;
	private Button 			btn_addheart;
	private FlakeView 		mFlakeView;	
	private ProgressDialog	mProgressDialog;

	private String 			str_award;
	
	/**
	 * Hearts given so far, stored with putFloat; state() compares it with hearttotal by exact
	 * equality to detect a completed goal.
	 */
	private float 			counted;    
	/**
	 * Target number of hearts; while it is 0, state() never returns the in-progress or complete
	 * mode.
	 */
	private float 			hearttotal; 
	private Timer 			timer;   	//定时器，点击后延迟上传计数
	private boolean 		isTimerCanecl;			
	private String 			username;
	private boolean 		isUIalive;				//页面是否在前台显示
	private ImageView 		img_b;
	/**
	 * loc_count only ever grows on taps and shrinks on a rollback. currentCounted holds taps the
	 * server has not confirmed yet: message 0 takes off those its upload sent, message 1 clears it.
	 */
	private int 			loc_count,  			//本地计数
							currentCounted;			//当前未上传网络的计数

	public String 			once_award;
	public int 				once_total;

	/**
	 * Also used as a handler message code: 1 selects the rollback in case 1 when there is no
	 * network.
	 */
	private static final int WIFI 		= 1;
	
	private static final int wap 		= 2;
	
	/**
	 * Message code 3 shows only the sync-failure toast; ClearTask sends it when the reset fails.
	 */
	private static final int net 		= 3;

	/**
	 * These hold the same values as the codes state() returns; the switches in onClick and
	 * reflashUI use the literals.
	 */
	private final int 		unSET 		= 0;
	private final int 		isSunC 		= 1;
	private final int 		isSisC 		= 2;

	@Override
	public void onAttach(Activity activity) {
		// Kept because addHeart2Service runs on the Timer thread and passes it to NetWorkUtil.
		this.activity=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_award, container, false);
		// initUi must run first, because bolloonAnimation in checkInternet uses the mFlakeView
		// that initUi creates.
		initUi();
		checkInternet();
		return layout;
	}

	private void checkInternet() {		
		// 判断有没有网络
		final CheckInternetUtils newIntance = CheckInternetUtils.newIntance();
		boolean isInternet=newIntance.cheack(getActivity());
		// With a connection, the goal and count are fetched in the background and arrive as
		// handler message 0.
		if (isInternet) {
			bolloonAnimation();
			// 从网络获取到数据
			new AsyService().execute();			
		} else {
			//触发一个DIALOG 选择重来按钮
			final AlertDialog_Message showDialog = newIntance.showDialog();
			showDialog.setPositiveButton(R.string.retry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					checkInternet();
				}
			});
			
			showDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					getActivity().finish();
				}
			});
			
		}
	
	}
	
	@SuppressWarnings("deprecation")
	private void initUi() {
		FrameLayout container =  (FrameLayout) layout.findViewById(R.id.container);

		text_r2 		= (TextView) layout.findViewById(R.id.text_r);
		text_title 		= (TextView) layout.findViewById(R.id.text_title);
		text_award 		= (TextView) layout.findViewById(R.id.text_award);
		text_num 		= (TextView) layout.findViewById(R.id.text_num);
		text_ke1 		= (TextView) layout.findViewById(R.id.text_ke);
		text_w1 		= (TextView) layout.findViewById(R.id.text_w1);
		text_w2 		= (TextView) layout.findViewById(R.id.text_w2);
		text_r2 		= (TextView) layout.findViewById(R.id.text_r);
		
		btn_addheart 	= (Button) layout.findViewById(R.id.addheart);
		img_b 			= (ImageView) layout.findViewById(R.id.img_b);

		mFlakeView	= new FlakeView(getActivity());
		container.addView(mFlakeView);  // 添加Flake动画
	
		btn_addheart.setOnClickListener(this);
		
		// reflashUI skips the views while isUIalive is false, so the loaded values first show on a
		// later refresh, such as the one after AsyService's message 0.
		getSharedInfo();
		
	}

	@Override
    public void onResume() {
		// Set before super so that handler messages arriving from now on redraw the views.
		isUIalive=true;
		mFlakeView.resume();//飘雪动画
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFlakeView.pause();
		super.onPause();
	}
	@Override
	public void onStop() {
		// From here until onResume, refreshes leave the views alone; the current values are still
		// written to SharedPreferences.
		isUIalive=false;
		setSharedInfo();	
		super.onStop();
	}
    
    @Override
    public void onDestroy() {
    	// Drops queued messages so that no pending result touches the views of a destroyed
    	// fragment.
    	handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
	
    /**
     * Accepts only a non-zero target and an award text of at least two characters; anything else
     * is ignored. The count restarts at 0, and the new goal is pushed to the server under a
     * progress dialog.
     */
    public void addAwardAndNum(int targetnum, String targetstring){
    	//通过远程设置，来增加到计数器内
    	if(targetnum != 0 && targetstring!= null && !"".equals(targetstring) && targetstring.length()>1){
			hearttotal = targetnum;  str_award = targetstring;  counted = 0;		
	    	once_award = "";	once_total = 0;
	    	Log.wtf("AddawardAndNum", "hearttotal:"+hearttotal+"counted:"+counted);
	    	Update2Service();
	    }  	
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    /**
     * Adds three flakes; this runs on load and on each tap.
     */
    private void bolloonAnimation() {				
		mFlakeView.addFlakes(3);				
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// The button's action follows the current mode: open the set-goal dialog, add a heart, or
		// show the completion dialog.
		if (v.getId()==R.id.addheart) {
			switch (state()) {
		case 0:
			m_unSET();
			showmyDialog();
			break;
		case 1:
			addHeartOnce();
			break;
		case 2:
			m_isSisC();
			checktoreflash();
			break;

		default:
			break;
		}			
		}
						
	}


	private void clearLocAndSvs() {
		new ClearTask().execute();
	}
	
	class ClearTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... arg0) {
			Log.wtf("ClearTask", "clear");
			int what = 0;
			// A reset writes a blank award and a top of 0 to the server.
			CSSResult<Integer, Boolean> setAwardTarget = HttpUtils.newInstance(getActivity()).setAwardTarget(DemoApplication.getInstance().deviceId, "", " ");
			CSSResult<Integer, String> setBonusTop = HttpUtils.newInstance(getActivity()).setBonusTop(DemoApplication.getInstance().deviceId,0);
			// If either request returns 200, the reset counts as done and message 4 clears the
			// local goal; otherwise message 3 only shows a failure toast.
			if (setAwardTarget.getStatus() == 200 || setBonusTop.getStatus() == 200){
				what = 4;					
			}else{
				what = net;					
			}
			handler.sendEmptyMessage(what);
			return what;
		}				
	}
	
	class UpdateTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... arg0) {
		
			int flag=0;
			int what=0;

			//设置服务器的目标和目标数值
			CSSResult<Integer, Boolean> setAwardTarget = HttpUtils.newInstance(getActivity()).setAwardTarget(DemoApplication.getInstance().deviceId, "", str_award);			
			// The cast truncates the float target, so 10.0 is sent as 10.
			CSSResult<Integer, String> setBonusTop = HttpUtils.newInstance(getActivity()).setBonusTop(DemoApplication.getInstance().deviceId,(int)hearttotal);
			
			// Only setBonusTop decides the outcome: flag becomes 3 whenever it returns 200,
			// whatever setAwardTarget returned. Message 0 then redraws the views, while message 2
			// drops the goal locally.
			if (setAwardTarget.getStatus()==200){
				flag = 1;
			}
			if(setBonusTop.getStatus()==200){
				flag = 3;				
			}
			
			if(flag==3){
				what = 0;
			}else{
				what = 2; 
			}
			// sendEmptyMessage leaves arg1 at 0, so case 0 leaves currentCounted unchanged.
			handler.sendEmptyMessage(what);
			return flag;
		}				
	}
	
	private void Update2Service(){
		dialog2update();
		new UpdateTask().execute();
	}
	
	class AsyService extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... arg0) {			
			Log.wtf("AsyService", "asy");
			String synServiceAward = synServiceAward();
			// A failed or empty award request clears all three values.
			if(synServiceAward==null||"".equals(synServiceAward)){
				counted = 0;	hearttotal = 0;	str_award = null;							
			}else{
				try {
					JSONObject jsonObject = new JSONObject(synServiceAward);
					if(jsonObject.has("tar")){
						Object object = jsonObject.get("tar");
						str_award = (String) object;
					}else{
						str_award = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}	
			//奖励无效时清空数据
			if (str_award==null||str_award.length()<=1) {
				counted = 0;	hearttotal = 0;	str_award = null;	
			}	
			handler.sendEmptyMessage(0);
			return null;
		}
	}
	
	
	/**
	 * Runs on the main thread, and every task and timer result arrives here: 0 success, 1 tap
	 * upload failed or no network, 2 goal update failed, 3 reset failed, 4 reset done.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 is the number of taps an upload sent (0 for the other tasks), so taps made while
			// it ran stay pending for the next upload.
			case 0:
				if(mProgressDialog != null)	mProgressDialog.dismiss();
				reflashUI();
				currentCounted -= msg.arg1;
				break;
			case 1:
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				//需要修改本地数据回滚
				if (loc_count >= currentCounted) {
					loc_count -= currentCounted;
				}
				if (counted>= currentCounted) {
					counted -= currentCounted;
				}	
				if(mProgressDialog != null)	mProgressDialog.dismiss();
				reflashUI();
				// Every pending tap is dropped, including taps made while the upload ran.
				currentCounted = 0;
				break;
			case 2:
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));	
				mProgressDialog.dismiss();
				// The goal is dropped locally; with a null award and both numbers at 0, state()
				// falls through to its default of 0, the no-goal mode.
				counted = 0;	hearttotal = 0;	str_award = null;
				if(mProgressDialog != null)	mProgressDialog.dismiss();
				reflashUI();
				break;
			case 3:
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				if(mProgressDialog != null)	mProgressDialog.dismiss();
				break;
			case 4:
				ToastUtil.show(getActivity(), getString(R.string.reset_success));
				// Unlike case 2, the award becomes "", which matches state()'s first branch, so
				// the no-goal image and colours are applied.
				counted = 0;	hearttotal = 0;	str_award = "";
				if(mProgressDialog != null)	mProgressDialog.dismiss();
				reflashUI();
				break;
			default:
				break;
			}
		}	
	};
	
	/**
	 * Runs on the Timer's background thread, not on the main thread.
	 */
	class AddHeartTask extends TimerTask
	{
		@Override
		public void run() {
			addHeart2Service();
		}	
	}
	
    class AddH2STask extends AsyncTask<Void, Void, Boolean>
    {
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			// Read once, so the count sent and the count later confirmed through arg1 are the same
			// number.
			int sent = currentCounted;
			CSSResult<Integer, String> addBonus = HttpUtils.newInstance(getActivity()).addBonus(DemoApplication.getInstance().deviceId,sent);
			boolean result = addBonus.getStatus()==200;
			String resp = addBonus.getResp();
			Log.e("resp", "resp:"+resp);
			int what=0;
			if (!result) {
				what = 1; 
			}
			handler.obtainMessage(what, sent, 0).sendToTarget();
			return true;		
		}
		
    }
	
	/**
	 * Runs off the main thread. It sets counted and hearttotal from the "cur" and "top" fields of
	 * the bonus statistics as a side effect (counted keeps the taps not uploaded yet), then
	 * returns the raw award target body, or null if that request did not return 200.
	 */
	private String synServiceAward() {
		//获取服务器的目标，累积花费
		CSSResult<Integer, byte[]> awardTarget = HttpUtils.newInstance(getActivity()).getAwardTarget(DemoApplication.getInstance().deviceId, "");
		String re = null;
		// re stays null on any other status, and AsyService treats that as no goal.
		if(awardTarget.getStatus()==200){
			byte[] resp = awardTarget.getResp();
			re = new String(resp);
		}
		CSSResult<Integer, String> bonusStat = HttpUtils.newInstance(getActivity()).getBonusStat(DemoApplication.getInstance().deviceId);
		Log.e("state:"+String.valueOf(bonusStat.getStatus()),"re:"+bonusStat.getResp());	
		if(bonusStat.getStatus()==200){
			String resp = bonusStat.getResp();
			JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resp);
					if(jsonObject.has("cur")){
						// Pending taps are added to the server's "cur": with cur 4 and 2 taps not
						// yet uploaded, counted becomes 6.
						counted = (float) jsonObject.getDouble("cur") + currentCounted;				
					}else{
						// A missing field sets the matching value to 0.
						counted = 0;
					}
					if(jsonObject.has("top")){
						hearttotal = (float) jsonObject.getDouble("top");	
					}else{
						hearttotal = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				  
			
		}
		Log.e("s", "s:"+re);
		return re;
	}	
	
    private void addHeart2Service() {
    	// Before uploading, the network type is checked with the matching connectivity test. Type
    	// -1, or a failed test, sends message 1 (WIFI), which rolls back the pending taps instead
    	// of uploading. Unlisted types go ahead with the upload.
    	int init = NetWorkUtil.getAPNType(activity);
    	switch (init) {
		case -1:
			handler.sendEmptyMessage(WIFI);
			return ;
		case 2:
			if (NetWorkUtil.isMobileConnected(activity)) {
			} else {
				handler.sendEmptyMessage(WIFI);
				return ;
			}
			break;
		case 1:
			if (NetWorkUtil.isWifiConnected(activity)) {
			} else {
				handler.sendEmptyMessage(WIFI);
				return ;
			}
			break;
		case 3:
			if (NetWorkUtil.isNetworkConnected(activity)) {
			} else {
				handler.sendEmptyMessage(WIFI);
				return ;
			}	
			break;
		default:
			break;
		}
    	
    	AddH2STask addH2STask = new AddH2STask();
    	addH2STask.execute();
    	    	
    }
	
	
    private void addHeartOnce(){ 
	 //这里的更新机制是这样， 不是每点一次就PT一次， 而是，点击后，等上一次点击结束3秒后再进行一个PT
	 //如果是3秒内点击， 就不触发PT，然后进入else，判断TIMER是否为空，停掉定时器
			
			counted ++;	 
			loc_count++;
			currentCounted++;
			//添加飘雪动画
			bolloonAnimation();
			// Redrawn at once, so the tap that makes counted equal hearttotal switches to the
			// complete mode before any upload.
			reflashUI();

			// Each tap cancels the previous Timer and schedules a new one, so the upload runs 3 s
			// after the last tap: taps at 0 s, 1 s and 2 s give one upload at 5 s carrying
			// currentCounted 3. When isTimerCanecl is set, the old Timer is dropped without
			// cancel.
			if (isTimerCanecl) {
				timer = null;
				Log.e("btn", "isCancel");
				isTimerCanecl = false;
			} else if (!isTimerCanecl && timer != null) {
				timer.cancel();
				timer = null;
				Log.e("btn", "!isCancel && timer != null");
			}
		
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new AddHeartTask(), 3 * 1000);
			}
		}
				
	private SharedPreferences getSharedEdit(){
		// The file name joins username, "heart" and the device id, so values for different device
		// ids are kept apart.
		SharedPreferences sp = getActivity().getSharedPreferences(username+"heart"+DemoApplication.getInstance().deviceId, Activity.MODE_PRIVATE);
		return sp;
	}
	
	private void getSharedInfo(){
		SharedPreferences sharedEdit = getSharedEdit();
		// The defaults 0, 0 and "" put a fresh install in state()'s no-goal mode.
		hearttotal = sharedEdit.getFloat("hearttotal", 0);
		counted = sharedEdit.getFloat("counted", 0);
		str_award = sharedEdit.getString("award", "");
		reflashUI();		
	}
	
	private void setSharedInfo(){
		Log.e("", "hearttotal: "+hearttotal+"   str_award: "+str_award+"  counted:"+counted);
		SharedPreferences.Editor editor = getSharedEdit().edit();
		editor.putFloat("hearttotal", hearttotal);
		editor.putString("award", str_award);
		editor.putFloat("counted", counted);
		// commit writes synchronously, so the values are stored by the time onStop returns.
		editor.commit();		
	}
	
	public void dialog2update(){
		// A new dialog is created on each call; the handler cases dismiss whichever one is
		// current.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.updating_data));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	

	
	private void checktoreflash() {
		final AlertDialog_Award adAward = new AlertDialog_Award(getActivity());
		adAward.setCanceledOnTouchOutside(false);
		adAward.setTitle(R.string.award);
		adAward.setTitleIconRes(R.drawable.qiqiu1);
		adAward.setMessage(R.string.mission_complete_reminder);		
		// Reset starts ClearTask; the other button only closes the dialog and keeps the completed
		// goal.
		adAward.setNegativeButton(R.string.reset, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLocAndSvs();
				adAward.dismiss();
			}
		});
		adAward.setPositiveButton(R.string.award_first, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adAward.dismiss();
			}
		});
	}	
	
	private void showmyDialog() {	
		final AlertDialog_AwardBaby_c adawardbaby = new AlertDialog_AwardBaby_c(getActivity());
		adawardbaby.show();
	}                      
	
	private void reflashUI() {
		// state() also sets the balloon image and text colours as it picks the mode.
		if (isUIalive) {
			switch (state()) {
			case 0:
				m_unSET();
				break;
			case 1:		
				m_isSunC();
				break;
			case 2:
				m_isSisC();
				break;
			default:			
				break;
			}
		}
	}
	
	/**
	 * Mode 0 needs all values unset with the award exactly "". Mode 1 needs a goal and a count
	 * that differs from it, so a count above the goal also gives 1. Mode 2 needs the count to
	 * equal the goal exactly: hearttotal 10 with counted 9 gives 1, and one more tap gives 2. Any
	 * combination that matches no branch, such as a null award, returns 0 without touching the
	 * image.
	 */
	private int state() {
		int key=0;
		//用户未设置
		if (hearttotal==0 && counted==0 && "".equals(str_award)) {
			key=0;
			img_b.setImageResource(R.drawable.qiqiu_null);
			text_num.setTextColor(Color.parseColor("#ff5555"));
			text_ke1.setTextColor(Color.parseColor("#ff5555"));
		}else if (hearttotal!=0 && hearttotal != counted && !"".equals(str_award)) {
			key=1;
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
		}else if (hearttotal!=0 && counted!=0 && hearttotal == counted && !"".equals(str_award)) {  
			key = 2;
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
		}
		return key;

	}
	
	
	private void m_isSisC() {
		btn_addheart.setText(R.string.fulfill_wish);
		// The casts drop any fraction from the float values before display.
		text_title.setText(getString(R.string.achieve_target)+(int)hearttotal+getString(R.string._note_for_child_award));
		text_award.setText(""+str_award);
		text_num.setText(""+(int)counted);
		if (!text_title.isShown()) {
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}
		text_r2.setText("100%");
		text_w1.setText(R.string.target_complete);
		text_w2.setText(R.string.award_baby);
	
	}
	
	private void m_isSunC() {
		btn_addheart.setText(R.string.award_heart);
		text_title.setText(getString(R.string.achieve_target)+(int)hearttotal+getString(R.string._note_for_child_award));
		text_award.setText(""+str_award);
		text_num.setText(""+(int)counted);
		if (!text_title.isShown()) {
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}
		text_w1.setText(R.string.target_uncomplete);	
		text_w2.setText(R.string.remeber_to_award_baby);
		// Math.rint rounds halves to even: 3 of 8 is 37.5 and shows 38%, while 1 of 8 is 12.5 and
		// shows 12%. Mode 1 guarantees hearttotal is not 0.
		text_r2.setText((int)(Math.rint((counted/hearttotal)*100))+"%");
	}

	private void m_unSET() {
		if (text_title.isShown()) {
			// INVISIBLE keeps the hidden views' space in the layout.
			text_title.setVisibility(View.INVISIBLE);	
		}	
		if (text_award.isShown()) {
			text_award.setVisibility(View.INVISIBLE);
		}
		
		text_num.setText("0");
		btn_addheart.setText(R.string.set_award_target);
		text_w1.setText(R.string.set_target_);
		text_w2.setText(R.string.make_yourbaby_grow_faster);
		text_r2.setText("0%");
	}
	


	
}
