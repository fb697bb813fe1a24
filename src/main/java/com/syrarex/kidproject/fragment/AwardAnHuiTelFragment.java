/*
 * Shows and edits a reward goal for one device: a target number of hearts, a count earned so far
 * and an award text, kept in fields, saved in per-device SharedPreferences and synced with a
 * server. On creation it loads the saved values, then, if online, fetches the server values with
 * DownLoadAwardInfoTask and redraws. Each button press is routed by state(): with no goal it opens
 * a goal dialog, while in progress it adds a heart and restarts a 3-second Timer whose
 * SendMsmTimerTask asks whether to upload and text the count to the watch, and once complete it
 * offers a reset. UpdateAwardInfoTask uploads the values and may send the SMS, whose result comes
 * back through mReceiver; oldCount holds the last confirmed count that cancels and failures roll
 * back to.
 */
package com.syrarex.kidproject.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.FlakeView;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Award;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_AwardBaby_c;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.util.CheckInternetUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.zendatro.API.CSSResult;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardAnHuiTelFragment extends Fragment implements View.OnClickListener {
    private ProgressDialog mProgressDialog;
    /**
     * Count of hearts shown on screen; after presses it can run ahead of what the server and watch
     * have until an upload and SMS succeed.
     */
    private float currentCount;
    /**
     * Last count taken as confirmed (loaded, downloaded or sent with RESULT_OK); every cancel and
     * failure path copies it back into currentCount.
     */
    private float oldCount;
    /**
     * Target number of hearts; 0 together with a zero count and an empty award means no goal is
     * set.
     */
    private float hearttotal;

    private TextView text_title;
    private TextView text_award;
    private TextView text_num;
    private TextView text_ke1;
    private TextView text_w1,text_w2;
    private TextView text_r2;
    private Button btn_addheart;
    private ImageView img_b;
    /**
     * An empty string means no award; state() compares against "" rather than checking for null.
     */
    private String str_award;
    private View layout;

    /**
     * Pending delayed prompt; isTimering is true from a heart press until the prompt fires,
     * isTimerCanecl is set once the timer has fired or been stopped in onPause, and smsNoSend
     * marks a prompt that onPause cut short so onStart can show it.
     */
    private Timer timer;
    private boolean isTimering;
    private boolean isTimerCanecl;
    private boolean smsNoSend;
    private FlakeView mFlakeView;
    /**
     * Within this class these are only reset, to 0 and an empty string, when a new goal is set in
     * addAwardAndNum.
     */
    public int once_total;
    public String once_award;

    /**
     * Codes returned by state(); unSET is also the result for any mix matching neither other case,
     * such as a nonzero target with an empty award.
     */
    private final int unSET = 0;
    private final int isSunC = 1;
    private final int isSisC= 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout =inflater.inflate(R.layout.fragment_award,container,false);
        // initUi must run before checkInternet: it binds the views and loads the saved values that
        // DownLoadAwardInfoTask copies as request parameters and later redraws.
        initUi();
        checkInternet();

        // The receiver is registered on the host activity and removed in onDestroy; it reads
        // getResultCode(), so the broadcast it handles carries a result code from the sender.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_msm_send");
        getActivity().registerReceiver(mReceiver,filter);
        return layout;
    }

    @Override
    public void onStart() {
        // If onPause stopped a pending prompt, the hearts are still counted, so the prompt is
        // shown now on return instead of being lost.
        if (smsNoSend){
            smsNoSend =false;
            showSenSmsDialog();
        }
        super.onStart();
    }

    private void initUi() {
        FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);
        text_r2 =((TextView) layout.findViewById(R.id.text_r));
        text_title =((TextView) layout.findViewById(R.id.text_title));
        text_award = (TextView) layout.findViewById(R.id.text_award);
        text_num = (TextView) layout.findViewById(R.id.text_num);
        text_ke1 = (TextView) layout.findViewById(R.id.text_ke);
        text_w1 =((TextView) layout.findViewById(R.id.text_w1));
        text_w2 =((TextView) layout.findViewById(R.id.text_w2));
        text_r2 =((TextView) layout.findViewById(R.id.text_r));
        btn_addheart = (Button) layout.findViewById(R.id.addheart);
        img_b = (ImageView) layout.findViewById(R.id.img_b);
        // The FlakeView is layered into the container and is what bolloonAnimation adds flakes to.
        mFlakeView = new FlakeView(getActivity());
        container.addView(mFlakeView);
        btn_addheart.setOnClickListener(AwardAnHuiTelFragment.this);
        // getSharedInfo ends in reflashUI, which touches the views, so it has to come after all
        // findViewById calls.
        getSharedInfo();
    }

    private void checkInternet() {
        // Online, it plays the animation and starts the download; offline, Retry calls this method
        // again, so the dialog keeps coming back until a connection exists or Cancel closes the
        // activity.
        CheckInternetUtils newIntance = CheckInternetUtils.newIntance();
        boolean isInternet = newIntance.cheack(getActivity());
        if (isInternet) {
            //打开气球动画
            bolloonAnimation();
            new DownLoadAwardInfoTask().execute();
        }else {
            final AlertDialog_Message showDialog = newIntance.showDialog();
            showDialog.setPositiveButton(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog.dismiss();
                    checkInternet();
                }
            });
            showDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog.dismiss();
                    getActivity().finish();
                }
            });
        }
    }

    private void bolloonAnimation() {
        // Three flakes per call; it runs once on start and again on every added heart.
        mFlakeView.addFlakes(3);
    }

    private void getSharedInfo() {
        SharedPreferences sharedEdit = getSharedEdit();
        // Missing keys default to 0 and "", which state() reads as unSET.
        hearttotal = sharedEdit.getFloat("hearttotal", 0);
        currentCount = sharedEdit.getFloat("counted", 0);
        str_award = sharedEdit.getString("award", "");
        // The saved count is treated as already confirmed, so it becomes the rollback baseline.
        oldCount = currentCount;
        reflashUI();
    }

    private SharedPreferences getSharedEdit() {
        // The file name includes the device id, so each device keeps its own goal and count.
        SharedPreferences sp = getActivity().getSharedPreferences("heart"+ DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
        return sp;
    }

    @Override
    public void onClick(View v) {
        // state() also sets the balloon image and text colours as a side effect before the switch
        // acts on its result.
        int state = state();
        switch (state){
            case unSET:
                // Resets the texts, then opens AlertDialog_AwardBaby_c for entering a target and
                // award.
                m_unSET();
                showmyDialog();
                break;
            case isSunC:
                addHeart();
                break;
            case isSisC:
                m_isSisC();
                // The complete layout is redrawn first; the reset prompt only appears if no heart
                // prompt is pending.
                checktoreflash();
                break;
        }
    }

    //布局已完成，在次点击加心
    private void addHeart() {
        // Example: target 5, count 4; this press makes 5, so reflashUI switches to the complete
        // layout and the next press goes to the isSisC branch instead of adding another heart.
        currentCount++;
        bolloonAnimation();
        reflashUI();
        isTimering = true;
        // Each press restarts the 3000 ms delay: a timer that already fired or was stopped is only
        // dropped, while a still-pending one is cancelled first. Several quick presses therefore
        // give a single prompt 3 seconds after the last one.
        if ( isTimerCanecl ){
            timer = null;
            Log.wtf("btn","isCancel");
            isTimerCanecl = false;
        }else if (!isTimerCanecl && timer != null) {
            timer.cancel();
            timer = null;
            Log.wtf("btn","!isCancel && timer != null");
        }
        timer = new Timer();
        timer.schedule(new SendMsmTimerTask(), 3000);
    }

    /**
     *弹出有关短信提示对话框
     */
    private void showSenSmsDialog() {
        final AlertDialog_Message adMsgSms = new AlertDialog_Message(getActivity());
        adMsgSms.setTitle(R.string.hint);
        adMsgSms.setMessage(R.string.bongbongbear_will_send_hearts_by_sms);
        adMsgSms.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //联网更新，并发短信
                dialog2update(getActivity().getString(R.string.update_data_in_server));
                // OK uploads the current values and, on success, texts the count to the watch; the
                // progress dialog stays up until the task or the receiver dismisses it.
                new UpdateAwardInfoTask(true).execute();
                adMsgSms.dismiss();
            }
        });
        adMsgSms.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining or backing out drops the hearts added since the last confirmed count.
                currentCount =oldCount;
                reflashUI();
                adMsgSms.dismiss();
            }
        });
        adMsgSms.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                currentCount =oldCount;
                reflashUI();
            }
        });
    }

    //完成目标后，再次点击按钮，检查是否重新定目标
    private void checktoreflash() {
        // While a heart prompt is pending the dialog is skipped. Reset clears local values and
        // then asks about the server, and the other button only closes the dialog.
        if (!isTimering){
            final AlertDialog_Award adAward = new AlertDialog_Award(getActivity());
            adAward.setCanceledOnTouchOutside(false);
            adAward.setTitle(R.string.award);
            adAward.setTitleIconRes(R.drawable.qiqiu1);
            adAward.setMessage(R.string.mission_complete_reminder);
            adAward.setNegativeButton(R.string.reset, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLocAndSvs();//清空本地和服务器
                    adAward.dismiss();
                }
            });
            adAward.setPositiveButton(R.string.award_first, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adAward.dismiss();
                }
            });
        }
    }

    //布局未完成，点击弹出填入数字或奖项窗口
    private void showmyDialog() {
        AlertDialog_AwardBaby_c awardDialog = new AlertDialog_AwardBaby_c(getActivity());
        awardDialog.show();
    }

    //根据有无数据初始化UI
    private void reflashUI() {
        // The layout is chosen purely from the current field values, so any change to hearttotal,
        // currentCount or str_award must be followed by this call to show up.
        int state = state();
        switch (state){
            case unSET:
                m_unSET();
                break;
            case isSunC:
                m_isSunC();
                break;
            case isSisC:
                m_isSisC();
                break;
        }
    }

    //根据数据判断状态，并设置图片和文字颜色
    private int state() {
        int isState=0;
        // Examples: target 0, count 0, award "" gives 0 with the empty balloon; target 10, count 3
        // with an award gives 1; target 10, count 10 with an award gives 2.
        if (hearttotal == 0 && currentCount == 0 && "".equals(str_award)){
            //数据库无数据
            img_b.setImageResource(R.drawable.qiqiu_null);
            text_num.setTextColor(Color.parseColor("#ff5555"));
            text_ke1.setTextColor(Color.parseColor("#ff5555"));
        }else if (hearttotal != 0 && hearttotal != currentCount && !"".equals(str_award)){
            //进行中
            img_b.setImageResource(R.drawable.qiqiu_qq);
            text_num.setTextColor(Color.parseColor("#ffffff"));
            text_ke1.setTextColor(Color.parseColor("#ffffff"));
            isState = 1;
        }else if (hearttotal != 0 && currentCount  != 0 && hearttotal == currentCount && !"".equals(str_award) ){
            // 完成
            img_b.setImageResource(R.drawable.qiqiu_qq);
            text_num.setTextColor(Color.parseColor("#ffffff"));
            text_ke1.setTextColor(Color.parseColor("#ffffff"));
            isState = 2;
        }
        return isState;
    }

    //布局已完成
    private void m_isSisC() {
        // Complete layout: the percentage is fixed at 100% rather than computed.
        btn_addheart.setText(R.string.fulfill_wish);
        // The target is shown as an int, so a fractional downloaded value is truncated on screen.
        text_title.setText(getString(R.string.achieve_target_2) + (int) hearttotal + getString(R.string._note_for_child_award));
        text_award.setText("" + str_award);
        text_num.setText("" + (int) currentCount);

        if (!text_title.isShown()) text_title.setVisibility(View.VISIBLE);
        if (!text_award.isShown()) text_award.setVisibility(View.VISIBLE);

        text_r2.setText("100%");
        text_w1.setText(R.string.target_complete);
        text_w2.setText(R.string.award_baby);

    }
    //进行中
    private void m_isSunC() {
        btn_addheart.setText(R.string.award_heart);
        text_title.setText(getString(R.string.achieve_target) + (int) hearttotal + getString(R.string._note_for_child_award));
        text_award.setText("" + str_award);
        text_num.setText("" + (int) currentCount);

        if (!text_title.isShown()) text_title.setVisibility(View.VISIBLE);
        if (!text_award.isShown()) text_award.setVisibility(View.VISIBLE);

        text_w1.setText(R.string.target_uncomplete);
        text_w2.setText(R.string.remeber_to_award_baby);
        // hearttotal is nonzero in this state, so the division is defined. Example: 1 of 3 is
        // 33.33, rint gives 33; 2 of 3 is 66.67, giving 67.
        text_r2.setText( (int)(Math.rint((currentCount /hearttotal)*100)) +"%");


    }
    //空数据
    private void m_unSET() {
        // INVISIBLE rather than GONE keeps the layout space of the title and award.
        if (text_title.isShown()) text_title.setVisibility(View.INVISIBLE);
        if (text_award.isShown()) text_award.setVisibility(View.INVISIBLE);
        text_num.setText("0");
        btn_addheart.setText(R.string.set_award_target);
        text_w1.setText(R.string.set_target_);
        text_w2.setText(R.string.make_yourbaby_grow_faster);
        text_r2.setText( 0 +"%");
    }

    //设置奖励目标
    public void addAwardAndNum(int number,String award) {
        // Needs a nonzero number and an award of at least two characters; anything else is ignored
        // with no message.
        if ( number != 0 && award != null && !"".equals(award) && award.length() > 1){
            // The fields are set before the task is built because its constructor copies them; the
            // upload is done without an SMS.
            hearttotal = number;
            str_award = award;
            currentCount = 0;
            oldCount = 0;
            once_award = "";
            once_total = 0;
            Log.wtf("AddAwordAndNum", "hearttotal:" + hearttotal + "counted:" + currentCount);
            dialog2update(getActivity().getString(R.string.update_data_in_server));
            new UpdateAwardInfoTask(false).execute();
            reflashUI();
        }
    }

    //清空信息
    private void clearLocAndSvs() {
        // oldCount is left as it was here, so the Cancel button in cleanAwardInfo restores it into
        // currentCount.
        currentCount = 0;
        hearttotal = 0;
        str_award = "";
        reflashUI();
        //清空服务器
        cleanAwardInfo();

    }

    private void cleanAwardInfo() {
        final AlertDialog_Message adMsg = new AlertDialog_Message(getActivity());
        adMsg.setTitle(R.string.hint);
        adMsg.setMessage(R.string.bongbongbear_will_reset_heart_amount_by_sms);
        // OK uploads the cleared values and then texts the zero count to the watch through the
        // same path as a heart update.
        adMsg.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2update(getActivity().getString(R.string.update_data_in_server));
                new UpdateAwardInfoTask(true).execute();
                adMsg.dismiss();
            }
        });
        adMsg.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCount =oldCount;
                reflashUI();
                adMsg.dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        // Saving here keeps the values across restarts even when no upload happened, including
        // unsent hearts.
        setSharedInfo();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void setSharedInfo() {
        Log.e("","hearttotal: " +hearttotal+ "   str_award: " +str_award+ "  counted:" + currentCount);
        SharedPreferences.Editor edit = getSharedEdit().edit();
        edit.putFloat("hearttotal",hearttotal);
        edit.putString("award",str_award);
        edit.putFloat("counted",currentCount);
        // commit writes synchronously, so the values are on disk before onStop returns.
        edit.commit();
    }

    public void dialog2update(String str) {
        // Each call creates a new dialog and replaces the field, so later dismiss calls act on the
        // most recent one only.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(str);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 发送心数短信到手表
     */
    private void sendSms(String simCode,float count) {
        Bundle bundle = new Bundle();
        // The count is truncated to an int and sent both in the message text after "love:" and in
        // the bundle under "count".
        int countI = (int) count;
        bundle.putInt("count", countI);
        PT33Manager.sendSMSToWatch(getActivity(), simCode, "love:" + countI, bundle);//Love num
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every SMS result first dismisses the progress dialog shown before sending.
            if ("action_msm_send".equals(intent.getAction())){
                mProgressDialog.dismiss();
                switch (getResultCode()){
                    case Activity.RESULT_OK:
                        // A successful send confirms the count, so it becomes the new rollback
                        // baseline.
                        oldCount = currentCount;
                        ToastUtil.show(getActivity(), R.string.send_success);
                        break;
                    default:
                        // The failed count comes from the broadcast's "count" extra, so Resend
                        // repeats the same number even if presses changed currentCount meanwhile.
                        final int count = intent.getExtras().getInt("count");
                        final AlertDialog_Message adMsg = new AlertDialog_Message(getActivity());
                        adMsg.setTitle(R.string.hint);
                        adMsg.setMessage(R.string.send_info_failed);
                        adMsg.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel rolls back to the confirmed count and uploads it without
                                // an SMS, bringing the server back in line with the watch.
                                currentCount = oldCount;
                                reflashUI();
                                //updateServer
                                dialog2update(getActivity().getString(R.string.update_data_in_server));
                                new UpdateAwardInfoTask(false).execute();
                                adMsg.dismiss();
                            }
                        });
                        adMsg.setPositiveButton(R.string.resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //sendMsg;
                                dialog2update(getActivity().getString(R.string.send_sms));
                                sendSms(DemoApplication.getInstance().simCode,count);
                                adMsg.dismiss();
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * 上传数据
     */
    class UpdateAwardInfoTask extends AsyncTask<String, Void, CSSResult<Integer, Boolean>> {
        /**
         * These fields are copied on the UI thread when the task is built, so the background
         * upload sends the values as they were at that moment.
         */
        private String deviceId;
        private float heartTotal;
        private float count;
        private String awardStr;
        private String simCode;
        private boolean isSendSms;

        public UpdateAwardInfoTask(boolean isSendSms){
            this.isSendSms = isSendSms;
            deviceId = DemoApplication.getInstance().deviceId;
            simCode = DemoApplication.getInstance().simCode;
            heartTotal = hearttotal;
            count = currentCount;
            awardStr = str_award;
        }

        @Override
        protected CSSResult<Integer, Boolean> doInBackground(String... params) {
            return   HttpUtils.newInstance(getActivity())
                    .setAwardInfo(deviceId,heartTotal,count,awardStr);
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, Boolean> result) {
            super.onPostExecute(result);
            Log.wtf("getStatus:" + String.valueOf(result.getStatus()), "getResp" + String.valueOf(result.getResp()));
            switch (result.getStatus()) {
                case 200:
                    if (result.getResp()){
                        // With isSendSms false the work ends here; otherwise the same progress
                        // dialog is reused for the SMS step.
                        ToastUtil.show(getActivity(), R.string.upload_suceess);
                        //发短信
                        if (!isSendSms) {
                            mProgressDialog.dismiss();
                            return;
                        }
                        mProgressDialog.setMessage(getString(R.string.send_sms));
                        // A missing sim code is looked up in the per-device store and cached on
                        // the application object; if still empty, no SMS is sent and oldCount
                        // stays unchanged.
                        if("".equals(simCode)){
                            simCode = FilePreferenceStoreUtil.getInstance(getActivity()).getCurrentDeviceSimCode(deviceId);
                            DemoApplication.getInstance().simCode = simCode;
                        }
                        if ("".equals(simCode)){
                            mProgressDialog.dismiss();
                        }else {
                            sendSms(simCode,count);
                        }
                        break;
                    }
                // Any status other than 200 rolls the count back to the last confirmed value. A
                // 200 whose response is false falls through here as well.
                default:
                    mProgressDialog.dismiss();
                    currentCount = oldCount;
                    reflashUI();
                    ToastUtil.show(getActivity(), R.string.upload_failed);
                    break;
            }
        }
    }

    /**
     *获取数据
     */
    class DownLoadAwardInfoTask extends AsyncTask<String, Void, CSSResult<Integer, byte[]>> {
        /**
         * Snapshot of the local values taken when the task is built and sent as request
         * parameters.
         */
        private String deviceId;
        private float heartTotal ;
        private float count ;
        private String awardStr;

        public DownLoadAwardInfoTask() {
            deviceId = DemoApplication.getInstance().deviceId;
            heartTotal = hearttotal;
            count = currentCount;
            awardStr= str_award;
            // The progress dialog is shown from the constructor, so building the task on the UI
            // thread is enough to show it.
            dialog2update(getString(R.string.update_local_data));
        }

        @Override
        protected CSSResult<Integer, byte[]> doInBackground(String... params) {
            return   HttpUtils.newInstance(getActivity())
                    .getAwardInfo(deviceId,heartTotal,count,awardStr);
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, byte[]> result) {
            super.onPostExecute(result);
            switch (result.getStatus()) {
                case 200:

                    // The body is decoded with the platform default charset and parsed as a JSON
                    // object.
                    String json = new String(result.getResp());
                    try {
                        JSONObject jsonObj = new JSONObject(json);

                        // Missing keys fall back to 0 or "". Example: a body with total 10 and
                        // count 4 but no award gives 10, 4 and an empty award, which state() reads
                        // as unSET.
                        if (jsonObj.has("total")) {
                            hearttotal = (float) jsonObj.getDouble("total");
                        } else {
                            hearttotal = 0;
                        }
                        if (jsonObj.has("count")) {
                            currentCount = (float) jsonObj.getDouble("count");
                        } else {
                            currentCount = 0;
                        }
                        // Downloaded values replace local ones, and the downloaded count becomes
                        // the confirmed baseline.
                        oldCount = currentCount;
                        if (jsonObj.has("award")) {
                            str_award = jsonObj.getString("award");
                        } else {
                            str_award = "";
                        }
                        Log.wtf("AwardInfo********", "hearttotal:" + hearttotal + " >>currentCount:" +
                                                     currentCount + " >>str_award:" + str_award);
                        reflashUI();
                        // The downloaded values are saved at once rather than only in onStop.
                        setSharedInfo();
                        mProgressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On bad JSON or a non-200 status the local values are kept and only a
                        // message is shown.
                        ToastUtil.show(getActivity(), R.string.getting_data_failed);
                        mProgressDialog.dismiss();
                    }

                    break;
                default:
                    ToastUtil.show(getActivity(), R.string.getting_data_failed);
                    mProgressDialog.dismiss();
            }

        }
    }

    class  SendMsmTimerTask extends  TimerTask{
        @Override
        public void run() {
            // Timer tasks run on the Timer's own thread, so the dialog and view work is posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showSenSmsDialog();
                    Log.e("AwardAnHuiTelFragment:", "currentCount>>>>>>" + currentCount + "<<oldCount>>>>"+ oldCount);
                    // Marking the timer as fired tells addHeart to drop it instead of cancelling
                    // it again, and lets checktoreflash show its dialog.
                    isTimering = false;
                    isTimerCanecl = true;
                    timer.cancel();
                    timer = null;
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Only a pending timer matters: it is stopped and smsNoSend makes onStart show the prompt
        // again, keeping the counted hearts.
        if (timer != null){
            smsNoSend = true;
            timer.cancel();
            timer = null;
            isTimering = false;
            isTimerCanecl = true;
        }
        super.onPause();
    }

    public void finish(){
        // With a prompt pending, unsent hearts are dropped before closing, so the save in onStop
        // stores the rolled-back count.
        if (isTimering){
            currentCount = oldCount;
            isTimering = false;
        }
        getActivity().finish();
    }
}
