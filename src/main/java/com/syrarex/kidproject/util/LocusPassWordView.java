package com.syrarex.kidproject.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrarex.kidproject.splashUtil.SharedConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock: a 3x3 grid of points the user links by dragging across them. The points are
 * numbered 0 to 8 row by row; a pattern is the digits of the points in the order they were
 * touched, e.g. "0125" (so its length is its number of points). Each point can be used once.
 * When the finger is lifted the listener gets the pattern; the drawn path stays on screen until
 * clearPassword(), in red after markError().
 *
 * <p>The pattern of a user is kept in the preferences file "key" (where the screens keep the
 * user's lock flag under user + "key") under user + "pattern"; the current user is "UserI" of
 * SharedConfig. The view only reacts to touches while it is clickable, so setClickable(false)
 * locks it.
 */
public class LocusPassWordView extends View {

	/**
	 * Called on the UI thread when the finger lifts, and only when at least one point was touched.
	 */
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	/** Preferences file of the lock, shared with the lock screens. */
	private static final String PREFS = "key";
	/**
	 * The pattern of user X is stored under the key X + "pattern".
	 */
	private static final String PATTERN_SUFFIX = "pattern";
	/** How long the drawn pattern stays on screen after clearPassword(), in ms. */
	private static final long CLEAR_DELAY = 500;

	private static final int COLOR_IDLE = Color.rgb(0xC8, 0xC8, 0xC8);
	private static final int COLOR_SELECTED = Color.rgb(0x2E, 0x9C, 0xE6);
	private static final int COLOR_ERROR = Color.rgb(0xE6, 0x45, 0x3C);

	/** Centres of the 9 points, x and y, filled when the size is known. */
	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	/**
	 * A quarter of a cell, used both for drawing the ring and as the touch radius.
	 */
	private float pointRadius;

	/**
	 * Point indices in touch order. touchPoint never adds a point twice.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private boolean drawing;
	private boolean error;
	/** While true the finished pattern is shown and touches are ignored. */
	private boolean waitingClear;
	/**
	 * The last touch position. While drawing, a loose line runs from the last point to here.
	 */
	private float fingerX, fingerY;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnCompleteListener listener;

	/**
	 * Posted only by clearPassword(). It is removed on ACTION_DOWN and on detach.
	 */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onTouchEvent ignores touches unless the view is clickable, so it starts unlocked.
		setClickable(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float width = w - getPaddingLeft() - getPaddingRight();
		float height = h - getPaddingTop() - getPaddingBottom();
		// A square grid centred in the view, each point in the middle of its third.
		float side = Math.min(width, height);
		// Example: a 300x300 area gives a cell of 100, point 4 at (150,150) and a radius of 25.
		float cell = side / 3f;
		float left = getPaddingLeft() + (width - side) / 2f;
		float top = getPaddingTop() + (height - side) / 2f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
		pointRadius = cell / 4f;
		circlePaint.setStrokeWidth(pointRadius / 6f);
		linePaint.setStrokeWidth(pointRadius / 4f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square by default: the height follows the width unless the layout fixes it.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// An EXACTLY height is taken as given. Otherwise the height follows the width, capped by
		// an AT_MOST limit.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int active = error ? COLOR_ERROR : COLOR_SELECTED;
		linePaint.setColor(active);
		// Starts at 1, so a single point draws no line.
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(pointX[from], pointY[from], pointX[to], pointY[to], linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], fingerX, fingerY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setColor(on ? active : COLOR_IDLE);
			// Set on every pass because the filled dot below leaves the shared paint in FILL
			// style.
			circlePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointX[i], pointY[i], pointRadius, circlePaint);
			if (on) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX[i], pointY[i], pointRadius / 3f, circlePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
		if (!isClickable() || waitingClear) {
			return false;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearRunnable);
			selected.clear();
			error = false;
			drawing = true;
			touchPoint(fingerX, fingerY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				touchPoint(fingerX, fingerY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				// The lift position is hit-tested as well, so a point reached only by the final
				// event still counts.
				touchPoint(fingerX, fingerY);
				drawing = false;
				// The drawn pattern stays on screen after this until clearPassword() or the next
				// touch.
				if (!selected.isEmpty() && listener != null) {
					listener.onComplete(getPattern());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is dropped without calling the listener.
			reset();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Adds the point under the finger, if any and not yet used. A point skipped over between the
	 * last one and this one (the middle of a row, column or diagonal) is added first, as a
	 * straight line passes through it.
	 */
	private void touchPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			// Squared distances avoid a square root. Passing over a point that is already used
			// adds nothing.
			if (dx * dx + dy * dy <= pointRadius * pointRadius && !selected.contains(i)) {
				if (!selected.isEmpty()) {
					int last = selected.get(selected.size() - 1);
					// Two points have a grid point midway exactly when both the row sum and the
					// column sum are even. For 0 and 8, the sums are 2 and 2, giving middle 1*3+1
					// = 4. For 0 and 5, the row sum is 1, so there is none.
					int rowSum = last / 3 + i / 3;
					int colSum = last % 3 + i % 3;
					if (rowSum % 2 == 0 && colSum % 2 == 0) {
						int middle = (rowSum / 2) * 3 + colSum / 2;
						// A middle point that is already used is not added again, keeping every
						// point single.
						if (!selected.contains(middle)) {
							selected.add(middle);
						}
					}
				}
				selected.add(i);
				return;
			}
		}
	}

	private String getPattern() {
		StringBuilder sb = new StringBuilder();
		// Indices are 0 to 8, so each point is exactly one character.
		for (int point : selected) {
			sb.append(point);
		}
		return sb.toString();
	}

	private void reset() {
		// Also lifts the touch block set by clearPassword().
		waitingClear = false;
		drawing = false;
		error = false;
		selected.clear();
		invalidate();
	}

	/**
	 * Shows the drawn pattern in the error colour until it is cleared.
	 */
	public void markError() {
		// Cleared only by reset() or the next ACTION_DOWN.
		error = true;
		invalidate();
	}

	/**
	 * Clears the drawn pattern after a short pause (so a pattern marked wrong can be seen), in
	 * which the view takes no touches.
	 */
	public void clearPassword() {
		// A repeated call restarts the pause instead of queuing a second clear.
		removeCallbacks(clearRunnable);
		waitingClear = true;
		postDelayed(clearRunnable, CLEAR_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pending clear would be dropped with the window's queue, so it is done now.
		removeCallbacks(clearRunnable);
		reset();
		super.onDetachedFromWindow();
	}

	private SharedPreferences lockPrefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Stores password as the pattern of username, replacing the old one.
	 */
	public void resetPassWord(String password, String username) {
		// commit() writes synchronously, so a verifyPassword() right after sees the new pattern.
		lockPrefs().edit().putString(username + PATTERN_SUFFIX, password).commit();
	}

	/**
	 * True when password is the pattern stored for the current user ("UserI"); false when that
	 * user has none.
	 */
	public boolean verifyPassword(String password) {
		// With no current user, Java string concatenation makes the key "nullpattern".
		String username = new SharedConfig(getContext()).GetConfig().getString("UserI", null);
		String stored = lockPrefs().getString(username + PATTERN_SUFFIX, null);
		// Without a stored pattern, nothing matches, not even a null password.
		return stored != null && stored.equals(password);
	}
}
