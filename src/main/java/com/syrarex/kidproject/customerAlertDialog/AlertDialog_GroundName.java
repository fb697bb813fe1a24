/*
 * Shows a dialog for naming a place. Six preset rows each write a fixed string resource into the
 * text field, and the caller reads the current text through getAddress. The constructor shows the
 * dialog and binds every view, so the setters work as soon as it returns. A click on the confirm
 * area pos runs the listener stored with setListener, and every preset click rebinds that same
 * listener. A caller typically calls setListener once, reads getAddress inside its handler, and
 * closes the dialog with dismiss.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.R;

public class AlertDialog_GroundName implements View.OnClickListener {
     TextView titleView, messageView;
    Context context;
    LinearLayout buttonLayout;
    AlertDialog ad;
    /**
     * Held so that preset clicks in onClick can rebind it to pos; it is null until setListener is
     * called.
     */
    View.OnClickListener listener;
    private RelativeLayout pos, nag;
    private TextView customer_edit;

    public AlertDialog_GroundName(Context context) {
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        // setContentView is called on the window after show(), so the custom layout is not
        // replaced when the AlertDialog installs its default layout on first show; the
        // findViewById calls below search this layout.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_ground_name);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); //让对话框中的输入框可以弹出软键盘
        LinearLayout ll_home = (LinearLayout) window.findViewById(R.id.home);
        LinearLayout ll_nana_home = (LinearLayout) window.findViewById(R.id.nana_home);
        LinearLayout ll_laolao_home = (LinearLayout) window.findViewById(R.id.laolao_home);
        LinearLayout ll_school = (LinearLayout) window.findViewById(R.id.school);
        LinearLayout ll_buxi = (LinearLayout) window.findViewById(R.id.buxi);
        LinearLayout ll_teacher = (LinearLayout) window.findViewById(R.id.teacher_home);

        customer_edit = (TextView) window.findViewById(R.id.customer_edit);
        // The hint stays visible until a preset, setName or typing fills the field.
        customer_edit.setHint(R.string.ground_name_value);
        pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
        nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
        // All six rows share this object as their listener, and onClick tells them apart by view
        // id.
        ll_home.setOnClickListener(this);
        ll_nana_home.setOnClickListener(this);
        ll_laolao_home.setOnClickListener(this);
        ll_school.setOnClickListener(this);
        ll_buxi.setOnClickListener(this);
        ll_teacher.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case puts the preset text into customer_edit and then rebinds the stored listener
        // to pos. For example, tapping the school row sets the text to R.string.school, and
        // getAddress then returns that localized string. Ids not listed here have no effect.
        switch (v.getId()) {
            case R.id.home:
                customer_edit.setText(R.string.home);
                setPositiveButton(getAddress(), listener);
                break;
            case R.id.nana_home:
                customer_edit.setText(R.string.home_of_grandma);
                setPositiveButton(getAddress(), listener);
                break;
            case R.id.laolao_home:
                customer_edit.setText(R.string.home_of_maternal_grandmother);
                setPositiveButton(getAddress(), listener);
                break;
            case R.id.school:
                customer_edit.setText(R.string.school);
                setPositiveButton(getAddress(), listener);
                break;
            case R.id.buxi:
                customer_edit.setText(R.string.tuition);
                setPositiveButton(getAddress(), listener);
                break;
            case R.id.teacher_home:
                customer_edit.setText(R.string.home_of_teacher);
                setPositiveButton(getAddress(), listener);
                break;
        }
    }
    /**
     * 隐藏键盘
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports it is active, using the
        // application window token of v.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard for v even when it was not opened
        // by an explicit user action.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }
    public String getAddress(){
        // Returns the field's current text, whether it came from a preset, setName or typing.
        return customer_edit.getText().toString();
    }
    public void setListener(View.OnClickListener listener){
        this.listener=listener;
        // Stores the listener for later rebinds in onClick and also attaches it to pos right away.
        pos.setOnClickListener(listener);
    }
    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Only the listener is applied, and it replaces whatever listener pos had, including the
        // one set by setListener; the text argument is not displayed.
        pos.setOnClickListener(listener);
    }

    public void setName(String name) {
        customer_edit.setText(name);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        // Only the listener is attached to nag; the text argument is not displayed.
        nag.setOnClickListener(listener);
    }

    public void dismiss() {
        ad.dismiss();
    }

}
