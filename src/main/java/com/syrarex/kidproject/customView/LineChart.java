package com.syrarex.kidproject.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart placed inside a ReboundHorizontalScrollView: one point per bottom label at a fixed
 * spacing, so the chart grows wider than the screen with more points and is scrolled sideways.
 * Each list in the data list is one line; values are scaled to the largest value of all lines.
 */
public class LineChart extends View {

	/** setShowPopup value that puts a bubble with the value over every point. */
	public static final int SHOW_POPUPS_ALL = 1;

	private static final int[] LINE_COLORS = { Color.parseColor("#2b9bd8"), Color.parseColor("#ff9a3c"),
			Color.parseColor("#5cb85c") };
	private static final int GRID_COLOR = Color.parseColor("#dddddd");
	private static final int TEXT_COLOR = Color.parseColor("#888888");
	/** Horizontal grid lines drawn above the base line when dotted lines are on. */
	private static final int GRID_ROWS = 4;

	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
	private ReboundHorizontalScrollView scrollView;
	private boolean drawDotLine;
	private int showPopup;
	private int maxValue = 1;

	private float density;
	private float pointSpacing;
	private float sideMargin;
	private float topMargin;
	private float bottomTextHeight;

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	private RectF popupRect = new RectF();

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		pointSpacing = 60 * density;
		sideMargin = 30 * density;
		topMargin = 36 * density;
		bottomTextHeight = 30 * density;

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(1 * density);
		dotLinePaint.setColor(GRID_COLOR);
		dotLinePaint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param drawDotLine true to draw dotted grid lines behind the chart
	 */
	public void setDrawDotLine(boolean drawDotLine) {
		this.drawDotLine = drawDotLine;
		invalidate();
	}

	/**
	 * @param showPopup SHOW_POPUPS_ALL for a value bubble over every point; any other value draws
	 *            none
	 */
	public void setShowPopup(int showPopup) {
		this.showPopup = showPopup;
		invalidate();
	}

	/**
	 * One label per point, left to right.
	 */
	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the lines to draw and scrolls the given scroll view to the right end, where the newest
	 * point is.
	 */
	public void setDataList(ArrayList<ArrayList<Integer>> dataLists, ReboundHorizontalScrollView scrollView) {
		this.dataLists = dataLists;
		this.scrollView = scrollView;
		maxValue = 1;
		for (ArrayList<Integer> list : dataLists) {
			for (Integer value : list) {
				maxValue = Math.max(maxValue, value);
			}
		}
		requestLayout();
		invalidate();
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				LineChart.this.scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * The width fits every point and is at least the scroll view's width; the height is 200dp
	 * unless the layout gives one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int points = Math.max(bottomTextList.size(), longestLine());
		int width = (int) (2 * sideMargin + Math.max(0, points - 1) * pointSpacing);
		if (scrollView != null) {
			width = Math.max(width, scrollView.getWidth());
		}
		width = Math.max(width, MeasureSpec.getSize(widthMeasureSpec));
		int height = resolveSize((int) (200 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bottom = getHeight() - bottomTextHeight;
		float chartHeight = bottom - topMargin;

		if (drawDotLine) {
			for (int row = 0; row <= GRID_ROWS; row++) {
				float y = bottom - chartHeight * row / GRID_ROWS;
				path.reset();
				path.moveTo(0, y);
				path.lineTo(getWidth(), y);
				canvas.drawPath(path, dotLinePaint);
			}
			int points = Math.max(bottomTextList.size(), longestLine());
			for (int i = 0; i < points; i++) {
				path.reset();
				path.moveTo(pointX(i), topMargin);
				path.lineTo(pointX(i), bottom);
				canvas.drawPath(path, dotLinePaint);
			}
		}

		// The labels sit centred under their points.
		float textBaseline = bottom + (bottomTextHeight + textPaint.getTextSize()) / 2;
		for (int i = 0; i < bottomTextList.size(); i++) {
			canvas.drawText(bottomTextList.get(i), pointX(i), textBaseline, textPaint);
		}

		for (int line = 0; line < dataLists.size(); line++) {
			ArrayList<Integer> values = dataLists.get(line);
			int color = LINE_COLORS[line % LINE_COLORS.length];
			linePaint.setColor(color);
			linePaint.setStyle(Paint.Style.STROKE);
			path.reset();
			for (int i = 0; i < values.size(); i++) {
				float y = bottom - chartHeight * values.get(i) / maxValue;
				if (i == 0) {
					path.moveTo(pointX(i), y);
				} else {
					path.lineTo(pointX(i), y);
				}
			}
			canvas.drawPath(path, linePaint);

			linePaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < values.size(); i++) {
				float y = bottom - chartHeight * values.get(i) / maxValue;
				canvas.drawCircle(pointX(i), y, 4 * density, linePaint);
				if (showPopup == SHOW_POPUPS_ALL) {
					drawPopup(canvas, String.valueOf(values.get(i)), pointX(i), y, color);
				}
			}
		}
	}

	/**
	 * A rounded bubble in the line's colour with the value in white, just above the point.
	 */
	private void drawPopup(Canvas canvas, String text, float x, float y, int color) {
		float textWidth = textPaint.measureText(text);
		float padding = 4 * density;
		float bubbleHeight = textPaint.getTextSize() + 2 * padding;
		float bubbleBottom = y - 6 * density;
		popupRect.set(x - textWidth / 2 - padding, bubbleBottom - bubbleHeight, x + textWidth / 2 + padding, bubbleBottom);
		popupPaint.setColor(color);
		canvas.drawRoundRect(popupRect, padding, padding, popupPaint);
		int oldColor = textPaint.getColor();
		textPaint.setColor(Color.WHITE);
		canvas.drawText(text, x, bubbleBottom - padding - textPaint.descent(), textPaint);
		textPaint.setColor(oldColor);
	}

	private float pointX(int index) {
		return sideMargin + index * pointSpacing;
	}

	private int longestLine() {
		int longest = 0;
		for (ArrayList<Integer> list : dataLists) {
			longest = Math.max(longest, list.size());
		}
		return longest;
	}
}
