/*
 * Offers sources for a child's head image: the camera, the device's photo picker or, when enabled,
 * a built-in boy or girl image. The camera and the picker are launched through the passed
 * activity's startActivityForResult with distinct request codes, so that activity's result
 * handling receives the image; the dialog closes right after launching. setChooseDefault enables
 * the default-image option and stores the listener that receives "boy" or "girl" from a popup
 * shown under the button. The dialog itself handles clicks on the popup's two images.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;

import com.syrarex.kidproject.R;

/**
 * @class 说明 对话框
 * 		头像来源选择
 */
public class BabyHeadimageChooseDialog extends Dialog implements View.OnClickListener {
	/**
	 * The request codes 1, 2 and 4 let the caller's onActivityResult tell a camera shot apart from
	 * the two picker paths.
	 */
	public final static int REQUEST_CODE_CAMERA = 1;
	public final static int REQUEST_CODE_CHOOSE_PHOTO_KITKAT_LESS = 2;
    public final static int REQUEST_CODE_CHOOSE_PHOTO_KITKAT_ABOVE = 4;
	
	private Button babyhead_btn_back;
	private Button babyhead_btn_camera;
	private Button babyhead_btn_choosephoto;
	private Button babyhead_btn_choosedefault;
	
	private View line_choosedefault;
	
	private PopupWindow popupWindow;
	
	private Activity activity;
	/**
	 * This Uri is passed to the camera as EXTRA_OUTPUT, so the captured photo is written there
	 * rather than returned in the result intent.
	 */
	private Uri fromFile;
	
	/**
	 * onCreate reads this flag. Because setChooseDefault sets it, calling that method before the
	 * first show is enough to reveal the option.
	 */
	private boolean isChooseDef;
	
	public BabyHeadimageChooseDialog(Context context,Activity activity,Uri fromFile) {
		super(context);
		this.activity = activity;
		this.fromFile = fromFile;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babyheadimage);

		babyhead_btn_back  = (Button) findViewById(R.id.babyhead_btn_back);
		babyhead_btn_camera  = (Button) findViewById(R.id.babyhead_btn_camera);
		babyhead_btn_choosephoto  = (Button) findViewById(R.id.babyhead_btn_choosephoto);
		babyhead_btn_choosedefault  = (Button) findViewById(R.id.babyhead_btn_choosedefault);
		
		if(isChooseDef){
			babyhead_btn_choosedefault.setVisibility(View.VISIBLE);
		}else{
			babyhead_btn_choosedefault.setVisibility(View.GONE);
		}
		
		line_choosedefault = findViewById(R.id.line_choose_default);
		
		if(isChooseDef){
			line_choosedefault.setVisibility(View.VISIBLE);
		}else{
			line_choosedefault.setVisibility(View.GONE);
		}
		
		babyhead_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		babyhead_btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,fromFile);
				activity.startActivityForResult(
						intent,
						REQUEST_CODE_CAMERA);
				dismiss();
			}
		});
		babyhead_btn_choosephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				// Below API 19 the older ACTION_GET_CONTENT picker is used; from API 19 on, the
				// document picker (ACTION_OPEN_DOCUMENT) is used. Each path has its own request
				// code.
				if (Build.VERSION.SDK_INT < 19) {
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(
							intent,
							REQUEST_CODE_CHOOSE_PHOTO_KITKAT_LESS);
				} else {
				   intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				   activity.startActivityForResult(intent,
						  	REQUEST_CODE_CHOOSE_PHOTO_KITKAT_ABOVE);
				}

				dismiss();
			}
		});
		
		
		babyhead_btn_choosedefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				getPopuptWindow().showAsDropDown(babyhead_btn_choosedefault);
			}
		});
	}
	
	private OnResultListener resultListner;
	/**
	 * Stores the listener and enables the default-image option. If the views already exist, they
	 * are made visible at once.
	 */
	public void setChooseDefault(OnResultListener resultListner){
		this.resultListner = resultListner;
		isChooseDef = true;
		
		if(babyhead_btn_choosedefault != null){
			babyhead_btn_choosedefault.setVisibility(View.VISIBLE);
		}
		
		if(babyhead_btn_choosedefault != null){
			line_choosedefault.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("Dialog ", "onStop ");
		// Drops the reference to the activity when the dialog stops.
		activity = null;
	}
	
	
	/**
	 * 创建默认头像选择弹窗
	 * 
	 * @return
	 */
	protected PopupWindow getPopuptWindow() {

		// A new popup is built on every click and replaces the popupWindow field, which onClick
		// later dismisses.
		View popupWindow_view = getLayoutInflater().inflate(R.layout.ppw_choose_default_headimg,null, false);

		popupWindow_view.findViewById(R.id.img_boy).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.img_girl).setOnClickListener(this);

		// 创建PopupWindow对象
		popupWindow = new PopupWindow(popupWindow_view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);

		
		return popupWindow;
	}


	@Override
	public void onClick(View v) {
		if(popupWindow != null){
			popupWindow.dismiss();
		}
		dismiss();
		switch (v.getId()) {
		case R.id.img_boy:
			if(resultListner != null){
				resultListner.OnResult("boy");
			}
			break;
		case R.id.img_girl:
			if(resultListner != null){
				resultListner.OnResult("girl");
			}
			break;
		default:
			break;
		}
	}
}
