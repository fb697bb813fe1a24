package com.syrarex.kidproject.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Takes a screenshot of an activity for sharing, the way the system does: the picture is saved
 * through SurfaceControl (to SurfaceControl.getFilePath()) and, on Android 4.0 (API 14) and
 * later, a white flash and a shrinking copy of the picture play over the screen for
 * ANIMATION_DURATION ms. Callers wait that long before showing anything over it.
 */
public class GlobalScreenshot {

	/** Length of the flash-and-shrink animation in ms. */
	private static final long ANIMATION_DURATION = 1400;
	private static final float SCALE_SHRUNK = 0.75f;

	/**
	 * Made once per screen; the screen is given again to each takeScreenshot call.
	 */
	public GlobalScreenshot(Activity activity) {
	}

	public int getAndroidOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Saves the screen below the status bar and plays the animation. With both bars visible the
	 * copy drops down out of the screen at the end, otherwise it fades where it is.
	 *
	 * @param statusBarVisible whether the status bar is shown
	 * @param navBarVisible    whether the navigation bar is shown
	 */
	public void takeScreenshot(Activity activity, boolean statusBarVisible, boolean navBarVisible) {
		Bitmap shot = SurfaceControl.screenshot(activity);
		// The picture is already taken at this point, so versions below 14 still save it, only
		// without the animation.
		if (shot == null || getAndroidOSVersion() < 14) {
			return;
		}
		// SurfaceControl keeps its bitmap for the thread that saves it, so the animation shows
		// a copy of its own.
		final Bitmap copy = shot.copy(Bitmap.Config.ARGB_8888, false);
		if (copy == null) {
			return;
		}
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		final View flash = new View(activity);
		flash.setBackgroundColor(Color.WHITE);
		flash.setAlpha(0f);
		final ImageView picture = new ImageView(activity);
		picture.setImageBitmap(copy);
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		picture.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		// Added before the flash, so the flash is drawn above the picture.
		decor.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		decor.addView(flash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		final boolean drop = statusBarVisible && navBarVisible;
		// Read once at the start; the drop moves the copy down by up to half of it.
		final int height = decor.getHeight();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				// 0-0.15 flash in, 0.15-0.3 flash out; 0-0.3 shrink; 0.5-1 leave
				float flashAlpha = t < 0.15f ? t / 0.15f : Math.max(0f, 1f - (t - 0.15f) / 0.15f);
				flash.setAlpha(flashAlpha);
				// For example, t = 0.15 gives scale 0.875; from t = 0.3 on it stays at 0.75.
				float scale = 1f - (1f - SCALE_SHRUNK) * Math.min(t / 0.3f, 1f);
				picture.setScaleX(scale);
				picture.setScaleY(scale);
				// Stays 0 until t = 0.5, then rises to 1. At t = 0.75 the copy is half transparent
				// and, when dropping, a quarter of the height down.
				float leave = Math.max(0f, (t - 0.5f) / 0.5f);
				picture.setAlpha(1f - leave);
				if (drop) {
					picture.setTranslationY(leave * height / 2f);
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				decor.removeView(flash);
				decor.removeView(picture);
				// The views are removed and the image cleared before recycle(), so nothing draws a
				// recycled bitmap.
				picture.setImageBitmap(null);
				copy.recycle();
			}
		});
		animator.start();
	}
}
