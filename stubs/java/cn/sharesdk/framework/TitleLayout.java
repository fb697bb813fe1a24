/*
 * Stand-in for TitleLayout of ShareSDK (a share/sign-in service, not rebuilt): the title bar of
 * the service's own pages.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal title bar holding the page title.
 */
public class TitleLayout extends LinearLayout {
    private final TextView tvTitle;

    public TitleLayout(Context context) {
        super(context);
        tvTitle = new TextView(context);
        addView(tvTitle);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
