/*
 * Shows a dialog with a title, a message and up to two buttons; it closes on an outside touch only
 * after setCanceledOnTouchOutside(true). The constructor shows the dialog and binds all views, so
 * the setters work as soon as it returns. Each button setter makes its button visible and attaches
 * the caller's listener. Clicks do not close the dialog by themselves, so listeners call dismiss,
 * which also clears the flag that isShowing reads.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;

public class AlertDialog_Message {
    TextView titleView, messageView;
    Context context;
    LinearLayout buttonLayout;
    AlertDialog ad;
    private RelativeLayout pos, nag;
    private TextView tvPos, tvNag;
    private View mid;
    /**
     * Set right after show and cleared only in dismiss; isShowing returns this flag instead of
     * asking the AlertDialog.
     */
    private boolean isShow;

    public AlertDialog_Message(Context context) {
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false);
        // The layout is set on the window after show(), so it is not replaced when the AlertDialog
        // is first shown.
        ad.show();
        isShow = true;
        Window window = ad.getWindow();
        window.setContentView(R.layout.layout_customer_alertdialog1);
        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        mid = window.findViewById(R.id.mid);
        pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
        nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
        tvPos = (TextView) window.findViewById(R.id.tv_pos);
        tvNag = (TextView) window.findViewById(R.id.tv_nag);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int message) {
        messageView.setText(message);
    }

    public void setCanceledOnTouchOutside(boolean isCancel) {
        ad.setCanceledOnTouchOutside(isCancel);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Makes the confirm area visible whenever a positive button is set, whatever its initial
        // visibility in the layout.
        pos.setVisibility(View.VISIBLE);
        tvPos.setText(text);
        pos.setOnClickListener(listener);
    }

    public void setPositiveButton(int text, View.OnClickListener listener) {
        pos.setVisibility(View.VISIBLE);
        tvPos.setText(text);
        pos.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        // mid is made visible together with nag, in both negative setters.
        mid.setVisibility(View.VISIBLE);
        nag.setVisibility(View.VISIBLE);
        tvNag.setText(text);
        nag.setOnClickListener(listener);
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        mid.setVisibility(View.VISIBLE);
        nag.setVisibility(View.VISIBLE);
        tvNag.setText(text);
        nag.setOnClickListener(listener);
    }


    public void dismiss() {
        ad.dismiss();
        isShow = false;
    }

    public boolean isShowing() {
        return isShow;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        ad.setOnCancelListener(listener);
    }

}
