/*
 * Collects a child's nickname, head picture, grade and birthday, then passes them with a QR code,
 * SIM code and upload receipt to the relationship screen. onCreate prepares a temp crop file and,
 * when the launching intent has no QR code, fetches one on a worker thread. A picture is either a
 * built-in boy or girl image or a crop finished in onActivityResult. Either way the bitmap is
 * uploaded on a pool, and mHandler records the returned receipt. The grade and birthday dialogs
 * report back through setBabyGrade and setBabyBirthday, and save checks every field before moving
 * on.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.BabyBirthdayDialog;
import com.syrarex.kidproject.customerAlertDialog.BabyGradeDialog;
import com.syrarex.kidproject.customerAlertDialog.BabyHeadimageChooseDialog;
import com.syrarex.kidproject.customerAlertDialog.OnResultListener;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.runnable.UploadImageRunnable;
import com.syrarex.kidproject.util.BitmapUtil;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PathUtils;
import com.zendatro.API.CSSResult;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBabyInfoAty extends BabyInfoActivity{

	@InjectView(R.id.edtSetBabyinfoNickname) EditText edtNickName;

	@InjectView(R.id.setbabyinfo_tv_grade) TextView tvGrade;
	@InjectView(R.id.setbabyinfo_tv_birthday) TextView tvBirthday;
	@InjectView(R.id.img_head) ImageView mImgHead;
	private ProgressDialog progressDialog;
	private Bitmap rcbBitmap;
	private Intent intent;
	private String qr_code;
	/**
	 * Set before the first on-demand QR fetch in save, so that a second press, or the call back
	 * into save from the fetch thread, goes straight to the next screen.
	 */
	private boolean isGotQR;
	/**
	 * Becomes true only after a default or cropped picture has been shown; save will not continue
	 * until then.
	 */
	private boolean isPictureSet;
	private Uri outPutUri;
	
	/**
	 * Created in a field initializer on the main thread with no explicit looper, so it runs on the
	 * main looper; the upload runnables are given this handler. what 3 takes the receipt string
	 * from obj, passes rcbBitmap to saveBitmap and broadcasts the action changeImage; what 4 shows
	 * a failure toast.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // 上传成功
				receipt = (String)msg.obj;
				Log.e("receipt ", ""+receipt);
				EventHandlingPoolUtils.newInstance().saveBitmap(rcbBitmap);
				Intent intent = new Intent();
				intent.setAction("changeImage");
	     		intent.putExtra("from", "BabyInfoActivity");	// 广播头像已更改
	     		sendBroadcast(intent);
				break;
			case 4: // 上传失败
				ToastUtil.show(getBaseContext(), R.string.img_save_fail);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入动画
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
		setContentView(R.layout.activity_set_baby_info_aty);
		ButterKnife.inject(this);

		// temp.jpg is the fixed output of every crop, and onActivityResult reads it back through
		// outPutUri. The directory and file are therefore created up front; an IOException here is
		// only printed.
		File file = new File(ConstantParams.tempPath, "temp.jpg");
    	if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
    	if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		outPutUri = Uri.fromFile(file);
    	
		intent = getIntent();
		qr_code = intent.getStringExtra("qrcode");
		simCode = intent.getStringExtra("simcode");
		Log.e("yy", "simCode="+simCode);
		// When the intent carries no QR code, it is fetched in the background for the current
		// device id. Only a 200 status with parseable JSON sets qr_code; otherwise it stays null
		// and save fetches again.
		if (qr_code == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取用户的QR Code
					CSSResult<Integer, String> result = 
							HttpUtils.newInstance(getBaseContext())
								.qr_view(DemoApplication.getInstance().deviceId);
					if (result != null && result.getStatus() == 200) {
							try {
								JSONObject o = new JSONObject(result.getResp());
								qr_code = o.optString("qr");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
					}
				}
			}).start();
		}
	}
	
	// 设置孩子生日
	@OnClick(R.id.setBabyinfoBirthdaylayout) public void setBirthday(){
		Dialog babyBirthdaydialog = new BabyBirthdayDialog(this, this);
		babyBirthdaydialog.show();
	}
	
	// 设置孩子所在年级
	@OnClick(R.id.setBabyinfoGradelayout) public void setGrade(){
		Dialog babyGradedialog = new BabyGradeDialog(this, this);
		babyGradedialog.show();
	}
	
	// 编辑资料完成
	@OnClick(R.id.btnSetBabyinfoSave) public void save(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// 检测昵称是否为空或已存在、头像、年级和生日是否已设置
		babyNickName = edtNickName.getText().toString();
		Device params = new Device.Builder(this, "").build();
		// The nickname is checked against stored kids through Device before the other fields. The
		// first failing check shows its toast and nothing else happens.
		boolean isExist = params.isKidNameExist(babyNickName);
		if ("".equals(babyNickName) || babyNickName == null) {
			ToastUtil.show(this, R.string.nickname_is_null);
		} else if (isExist) {
			ToastUtil.show(this, R.string.nickName_is_exist);
		} else if(!isPictureSet){
			ToastUtil.show(this, R.string.picture_is_null);
		} else if ("".equals(babyGrade) || babyGrade == null) {
			ToastUtil.show(this, R.string.grade_is_null);
		} else if ("".equals(babyBirthday) || babyBirthday == null) {
			ToastUtil.show(this, R.string.birthday_is_null);
		} else{
			// Trace after a failed first fetch: qr_code is null and isGotQR is false, so a
			// progress dialog appears and a thread retries the fetch, then calls save again.
			// Because isGotQR is now true, the second pass opens the next screen whether or not
			// qr_code was found, and the dismiss at the top of save closes the dialog.
			if(qr_code == null && isGotQR == false){
					isGotQR = true;
					// 显示PROGRESSDIALOG
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.uploading_data));
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 获取用户的QR Code
							CSSResult<Integer, String> result = 
									HttpUtils.newInstance(getBaseContext())
										.qr_view(DemoApplication.getInstance().deviceId);
							if (result != null && result.getStatus() == 200) {
									try {
										JSONObject o = new JSONObject(result.getResp());
										qr_code = o.optString("qr");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
							}
							save();
						}
					}).start();
			}else{
					// change collect to relation page
					Intent intent = new Intent();
					intent.putExtra("nickName", babyNickName);
					intent.putExtra("birthday", babyBirthday);
					intent.putExtra("grade", babyGrade);
					intent.putExtra("qrcode", qr_code);
					intent.putExtra("simcode", simCode);
					intent.putExtra("receipt", receipt);
					// The collected values, qr_code, simCode and the upload receipt all go to the
					// relationship screen, and this page is finished rather than kept on the back
					// stack.
					intent.setClass(getBaseContext(), Activity_baby_RelationShip.class);
					startActivity(intent);
					// 结束当前页面
				    finish();
			}
		}
	} 

	// 选择孩子头像
	@OnClick(R.id.img_head) public void chooseImgHead(){
		// The dialog is given fromFileTemp, which onActivityResult later reads for the camera
		// case. Its default-picture callback loads the boy image for "boy" and the girl image for
		// any other message, marks the picture as set and uploads it at once.
		BabyHeadimageChooseDialog babyheaddialog = new BabyHeadimageChooseDialog(this, this, fromFileTemp);
		babyheaddialog.setChooseDefault(new OnResultListener(){
			@Override
			public void OnResult(String msg) {
				Bitmap bitmapdefalt;
				if ("boy".equals(msg)) {
					bitmapdefalt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_pic_boy);
				} else {
					bitmapdefalt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_pic_girl);
				}
				rcbBitmap = bitmapdefalt;
				mImgHead.setImageBitmap(rcbBitmap);
				isPictureSet = true;
				// 保存图片
				if (rcbBitmap != null) {
					EventHandlingPoolUtils.newInstance().execute(
							new UploadImageRunnable(getApplicationContext(), rcbBitmap, mHandler));
				}
			}
			
		});
		babyheaddialog.show();
	}

	@Override
	public void setBabyBirthday(String msg) {
		this.babyBirthday = msg;
		tvBirthday.setText(babyBirthday);
	}

	@Override
	public void setBabyGrade(String msg) { 
		this.babyGrade = msg;
		tvGrade.setText(babyGrade);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The closing animation is applied only when the activity is actually finishing, not on
		// every pause.
		if(isFinishing()){
			// 添加动画
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}

	
	/**
	 * Returns false without calling super, so no key press is handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "SetBabyInfo onActivityResult:"+requestCode);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			// Camera (1), gallery (2) and path-resolved (4) results all call startPhotoZoom with
			// outPutUri as the destination, so the crop branch reads the picture back from that
			// same temp file.
			if (requestCode == 1) { // 拍照选择图片
				if (fromFileTemp != null) { // 调用剪切功能 传入拍照后的图片位置
					startPhotoZoom(fromFileTemp, outPutUri);
				}
				
			} else if (requestCode == 2) { // 从相册中选择
				startPhotoZoom(data.getData(), outPutUri);
				
			} else if(requestCode == 4){
				String newPath = PathUtils.getInstance().getPath(this, data.getData());
				Uri uri = Uri.fromFile(new File(newPath));
				startPhotoZoom(uri, outPutUri);
				
			}else if (requestCode == REQUEST_CODE_CROP) {
				// A null bitmap leaves the previous picture and isPictureSet unchanged. Otherwise
				// the rounded copy replaces rcbBitmap and is uploaded just like the default
				// pictures.
				Bitmap bitmap = BitmapUtil.getBitmapFromUri(this, outPutUri);
				if (bitmap != null) {
					rcbBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					mImgHead.setImageBitmap(rcbBitmap);
					isPictureSet = true;
					// 保存图片
					if(rcbBitmap != null){
						EventHandlingPoolUtils.newInstance().execute(new UploadImageRunnable(
								getApplicationContext(), rcbBitmap, mHandler));
					}
					
				}
			}
		}
	}
	
}
