/*
 * Shows a child's daily step counts and lets the user share them. QueryCacheTask reads cached
 * BabySteps rows for the current device on a background thread and fills totDatesList and
 * totRunInfoMap. It then starts GetRunStepsTask for today plus any of the last seven days that are
 * missing from the cache. GetRunStepsTask fetches those days from the server, inserts or updates
 * them in both the in-memory list and map and the database, and re-sorts the date list. Both tasks
 * and the ShareSDK callbacks report to mHandler, which closes the progress dialog, shows toasts
 * and redraws the chart from the shared list and map.
 */
package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.DeviceSize;
import com.syrarex.kidproject.customView.LineChart;
import com.syrarex.kidproject.customView.ReboundHorizontalScrollView;
import com.syrarex.kidproject.db.BabyRunDBManager;
import com.syrarex.kidproject.util.BabySteps;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.GlobalScreenshot;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.SurfaceControl;
import com.zendatro.API.CSSResult;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.r0adkll.slidr.Slidr;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyRunnerActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {
	/**
	 * Message codes for mHandler: MSG_TOAST_MSG shows an optional toast and closes the progress
	 * dialog, and MSG_UPDATE_UI shows the step count and redraws the chart.
	 */
	private static final int MSG_TOAST_MSG = 0;
	private static final int MSG_UPDATE_UI = 1;
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private TextView tvRunSteps, tvShowResult, tvEmptyData;
	private View shareGroup;
	private LineChart mLineChart;
	private ReboundHorizontalScrollView hScroll;// ScrollView横向滚动,反弹
	private IWXAPI mWxApi;// 微信
	private GlobalScreenshot  screenshot;
	
	/**
	 * Set by showShareGroup so that taps during an open or close sequence are ignored, and cleared
	 * by a delayed Runnable.
	 */
	private boolean isAnim;  //是否正在动画
	
	/**
	 * Status codes in CSSResult checked in GetRunStepsTask.onPostExecute: -1 when the server could
	 * not be reached, 200 when a response body arrived; any other value is reported as a generic
	 * failure.
	 */
	private static final int NET_STATE_OFFLINE = -1;
	private static final int NET_STATE_OK = 200;

	/**
	 * Kept sorted oldest first after each cache load or server merge, and each entry is a key of
	 * totRunInfoMap; updateChart walks it in order, and the handler drops index 0 as the oldest.
	 */
	public ArrayList<String> totDatesList = new ArrayList<String>();// 服务器返回的所有date列表
	public HashMap<String, BabySteps> totRunInfoMap = new HashMap<String, BabySteps>(); // 服务器返回的所有数据	

	private ProgressDialog mProgressDialog;

	/**
	 * Runs on the main thread, so the background tasks and share callbacks post messages here
	 * instead of touching views or the dialog themselves.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST_MSG:// 提示消息，关闭进度框
				// msg.obj is null when there is nothing to tell (e.g. today's steps unchanged).
				if (msg.obj != null)
					ToastUtil.show(getApplicationContext(), (String) msg.obj);
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			case MSG_UPDATE_UI:// 更新UI
				if (tvEmptyData.getVisibility() != View.GONE)
					tvEmptyData.setVisibility(View.GONE);
				if (hScroll.getVisibility() != View.VISIBLE) {
					hScroll.setVisibility(View.VISIBLE);
				}

				int steps = msg.arg1;
				int arg2 = msg.arg2;
				// obj tags the source: "Net_Data" from GetRunStepsTask or "Local_Data" from
				// QueryCacheTask; only server data triggers the success toast, the dialog
				// dismissal and trimming.
				String runDatas = (String) msg.obj;
				if (runDatas.equals("Net_Data")) {// 如果是从服务器上获取的数据，则显示数据更新成功
					ToastUtil.show(getApplicationContext(), R.string.data_update_success);
					mProgressDialog.dismiss();
					// 当本地保存的数据大于90天时，删除最旧的一条数据
					if (totDatesList.size() > 90) {
						String date1st = totDatesList.get(0);// 这里因为totDateList进行过排序
						BabyRunDBManager.getInstance(BabyRunnerActivity.this).delete(DemoApplication.getInstance().deviceId,totRunInfoMap.get(date1st));									
						totDatesList.remove(0);
						totRunInfoMap.remove(date1st);						
					}
				}
				
				tvRunSteps.setText(String.valueOf(steps));
				// updateChart reads totDatesList and totRunInfoMap, which the sending task has
				// already updated before this message was sent.
				updateChart();
				break;

			default:

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enter transition, paired with the exit transition applied in onPause when the activity
		// finishes.
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);

		setContentView(R.layout.activity_baby_runner);
		
		//滑动退出
        Slidr.attach(this, 0, 0);
		
		// ShareSDK is initialised here, before any OnekeyShare is built in showShare.
		ShareSDK.initSDK(this);

		HashMap<String, Object> map = new HashMap<>();
		// Passes the BypassApproval flag for the WechatMoments platform to ShareSDK before any
		// share starts.
		map.put("BypassApproval", true);
		ShareSDK.setPlatformDevInfo("WechatMoments", map);

		initTitleBar(); 		// 初始化标题
		initShare();
		// Created before QueryCacheTask is constructed at the end of onCreate, because that
		// constructor shows this dialog.
		mProgressDialog = new ProgressDialog(this);
		tvRunSteps = (TextView) findViewById(R.id.tv_run_steps);
		tvShowResult = (TextView) findViewById(R.id.tv_show_run_result);
		shareGroup = findViewById(R.id.ll_share_group);
		hScroll = (ReboundHorizontalScrollView) findViewById(R.id.hScrollView);
		mLineChart = (LineChart) findViewById(R.id.lineChart);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		
		findViewById(R.id.btn_run_share).setOnClickListener(this);
		findViewById(R.id.share_wechat_moments).setOnClickListener(this);
		findViewById(R.id.share_sina_weibo).setOnClickListener(this);
		findViewById(R.id.share_renren).setOnClickListener(this);
		findViewById(R.id.share_douban).setOnClickListener(this);
		
		mLineChart.setDrawDotLine(true);
		mLineChart.setShowPopup(1);

		// Hidden until the share button runs showShareGroup, which only reveals the group from
		// GONE.
		shareGroup.setVisibility(View.GONE);

		// The cache query starts the whole load chain; GetRunStepsTask is launched from its
		// onPostExecute.
		new QueryCacheTask().execute();// 本地缓存
		screenshot = new GlobalScreenshot(this);
	}

	private void initShare() {
		/**
		 * 微信注册
		 */
		mWxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
		// Registration lets shareToWechatMoments check that the WeChat client is installed and
		// supports the API.
		mWxApi.registerApp(WECHAT_APP_ID);
		
	}

	@Override
	protected void onStart() {
		super.onStart();		
		DeviceSize size = new DeviceSize(this);
		int mScreenWidth = size.getDeviceWidth();
		// The scale animations in showShareGroup pivot on the top edge near the horizontal centre;
		// e.g. on a 1080-pixel-wide screen pivot X is about 514 (1080 / 2.1).
		ViewHelper.setPivotX(shareGroup, mScreenWidth/2.1f);  //  不是很精确
		ViewHelper.setPivotY(shareGroup, 0);
	}
	
	/**
	 * 初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		View viewTitle = findViewById(R.id.title_babyrunner);
		TextView tvTtile = (TextView) viewTitle.findViewById(R.id.titlebar_title);
		ImageView ivBack = (ImageView) viewTitle.findViewById(R.id.titlebar_back);
		tvTtile.setText(R.string.pedometer);
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(this);
	}

	/**
	 * 点击响应事件
	 * 
	 */
	@Override
	public void onClick(View v) {		
		switch (v.getId() ) {
		case R.id.btn_run_share:
			showShareGroup();	
			break;
		case R.id.share_wechat_moments:
			shareToWechatMoments();
			break;
		case R.id.share_sina_weibo:
			shareToSinaWeibo();
			break;
		case R.id.share_renren:
			shareToRenren();
			break;
		case R.id.share_douban:
			shareToDouban();
			break;
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享按钮
	 * 
	 */
	private void showShareGroup() {
		// A second tap during an open or close sequence does nothing until isAnim is cleared.
		if(!isAnim) {
			int visibility = shareGroup.getVisibility();
			isAnim = true;
			if (visibility == View.VISIBLE) {					
				// Three keyframes shrink the group to zero within 800 ms, and the Runnable below
				// hides it once that time has passed.
				ObjectAnimator.ofFloat(shareGroup, "scaleX", 1.0f,0.0f,0.0f).setDuration(800).start();
				ObjectAnimator.ofFloat(shareGroup, "scaleY", 1.0f,0.0f,0.0f).setDuration(800).start();
				shareGroup.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						shareGroup.setVisibility(View.GONE);
						isAnim = false;
					}
				}, 800);
			} else if(visibility == View.GONE)  {
				
				// On API 14 and above the reveal waits 1450 ms after the screenshot: screenshot at
				// 50 ms, group shown at 1500 ms, isAnim cleared at 2250 ms. On older versions the
				// group is shown at 50 ms and isAnim is cleared at 800 ms.
				int addTime = 0;
				if (screenshot.getAndroidOSVersion() >= 14) //针对API >14的图片模糊处理
				{
					addTime = 1450;
				} 
				shareGroup.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The screenshot is taken while the share group is still hidden; showShare
						// later attaches the file from SurfaceControl.getFilePath() as the shared
						// image.
						screenshot.takeScreenshot(BabyRunnerActivity.this, false, true);
					}
				}, 50);
							
				shareGroup.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						shareGroup.setVisibility(View.VISIBLE);							
						ObjectAnimator.ofFloat(shareGroup, "scaleX", 0.0f,1.0f,1.0f).setDuration(800).start();
						ObjectAnimator.ofFloat(shareGroup, "scaleY", 0.0f,1.0f,1.0f).setDuration(800).start();						
					}
				}, 50 + addTime);
				
				shareGroup.postDelayed(new Runnable() {
					
					@Override
					public void run() {													
						isAnim = false;
					}
				}, 800 + addTime);
			}
			
		}		
	}

	// 分享到微信朋友圈
	private void shareToWechatMoments() {
		// Only WeChat Moments is checked for an installed, supporting client, and it is the only
		// platform shared silently.
		if (mWxApi.isWXAppInstalled() && mWxApi.isWXAppSupportAPI()) {
			showShare(true, WechatMoments.NAME);
		} else {
			ToastUtil.show(getApplicationContext(), R.string.check_your_phone_device_has_installed_wechat);
		}
	}

	// 分享到新浪微博
	private void shareToSinaWeibo() {
		showShare(false, SinaWeibo.NAME);
	}

	// 分享到人人网
	private void shareToRenren() {
		showShare(false, Renren.NAME);
	}

	// 分享到豆瓣
	private void shareToDouban() {
		showShare(false, Douban.NAME);
	}

	// 调用shareSDK
	private void showShare(boolean silent, String platform) {
		// Builds a dialog-mode share for one platform with this activity as the
		// PlatformActionListener; a null platform leaves the platform unset.
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// 标题的网络链接
		oks.setTitleUrl("http://www.vendor-site.example/");
		// imagePath是图片的本地路径
		oks.setImagePath(SurfaceControl.getFilePath());
		// comment是我对这条分享的评论
		oks.setComment(getResources().getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));

		oks.setText(getString(R.string.share_text));
		// 设置是否直接进行分享
		oks.setSilent(silent);
		// 获取回调信息
		oks.setCallback(this);
		// 指定分享平台
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode(); // 以对话框形式显示
		// 开启分享
		oks.show(getBaseContext());
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.e("onCancel", "plat:" + plat.getName() + "---action:" + action);
		
		// WeChat Moments results produce no toast; other platforms send MSG_TOAST_MSG, which also
		// dismisses the progress dialog if it is showing.
		if(!plat.getName().equals(WechatMoments.NAME)) {
			Message msg = Message.obtain(mHandler, MSG_TOAST_MSG);
			msg.obj = getString(R.string.share_canceled);
			msg.sendToTarget();
		}
		
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Log.e("onComplete", "plat:" + plat.getName() + "---action:" + action + "----res:" + res.toString());
		
		if(!plat.getName().equals(WechatMoments.NAME)) {
			Message msg = Message.obtain(mHandler, MSG_TOAST_MSG);
			msg.obj = getString(R.string.share_completed);
			msg.sendToTarget();			
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Log.e("onError", "plat:" + plat.getName() + "---action:" + action + "---Throwable:" + t);
		
		if(!plat.getName().equals(WechatMoments.NAME)) {
			Message msg = Message.obtain(mHandler, MSG_TOAST_MSG);
			msg.obj = getString(R.string.share_failed);
			msg.sendToTarget();			
		}
	}

	/**
	 * 折线图
	 * 
	 */
	private void updateChart() {
		// 显示折线
		if (totDatesList.size() == 0) {
			// With no dates the chart keeps whatever it showed before.
			return;
		}
		// dataList holds a single series; bottomTextList and infoList are filled index for index
		// in the order of totDatesList.
		ArrayList<ArrayList<Integer>> dataList = new ArrayList<ArrayList<Integer>>();
		ArrayList<Integer> infoList = new ArrayList<Integer>();
		ArrayList<String> bottomTextList = new ArrayList<String>();
		int listSize = totDatesList.size();
		boolean needCheak = false;
		for(int i = 0; i < listSize; i ++) {
			String getDate = totDatesList.get(i);
			BabySteps babySteps = totRunInfoMap.get(getDate);
			String date = babySteps.getDate();
			int steps = babySteps.getSteps();
			String subDate = date;
			int length = date.length();
			// Labels are the first five characters of any date longer than five, e.g. a
			// ten-character date keeps characters 0 to 4; shorter dates are used whole and turn on
			// the duplicate check.
			if( length > 5 ) {
				subDate = date.substring(0, 5);
			} else {  // 日期过短时需要检查重复数据
				needCheak = true;
				subDate = date;
			}
			bottomTextList.add(subDate);
			infoList.add(steps);
		}
		
		if(needCheak) {
			boolean isRemove = false;
			int i_remove = - 1;
			// When two labels match, the label and step value at i are removed together and that
			// date's row is deleted; i is then set to i_remove - 1 so the loop increment rescans
			// from the removed position.
			for(int i = 0 ; i < bottomTextList.size(); i ++) {
				for(int j = i + 1; j < bottomTextList.size(); j ++) {
					String date_i = bottomTextList.get(i);
					String date_j = bottomTextList.get(j);
					if(date_i.equals(date_j)) {
						bottomTextList.remove(i);
						infoList.remove(i);	
						isRemove = true;
						i_remove = i;
						BabyRunDBManager.getInstance(BabyRunnerActivity.this).delete(DemoApplication.getInstance().deviceId, totRunInfoMap.get(date_i));
					}
				}
				if(isRemove) {
					i = i_remove - 1;  // 回到删除之前的位置
					isRemove = false;
				}
			}
		}

		dataList.add(infoList);
		mLineChart.setBottomTextList(bottomTextList);
		mLineChart.setDataList(dataList, hScroll);

	}

	/**
	 * 设置文字显示为两个字体
	 * 
	 * @param textSize
	 *            : 要显示的字体size
	 */
	@SuppressWarnings("unused")
	private SpannableStringBuilder getSpanString(String str1, String str2, String str3, int textSize) {
		// Returns str1 + str2 + str3 with only str2 in bold at textSize density-independent pixels
		// (the true flag of AbsoluteSizeSpan); e.g. "a", "12", "b" styles characters 1 to 3.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(str1);
		builder.append(str2);
		builder.setSpan(new AbsoluteSizeSpan(textSize, true), str1.length(), str1.length() + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(Typeface.BOLD), str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(str3);
		return builder;

	}

	@Override
	protected void onDestroy() {
		// Drops pending messages and delayed posts on mHandler so no queued handler work touches
		// views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		ToastUtil.cancelToast();
		super.onDestroy();
	}
	/**
	 * 获取7天的date数据
	 *
	 */
	private ArrayList<String> get7DatesList() {
		// Index 0 is today and each later entry is one day (86400000 ms) earlier, so the seven
		// entries cover today and the six days before it, newest first; this format is sent to the
		// server and used as saved_steps keys.
		ArrayList<String> the7Dates = new ArrayList<String>();
		String date = "";
		long timeMillis = 0;
		for (int i = 0; i < 7; i++) {
			if(i == 0) {
				timeMillis = System.currentTimeMillis();
			} else {
				timeMillis -= 86400000L;
			}
			date = ConvertUtil.convertToHistory(timeMillis);
			the7Dates.add(date);
		}		
		return the7Dates;
	}
	
	private ArrayList<String> get7DatesListTimeReverseOrder() {
		// Covers the same seven days in the same order as get7DatesList, but in the
		// convertToHistoryReverseOrder format used as keys of totDatesList and totRunInfoMap;
		// GetRunStepsTask relies on the two lists matching index for index.
		ArrayList<String> the7Dates = new ArrayList<String>();
		String date = "";
		long timeMillis = 0;
		for (int i = 0; i < 7; i++) {
			if(i == 0) {
				timeMillis = System.currentTimeMillis();
			} else {
				timeMillis -= 86400000L;
			}
			date = ConvertUtil.convertToHistoryReverseOrder(timeMillis);
			the7Dates.add(date);
		}		
		return the7Dates;
	}

	/**
	 * 将日期列表用逗号连接
	 * 
	 */
	private String getStringDates(ArrayList<String> date) {
		// Joins entries with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an
		// empty list gives an empty string.
		StringBuffer buffer = new StringBuffer();
		int length = date.size();
		for (int i = 0; i < length; i++) {
			buffer.append(date.get(i));
			if (i != length - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The exit transition is applied only when the activity is finishing, mirroring the enter
		// transition set in onCreate.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
	}
	/**
	 * Orders by String.compareTo clamped to -1, 0 or 1; the dates are first converted by
	 * ConvertUtil.getStringToDate and then parsed back with Long.parseLong, so these strings are
	 * digits.
	 */
	class MyComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {

			int compareTo = o1.compareTo(o2);
			return compareTo > 0 ? 1 : (compareTo < 0 ) ? -1 : 0;
		}
	
	}
	
	/**
	 * 线程查询本地缓存
	 * 
	 */
	class QueryCacheTask extends AsyncTask<Void, Void, ArrayList<BabySteps>> {
		/**
		 * Read once on the UI thread at construction, so the query uses the id current when the
		 * task was created.
		 */
		private String currDeviceId ;
		/**
		 * Shows mProgressDialog at construction, so the task must be built on the main thread; the
		 * dialog closes on a later MSG_TOAST_MSG, on MSG_UPDATE_UI with "Net_Data", or in
		 * GetRunStepsTask when its result is null.
		 */
		public QueryCacheTask() {
			 currDeviceId = DemoApplication.getInstance().deviceId;	
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.show();
		}
		
		@Override
		protected ArrayList<BabySteps> doInBackground(Void... params) {			
			ArrayList<BabySteps> query = BabyRunDBManager.getInstance(BabyRunnerActivity.this).query(currDeviceId);
			return query;
		}

		@Override
		protected void onPostExecute(final ArrayList<BabySteps> result) {

			// Newest first; index 0, today, is always kept in the server request.
			final ArrayList<String> get7DatesList = get7DatesList(); // 准备用于向服务器请求的日期数据
			if (result.size() == 0) {// 在数据库中还没有缓存数据				
				new GetRunStepsTask(get7DatesList).execute();
			} else {// 将数据库中的查询结果显示，更新界面
				int size = result.size();
				BabySteps babySteps = null;
				// The last row returned is taken as the latest record and supplies the step count
				// shown at once.
				for(int i = 0; i < size; i ++) {
					BabySteps bs = result.get(i);
					if(i == (size - 1)) {
						babySteps = bs;
					}										
					String date = bs.getDate();					
					totDatesList.add(date);
					totRunInfoMap.put(date, bs);
				}

				// 将字符串转为特定的格式，然后对其进行排序
				ArrayList<String> templist = new ArrayList<String>();
				for (String data : totDatesList) {
					templist.add(ConvertUtil.getStringToDate(data));
				}
				totDatesList.clear();
				totDatesList.addAll(templist);
				templist.clear();
				Collections.sort(totDatesList, new MyComparator());// 排序
				// 然后再转回来，成为字符型的格式
				for (String data : totDatesList) {
					templist.add(ConvertUtil.convertToHistoryReverseOrder(Long.parseLong(data)));						
				}
				
				totDatesList.clear();
				totDatesList.addAll(templist);
				templist.clear();				
				
				// Shows the cached data right away while the server request is still pending; the
				// dialog stays open.
				Message msg = Message.obtain(mHandler, MSG_UPDATE_UI);
				msg.arg1 = babySteps.getSteps();
				msg.arg2 = babySteps.getRank();
				msg.obj = "Local_Data";
				msg.sendToTarget();				
				
				// 去掉本地已记录的日期，不再向服务器请求
				int i = 1;
				while (i < get7DatesList.size()) {
					String checkDate = get7DatesList.get(i);
					long checkSqlDate = BabyRunDBManager.getInstance(BabyRunnerActivity.this).checkSqlDate(currDeviceId, checkDate);
					if(checkSqlDate == 1){
						get7DatesList.remove(checkDate);
						i = 1;
						continue;
					}
					i ++;					
				}				

				new GetRunStepsTask(get7DatesList).execute();
			}
		}
	}

	/**
	 * 线程从服务器获取计步数据
	 * 
	 */
	class GetRunStepsTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
		private ArrayList<String> serverDatesList = new ArrayList<String>(); // 准备用于向服务器请求的日期数据
		private ArrayList<String> onlineDatesList;// 最近7天的日期
		private HashMap<String, Integer> currentGetSteps;
		private String deviceId ;
		private String currentDates;	// 请求的日期，以逗号分隔
		
		public GetRunStepsTask(ArrayList<String> theDatesList) {
			// onlineDatesList receives the display form of each requested date in the newest-first
			// order of the seven-day lists, so serverDatesList.get(i) and onlineDatesList.get(i)
			// name the same day.
			onlineDatesList = new ArrayList<String>();
			ArrayList<String> all7Dates = get7DatesList();
			ArrayList<String> all7ReverseDates = get7DatesListTimeReverseOrder();
			for (int i = 0; i < all7Dates.size(); i++) {
				if (theDatesList.contains(all7Dates.get(i))) {
					onlineDatesList.add(all7ReverseDates.get(i));
				}
			}
			deviceId = DemoApplication.getInstance().deviceId;			
			currentDates = getStringDates(theDatesList);
			serverDatesList.addAll(theDatesList);
			Log.e("GetRunStepsTask" + onlineDatesList.size(), currentDates);
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			// Without a device id no request is made, and onPostExecute only dismisses the dialog.
			if(deviceId == null || "".equals(deviceId)) {
				return null;
			}
			return HttpUtils.newInstance(getBaseContext()).getStepStateNew(deviceId,
					currentDates);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);
			if(result == null) {
				mProgressDialog.dismiss();
				return ;
			}	
			Log.e("onPostExecute >>getStatus:" + result.getStatus(),
					"onPostExecute >>getResp:" + result.getResp());

			int status = result.getStatus();
			// One Message is filled per outcome: it carries a toast text, or a null text just to
			// close the dialog, or MSG_UPDATE_UI.
			Message msg = new Message();
			switch (status) {
			
			case NET_STATE_OFFLINE: // 表示无法连接到服务器
				msg.what = MSG_TOAST_MSG;
				msg.obj = getString(R.string.check_net_work_connect);
				mHandler.sendMessage(msg);
				break;
	            /**
	             * 用于处理status为200的情况--->说明连接服务器成功
	             * 但是根据返回的数据，又分为以下三种情况：
	             * "state":1---->数据传输范围过大或时间错误
	             * "state":2---->设备未绑定
	             * "state":3---->没有查到当前日期的计步数据
	             */

			case NET_STATE_OK: // 说明连接到了服务器					
				
				try {
					String resp = result.getResp();
					JSONObject jsonObj = new JSONObject(resp);
					if (jsonObj.has("state")) {
						// A state field means no step data came back; a state other than 1, 2 or 3
						// leaves obj null, so the handler only closes the dialog.
						int state = jsonObj.optInt("state");
						msg.what = MSG_TOAST_MSG;						
						if (state == 1) {
							msg.obj = getString(R.string.date_query_exception);
						} else if (state == 2) {
							msg.obj = getString(R.string.device_unbind);
						} else if (state == 3) {
							msg.obj =  getString(R.string.current_steps_zero);														
						}
						mHandler.sendMessage(msg);
						break;
					} else {
						
						currentGetSteps = new HashMap<String, Integer>();	
						int rank = 0;
						
						rank = jsonObj.optInt("ratio"); // 超过了多少人	
						// ts is in seconds; it is multiplied by 1000 to get milliseconds and
						// formatted as the display date of the latest record.
						long ts = jsonObj.optLong("ts"); // 时间戳	

						String date = ConvertUtil.convertToHistoryReverseOrder(ts*1000);
						JSONObject jsonObj2 = jsonObj.getJSONObject("saved_steps"); // 表示各天的步数
						
						int currentStep = 0;						
						int size = onlineDatesList.size();
						// 读取各天的步数
						for (int i = 0; i < size; i++) {
							int step = jsonObj2.getInt(serverDatesList.get(i));
							currentGetSteps.put(onlineDatesList.get(i), step);							
							if(i == 0) {  // 第一项是当前最新的数据
								currentStep = step;
							}						
						}						
						
						// A ratio of -1 sets both today's steps and rank to zero before storing.
						if(rank == (-1)) {
							currentStep = 0;
							rank = 0;
						}
																
						BabySteps bs = new BabySteps(date, currentStep, rank, 0);	// 设置最新的步数的flag为0					
						// 将数据插入sql中
						/**
						 * 列表中没有该日期则插入，否则更新
						 */
						if(totDatesList.size() == 0 || (!totDatesList.contains(date))) {  //表中不包含该数据的date信息
							totDatesList.add(bs.getDate());
							totRunInfoMap.put(bs.getDate(), bs);
							BabyRunDBManager.getInstance(BabyRunnerActivity.this).insert(DemoApplication.getInstance().deviceId, bs);
						} else {
							int index = totDatesList.indexOf(date); 	//最新同一天的数据坐标
							Log.e("", "index date:" + totDatesList.get(index));
							BabySteps lastBabySteps = totRunInfoMap.get(totDatesList.get(index));
							// Unchanged data sends MSG_TOAST_MSG with no text to close the dialog,
							// and skips the history merge and the chart update.
							if(currentStep == lastBabySteps.getSteps() && rank == lastBabySteps.getRank()) {
								msg.what = MSG_TOAST_MSG;
								mHandler.sendMessage(msg);
								break;
							} else {
								BabyRunDBManager.getInstance(BabyRunnerActivity.this).update(DemoApplication.getInstance().deviceId, bs, true);
								totRunInfoMap.put(bs.getDate(), bs);
							}							
						}

						/**
						 * 还需要将历史日期的数据插入或更新到sql中，flag=1，排名为0
						 */
						if (onlineDatesList.size() > 1) { //做online数据表和local数据表的比较
							int datesSize = onlineDatesList.size();
							for (int i = 0; i < datesSize; i++) { // 将数据库中未包含的数据插入
								if (i > 0) {	//跳过最新同一天的数据
									String getListDate = onlineDatesList.get(i);	
									int getStep = currentGetSteps.get(getListDate);	
									int sqlSteps = BabyRunDBManager.getInstance(BabyRunnerActivity.this).getSteps(deviceId, getListDate);
									if(getStep != (-1)) { // (-1)说明获取到的数据不正常
										BabySteps hisBabySteps = new BabySteps(getListDate,	getStep, 0, 1);
										if (sqlSteps == (-1)) {											
											totDatesList.add(getListDate);
											totRunInfoMap.put(getListDate, hisBabySteps);
											BabyRunDBManager.getInstance(BabyRunnerActivity.this).insert(deviceId, hisBabySteps);
										} else { 								
											totRunInfoMap.put(getListDate, hisBabySteps);
											BabyRunDBManager.getInstance(BabyRunnerActivity.this).update(deviceId, hisBabySteps, false);
										}
									} else {	// 当(-1)时，将数据本地保存为0
										BabySteps hisBabySteps = new BabySteps(getListDate,	0, 0, 1);
										if (sqlSteps == (-1)) {										
											totDatesList.add(getListDate);
											totRunInfoMap.put(getListDate, hisBabySteps);
											BabyRunDBManager.getInstance(BabyRunnerActivity.this).insert(deviceId, hisBabySteps);
										} else {
											if(getStep > sqlSteps) {  // 当从网上获取到的数据大于本地数据时
												totRunInfoMap.put(getListDate, hisBabySteps);
												BabyRunDBManager.getInstance(BabyRunnerActivity.this).update(deviceId, hisBabySteps, false);
											}										
										}
									} 									
								}
							}
							Log.e("yyyy", "totDatesList:" + totDatesList);
							// 将字符串转为特定的格式，然后对其进行排序
							ArrayList<String> templist = new ArrayList<String>();
							for (String data : totDatesList) {
								templist.add(ConvertUtil.getStringToDate(data));
							}
							totDatesList.clear();
							totDatesList.addAll(templist);
							templist.clear();
							// Re-sorting places the appended dates in order, so the handler's trim
							// at index 0 removes the oldest.
							Collections.sort(totDatesList, new MyComparator());// 排序							
							// 然后再转回来，成为字符型的格式
							for (String data : totDatesList) {
								templist.add(ConvertUtil.convertToHistoryReverseOrder(Long.parseLong(data)));								
							}
							totDatesList.clear();
							totDatesList.addAll(templist);
							templist.clear();							
						}
						// arg1 and arg2 carry today's steps and rank; "Net_Data" makes the handler
						// show the success toast, close the dialog and trim beyond 90 days.
						msg.what = MSG_UPDATE_UI;
						msg.arg1 = currentStep;
						msg.arg2 = rank;
						msg.obj = "Net_Data";
						mHandler.sendMessage(msg);

					}
				} catch (JSONException e1) {
					// A parsing error is only logged; this path sends no message.
					e1.printStackTrace();
				}
				break;

			default:  //其他情况
				//获取数据失败
				msg.what = MSG_TOAST_MSG;
				msg.obj = getString(R.string.getting_data_failed);
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

}
