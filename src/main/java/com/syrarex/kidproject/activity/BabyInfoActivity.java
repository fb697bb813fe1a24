package com.syrarex.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.BabyBirthdayDialog;
import com.syrarex.kidproject.customerAlertDialog.BabyGradeDialog;
import com.syrarex.kidproject.customerAlertDialog.BabyHeadimageChooseDialog;
import com.syrarex.kidproject.customerAlertDialog.BabyNicknameDialog;
import com.syrarex.kidproject.customerAlertDialog.OnResultListener;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.runnable.DownloadDevRunnable;
import com.syrarex.kidproject.runnable.UploadDevInfoRunnable;
import com.syrarex.kidproject.runnable.UploadImageRunnable;
import com.syrarex.kidproject.util.BitmapUtil;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.PathUtils;

import java.io.File;

/**
 * Edits the current child's nickname, grade, birthday and head picture. Save writes the device file
 * to the server and then the local device row (UploadDevInfoRunnable). SetBabyInfoAty extends this
 * class for a new child: it shares the fields, the dialogs' setters and the crop step, and builds
 * its own screen, so this class builds its screen only when it is not a subclass.
 */
public class BabyInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code of the crop step; 1, 2 and 4 are taken by BabyHeadimageChooseDialog.
	 */
	protected static final int REQUEST_CODE_CROP = 3;

	protected String babyNickName;
	protected String babyGrade;
	protected String babyBirthday;
	protected String simCode;
	/**
	 * Receipt of the uploaded head picture, written into the device file as img_r.
	 */
	protected String receipt;
	/**
	 * Where the camera writes its shot (request 1); set in onCreate for this class and subclasses.
	 */
	protected Uri fromFileTemp;

	/**
	 * Fields of the loaded device that the screen does not edit but the device file must keep.
	 */
	private String qrCode, admin;
	/**
	 * Stays -1 until message 5 delivers the device record.
	 */
	private int modeType = -1;

	private Uri cropUri;
	private Bitmap headBitmap;
	private ProgressDialog progressDialog;
	private ImageView headView;
	private TextView nickNameView, gradeView, birthdayView;

	/**
	 * 1/2 come from UploadDevInfoRunnable (saved / rejected), 3/4 from UploadImageRunnable
	 * (uploaded / failed) and 5 from DownloadDevRunnable (the device record).
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// progressDialog exists here: messages 1 and 2 only follow save(), which creates
				// it.
				progressDialog.dismiss();
				// Updates the in-memory name, so other screens show the new nickname without
				// reloading the record.
				DemoApplication.getInstance().setNameOfkid(DemoApplication.getInstance().deviceId, babyNickName);
				ToastUtil.show(BabyInfoActivity.this, R.string.modify_info_success);
				finish();
				break;
			case 2:
				progressDialog.dismiss();
				ToastUtil.show(BabyInfoActivity.this, R.string.modify_info_failed);
				break;
			case 3:
				// A reply without a receipt keeps the old one, so the device file still points at
				// a picture.
				if (msg.obj != null) {
					// The cached copy is written only after the upload succeeded. A failed upload
					// (4) leaves the old cache file.
					receipt = (String) msg.obj;
				}
				EventHandlingPoolUtils.newInstance().saveBitmap(headBitmap);
				Intent intent = new Intent();
				intent.setAction("changeImage");
				intent.putExtra("from", "BabyInfoActivity");	// 广播头像已更改
				sendBroadcast(intent);
				break;
			case 4:
				ToastUtil.show(BabyInfoActivity.this, R.string.img_save_fail);
				break;
			case DownloadDevRunnable.DOWNLOAD_DEV_INFO:
				showDevice((Device) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the class check, so subclasses get fromFileTemp too.
		File cameraFile = new File(ConstantParams.tempPath, "camera.jpg");
		if (!cameraFile.getParentFile().exists()) {
			cameraFile.getParentFile().mkdirs();
		}
		fromFileTemp = Uri.fromFile(cameraFile);
		// Subclasses stop here: they set their own layout. headView, the text views and cropUri
		// are never assigned on this path.
		if (getClass() != BabyInfoActivity.class) {
			return;
		}
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_baby_info);
		// The crop result goes to the same fixed file SetBabyInfoAty uses.
		cropUri = Uri.fromFile(new File(ConstantParams.tempPath, "temp.jpg"));
		initUI();

		// The device record is read from local data when it was already downloaded, as on
		// ManageBabyActivity's later resumes.
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this, mHandler,
				DemoApplication.getInstance().deviceId);
		// Reads local data when the record was already downloaded; the result arrives as message
		// 5.
		downloadDevRunnable.setDataLocal(true);
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
	}

	private void initUI() {
		View titleBar = findViewById(R.id.titleBar_babyinfo);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(this);

		headView = (ImageView) findViewById(R.id.babyinfo_img_head);
		nickNameView = (TextView) findViewById(R.id.babyinfo_tv_nickname);
		gradeView = (TextView) findViewById(R.id.babyinfo_tv_grade);
		birthdayView = (TextView) findViewById(R.id.babyinfo_tv_birthday);
		findViewById(R.id.babyinfo_headlayout).setOnClickListener(this);
		findViewById(R.id.babyinfo_nicknamelayout).setOnClickListener(this);
		findViewById(R.id.babyinfo_gradelayout).setOnClickListener(this);
		findViewById(R.id.babyinfo_birthdaylayout).setOnClickListener(this);
		findViewById(R.id.babyinfo_btn_save).setOnClickListener(this);

		// The cached head picture is shown until a new one is chosen.
		File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
		// decodeFile returns null for an unreadable file, which falls back to the default picture
		// like a missing one.
		Bitmap cached = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (cached != null) {
			headView.setImageBitmap(cached);
		} else {
			headView.setImageResource(R.drawable.babyhead_image);
		}
	}

	private void showDevice(Device dev) {
		qrCode = dev.getQrCode();
		admin = dev.getAdmin();
		modeType = dev.getModeType();
		simCode = dev.getSimCode();
		receipt = dev.getReceipt();
		babyNickName = dev.getNameOfKid();
		babyGrade = dev.getGrade();
		babyBirthday = dev.getBirthday();
		nickNameView.setText(babyNickName);
		gradeView.setText(babyGrade);
		birthdayView.setText(babyBirthday);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.babyinfo_headlayout:
			chooseHead();
			break;
		case R.id.babyinfo_nicknamelayout:
			// Before message 5 arrives the nickname is null; the dialog gets "" instead.
			new BabyNicknameDialog(this, this, babyNickName == null ? "" : babyNickName).show();
			break;
		case R.id.babyinfo_gradelayout:
			new BabyGradeDialog(this, this).show();
			break;
		case R.id.babyinfo_birthdaylayout:
			new BabyBirthdayDialog(this, this).show();
			break;
		case R.id.babyinfo_btn_save:
			save();
			break;
		default:
			break;
		}
	}

	private void chooseHead() {
		BabyHeadimageChooseDialog dialog = new BabyHeadimageChooseDialog(this, this, fromFileTemp);
		dialog.setChooseDefault(new OnResultListener() {
			@Override
			public void OnResult(String msg) {
				// Any answer other than "boy" picks the girl picture.
				int res = "boy".equals(msg) ? R.drawable.ic_def_pic_boy : R.drawable.ic_def_pic_girl;
				setHead(BitmapFactory.decodeResource(getResources(), res));
			}
		});
		dialog.show();
	}

	/**
	 * Shows the new head picture and uploads it; the receipt arrives as message 3.
	 */
	private void setHead(Bitmap bitmap) {
		headBitmap = bitmap;
		headView.setImageBitmap(headBitmap);
		// The upload answers through mHandler with 3 (receipt) or 4 (failure).
		EventHandlingPoolUtils.newInstance().execute(
				new UploadImageRunnable(getApplicationContext(), headBitmap, mHandler));
	}

	/**
	 * Writes the whole device file, so the fields this screen does not edit are copied from the
	 * loaded record.
	 */
	private void save() {
		// Saving before message 5 arrives sends null text fields and modeType -1, as the builder
		// receives them.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.info_updating));
		// A tap outside cannot dismiss it. It closes on message 1 or 2.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		Device device = new Device.Builder(getApplicationContext(), DemoApplication.getInstance().deviceId)
				.nameOfKid(babyNickName)
				.grade(babyGrade)
				.birthday(babyBirthday)
				.qrCode(qrCode)
				.simCode(simCode)
				.admin(admin)
				.modeType(modeType)
				.receipt(receipt)
				.build();
		EventHandlingPoolUtils.newInstance().execute(
				new UploadDevInfoRunnable(getApplicationContext(), device, false, mHandler));
	}

	public void setBabyNickName(String msg) {
		this.babyNickName = msg;
		nickNameView.setText(babyNickName);
	}

	public void setBabyBirthday(String msg) {
		this.babyBirthday = msg;
		birthdayView.setText(babyBirthday);
	}

	public void setBabyGrade(String msg) {
		this.babyGrade = msg;
		gradeView.setText(babyGrade);
	}

	/**
	 * Opens the system crop screen on a square picture, written to outUri rather than returned in
	 * the result; the result comes back as REQUEST_CODE_CROP.
	 */
	protected void startPhotoZoom(Uri uri, Uri outUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Output is a 300 by 300 square, matching aspectX/aspectY 1:1.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Same steps as SetBabyInfoAty: camera (1) and pickers (2, 4) go to the crop screen, whose
	 * output becomes the head picture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the current picture stays.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == BabyHeadimageChooseDialog.REQUEST_CODE_CAMERA) {
				startPhotoZoom(fromFileTemp, cropUri);
			} else if (requestCode == BabyHeadimageChooseDialog.REQUEST_CODE_CHOOSE_PHOTO_KITKAT_LESS) {
				startPhotoZoom(data.getData(), cropUri);
			} else if (requestCode == BabyHeadimageChooseDialog.REQUEST_CODE_CHOOSE_PHOTO_KITKAT_ABOVE) {
				// The picker returns a content URI here; it is turned into a file path and then a
				// file URI for the crop screen.
				String newPath = PathUtils.getInstance().getPath(this, data.getData());
				startPhotoZoom(Uri.fromFile(new File(newPath)), cropUri);
			} else if (requestCode == REQUEST_CODE_CROP) {
				// A missing or unreadable crop file returns null and leaves the picture unchanged.
				Bitmap bitmap = BitmapUtil.getBitmapFromUri(this, cropUri);
				if (bitmap != null) {
					setHead(BitmapUtil.getRoundedCornerBitmap(bitmap));
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Subclasses skip this close animation, since their opening animation is not played here.
		if (isFinishing() && getClass() == BabyInfoActivity.class) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
}
