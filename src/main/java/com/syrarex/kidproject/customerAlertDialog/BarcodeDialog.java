/*
 * Shows a dialog with a QR code image built from the qr_code text, plus optional lines for a kid's
 * name, device id and SIM number. The constructor only stores values. onCreate binds the views,
 * fills the text lines that have data, works out an integer density scale, and then calls
 * createImage, which renders the QR code pixel by pixel into a bitmap.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.util.RuleUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成没有LOGO的二位码图片
 */
public class BarcodeDialog extends Dialog {
	private ImageView barcode_image;
	private TextView deviceidTv ;
	private TextView deviceSim ;
	private TextView tvNote ;
	private Context mContext;
	private String qr_code;// 二位码的内容
	private String deviceid;
	/**
	 * Base side length in pixels. createImage multiplies it by density, so the final bitmap is
	 * square.
	 */
	private int BASEWIDTH = 400;// 二位码图像的宽度,单位是像素
	private String simCode ;
	private String kidname;
	/**
	 * Integer scale factor set in onCreate. It is at least 1 and must be set before createImage
	 * runs.
	 */
	private int density;
	public BarcodeDialog(Context context, String qr_code,String deviceid,String simCode,String kidname) {
		super(context);
		this.mContext = context;
		this.qr_code = qr_code;
		this.deviceid = deviceid;
		this.simCode = simCode;
		this.kidname = kidname;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_barcodeshow);
		barcode_image = (ImageView) findViewById(R.id.barcode_image);
		deviceidTv = (TextView) findViewById(R.id.device_tv_pid);
		deviceSim = (TextView) findViewById(R.id.device_tv_sim);
		tvNote = (TextView) findViewById(R.id.textView2) ;
		// Each text line is filled only when its value is non-null, so absent values leave the
		// layout's default text.
		if(kidname != null){
			String note = mContext.getString(R.string.scan_this_qr_code_to_follow);
			String note1 = mContext.getString(R.string.one_s_watch);
			tvNote.setText(note+kidname+note1);
			// When RuleUtil.isVietname() returns true, the text is rewritten so the name follows
			// both strings instead of sitting between them.
			if(RuleUtil.isVietname()) {
				tvNote.setText(note+note1+kidname);
			}
		}
		if(deviceid != null){
			deviceidTv.setText(mContext.getString(R.string.device_pid)+deviceid);
		}
		// The SIM line is made visible only for a non-empty number, unlike the device id line,
		// which is only null-checked.
		if(simCode != null && !"".equals(simCode)) {
			deviceSim.setVisibility(View.VISIBLE);
			deviceSim.setText(getContext().getString(R.string.device_number)+simCode);
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Casting truncates the fraction, and max keeps the result at 1 or more. A density of 2.75
		// gives 2 and an 800-pixel image; 0.75 gives 0, raised to 1, so 400 pixels.
		density = Math.max(1, (int) dm.density);
		createImage();
	}

	private void createImage() {

		QRCodeWriter writer = new QRCodeWriter();
		try {
			String text = qr_code;
			Log.e("CreateQRCode","生成的文本："+text);
			// Null or empty text returns early, leaving the ImageView without a bitmap.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}

			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					BASEWIDTH * density, BASEWIDTH * density);

			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());

			// Passing UTF-8 as the character set lets the encoder handle non-ASCII content.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, BASEWIDTH*density, BASEWIDTH*density, hst);
			// One int per pixel in row-major order. With density 2 the side is 800, so pixel (x=3,
			// y=2) is stored at 2*400*2+3 = 1603.
			int[] pixels = new int[BASEWIDTH*density * BASEWIDTH*density];
			for (int y = 0; y < BASEWIDTH*density; y++) {
				for (int x = 0; x < BASEWIDTH*density; x++) {
					if (bitMatrix.get(x, y)) {
						// Set bits become opaque black (ARGB) and clear bits opaque white.
						pixels[y * BASEWIDTH*density + x] = 0xff000000;
					} else {
						pixels[y * BASEWIDTH*density + x] = 0xffffffff;
					}
				}
				}						 
				Bitmap bitmap = Bitmap.createBitmap(BASEWIDTH*density, BASEWIDTH*density,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, BASEWIDTH*density, 0, 0, BASEWIDTH*density, BASEWIDTH*density);   
						
						barcode_image.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
		 

}
