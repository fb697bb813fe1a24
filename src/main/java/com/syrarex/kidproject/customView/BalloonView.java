/*
 * Draws balloon bitmaps that start below the bottom edge, rise and sway sideways until all have
 * passed the top. The caller loads the three bitmaps with LoadBalloomImage and seeds the positions
 * with setViewXY, then calls moveBalloon. Every 30 ms a handler tick lowers each y by speed and
 * invalidates, and onDraw then paints the list. isMove reports whether that loop is running.
 */
package com.syrarex.kidproject.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.syrarex.kidproject.R;

import java.util.ArrayList;
import java.util.Random;

public class BalloonView extends View {
	
	/**速度*/
	private final float speed=12;

	
	private final int balloonNum =9;
	private boolean isMove;

	
	private ArrayList<ViewXY> viewXYlist =new ArrayList<ViewXY>();

	/**
	 * Holds three bitmaps once LoadBalloomImage has run; drawing indexes it modulo 3, so all three
	 * must be loaded before any balloon is drawn.
	 */
	private ArrayList<Bitmap> bmBalloom = new ArrayList<Bitmap>();
	
	
	/**画笔*/
	private Paint paint = new Paint();
	
	private Handler handler = new Handler();
	
	private Random random = new Random();

	public BalloonView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		creatBalloon(canvas);
	}

	public void LoadBalloomImage() {
		Resources r = this.getContext().getResources();  
        BitmapFactory.Options opts = new BitmapFactory.Options();    
        Bitmap bm1 = BitmapFactory.decodeResource(r,
				R.drawable.qiqiu1, opts);
        Bitmap bm2 = BitmapFactory.decodeResource(r,
				R.drawable.qiqiu2, opts);
        Bitmap bm3 = BitmapFactory.decodeResource(r,
				R.drawable.qiqiu3, opts);
        bmBalloom.add(bm1);  
        bmBalloom.add(bm2);  
        bmBalloom.add(bm3);  
	}

	/**
	 * 生成气球
	 */
	private void creatBalloon(Canvas canvas) {
		
		int size = viewXYlist.size();
		
		for (int i = 0; i < size; i++) {
			//取出气球依次绘制
			Bitmap bm = bmBalloom.get(i%3);
			float viewY = viewXYlist.get(i).viewY;
			// Sideways sway: the x offset is 150·cos(y/400), so at y=0 a balloon sits 150 px right
			// of its base x and at y≈628 it is back at its base.
			float viewX = (float) (150 * Math.cos(viewY / 400)) + viewXYlist.get(i).viewX;
			canvas.drawBitmap(bm,viewX,viewY, paint);
		}

	}
	
	
	/**
	 * 开始移动动画
	 */
	private void startMove(){
		//遍历气球集合
		int listSize = viewXYlist.size();
		for (int i = 0; i < listSize; i++) {
			//修改气球集合中y值实现上升效果
			viewXYlist.get(i).viewY -= speed;
		}
		invalidate();
	}
	
	/**
	 * 启动气球动画
	 */
	public void moveBalloon(){

		if(!isMove){
			// Needs a seeded list, since the max lookup reads the first element; each tick moves
			// 12 px every 30 ms, roughly 400 px per second.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//气球飞出屏幕后，退出此循环
					if(viewXYlist.get(getMaxViewYIndex()).viewY < -130){
						isMove=false;
						return;
					}else{
						isMove=true;
						startMove();
						handler.postDelayed(this, 30);
					}
				}
			},30);

		}

	}

	
	
	public void setViewXY(Context context){
		//重新生成气球的位置坐标集合
		DeviceSize ds=new DeviceSize(context);
		if(viewXYlist.size() != 0){
			viewXYlist.clear();
		}
		for (int i = 0; i < balloonNum; i++) {
			//随机生成viewX
			float viewX = random.nextInt(ds.getDeviceWidth() - 200)+50;
			//在屏幕底部附近随机生成y坐标，使气球高低岔开
			float viewY = ds.getDeviceHeight() - random.nextInt(400)+200;
			ViewXY xy = new ViewXY(viewX,viewY);
			viewXYlist.add(xy);
		}
	}
	
	/**
	 * Returns the index of the largest y, the balloon furthest down; on ties the first one found
	 * is kept.
	 */
	private int getMaxViewYIndex(){
		int size = viewXYlist.size();
		float[] viewY = new float[size];
		for (int i = 0; i < viewY.length; i++) {
			viewY[i] = viewXYlist.get(i).viewY;
		}
		
		float max = viewY[0];
		/**y的最大值的下标*/
		int dex = 0;
		int length = viewY.length;
		for (int i = 0; i < length; i++) {
			if(viewY[i] > max){
				max = viewY[i];
				dex = i;
			}
			if(i == length-1){
				return dex;
			}
		}
		
		return dex;
	}
	
	
	private class  ViewXY{
		float viewX;
		float viewY;
		
		public ViewXY(float viewX, float viewY) {
			super();
			this.viewX = viewX;
			this.viewY = viewY;
		}
		
	}
	
	public boolean isMove(){
		return isMove;
	}
}
