/*
 * Draws a fixed 7-by-5 grid of the numbers 1 to 35, using whatever size it is given. The
 * constructor fills the number list and builds three paints scaled by screen density. onMeasure
 * records the size, and onDraw splits that size into cells and writes each number near its cell's
 * centre. Touches go straight to the base class.
 */
package com.syrarex.kidproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 自定义日历控件
 */
public class MyCalendar extends View {

		private Paint paint;
		private Paint line;
		private Paint blue;
		private float density;
		
		ArrayList<Integer> list=new ArrayList<Integer>();
		private int mWidth=0;
		private int mHeight=0;
	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		density=metrics.density;
		initPaint();
		// Adds exactly one entry per cell. onDraw reads the list by a running count, so it needs
		// at least 35 entries.
		for (int i = 1; i < 36; i++) {
			list.add(i);
		}
	}
	
	private void initPaint() {
		paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(density*15);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0.5f*density);
		
		
		line=new Paint();
		line.setColor(0xFFCDCDCD);
		line.setStrokeWidth(0.5f*density);
		
		blue=new Paint();
		blue.setColor(0xFF70C3F2);
		blue.setAntiAlias(true);
		blue.setStyle(Paint.Style.FILL);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The integer division happens before the float conversion. A width of 700 or 703 pixels
		// both give 100-pixel cells, and the leftover pixels stay at the right edge.
		float baseWidth=mWidth/7;
		float baseHeigth=mHeight/5;
		
		
		int count=0;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 7; j++) {
				
				canvas.drawLine(0f, baseHeigth*i, mWidth, baseHeigth*i, line);
				// Always fills the top-left cell in blue, whatever the loop indices are.
				canvas.drawRect(baseWidth*0, baseHeigth*0, baseWidth*1, baseHeigth*1, blue);
				// Numbers from 10 up move left by half the text size (7.5 dp) so both digits sit
				// near the centre. They also drop by a tenth of the cell height instead of a
				// ninth.
				if (list.get(count)>=10) {
					canvas.drawText(""+String.valueOf(list.get(count)), j*baseWidth+baseWidth/2-15*density/2, i*baseHeigth+baseHeigth/2+baseHeigth/10, paint);
					
				}else {
					canvas.drawText(""+String.valueOf(list.get(count)), j*baseWidth+baseWidth/2, i*baseHeigth+baseHeigth/2+baseHeigth/9, paint);
				}
				
				count++;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int heightSize=MeasureSpec.getSize(heightMeasureSpec);
		// Takes the offered sizes as they are, whatever the measure mode, and stores them for
		// onDraw.
		setMeasuredDimension(widthSize, heightSize);
		Log.e("获取高度", "宽度"+widthSize+"高度"+heightSize);
		mWidth=widthSize;
		mHeight=heightSize;
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}
}
