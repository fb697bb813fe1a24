/*
 * Part of the stand-in for the Slidr swipe-back library (a small UI helper, rebuilt small): the
 * frame that holds an activity's content and follows a swipe from the left edge.
 */
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the content of one activity. A gesture that starts within EDGE_WIDTH_DP of the left edge
 * and moves right more than a touch slop (and more sideways than up or down) is taken from the
 * children; the panel then follows the finger, and on release finishes the activity if dragged
 * past a third of its width, else springs back. Other touches go to the content as usual.
 */
final class SliderPanel extends FrameLayout {
    /** Width of the left edge where a swipe may start, in dp. */
    private static final int EDGE_WIDTH_DP = 24;

    private final Activity activity;
    final int primaryColor;
    final int secondaryColor;
    private final float edgeWidth;
    private final int touchSlop;
    /** Whether the current gesture started at the left edge. */
    private boolean fromEdge;
    private boolean sliding;
    private float downRawX;
    private float downRawY;

    SliderPanel(Activity activity, int primaryColor, int secondaryColor) {
        super(activity);
        this.activity = activity;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        edgeWidth = EDGE_WIDTH_DP * activity.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The real library by default takes swipes starting anywhere, not only at the edge.
            fromEdge = ev.getX() < edgeWidth;
            sliding = false;
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            checkStart(ev);
            break;
        default:
            break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!fromEdge) {
            return false;
        }
        float dx = Math.max(0, ev.getRawX() - downRawX);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            checkStart(ev);
            if (sliding) {
                setTranslationX(dx);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only the distance counts here; the real library also finishes on a fast fling.
            if (sliding && dx > getWidth() / 3f) {
                activity.finish();
            } else {
                setTranslationX(0);
            }
            sliding = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            setTranslationX(0);
            sliding = false;
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Starts sliding once an edge gesture has moved right past the touch slop, more sideways
     * than vertically.
     */
    private void checkStart(MotionEvent ev) {
        if (fromEdge && !sliding) {
            float dx = ev.getRawX() - downRawX;
            float dy = Math.abs(ev.getRawY() - downRawY);
            sliding = dx > touchSlop && dx > dy;
        }
    }
}
