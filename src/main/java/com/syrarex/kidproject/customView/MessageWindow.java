/*
 * Shows a banner across the top of the screen as a system alert window, either a text message with
 * a look button or a voice record with a play button. The constructor builds the window parameters
 * and registers a close receiver; setWindowStyle must then inflate the view before
 * showMessageWindow, showSOS or either listener setter is called. showMessageWindow adds the view
 * with an opening animation, and hidePopupWindow plays a closing one and removes the view 200 ms
 * later. Record playback state lives in static fields shared by every instance.
 */
package com.syrarex.kidproject.customView;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.activity.Activity_MessageCenterDetail;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;

import java.io.File;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" }) 
public class MessageWindow {
	private final String TAG = "MessageWindow";

	public static final int STYLE_MSG = 1;

	public static final int STYLE_RECORD = 0;

	// Static, so all windows share it; playRecord sets it only when the record file exists, and
	// the stop paths and stopRecordAnim clear it.
	private static boolean isRecordPlaying = false;

	private Context mContextApp = null;

	private Context mContext = null;

	private View mView = null;

	private View viewMessage;

	private LayoutParams params;
	private WindowManager mWindowManager = null;
	private TextView tvTitle;
	private TextView tvtime;
	private TextView tvMessage;
	private ImageView ivPlayer;
	private ImageView ivLabelSOS;
	private TextView tvLook;
	private int windowSytle;
	private MediaPlayer mpRecord;

	/** 动画 */
	private static AnimationDrawable adRecord = null;

	// True from the moment the view is added until the delayed removal in hidePopupWindow runs,
	// not just until the close animation starts.
	private boolean isShown = false;

	public static final String REFRESH = "refresh_or_stop_record";
	public static final String WINDOW_CLOSE = "window_close";

	// Closes the window and then unregisters this receiver, so one instance reacts to a single
	// close broadcast.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			hidePopupWindow();
			unregister();

		}
	};

	@SuppressWarnings("deprecation")
	public MessageWindow(Context context) {

		mContextApp = context.getApplicationContext();
		this.mContext = context;
		// 获取WindowManager
		mWindowManager = (WindowManager) mContextApp.getSystemService("window");

		// Full width, content height, translucent, pinned to the top; not focusable, so key input
		// stays with the screen below.
		params = new LayoutParams();

		// 设置type
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;

		// 设置flags
		params.flags =LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		// 设置效果为背景透明
		params.format = PixelFormat.TRANSLUCENT;

		// 设置宽高
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;

		// 设置gravity
		params.gravity = Gravity.TOP;

		IntentFilter filter = new IntentFilter();
		// Besides WINDOW_CLOSE, the system broadcast asking system dialogs to close also dismisses
		// the window.
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		filter.addAction(WINDOW_CLOSE);
		mContext.registerReceiver(mReceiver, filter);

	}

	public void showMessageWindow(String tvTitleString, String tvTimeString,
			String tvMessageString) {
		 // Resets the shared playback flag even when the call then returns because the window is
		 // already shown.
		 isRecordPlaying = false;
		// Stops mView from being added to the window manager a second time.
		if (isShown) {
			Log.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(TAG, "showPopupWindow");
		tvTitle.setText(tvTitleString);
	    tvtime.setText(tvTimeString);
		tvMessage.setText(tvMessageString);
		mWindowManager.addView(mView, params);
		viewMessage.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContextApp,
				R.anim.anim_popup_open);
		viewMessage.startAnimation(animation);
		Log.i(TAG, "add view");
	}

	public void hidePopupWindow() {

		Log.i(TAG, "hide " + isShown + ", " + mView);
		// Does nothing before a view exists or while nothing is shown. A record window first stops
		// the animation and releases the player; stop is called only while playing, and its
		// IllegalStateException is only logged.
		if (isShown && null != mView) {

			Log.i(TAG, "hidePopupWindow");
			if (windowSytle == STYLE_RECORD) {
				stopRecordAnim();
				if (mpRecord != null){
					if(isRecordPlaying == true){
						try {
							mpRecord.stop();
						} catch (IllegalStateException e) {
							Log.w("Window—AudioPlay", "Can not stop this audio，because it has been stopped.");
						}
						isRecordPlaying = false;
					}
					mpRecord.release();
					mpRecord = null;
				}
			}

			Animation animation = AnimationUtils.loadAnimation(mContextApp,
					R.anim.anim_popup_close);
			viewMessage.startAnimation(animation);
			// isShown stays true for the 200 ms close animation, so a repeated hide in that time
			// posts another removal; the isShown check lets only the first one remove the view.
			viewMessage.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isShown) {
						return;
					}
					viewMessage.setVisibility(View.GONE);
					mWindowManager.removeView(mView);
					isShown = false;
				}
			}, 200);
		}
	}

	private View setUpView() {

		Log.i(TAG, "setUp view");
		// 获取View
		View view = LayoutInflater.from(mContextApp).inflate(
				R.layout.layout_message_window, null);

		viewMessage = view.findViewById(R.id.message_window);
		// view 点击事件处理
		TextView tvClose = (TextView) (view.findViewById(R.id.tv_close));
		tvTitle = (TextView) (view.findViewById(R.id.tv_title));
		tvtime = (TextView) (view.findViewById(R.id.tv_time));
		tvMessage = (TextView) (view.findViewById(R.id.tv_message));
		tvClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});

		// Record style shows the player and parks its frame animation on frame 2, the resting
		// frame every stop path also selects; message style shows the look button instead.
		if (windowSytle == STYLE_RECORD) {
			ivPlayer = (ImageView) view.findViewById(R.id.iv_player);
			ivPlayer.setVisibility(View.VISIBLE);
			adRecord = (AnimationDrawable) ivPlayer.getDrawable();
			adRecord.stop();
			adRecord.selectDrawable(2);

		}
		if (windowSytle == STYLE_MSG) {
			tvLook = (TextView) (view.findViewById(R.id.tv_look));
			tvLook.setVisibility(View.VISIBLE);
		}

		setTouchEvent(view);

		return view;

	}

	private void setTouchEvent(View view) {

		// Lets the banner be dragged sideways. Down stores the touch x and the inner view's
		// bounds, move lays the inner view out shifted by the x delta, and up either dismisses or
		// springs back.
		view.setOnTouchListener(new OnTouchListener() {

			private float revX;
			private int left;
			private int top;
			private int right;
			private int bottom;
			private int offsetX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					revX = event.getX();
					left = viewMessage.getLeft();
					top = viewMessage.getTop();
					right = viewMessage.getRight();
					bottom = viewMessage.getBottom();
					break;
				case MotionEvent.ACTION_MOVE:
					
					float rawX = event.getX();
					offsetX = (int) (rawX-revX);
					
					viewMessage.layout(left+offsetX, top, right+offsetX, bottom);
					break;
				case MotionEvent.ACTION_UP:
					// 横向拖动超过宽度的3/5时关闭窗口，否则回弹
					int translateLimitX = (right - left) / 5 * 3;
					if(offsetX >= translateLimitX){
						hidePopupWindow();
						break;
					}
					if(offsetX != 0){
						// Animates from the dragged spot and restores the bounds stored on down.
						TranslateAnimation animation = new TranslateAnimation(left+offsetX, left, 0, 0);
						animation.setDuration(200);
						viewMessage.startAnimation(animation);
						viewMessage.layout(left, top, right, bottom);
					}
					break;
				}

				return false;
			}
		});

	}

	/**
	 * 设置window的样式
	 * @param style
	 *            设置window的样式<br>
	 */
	public void setWindowStyle(int style) {

		windowSytle = style;
		// Rebuilds and replaces mView; ivPlayer exists only in record style and tvLook only in
		// message style.
		mView = setUpView();

	}

	public void showSOS() {

		ivLabelSOS = (ImageView) (mView.findViewById(R.id.iv_label_sos));
		ivLabelSOS.setVisibility(View.VISIBLE);

	}

	public void setRecordListenner(final String url, final String token,
			final ImageView iv) {

		// Toggles playback. Starting also hides the unread dot iv if it is visible, marks that
		// record in the timeline database for the current device id and token, and broadcasts
		// REFRESH; stopping halts the animation and the player.
		ivPlayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isRecordPlaying == false) {
					adRecord = (AnimationDrawable) ivPlayer.getDrawable();
					adRecord.start();
					playRecord(url);

					// 设置红点提示的隐藏
					if (iv != null) {
						if (iv.getVisibility() == View.VISIBLE) {
							iv.setVisibility(View.GONE);
							String deviceId = DemoApplication.getInstance().deviceId;
							TimeLineDBManager.getInstance(mContext)
									.updateDownloadRcordMessage(deviceId,
											token, true);
						}
					}
					Intent intent = new Intent(REFRESH);
					mContextApp.sendBroadcast(intent);
				} else {
					adRecord.stop();
					adRecord.selectDrawable(2);
					try {
						// mpRecord can be null here if playback never started, so it is checked.
						if (mpRecord != null) {
							mpRecord.stop();
						}
					} catch (IllegalStateException e) {
						Log.w("Window—AudioPlay", "Can not stop this audio，because it has been stopped.");
					}
					isRecordPlaying = false;
				}

			}
		});

	}

	/**
	 * 
	 * @param lat
	 *            message 所附带的 latitude values
	 * @param lng
	 *            message 所附带的 longitude values
	 * @param radius
	 *            message 所附带的 radius values
	 * @param timeStamp
	 *            message 所经触发的 时间 time
	 *  @param title
	 *            message 的 标题
	 *  @param msg
	 *            message 的 内容
	 */
	public void setLookClickListenner(final double lat,final  double lng,final  int radius, final long timeStamp, final String title, final String msg) {
		tvLook.setOnClickListener(new OnClickListener() {

			private Intent intent = null;

			@Override
			public void onClick(View v) {

				// Hides the window and unregisters the receiver before building the detail intent
				// from the message's location, radius, time and text.
				hidePopupWindow();
				unregister();
				intent = new Intent();
				intent.setClass(mContext, Activity_MessageCenterDetail.class);
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lng);
				intent.putExtra("radius", radius);
				intent.putExtra("time", timeStamp);
				intent.putExtra("title", title);
				intent.putExtra("message", msg);
				// The 250 ms delay is longer than the 200 ms removal delay in hidePopupWindow, so
				// the banner is gone before the detail screen starts.
				tvLook.postDelayed(new Runnable() {
					@Override
					public void run() {
						mContext.startActivity(intent);
					}
				}, 250);
			}
		});
	}

	/**
	 * play record
	 */
	private void playRecord(String url) {

		AudioUtils audio = AudioUtils.newIntance();

		// Playback starts and the flag turns true only when the file under the audio path exists;
		// either way the player is fetched and given a completion listener.
		File file = new File(ConstantParams.audioPath + url);

		if (file.exists() == true) {
			audio.playAudio(mContext, ConstantParams.audioPath + url);
			isRecordPlaying = true;
		}
		//监听播放结束
		 mpRecord = AudioUtils.mediaplayer();
		 // On completion, stopRecordAnim resets the animation and clears the playback flag.
		 mpRecord.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopRecordAnim();
			}
		}); 
	}
	/**
	 * Unregister the broadcast.
	 */
	private void unregister() {
		((MainPage) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread of mContext, which the cast requires to be a MainPage.
				mContext.unregisterReceiver(mReceiver);
			}
		});
	}
	
	public static void stopRecordAnim(){
    	// Acts only while the animation runs; it also clears the shared playback flag, so the next
    	// click starts playing again.
    	if(adRecord!=null&&adRecord.isRunning()){
    		isRecordPlaying = false;
        	adRecord.stop();
            adRecord.selectDrawable(2);
        }
	}
	
}
