/*
 * Stand-in for the Slidr swipe-back library (a small UI helper, rebuilt small): a swipe from the
 * left edge of the window slides the page with the finger and, past a third of its width,
 * finishes the activity.
 */
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swipe-back for activities.
 */
public final class Slidr {
    private Slidr() {
    }

    /**
     * Moves the activity's content into a SliderPanel that takes the edge swipe. Call after
     * setContentView. The two colours are the status bar colours of the real library; they are
     * kept, not drawn.
     */
    public static void attach(Activity activity, int primaryColor, int secondaryColor) {
        // Real attach returns a SlidrInterface to lock the swipe; this returns nothing.
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        SliderPanel panel = new SliderPanel(activity, primaryColor, secondaryColor);
        while (frame.getChildCount() > 0) {
            View child = frame.getChildAt(0);
            frame.removeViewAt(0);
            panel.addView(child);
        }
        frame.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
