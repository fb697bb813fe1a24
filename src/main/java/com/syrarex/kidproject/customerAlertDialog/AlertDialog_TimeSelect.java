package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrarex.kidproject.R;

/**
 * Time picker dialog on a 24-hour clock, shown as soon as it is constructed. The buttons keep
 * their Cancel and OK labels; getHour() and getMinute() read the picked time.
 */
public class AlertDialog_TimeSelect {
    Context context;
    AlertDialog ad;
    TextView titleView;
    private TimePicker timePicker;
    private RelativeLayout pos, nag;

    /**
     * Shows the dialog before setting its content, because the window's content view is replaced
     * only after show().
     */
    public AlertDialog_TimeSelect(Context context) {
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_new_time_select);
        titleView = (TextView) window.findViewById(R.id.title);
        timePicker = (TimePicker) window.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
        nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
        ((TextView) window.findViewById(R.id.tv_pos)).setText(R.string.ok);
        ((TextView) window.findViewById(R.id.tv_nag)).setText(R.string.cancel);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The text argument is ignored, as in the sibling dialogs; callers pass "".
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        pos.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        nag.setOnClickListener(listener);
    }

    /**
     * @return the picked hour, 0 to 23
     */
    public int getHour() {
        return timePicker.getCurrentHour();
    }

    /**
     * @return the picked minute, 0 to 59
     */
    public int getMinute() {
        return timePicker.getCurrentMinute();
    }

    public void dismiss() {
        ad.dismiss();
    }

}
