/*
 * Shows a dialog where the user enters a watch phone number and a country code, which getdict then
 * packs into a request map together with the watch identifiers. getInstance keeps the latest
 * dialog in a static field and dismisses the previous one before building a new one. The
 * constructor shows the dialog, binds its views and loads the saved login country code. When no
 * identifiers are passed and a device id is known, it fetches a QR code in the background and
 * stores it in qr. A second path loads country and operator lists from stored JSON or from a fetch
 * on a worker thread, and the spinner selections update mcc, mnc and countryCode.
 */
package com.syrarex.kidproject.customerAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.adapter.SpinerCountryAdapter;
import com.syrarex.kidproject.adapter.SpinerOperatorAdapter;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.GetQrCodeAsyncTask;
import com.syrarex.kidproject.bean.MccMncBean;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.JsonUtils;
import com.zendatro.API.CSSResult;

import java.util.HashMap;

public class AlertDialog_InsertWatchNum {
    /**
     * Holds the most recent instance from getInstance; each call replaces it, so only the newest
     * dialog is referenced here.
     */
    private static AlertDialog_InsertWatchNum dlg;
    private TextView titleView;
    private EditText etWatchNum;
    private RelativeLayout pos, nag;
    private TextView tvPos, tvNag, tvCountryCode;
    private Spinner spinCountry, spinOperators;
    /**
     * Keyed by the country name shown in the country spinner: countryCodeMap gives mcc,
     * internationalCodeMap gives the dialling code, and countryAndOperatorMap gives that country's
     * operator map.
     */
    private HashMap<String, String> countryCodeMap, internationalCodeMap;
    private HashMap<String, HashMap<String, String>> countryAndOperatorMap;
    private SpinerCountryAdapter spinerCountryAdapter;
    private SpinerOperatorAdapter spinerOperatorAdapter;
    private Animation mCircularProgressAnimation;
    private Activity context;
    /**
     * Device identifiers. getdict prefers qr and falls back to pid together with akey.
     */
    private String qr, pid, akey;
    /**
     * countryCode is stored without a plus sign; it feeds the label and the number prefix in
     * getdict.
     */
    private String mcc, mnc, countryCode;
    private View refresh;
    /**
     * Stays true while a list fetch started from the refresh view is running, so repeated taps
     * start no second thread.
     */
    private boolean isRefresh;
    private AlertDialog ad;

    public static AlertDialog_InsertWatchNum getInstance(Activity context, String qr, String pid, String akey) {
        // Closes the earlier dialog, including its soft keyboard, before the new one is shown.
        if (dlg != null) {
            dlg.dismiss();
        }
        dlg = new AlertDialog_InsertWatchNum(context, qr, pid, akey);
        return dlg;
    }

    private AlertDialog_InsertWatchNum(Activity context, String qr, String pid, String akey) {
        this.context = context;
        this.qr = qr;
        this.pid = pid;
        this.akey = akey;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false);
        // The layout is set on the window after show(), so it is not replaced when the AlertDialog
        // is first shown.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.layout_insert_watch_num);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); //让对话框中的输入框可以弹出软键盘
        // Read before initView, which prints it in the country code label.
        countryCode = FilePreferenceStoreUtil.getInstance(context).getLoginAccCountryCode();
        initView(window);
        ShowKeyboard(etWatchNum);
        // Fetches a QR code only when the caller gave no identifiers and a device id is set. The
        // result arrives later through OnResult, so a getdict call made before then still finds
        // qr, pid and akey null and returns an empty map.
        if (qr == null && pid == null && akey == null&& !"".equals(DemoApplication.getInstance().deviceId)) {
            new GetQrCodeAsyncTask(context, DemoApplication.getInstance().deviceId, new OnResultListener() {
                @Override
                public void OnResult(String qrcode) {
                    AlertDialog_InsertWatchNum.this.qr = qrcode;
                }
            }).execute();
        }
    }

    private void initView(Window window) {
        titleView = (TextView) window.findViewById(R.id.title);
        etWatchNum = (EditText) window.findViewById(R.id.et_watch_num);
        pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
        nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
        tvPos = (TextView) window.findViewById(R.id.tv_pos);
        tvNag = (TextView) window.findViewById(R.id.tv_nag);
        tvCountryCode = (TextView) window.findViewById(R.id.country_code);
        tvCountryCode.setText("+" + countryCode);
        // Tapping the label opens a second dialog where the user types a new country code.
        tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.enter_country_code);
                View dialog = context.getLayoutInflater().inflate(R.layout.layout_countrycode, null);
                final EditText et_cc = (EditText) dialog.findViewById(R.id.et_cc);
                builder.setView(dialog);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String s = et_cc.getText().toString().trim();
                        // Empty or blank input closes the dialog and keeps the previous code.
                        // Otherwise the trimmed text replaces countryCode and the label; for
                        // example, typing 44 shows +44.
                        if (TextUtils.isEmpty(s)) {
                            dialog.dismiss();
                        } else {
                            Log.e("", "countryCode=" + countryCode + " " + s);
                            countryCode = s;
                            tvCountryCode.setText("+" + s);
                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 显示键盘
     */
    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setCanceledOnTouchOutside(boolean isCancel) {
        ad.setCanceledOnTouchOutside(isCancel);
    }

    /**
     * Builds the request map for the watch number. qr takes precedence over pid and akey, and when
     * neither is available the map is returned empty, with no number in it.
     */
    public HashMap<String, String> getdict() {
        HashMap<String, String> dict = new HashMap<>();
        if (qr != null) {
            dict.put("qr", qr);
        } else if (pid != null && akey != null) {
            dict.put("pid", pid);
            dict.put("ak", akey);
        } else {
            return dict;
        }
        // Only code 86 leaves the number unprefixed and uses the first mcc/mnc pair. Any other
        // code uses the second pair and prepends countryCode, so countryCode 44 with the typed
        // number 7700900 gives no=447700900.
        if ("86".equals(countryCode)) {
            dict.put("mcc", "460");
            dict.put("mnc", "01");
            dict.put("no", etWatchNum.getText().toString().trim());
        } else {
            dict.put("mcc", "222");
            dict.put("mnc", "01");
            dict.put("no", countryCode + etWatchNum.getText().toString().trim());
        }
        return dict;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Sets the label and the listener of the confirm area. A click does not close the dialog
        // by itself, so the listener must call dismiss when it should close.
        tvPos.setText(text);
        pos.setOnClickListener(listener);
    }

    public void setPositiveButton(int text, View.OnClickListener listener) {
        tvPos.setText(text);
        pos.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        tvNag.setText(text);
        nag.setOnClickListener(listener);
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        tvNag.setText(text);
        nag.setOnClickListener(listener);
    }


    public void dismiss() {
        // Hides the soft keyboard opened in the constructor before closing, using the number
        // field's window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etWatchNum.getWindowToken(), 0);
        if (ad != null) {
            ad.dismiss();
        }
    }

    private void initSpiner(Window window) {
        // The maps are loaded first so the country adapter created below receives them.
        initArrHashMap();
        spinCountry = (Spinner) window.findViewById(R.id.spinner1);
        spinOperators = (Spinner) window.findViewById(R.id.spinner2);
        refresh = window.findViewById(R.id.imageView1);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag blocks a second fetch while one is running; getMccMnc clears it on the
                // UI thread when the fetch finishes.
                if (!isRefresh) {
                    isRefresh = true;
                    getMccMnc();
                    refresh.startAnimation(mCircularProgressAnimation);
                }
            }
        });
        // Assigned after the click listener is registered, but clicks only run later, so the
        // animation exists by the time the listener uses it.
        mCircularProgressAnimation = AnimationUtils.loadAnimation(context,
                R.anim.circular_animation);
        spinerCountryAdapter = new SpinerCountryAdapter(context);
        spinerCountryAdapter.setData(countryCodeMap);
        spinCountry.setAdapter(spinerCountryAdapter);
        spinCountry.setOnItemSelectedListener(new CountryOnItemSelectedListener());
        spinOperators.setOnItemSelectedListener(new OperatorsOnItemSelectedListener());
    }

    protected void getMccMnc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this worker thread, and every view or field update goes
                // back through runOnUiThread.
                final CSSResult<Integer, String> mccMnc = HttpUtils.newInstance(context).getMccMnc(true);
                if (mccMnc != null) {
                    Log.e("insert num", "arg1:" + mccMnc.getResp() + "   " + String.valueOf(mccMnc.getStatus()));
                }
                // Counted as a failure: no result, a null or "{}" body, or any status other than
                // 200. Both branches clear isRefresh and stop the animation.
                if (mccMnc == null || mccMnc.getResp() == null || "{}".equals(mccMnc.getResp())
                        || mccMnc.getStatus().intValue() != 200) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                            mCircularProgressAnimation.cancel();
                            ToastUtil.show(context, R.string.refreshfail);
                        }
                    });
                } else {
                    Log.e("AlertDialog_InsertWat", "" + mccMnc.getResp());
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                            mCircularProgressAnimation.cancel();
                            // Saves the new JSON and then rebuilds the maps from it, which also
                            // refreshes the country adapter.
                            FilePreferenceStoreUtil.getInstance(context).setMccMncJson(mccMnc.getResp());
                            initArrHashMap();
                        }
                    });
                }
            }
        }).start();
    }

    private void initArrHashMap() {
        String json = FilePreferenceStoreUtil.getInstance(context).getMccMncJson();
        // With no stored JSON, a fetch is started and the maps keep their current values; a
        // successful fetch calls this method again. A null parse result also leaves the maps
        // unchanged.
        if (json != null) {
            MccMncBean bean = JsonUtils.parseMccMncJson(json);
            if (bean != null) {
                countryCodeMap = bean.countryCodeMap;
                countryAndOperatorMap = bean.countryAndOperatorMap;
                internationalCodeMap = bean.internationalCodeMap;
            }
        } else {
            getMccMnc();
        }
        // The adapter is null until initSpiner creates it, so on that first call only the maps are
        // set.
        if (spinerCountryAdapter != null) {
            spinerCountryAdapter.setData(countryCodeMap);
        }
    }

    /**
     * Listener for the country spinner. The selected row's text is the key into all three maps, so
     * each row view must be a TextView showing the country name.
     */
    class CountryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String countryName = ((TextView) view).getText().toString();
            Log.e("AlertDialog_InsertWa", "" + countryName + "   " + countryCodeMap.get(countryName));
            // Replaces the operator list with the operators of the selected country, built fresh
            // from countryAndOperatorMap.
            spinerOperatorAdapter = new SpinerOperatorAdapter(context, countryAndOperatorMap.get(countryName));
            spinOperators.setAdapter(spinerOperatorAdapter);

            // mcc comes from countryCodeMap and countryCode from internationalCodeMap, and the
            // label shows the dialling code with a plus sign.
            mcc = countryCodeMap.get(countryName);
            String code = internationalCodeMap.get(countryName);
            countryCode = code;
            tvCountryCode.setText("+" + code);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Listener for the operator spinner. It sets mnc by looking up the selected operator name in
     * the current operator adapter.
     */
    class OperatorsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String mncName = ((TextView) view).getText().toString();
            Log.e("AlertDialog_InsertWa", "" + mncName + "    " + spinerOperatorAdapter.getOperatorCode(mncName));

            mnc = spinerOperatorAdapter.getOperatorCode(mncName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
