package com.syrarex.kidproject.customView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout whose pull-to-refresh gesture can be switched off, so the list inside scrolls
 * freely when it is not at its first row. setRefreshing still works when the gesture is off.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private boolean canSwipe = true;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanSwipe(boolean canSwipe) {
		this.canSwipe = canSwipe;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canSwipe && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canSwipe && super.onTouchEvent(ev);
	}
}
