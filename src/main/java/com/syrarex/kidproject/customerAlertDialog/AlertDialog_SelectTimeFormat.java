/*
 * Shows a dialog with two selectable rows, one for a 24-hour and one for a 12-hour time format.
 * setUI highlights the row whose label matches the given string by swapping blue and white between
 * the background and the text. The caller attaches listeners with setPositiveButton for the
 * 24-hour row and setNegativeButton for the 12-hour row, and closes the dialog with dismiss.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;

public class AlertDialog_SelectTimeFormat {
    TextView titleView, messageView;
    Context context;
    LinearLayout buttonLayout;
    AlertDialog ad;
    private RelativeLayout rl_24hour, rl_12hour;
    private TextView tv_24Hour, tv_12Hour;

    public AlertDialog_SelectTimeFormat(Context context) {
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        // The layout is set on the window after show(), so it is not replaced when the AlertDialog
        // is first shown.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.layout_customer_alertdialog);
        rl_24hour = (RelativeLayout) window.findViewById(R.id.rl_24hour);
        rl_12hour = (RelativeLayout) window.findViewById(R.id.rl_12hour);
        tv_24Hour = (TextView) window.findViewById(R.id.tv_24hour);
        tv_12Hour = (TextView) window.findViewById(R.id.tv_12hour);
    }


    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setUI(String str) {
        Log.e("当前时间", str);
        // str is compared with the localized resource labels, so it must match one exactly. For
        // the 12-hour label, the 12-hour row gets a blue background with white text and the
        // 24-hour row the reverse. Any other string leaves the colors unchanged.
        if (str.equals(context.getString(R.string._12_hours))) {
            rl_24hour.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv_24Hour.setTextColor(context.getResources().getColor(R.color.blue));
            rl_12hour.setBackgroundColor(context.getResources().getColor(R.color.blue));
            tv_12Hour.setTextColor(context.getResources().getColor(R.color.white));
        } else if (str.equals(context.getString(R.string._24_hours))) {
            rl_24hour.setBackgroundColor(context.getResources().getColor(R.color.blue));
            tv_24Hour.setTextColor(context.getResources().getColor(R.color.white));
            rl_12hour.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv_12Hour.setTextColor(context.getResources().getColor(R.color.blue));
        }
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Only the listener is used, and it runs when the 24-hour row is tapped; the text argument
        // is not displayed.
        rl_24hour.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        // Only the listener is used, and it runs when the 12-hour row is tapped; the text argument
        // is not displayed.
        rl_12hour.setOnClickListener(listener);
    }

    public void dismiss() {
        ad.dismiss();
    }

}
