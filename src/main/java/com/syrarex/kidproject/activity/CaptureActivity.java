package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;

import java.io.IOException;

/**
 * QR code scanner: every camera preview frame is decoded with zxing until one holds a QR code,
 * whose text is returned as the String extra "result" with RESULT_OK.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private int previewWidth, previewHeight;
	/**
	 * One reader serves every frame; it is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		View titleBar = findViewById(R.id.titleBar_capture);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The surface outlives a pause, so it may already be there when the screen comes back.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// Releases the camera before the pause completes, so other apps can open it.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// onResume and surfaceCreated can both call this; a second call must not open the camera
		// twice.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// The screen is portrait and the sensor landscape. The frames stay landscape, which
			// does not matter to the decoder: a QR code reads in any orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// Only supported modes are set, because setParameters throws on an unsupported one.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The size is read back after setParameters. Each frame's layout must match it:
			// 640x480 gives 307200 luminance bytes within a 460800-byte NV21 frame.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Camera.open throws when the camera is missing or held by another app.
			Log.e(TAG, "camera: " + e);
			closeCamera();
			ToastUtil.show(this, R.string.capture_camera_error);
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Runs on the main thread for each frame (NV21: the luminance plane comes first).
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole frame is the crop area, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No QR code in this frame: wait for the next one.
			return;
		} finally {
			// Runs on both hit and miss, so no state from one frame carries into the next.
			reader.reset();
		}
		// Closing first removes this callback, so no further frame is decoded after the result.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceCreated can come again after surfaceDestroyed; the flag keeps a single open per
		// surface.
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is already closed by onPause. The next surfaceCreated or onResume opens it
		// again.
		hasSurface = false;
	}
}
