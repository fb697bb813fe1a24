package com.syrarex.kidproject.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.syrarex.kidproject.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Full-size overlay on which balloon pictures drift down like snow flakes, turning slowly. Each
 * addFlakes call drops a few more from above the top edge; a flake that has left the bottom edge
 * is removed. The animation runs between resume() and pause(), which follow the fragment's
 * onResume and onPause.
 */
public class FlakeView extends View {

	/** Fall speed range, in dp per second. */
	private static final int MIN_SPEED_DP = 60;
	private static final int MAX_SPEED_DP = 180;
	/** Turn speed range, in degrees per second either way. */
	private static final int MAX_ROTATION_SPEED = 45;

	/**
	 * The flakes are used by animator updates and onDraw, both on the UI thread. The list is not
	 * synchronized, so call addFlakes on the UI thread too.
	 */
	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Bitmap[] bitmaps;
	private final Random random = new Random();
	private final Matrix matrix = new Matrix();
	private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	private final float density;
	/** Time of the previous frame, in ms. */
	private long prevTime;

	public FlakeView(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		bitmaps = new Bitmap[] { BitmapFactory.decodeResource(getResources(), R.drawable.qiqiu1),
				BitmapFactory.decodeResource(getResources(), R.drawable.qiqiu2),
				BitmapFactory.decodeResource(getResources(), R.drawable.qiqiu3) };
		// The animator only ticks the frames; each frame moves the flakes by the time elapsed.
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// Movement uses the real time since the previous frame, so the fall speed does not
				// depend on frame rate. At 240 px/s, a 16 ms frame moves 3.84 px.
				float secs = (now - prevTime) / 1000f;
				prevTime = now;
				moveFlakes(secs);
			}
		});
	}

	/**
	 * Drops quantity more flakes, each at a random place just above the top edge.
	 */
	public void addFlakes(int quantity) {
		for (int i = 0; i < quantity; i++) {
			Flake flake = new Flake();
			flake.bitmap = bitmaps[random.nextInt(bitmaps.length)];
			flake.x = random.nextFloat();
			// The top edge starts between one and two picture heights above the view. For example,
			// a height of 100 gives -100 to -200.
			flake.y = -flake.bitmap.getHeight() - random.nextInt(flake.bitmap.getHeight() + 1);
			// The speed is in px per second. 60 to 180 dp at density 2 gives 120 to 360 px/s.
			flake.speed = (MIN_SPEED_DP + random.nextInt(MAX_SPEED_DP - MIN_SPEED_DP + 1)) * density;
			// The starting tilt is -30 to 29 degrees.
			flake.rotation = random.nextInt(60) - 30;
			// The turn speed is -45 to 45 degrees per second.
			flake.rotationSpeed = random.nextInt(2 * MAX_ROTATION_SPEED + 1) - MAX_ROTATION_SPEED;
			flakes.add(flake);
		}
		invalidate();
	}

	/**
	 * Stops the animation; the flakes stay where they are.
	 */
	public void pause() {
		animator.cancel();
	}

	/**
	 * Starts the animation again from the flakes' current places.
	 */
	public void resume() {
		// prevTime is reset before starting, so the first frame after a pause does not jump by the
		// whole time spent paused.
		prevTime = System.currentTimeMillis();
		animator.start();
	}

	private void moveFlakes(float secs) {
		// With no flakes left, nothing is redrawn while the animator keeps ticking.
		if (flakes.isEmpty()) {
			return;
		}
		Iterator<Flake> iterator = flakes.iterator();
		while (iterator.hasNext()) {
			Flake flake = iterator.next();
			flake.y += flake.speed * secs;
			flake.rotation += flake.rotationSpeed * secs;
			// A flake is removed only once its top edge is below the bottom, that is, when it is
			// wholly out of sight.
			if (flake.y > getHeight()) {
				iterator.remove();
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Flake flake : flakes) {
			int w = flake.bitmap.getWidth();
			int h = flake.bitmap.getHeight();
			// Turned about the picture's centre, then placed; x is a share of the view's width so
			// flakes added before the first layout still land across the whole width.
			matrix.setTranslate(-w / 2f, -h / 2f);
			matrix.postRotate(flake.rotation);
			// x = 0 puts the left edge at 0 and x = 1 puts the right edge at the view's right
			// edge. With width 1080 and a 100 px picture, x = 0.5 puts the left edge at 490.
			matrix.postTranslate(flake.x * (getWidth() - w) + w / 2f, flake.y + h / 2f);
			canvas.drawBitmap(flake.bitmap, matrix, null);
		}
	}

	/**
	 * One falling picture: x is a share (0 to 1) of the free width, y the top edge in px.
	 */
	private static class Flake {
		Bitmap bitmap;
		float x;
		float y;
		float speed;
		float rotation;
		float rotationSpeed;
	}
}
