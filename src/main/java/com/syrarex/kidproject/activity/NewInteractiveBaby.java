/*
 * Chat-style screen that shows, for the current device id, a time-ordered list mixing text
 * messages the user sends and downloaded voice records, backed by a local BabyInteraction table.
 * GetDataFromDatabase queries rows newest-first into one shared cursor and pages them into the
 * message list that MyAdapter renders; pull-to-refresh keeps reading the same cursor to prepend
 * older rows. While the screen is resumed, a handler loop polls the server every five seconds,
 * downloads records whose tokens are not yet marked in a SharedPreferences set, stores them and
 * merges them into the list. Text goes out over HTTP through UpdateMessage, or as SMS through
 * PT33Manager with the result returning to the broadcast receiver; both paths update the
 * placeholder row's feedback and its database row, located by nativeTime. The flags isGetData,
 * isDownload and isUpload keep loads, downloads and sends from being started twice.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrarex.kidproject.Bean_InteractiveMesage;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.db.BabyInteraction;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.syrarex.kidproject.util.VibratorUtil;
import com.syrarex.kidproject.util.VoiceUtil;
import com.zendatro.API.CSSResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝互动
 */
public class NewInteractiveBaby extends FragmentActivity {
	/**
	 * Tag placed in each outgoing SMS bundle by sendMessageBySms; the receiver ignores send and
	 * delivery results whose "tag" extra differs from this value, so results meant for other
	 * screens are not applied here.
	 */
	private static final String SMS_TAG="newinteractive";
    /**
     * 数据适配器
     */
    private MyAdapter mAdapter;
    /**
     * 输入框
     */
    private AutoCompleteTextView mEt_input;
    /**
     * 发送按钮
     */
    private Button mSend;
    private ImageView cleanmsg;
    private ImageView btnBind;
    /**
     * Sound and vibration switches for new-record alerts, reloaded from the user's settings in
     * each onResume and read by setVoiceVibrator.
     */
    private boolean isVoice;
    private boolean isVibrate;
    /**
     * Index in message of the placeholder row created by the latest send; it is handed to
     * UpdateMessage or sendMessageBySms so the result updates that row.
     */
    private int currentMessagePos;
    /**
     * 数据源
     */
    ArrayList<Bean_InteractiveMesage> message = new ArrayList<Bean_InteractiveMesage>();
    /**
     * Position of the voice row whose audio is playing, or -1 when nothing plays; getView animates
     * only this row, and the click, long-press, completion and onPause paths reset it to -1.
     */
    int currentPlaying = -1;
    /**
     * Device icon shared by every incoming row; loaded lazily by showBabyPicture and replaced by
     * getBitmapIcon.
     */
    Bitmap bitmap = null;
    /**
     * Page size for reloads: starts at 5 and getMoreData adds 5 whenever the list already holds
     * more items than this. Example: with 8 items shown and currentOffset 5, a notification reload
     * asks for 10 rows and, because 5 < 8, getMoreData raises currentOffset to 10.
     */
    int currentOffset = 5;
    private ListView mListView;
    /**
     * Single query result shared by GetDataFromDatabase, getMoreData and cleanmsg; getCursor
     * replaces it while pull-to-refresh keeps reading from its current row, so each path that
     * starts a fresh load closes the old cursor first.
     */
    private Cursor cursor;

    /**
     * Ten symbols that stand for emoticons; convertToEmoj pairs each entry with the drawable at
     * the same index in drawableList, so both arrays must keep the same length and order.
     * isCharIllegal allows exactly these ten code points.
     */
    String[] charList = {"☕", "✿", "♥", "♫", "✈", "☻", "★", "☀", "☔", "✌"};
    /**
     * 表情对应的图片资源
     */

    int[] drawableList = {R.drawable.emoj_coffee2615, R.drawable.emoj_flower273f, R.drawable.emoj_heart2665, R.drawable.emoj_music_266b, R.drawable.emoj_plane2708, R.drawable.emoj_smile263b, R.drawable.emoj_start2605, R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614, R.drawable.emoj_ye270c};
    private InputMethodManager imm;
    /**
     * Latest server download task, kept so onPause can cancel it while isDownload is set.
     */
    AsyncTask<String, Void, String> currentAsyncTask;
    /**
     * True from the start of a download's background work until its onPostExecute; the refresh
     * button, pull-to-refresh and the polling loop check it so a second download is not started.
     */
    boolean isDownload = false;
    /**
     * Records fetched during an auto-refresh download; doDownloadRecord fills it on the worker
     * thread and onPostExecute merges it into message. Callers clear it before each auto-refresh
     * run.
     */
    ArrayList<Bean_InteractiveMesage> autoDownloadTemp = new ArrayList<Bean_InteractiveMesage>();
    /**
     * Keeps the polling runnable rescheduling itself; set in onResume and cleared in onPause.
     */
    boolean isLoop = false;
    /**
     * Animation of the row now playing, stopped and reset to frame 2 when playback ends or moves
     * to another row.
     */
    AnimationDrawable currentAnimation;
    /**
     * Previous device icon, held after getBitmapIcon loads a new one so rows still drawing it stay
     * valid; GetDataFromDatabase recycles it once the reloaded list is shown.
     */
    private Bitmap tempBitmap;
    /**
     * 监听输入长度
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEt_input.getSelectionStart();
            editEnd = mEt_input.getSelectionEnd();
            if (temp.length() > 36) {
                ToastUtil.show(NewInteractiveBaby.this, R.string.words_out_limit);
                ToastUtil.reset();
                // Deletes from one position before the selection start up to the selection end,
                // which is the character just typed when nothing is selected.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mEt_input.setText(s);
                mEt_input.setSelection(tempSelection);

            }

        }

    };
    private LinearLayout progress;
    /**
     * Set while a text send over HTTP or SMS is outstanding; the send button and reSend refuse new
     * sends until the result handler clears it.
     */
    private boolean isUpload = false;

    Handler handler = new Handler();

    /**
     * Tracks whether the emotion fragment is visible, so the toggle knows which way to switch and
     * which icon to show.
     */
    private boolean isEmotionShow = false;

    /**
     * 是否在获取数据
     */
    private boolean isGetData = false;

    private SwipeRefreshLayout refresh;

    /**
     * Toggles the emotion picker; the soft keyboard is hidden first so the picker and the keyboard
     * are not shown together.
     */
    private View.OnClickListener mShowEmotion = new OnClickListener() {
        @Override
        public void onClick(View v) {
            imm.hideSoftInputFromWindow(mEt_input.getApplicationWindowToken(), 0);
            if (isEmotionShow) {
                getSupportFragmentManager().beginTransaction().hide(emotion).commit();
                btnBind.setImageResource(R.drawable.icon_emotion_normal);
                isEmotionShow = false;
            } else {
                getSupportFragmentManager().beginTransaction().show(emotion).commit();
                btnBind.setImageResource(R.drawable.icon_emotion_pressed);
                isEmotionShow = true;

            }
        }
    };

    /**
     * Tapping the text field returns to keyboard input: the picker is hidden and the toggle icon
     * reset.
     */
    private View.OnClickListener mEditOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            isEmotionShow = false;
            btnBind.setImageResource(R.drawable.icon_emotion_normal);
            getSupportFragmentManager().beginTransaction().hide(emotion).commit();
        }
    };

    /**
     * Records that a server record token is already stored locally. The set lives in one
     * preferences file together with a "day" key holding the day of the month; a write on a
     * different day number clears every token first. Example: stored day 14 and a write on day 15
     * wipes all tokens, then stores day 15 and the new token.
     */
    public static void writeToSharePreference(Context context, String token) {
        SharedPreferences share = context.getSharedPreferences("babyinteraction_token", Context.MODE_PRIVATE);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int storeDay = share.getInt("day", -1);
        // 如果SharePreference里面存储的天数是今天，则正常存储token标记下载状态，否则清空数据，并存下当前天数
        SharedPreferences.Editor edit = share.edit();
        if (storeDay == currentDay) {
            edit.putBoolean(token, true);
        } else {
            edit.clear();
            edit.putInt("day", currentDay);
            edit.putBoolean(token, true);
        }
        edit.commit();
    }

    /**
     * Returns the flag written by writeToSharePreference; tokens never written, or wiped by a
     * later day change, read as false, and parseHelloRecordListJSON downloads those.
     */
    public static boolean isInNative(Context context, String token) {
        SharedPreferences share = context.getSharedPreferences("babyinteraction_token", Context.MODE_PRIVATE);
        boolean isInNative = share.getBoolean(token, false);
        return isInNative;
    }

    /**
     * 获取设备对应ICON
     */
    private void getBitmapIcon() {
        // Rereads the icon file and overwrites bitmap; when the file is absent or fails to open,
        // bitmap keeps its old value. Callers save the old bitmap in tempBitmap before calling
        // this.
        File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
        try {
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前设备ID
     */
    private String currentDeviceId;
    private TextView showDownloadProgress;
    /**
     * One receiver serves every action registered in onCreate. Action checks come first (list
     * reload and SMS results); then, regardless of action, the "from" extra selects another
     * branch, so one intent can trigger both.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads the newest five rows unless a database load is running; the old cursor is
            // closed because getCursor replaces it.
            if ("refresh_or_stop_record".equals(action) && !isGetData) {
                if (cursor != null) {
                    cursor.close();
                }
                new GetDataFromDatabase(5, 0, false).execute();
            }
            // 发送成功
            if ("action_msm_send".equals(action) || "action_msm_delivered".equals(action)) {
                Log.e("NewInteractiveBaby_MSM", "BroadCast_Action:" + action);
                // SMS results are applied only when the current device is in SMS mode; otherwise
                // these broadcasts are ignored here.
                boolean isAnHui = PT33Manager.isSendBySms(NewInteractiveBaby.this, currentDeviceId);
                if (isAnHui) {
                    Bundle bundle = intent.getExtras();
                    String tag = bundle.getString("tag");
                    // 判断消息发送来源
                    if (!"newinteractive".equals(tag)) {
                        // 非自己返回的发送标记直接不做处理，返回
                        return;
                    }

                    // Index in message recorded by sendMessageBySms when the placeholder row was
                    // added.
                    int pos = bundle.getInt("pos");

                    // RESULT_OK is the result code carried by the send or delivery broadcast; any
                    // other code is handled as a failed send.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:// 发送成功

                            // A send success stores the message and stamps the item's nativeTime
                            // with the current second; a delivery report only rewrites the
                            // feedback of the existing row.
                            if ("action_msm_send".equals(action)) {
                                ToastUtil.show(NewInteractiveBaby.this, R.string.send_sms_success);
                                // 发送成功，改变isUpload值
                                isUpload = false;

                                boolean isResend = bundle.getBoolean("resend");
                                String msg = bundle.getString("msg");

                                message.get(pos).feedback = getString(R.string.send_success);
                                // A resend updates the existing row found by the item's old
                                // nativeTime; a first send inserts a new row with nativeTime set
                                // to now.
                                if (isResend) {
                                    // 如果是重发，原消息存在，更新数据库
                                    updateToDatabase(message.get(pos).getNativeTime(), getString(R.string.send_success),
                                            "");
                                } else {
                                    // 直接发送，写入数据库
                                    writeToDatabase(0, msg, getString(R.string.send_success), null, -1,
                                            DemoApplication.getInstance().deviceId, "",
                                            getCurrentTimeInMillis());
                                }
                                // Aligns the in-memory nativeTime with the value just written, so
                                // a later delivery report or resend finds the row by nativeTime.
                                message.get(pos).setNativeTime(getCurrentTimeInMillis());
                                Log.wtf("sms_state", "**发送成功");
                            } else {
                                // 已送达，无论用什么方式发的，显示已送达
                                message.get(pos).feedback = getString(R.string.had_reached);
                                // The row is located by the nativeTime the send-success branch
                                // set.
                                updateToDatabase(message.get(pos).getNativeTime(), getString(R.string.had_reached), "");
                                Log.wtf("sms_state", "**已送达");
                            }
                            // 更新UI
                            mAdapter.notifyDataSetChanged();
                            break;
                        // Failure: a first send is still saved, keeping the item's own nativeTime
                        // so a later resend's update matches the row; a resend only changes the
                        // feedback of the existing row.
                        default:
                            // 发送失败
                            String msg = bundle.getString("msg");
                            Log.wtf("sms_state", "****failer");
                            message.get(pos).feedback = getString(R.string.send_failed);
                            boolean isResend = bundle.getBoolean("resend");
                            if (isResend) {
                                // 重发，表示数据存在
                                updateToDatabase(message.get(pos).getNativeTime(), getString(R.string.send_failed), "");
                            } else {
                                // 首次发送，数据不存在，直接向数据库加数据
                                writeToDatabase(0, msg, getString(R.string.send_failed), null, -1,
                                        DemoApplication.getInstance().deviceId, null, message.get(pos).getNativeTime());
                            }

                            ToastUtil.show(NewInteractiveBaby.this, R.string.send_sms_failed);
                            // 发送失败
                            isUpload = false;
                    }
                    // Redraws so the new feedback text and, on failure, the resend icon appear.
                    mAdapter.notifyDataSetChanged();

                }
            }

            // Text picked elsewhere, carried in the "message" extra, replaces the input content.
            if ("Message".equals(intent.getStringExtra("from"))) {
                /* 设置文字消息 */

                String Nmsg = intent.getStringExtra("message");
                mEt_input.setText(Nmsg);


            } else if ("Emotion".equals(intent.getStringExtra("from"))) {
                /* 设置图片表情和文字 */

                int drawable = intent.getIntExtra("image", -1);
                String code = intent.getStringExtra("code");
                // An emotion pick inserts its code text at the cursor, with the image span
                // covering only the first character of code; convertToEmoj maps the same character
                // back to its drawable when the text is reloaded.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
                ImageSpan is = new ImageSpan(getApplicationContext(), bitmap);
                // SpannableString对象
                int selectionStart = mEt_input.getSelectionStart();
                Editable editable = mEt_input.getText();
                SpannableString spanString = new SpannableString(code);
                spanString.setSpan(is, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.insert(selectionStart, spanString);

            } else if ("broadcast".equals(intent.getStringExtra("from"))) {
                String token = intent.getStringExtra("token");
                String feedback = intent.getStringExtra("feedback");
                String how = intent.getStringExtra("how");
                // "addRecord" pushes a record received elsewhere straight into the list; len and
                // ts must be numeric strings or parseInt and parseLong throw. ts serves as both
                // time and nativeTime, and the list is re-sorted by the bean's natural order
                // before the user is alerted.
                if ("addRecord".equals(how)) {
                    String fn = intent.getStringExtra("fn");
                    String len = intent.getStringExtra("len");
                    String ts = intent.getStringExtra("ts");
                    String tk = intent.getStringExtra("tk");
                    if (message != null) {
                        message.add(new Bean_InteractiveMesage(fn, null, Integer.parseInt(len), null, Long.parseLong(ts), null, Long.parseLong(ts), 0, tk));
                        Collections.sort(message);
                    }
                    setVoiceVibrator();
                } else if ("changeFeedback".equals(how)) {
                    // "changeFeedback" updates the feedback of every item carrying the token.
                    addFeedbackAndSerachToken(token, feedback);
                }
                mAdapter.notifyDataSetChanged();
                // Always-scroll transcript mode keeps the list pinned to the newest row after the
                // data change.
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else if ("mainPage".equals(intent.getStringExtra("from"))) {
                String how = intent.getStringExtra("how");
                if ("refresh".equals(how)) {    //刷新
                    // A "refresh" acts only when the selected device changed since this screen
                    // last loaded: the icon is reloaded with the old one kept in tempBitmap, the
                    // newest five rows of the new device are queried, and currentDeviceId is
                    // updated.
                    if (!currentDeviceId.equals(DemoApplication.getInstance().deviceId)) {
                        Log.e("当前执行切换账号", "-------------------------------");
                        if (bitmap != null) {
                            tempBitmap = bitmap;
                            getBitmapIcon();
                        }
                        progress.setVisibility(View.VISIBLE);
                        if (!isGetData) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            new GetDataFromDatabase(5, 0, false).execute();
                        }
                        currentDeviceId = DemoApplication.getInstance().deviceId;
                    }
                } else if ("onRefresh".equals(how)) {    //下拉加载
                    if (!isGetData) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Reloads the newest currentOffset + 5 rows, so the rows already on screen
                        // plus one more page are shown.
                        new GetDataFromDatabase(currentOffset + 5, 0, false).execute();
                    }
                } else if ("notification".equals(how)) {
                    // Same reload as "onRefresh", but it also refreshes the icon and adopts the
                    // current device id without checking for a change.
                    if (bitmap != null) {
                        tempBitmap = bitmap;
                        getBitmapIcon();
                    }
                    // 通知中拉取
                    if (!isGetData) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        new GetDataFromDatabase(currentOffset + 5, 0, false).execute();
                    }
                    currentDeviceId = DemoApplication.getInstance().deviceId;
                }
            } else if ("BabyInfoActivity".equals(intent.getStringExtra("from"))) {
                // 如果是当前设备变更了宝宝信息，则更新Icon显示
                if (DemoApplication.getInstance().deviceId.equals(currentDeviceId)) {
                    // The icon is recycled and reread only if one was loaded; the adapter redraw
                    // then shows the new picture.
                    if (bitmap != null) {
                        bitmap.recycle();
                        getBitmapIcon();
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    };
    /**
     * 选中表情
     */
    private Fragment emotion;

    /**
     * Alert for newly arrived records, gated by the flags read in onResume.
     */
    private void setVoiceVibrator() {
        if (isVoice) {
            VoiceUtil.voice(this);
        }
        if (isVibrate) {
            long[] pattern = {100, 200, 100, 200};
            VibratorUtil.Vibrate(this, pattern, false);
        }
    }


    /**
     * Looked up after the first list load is started in onCreate; the download and send paths use
     * both views.
     */
    private void setProgressBar() {
        progress = (LinearLayout) findViewById(R.id.progressLayout);
        showDownloadProgress = (TextView) findViewById(R.id.progressLog);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_interactive_baby);
        // The adapter must exist before initView attaches it to the list.
        mAdapter = new MyAdapter();
        initTitle();
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("recordMessage");
        filter.addAction("getMessage");
        filter.addAction("getImage");
        filter.addAction("com.NewInteractiveBaby.getFromDatabase");
        filter.addAction("changeImage");
        filter.addAction("changeBitmap");
        filter.addAction("refresh_or_stop_record");
        filter.addAction("action_msm_send");
        filter.addAction("action_msm_delivered");

        // Registered here and unregistered in onDestroy, so broadcasts also reach the screen while
        // it is stopped.
        registerReceiver(receiver, filter);
        currentDeviceId = DemoApplication.getInstance().deviceId;
        // Initial load of the newest five rows for the current device.
        if (!isGetData) {
            new GetDataFromDatabase(5, 0, false).execute();
        }
        setProgressBar();

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 1 resends and id 2 deletes the message at the list position given by the context
        // menu info.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                reSend(menuInfo.position);
                break;

            case 2:
                deleteCurrentMessage(menuInfo.position);
                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Sets the feedback on every message whose token matches, scanning from the newest end; items
     * without a token are skipped, and a null token argument throws.
     */
    private void addFeedbackAndSerachToken(String token, String feedback) {
        for (int i = message.size() - 1; i >= 0; i--) {
            if (message.get(i).getToken() != null && token.equals(message.get(i).getToken())) {
                message.get(i).setFeedback(feedback);
            }
        }
    }


    /**
     * 删除消息
     *
     * @param position
     */
    private void deleteCurrentMessage(final int position) {
        // Removes the row from the database by this item's time value, then from the list.
        deleteFromDatabase(message.get(position).time);
        message.remove(position);
    }

    /**
     * 重新发送消息
     *
     * @param position
     */
    private void reSend(int position) {
        // Ignored while another send is outstanding. When message is null the readFromDatabase
        // text is used; toString drops the image spans, leaving the plain emoticon characters.
        if (!isUpload) {
            if (message.get(position).message == null) {
                new UpdateMessage(message.get(position).readFromDatabase.toString(), true, position).execute();
            } else {
                new UpdateMessage(message.get(position).message.toString(), true, position).execute();
            }

        }
    }


    private void initTitle() {
        cleanmsg = (ImageView) findViewById(R.id.iv_garbage);
        cleanmsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanMsgDialog();
            }
        });
        ImageView refersh = (ImageView) findViewById(R.id.iv_refresh);
        refersh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                // The refresh button runs an auto-refresh download, which merges new records into
                // the list; it is skipped while a download is already running.
                if (!isDownload) {
                    autoDownloadTemp.clear();
                    getHelloRecordFromService(true);
                }
            }
        });


    }


    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapter.notifyDataSetChanged();
        if (!isGetData) {
            // Coming back to the screen reloads the icon and the newest five rows, unless a load
            // is in progress.
            if (bitmap != null) {
                tempBitmap = bitmap;
                getBitmapIcon();
            }
            if (cursor != null) {
                cursor.close();
            }
            new GetDataFromDatabase(5, 0, false).execute();
        }
        currentDeviceId = DemoApplication.getInstance().deviceId;
        Log.wtf("NewInteractiveBaby==size:" + message.size(), "onRestart:" + message.toString());
    }

    /**
     * 判断是否是非法字符
     */

    private boolean isCharIllegal(String str) {
        // Matches any character outside the allowed set: CJK ideographs U+4E00 to U+9FA5, ASCII
        // word characters, the ten emoticon symbols, ASCII punctuation and whitespace. Example:
        // "hi, 你好♥" passes, while "é" or an emoji outside the list is flagged.
        Pattern p = Pattern.compile("[^\u4E00-\u9FA5\\w\u2615\u273F\u2665\u266B\u2708\u263b\u2605\u2600\u2614\u270C\\p{Punct}\\p{Space}]+");
        Matcher mat = p.matcher(str);
        // find() stops at the first disallowed character, so one such character makes the whole
        // text illegal.
        boolean rs = mat.find();
        return rs;
    }

    /**
     * 通过隶属关系找到控件
     */
    private void initView() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refresh.setColorScheme(R.color.blue_bright, R.color.green_light, R.color.orange_light, R.color.red_light);
        // Pull-to-refresh loads older history: up to five more rows are read from where the shared
        // cursor stopped and are prepended. It ends at once while a download runs.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isDownload) {
                    refresh.setRefreshing(false);
                } else {
                    if (!isGetData) {
                        new GetDataFromDatabase(5, currentOffset, true).execute();
                    }

                }
            }
        });
        mListView = (ListView) findViewById(R.id.listView1);
        mEt_input = (AutoCompleteTextView) findViewById(R.id.editText1);
        mSend = (Button) findViewById(R.id.rl_send);
        btnBind = (ImageView) findViewById(R.id.rl_show_normal_message);
        emotion = getSupportFragmentManager().findFragmentById(R.id.fragment2);
        // Hidden at start so the picker matches isEmotionShow being false.
        getSupportFragmentManager().beginTransaction().hide(emotion).commit();

        mListView.setAdapter(mAdapter);
        mEt_input.setOnClickListener(mEditOnClickListener);
        mEt_input.addTextChangedListener(mTextWatcher);
        imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mSend.setOnClickListener(mSendMessage);

        btnBind.setOnClickListener(mShowEmotion);

    }


    /**
     * Returns true when the text has any character left after trimming, so true means the input is
     * not blank; the send handler sends only on true.
     */
    private boolean isIllegal(String str) {
        /* 如果输入除空格外为空，为非法输入 */
        return !str.trim().equals("");
    }

    /**
     * 此方法用于从返回的JSON中获取token
     */
    private String getToken(String json) {
        // Returns the integer "tk" field as text; optInt yields 0 when the key is missing or not a
        // number, giving "0", and unparseable JSON returns null. Example: {"tk":42} gives "42".
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject == null ? null : String.valueOf(jsonObject.optInt("tk"));
    }

    /**
     * @return 此方法用于获取当前时间戳（秒）
     */
    private long getCurrentTimeInMillis() {
        // Returns whole seconds: 12345678 ms gives 12345. Every nativeTime and dateTime written
        // here uses this unit, so database lookups by nativeTime compare seconds.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * 此方法用于显示宝宝照片
     *
     * @param managebaby_image_headimage
     */
    private void showBabyPicture(ImageView managebaby_image_headimage) {
        // Decodes the icon only while bitmap is null and gives the same Bitmap to each incoming
        // row; when the file is missing the view keeps its layout image.
        File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
        try {
            if (file.exists()) {
                if (bitmap == null) {

                    FileInputStream inputStream = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                managebaby_image_headimage.setImageBitmap(bitmap);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders message with two layouts: items with a null url are outgoing text messages on the
     * right, all others are voice records on the left. Each call inflates a new view instead of
     * reusing convertView.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return message.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            boolean isRight = false;
            final int tempPosition = position;
            View view;
            if (message.get(tempPosition).getUrl() == null) {
                isRight = true;

            }

            if (isRight) {
                view = getLayoutInflater().inflate(R.layout.item_right_new_interactive_baby, null);
                // 日期文字处理
                String day = ConvertUtil.convertToDate(message.get(position).getNativeTime());
                TextView tv_day = (TextView) view.findViewById(R.id.textView4);
                // The first row shows its date; each later row shows it only when its date differs
                // from the previous row's. Example: nativeTimes on days A, A, B show headers on
                // rows 0 and 2.
                if (position == 0) {
                    tv_day.setText(day);
                    tv_day.setVisibility(View.VISIBLE);
                } else if (position < message.size()) {
                    String day2 = ConvertUtil.convertToDate(message.get(position - 1).getNativeTime());
                    if (!day2.equals(day)) {
                        tv_day.setVisibility(View.VISIBLE);
                        tv_day.setText(day);
                    }
                }

                TextView time = (TextView) view.findViewById(R.id.textView2);
                TextView message1 = (TextView) view.findViewById(R.id.textView1);
                TextView feedback = (TextView) view.findViewById(R.id.textView3);

                ImageView mResend = (ImageView) view.findViewById(R.id.resend);
                mResend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reSend(tempPosition);
                    }
                });

                if (message.get(tempPosition).message == null) {
                    message1.setText(message.get(tempPosition).readFromDatabase);
                } else {
                    message1.setText(message.get(tempPosition).message);
                }
                time.setText(ConvertUtil.convertToTime(message.get(position).nativeTime));
                feedback.setText(message.get(position).feedback);
                // The resend icon appears only when the feedback equals the localized send-failed
                // text.
                if (getResources().getString(R.string.send_failed).equals(message.get(position).feedback)) {
                    mResend.setVisibility(View.VISIBLE);
                }
                // Long-press on the bubble offers deletion of this row.
                deleteMsg(message1, position, message.get(position).nativeTime);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_left_new_interactive_baby, null);

                // 日期文字处理
                String day = ConvertUtil.convertToDate(message.get(position).getNativeTime());
                TextView tv_day = (TextView) view.findViewById(R.id.textView4);
                if (position == 0) {
                    tv_day.setText(day);
                    tv_day.setVisibility(View.VISIBLE);
                } else if (position < message.size()) {
                    String day2 = ConvertUtil.convertToDate(message.get(position - 1).getNativeTime());
                    if (!day2.equals(day)) {
                        tv_day.setVisibility(View.VISIBLE);
                        tv_day.setText(day);
                    }
                }


                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_len);
                TextView tv = (TextView) view.findViewById(R.id.textView1);
                TextView tv2 = (TextView) view.findViewById(R.id.textView2);
                TextView sos = (TextView) view.findViewById(R.id.textView3);
                ImageView babyPicture = (ImageView) view.findViewById(R.id.imageView1);
                // All incoming rows share the one decoded icon.
                showBabyPicture(babyPicture);

                ImageView smallPoint = (ImageView) view.findViewById(R.id.iv_samll_point);
                // isRead 1 hides the unread dot.
                if (message.get(position).isRead == 1) {
                    smallPoint.setVisibility(View.GONE);
                }
                // A len of exactly 10 hides the sos label and gets the narrower bar set below.
                if (message.get(position).len == 10) {
                    sos.setVisibility(View.GONE);
                }
                tv.setText(message.get(position).len + "'");
                tv2.setText(ConvertUtil.convertToTime(message.get(position).nativeTime));
                ImageView iv_record = (ImageView) view.findViewById(R.id.iv_record);
                // 点击了一条互动记录之后的操作
                AnimationDrawable ad = (AnimationDrawable) iv_record.getDrawable();


                // Rebinding restores the playing state: only the row at currentPlaying animates,
                // the rest stop on frame 2.
                if (position == currentPlaying) {
                    ad = (AnimationDrawable) iv_record.getDrawable();
                    ad.start();
                    currentAnimation = ad;
                } else {
                    ad = (AnimationDrawable) iv_record.getDrawable();
                    ad.stop();
                    ad.selectDrawable(2);
                }
                final AnimationDrawable temp = ad;
                ll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on the playing row stops it and returns; a tap on another row
                        // stops the current playback before starting the new one.
                        if (currentPlaying != -1) {
                            if (currentPlaying == tempPosition) {
                                stopRecord();
                                currentAnimation.stop();
                                currentAnimation.selectDrawable(2);
                                currentPlaying = -1;
                                return;
                            } else {
                                currentAnimation.stop();
                                stopRecord();
                                currentAnimation.selectDrawable(2);
                            }
                        }

                        // First play marks the record read in memory at once and in the database
                        // on a pool thread, matched by token.
                        if (message.get(tempPosition).getIsRead() == 0) {
                            message.get(tempPosition).setIsRead(1);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    updateDatabase(message.get(tempPosition).getToken());
                                }
                            };
                            EventHandlingPoolUtils.newInstance().execute(runnable);
                            smallPoint.setVisibility(View.GONE);
                        }
                        // 音频文件存在则播放，否则提示用户

                        String path = ConstantParams.audioPath + message.get(position).url;
                        File file = new File(path);
                        // Audio is looked up by url under audioPath; a missing file only shows a
                        // toast and leaves the playback state unchanged.
                        if (file.exists()) {
                            playRecord(path);
                            temp.start();
                            currentPlaying = tempPosition;
                            currentAnimation = temp;
                        } else {
                            // 如果不存在，告知用户不能播放
                            ToastUtil.show(NewInteractiveBaby.this, R.string.can_not_find_file_may_be_deleted);
                        }
                    }


                });
                DisplayMetrics dm = new DisplayMetrics();
                dm = getResources().getDisplayMetrics();
                ViewGroup.LayoutParams lp = ll.getLayoutParams();
                // 根据有没有SOS标记调整语音条宽度
                if (message.get(position).len == 10) {
                    // Width in pixels scales with display density: at density 2.0 a len-10 bar is
                    // 200 px and any other 300 px.
                    lp.width = (int) (100 * dm.density);
                } else {
                    lp.width = (int) (150 * dm.density);
                }
                deleteMsg(ll, position, message.get(position).nativeTime);
            }
            return view;
        }

    }


    /**
     * 此方法用于停止播放互动信号
     */
    private void stopRecord() {
        // Releases the player held by AudioUtils; callers reset the animation and currentPlaying
        // themselves.
        AudioUtils audio = AudioUtils.newIntance();
        audio.MediaplayerRelease();
    }

    /**
     * 此方法用于播放互动信号
     *
     * @param path
     */
    private void playRecord(String path) {
        // The completion listener is attached after playAudio to the player
        // AudioUtils.mediaplayer() returns; on completion it clears currentPlaying, rests the
        // animation on frame 2 and redraws.
        AudioUtils.newIntance().playAudio(this, path);
        Log.e("当前URL", path);
        AudioUtils.mediaplayer().setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentPlaying = -1;
                currentAnimation.stop();
                currentAnimation.selectDrawable(2);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 长按消息后，弹出删除选项
     */
    private void deleteMsg(View view, final int position, final long time) {

        // Long-press opens a confirmation dialog; on OK the row is removed from the database, by
        // nativeTime and device, and from the list. A playing row is stopped first so
        // currentPlaying does not point at a removed position.
        view.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                final AlertDialog_Message msgDia = new AlertDialog_Message(NewInteractiveBaby.this);
                msgDia.setTitle(getString(R.string.hint));
                msgDia.setMessage(getString(R.string.comment_detail));
                msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentPlaying == position) {
                            currentAnimation.stop();
                            stopRecord();
                            currentPlaying = -1;
                            currentAnimation = null;
                        }
                        deleteFromDatabase(time);
                        message.remove(position);
                        mAdapter.notifyDataSetChanged();
                        msgDia.dismiss();
                    }
                });
                String text = getString(R.string.cancel);
                msgDia.setNegativeButton(text, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgDia.dismiss();
                    }
                });
                return true;
            }

        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with registration in onCreate; the cursor is closed here because it
        // outlives every load task.
        unregisterReceiver(receiver);
        if (cursor != null)
            cursor.close();
    }

    /**
     * 向数据库写入一条宝宝互动数据
     *
     * @param dateTime
     * @param text
     * @param feedback
     * @param audio_path
     * @param len
     * @param deviceID
     * @param token
     * @param nativeTime
     */
    private void writeToDatabase(long dateTime, String text, String feedback, String audio_path, int len,
                                 String deviceID, String token, long nativeTime) {
        // Each row is inserted with isRead 0. The token is recorded as stored only when one is
        // given and insert did not return -1, so a failed insert leaves the record to be fetched
        // on a later poll.
        BabyInteraction data = new BabyInteraction(getApplicationContext(), dateTime, text, feedback, audio_path, len,
                deviceID, token, nativeTime, 0);
        long insert = data.insert();
        if (token != null) {
            if (insert != -1) {
                writeToSharePreference(NewInteractiveBaby.this, token);
            }
        }

    }

    /**
     * 刷新方式
     * true 下拉刷新
     * false 其他情况
     */
    public ArrayList<Bean_InteractiveMesage> getMoreData(boolean isRefresh, int limit, int offset) {
        // Reads up to limit rows from the shared cursor, which is newest first, and returns them
        // oldest first. A normal load starts from the first row; a refresh continues after the row
        // where the previous call stopped. A null or empty cursor gives an empty list.
        boolean isHasData;
        ArrayList<Bean_InteractiveMesage> tempMessage = new ArrayList<Bean_InteractiveMesage>();
        // Grows the page size by 5 whenever the list already holds more items than it.
        if (currentOffset < message.size()) {
            currentOffset += 5;
        }
        if (cursor == null || cursor.getCount() == 0) {
            return tempMessage;
        }
        if (!isRefresh) {
            isHasData = cursor.moveToFirst();
        } else {
            isHasData = cursor.moveToNext();
        }
        if (isHasData) {
            do {
                // Each later row is older, so it goes to the front. Example: cursor times 50, 40,
                // 30 with limit 5 produce [30, 40, 50].
                if (tempMessage.size() == 0) {
                    tempMessage.add(getDataFromCursor(cursor));
                } else {
                    tempMessage.add(0, getDataFromCursor(cursor));
                }
                // Leaving through break keeps the cursor on the last row read, so the next
                // refresh's moveToNext continues with the next older row.
                limit--;
                if (limit == 0) {
                    break;
                }
            } while (cursor.moveToNext());
        }

        return tempMessage;
    }

    /**
     * Builds a bean from the current row; the text column goes through convertToEmoj so emoticon
     * characters show as images.
     */
    private Bean_InteractiveMesage getDataFromCursor(Cursor cursor) {
        int index_audio = cursor.getColumnIndex("audiopath");
        int index_audioLen = cursor.getColumnIndex("len");
        int index_msg = cursor.getColumnIndex("text");
        int index_date = cursor.getColumnIndex("dateTime");
        int index_feedback = cursor.getColumnIndex("feedback");
        int index_nativeTime = cursor.getColumnIndex("nativeTime");
        int index_token = cursor.getColumnIndex("token");
        int index_isRead = cursor.getColumnIndex("isread");
        String audio = cursor.getString(index_audio);
        int len = cursor.getInt(index_audioLen);
        String msg = cursor.getString(index_msg);
        long date = cursor.getLong(index_date);
        long nativeTime = cursor.getLong(index_nativeTime);
        String feedback = cursor.getString(index_feedback);
        String token = cursor.getString(index_token);
        int isRead = cursor.getInt(index_isRead);
        return new Bean_InteractiveMesage(audio, null, len, feedback, date, convertToEmoj(msg), nativeTime, isRead, token);
    }

    /**
     * @return 此方法用于查询数据库相应的设备Cursor
     */
    private boolean getCursor() {
        // Queries every row of the current device newest first into the shared cursor. Returns
        // whether the result has a row; false for a null or closed cursor.
        Log.e("getCursor ", "设备id " + DemoApplication.getInstance().deviceId);
        String selection = "did=?";
        String[] selectionArgs = {DemoApplication.getInstance().deviceId};
        String orderby = "nativeTime desc ";
        cursor = BabyInteraction.selectWithQuery(getApplicationContext(), null,
                selection,
                selectionArgs, orderby);
        return cursor != null && !cursor.isClosed() ? cursor.moveToFirst() : false;
    }

    /**
     * 此方法用于 更新数据库指定消息的发送状态
     *
     * @param time     更改指定项的时间戳
     * @param feedback 更改指定项的发送状态
     * @param token
     */
    private void updateToDatabase(long time, String feedback, String token) {
        // Sets the send status and token and stamps dateTime with now; the row is found by
        // nativeTime and device and keeps its nativeTime, so later updates keyed on it still
        // match.
        BabyInteraction data = new BabyInteraction(getApplicationContext());
        data.setFeedback(feedback);
        data.setToken(token);
        data.setDateTime(getCurrentTimeInMillis());
        String whereClause = "nativeTime=? and did=?";
        String[] whereArgs = {String.valueOf(time), DemoApplication.getInstance().deviceId};
        data.update(whereClause, whereArgs);

    }

    /**
     * 此方法用于 删除数据库指定消息
     *
     * @param time 删除指定项的时间
     */
    private void deleteFromDatabase(long time) {
        // Deletes the current device's rows whose nativeTime equals time; rows written within the
        // same second share a nativeTime and go together.
        BabyInteraction data = new BabyInteraction(getApplicationContext());
        String whereClause = "nativeTime=? and did=?";
        String[] whereArgs = {String.valueOf(time), DemoApplication.getInstance().deviceId};
        data.delete(whereClause, whereArgs);
    }

    /**
     * @param str
     * @return 此方法多用于消息转表情的操作
     */
    private SpannableStringBuilder convertToEmoj(String str) {
        // Copies str one UTF-16 char at a time; each char equal to a charList entry gets an
        // ImageSpan from the drawable at the same index. Example: "Hi♥" puts drawableList[2] over
        // index 2. A null input returns null.
        SpannableStringBuilder ssb;
        if (str == null) {
            ssb = null;
        } else {
            ssb = new SpannableStringBuilder();
            for (int pos = 0; pos < str.length(); pos++) {
                String temp = str.substring(pos, pos + 1);
                ssb.append(temp);
                for (int i = 0; i < charList.length; i++) {
                    if (charList[i].equals(temp)) {
                        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), drawableList[i]);
                        ImageSpan is2 = new ImageSpan(getApplicationContext(), bitmap2);
                        ssb.setSpan(is2, pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return ssb;
    }

    /**
     * 清空消息(删除)
     */
    protected void cleanMsgDialog() {
        // Confirmation for deleting every message of the device; on OK any playback is stopped
        // before cleanmsg runs.
        final AlertDialog_Message msgDia = new AlertDialog_Message(NewInteractiveBaby.this);
        msgDia.setTitle(getString(R.string.hint));
        msgDia.setMessage(getString(R.string.comment_detail_delete_all_message));
        msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentPlaying != -1) {
                    currentAnimation.stop();
                    stopRecord();
                    currentPlaying = -1;
                    currentAnimation = null;
                }
                cleanmsg();
                msgDia.dismiss();
            }
        });
        msgDia.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                msgDia.dismiss();
            }
        });
    }

    /**
     * Deletes all of this device's rows off the main thread; afterwards the shared cursor is
     * closed and set to null, so getMoreData returns nothing until the next getCursor, and the
     * list is emptied.
     */
    protected void cleanmsg() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                BabyInteraction data = new BabyInteraction(getApplicationContext());
                String whereClause = "did=?";
                String[] whereArgs = {DemoApplication.getInstance().deviceId};
                data.delete(whereClause, whereArgs);
                return "ok";
            }

            @Override
            protected void onPostExecute(String result) {
                if ("ok".equals(result)) {
                    cursor.close();
                    cursor = null;
                    message.clear();
                    mAdapter.notifyDataSetChanged();
                }else if ("false".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.delete_failed_retry, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * 从服务器上获取宝宝互动声音文件，根据返回的JSON值。再去解析并下载JSON里面的声音文件
     */
    private void getHelloRecordFromService(final boolean isAutoRefresh) {
        /**
         * 自动刷新行为(获得数据之后，添加一整段的数据到数据库，表示有新数据到来)
         * 常规行为(获取数据之后，操作数据库，显示数据库里前几条内容，并给出相应标识)
         */
        currentAsyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                Log.e("当前线程名---------", "------------" + Thread.currentThread().getName());
                // Set on the worker thread and cleared in onPostExecute.
                isDownload = true;
                String msgToken = null;
                HttpUtils httpUtil = HttpUtils.newInstance(getApplicationContext());
                CSSResult<Integer, String> recList = httpUtil.getRecList(DemoApplication.getInstance().deviceId);
                // Auto-refresh only downloads new records into autoDownloadTemp and reports
                // "autoRefresh"; a non-200 status returns null and nothing is merged. The normal
                // path downloads without collecting, requeries the device's rows and reads a page,
                // reporting "ok" whether or not the server call succeeded.
                if (isAutoRefresh) {
                    if (recList.getStatus() == 200) {
                        parseHelloRecordListJSON(recList.getResp(), true);
                        msgToken = "autoRefresh";
                    }
                } else {
                    if (recList.getStatus() == 200) {
                        parseHelloRecordListJSON(recList.getResp(), false);
                        getCursor();
                        ArrayList<Bean_InteractiveMesage> moreData = getMoreData(false, currentOffset + 5, 0);
                        if (moreData != null) {
                            msgToken = "ok";
                        }
                    } else {
                        getCursor();
                        ArrayList<Bean_InteractiveMesage> moreData = getMoreData(false, currentOffset + 5, 0);
                        if (moreData != null) {
                            msgToken = "ok";
                        }
                    }
                }
                return msgToken;
            }

            @Override
            protected void onPostExecute(String result) {
                progress.setVisibility(View.GONE);
                if ("ok".equals(result)) {
                    // When the main page is on a tab other than 1, a "mainPage" broadcast with the
                    // ShowPoint extra is sent.
                    if (MainPage.currentTab != 1) {
                        Intent intent = new Intent();
                        intent.setAction("mainPage");
                        intent.putExtra("NewInteractiveBaby", "ShowPoint");
                        sendBroadcast(intent);
                    }

                    mAdapter.notifyDataSetChanged();
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else if ("autoRefresh".equals(result) && autoDownloadTemp.size() != 0) {
                    // Records are merged, sorted and announced only when this run downloaded
                    // something.
                    setVoiceVibrator();
                    message.addAll(autoDownloadTemp);
                    Collections.sort(message);
                    mAdapter.notifyDataSetChanged();
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                // Cleared on the main thread after the UI update, so the refresh button,
                // pull-to-refresh and polling can start a download again.
                isDownload = false;

            }
        }.execute();
    }

    /**
     * Runs on the download task's worker thread, hence the post calls for view updates. For each
     * entry the token is the third colon-separated field of "cb"; tokens already marked locally
     * are skipped and the rest downloaded one by one. Example: a cb of "x:y:z" yields "z". A parse
     * failure returns early.
     */
    private void parseHelloRecordListJSON(String jsonStr, boolean isAutoRefresh) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final int tempArrayLength = jsonArray.length();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject opt = jsonArray.optJSONObject(i);
            String token = opt.optString("cb").split(":")[2];
            final int currentNumber = i;
            if (!isInNative(getApplicationContext(), token)) {
                // Progress text shows the zero-based index and the total, e.g. "2/5" while the
                // third entry is fetched.
                showDownloadProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("", "正在下载" + currentNumber + "/" + tempArrayLength);
                        showDownloadProgress.setText(getString(R.string.download_hello_rec) + currentNumber + "/" + tempArrayLength);
                    }
                });
                doDownloadRecord(token, isAutoRefresh);
            }
        }
        // Runs after the loop, clearing the text and hiding the progress layout whether or not
        // anything was downloaded.
        progress.post(new Runnable() {
            @Override
            public void run() {
                showDownloadProgress.setText("");
                progress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 将指定token的消息标记为已读，不带异步处理和其他操作
     *
     * @param token
     */
    private void updateDatabase(String token) {
        // Sets isRead to 1 on every row with this token; it runs synchronously, so callers use a
        // worker thread.
        BabyInteraction baby = new BabyInteraction(getApplicationContext());
        baby.setIsRead(1);
        String whereClause = "token=?";
        String[] whereArgs = {token};
        baby.update(whereClause, whereArgs);
    }


    /**
     * 下载宝宝互动信号声音文件，并写入本地数据库
     */
    private void doDownloadRecord(String tk, boolean isAutoRefresh) {

        // Fetches the record's metadata (fn, r, len, ts) for token tk and, on status 200,
        // downloads the audio bytes. The file is saved under audioPath only when bytes arrived and
        // fn is a plain file name; a row is then inserted with ts as both dateTime and nativeTime,
        // which also marks tk as stored. A JSON error skips this record.
        CSSResult<Integer, String> audioResource = HttpUtils.newInstance(getApplicationContext()).getAudioResource(
                DemoApplication.getInstance().deviceId, tk, true);
        if (audioResource.getStatus() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(audioResource.getResp());
                String fn = jsonObject.getString("fn");
                String audioReceipt = jsonObject.getString("r");
                String len = jsonObject.getString("len");
                long ts = jsonObject.getLong("ts");

                byte[] downloadFile = HttpUtils.newInstance(getApplicationContext()).downloadFile(DemoApplication.getInstance().deviceId,
                        audioReceipt, fn, "1");
                if (downloadFile != null && isPlainFileName(fn)) {
                    AudioUtils.newIntance().downloadAudioFile(ConstantParams.audioPath + fn, downloadFile);
                    writeToDatabase(ts, null, null, fn, Integer.parseInt(len), DemoApplication.getInstance().deviceId, tk, ts);
                    // Auto-refresh also keeps a bean for onPostExecute to merge into the visible
                    // list.
                    if (isAutoRefresh) {
                        autoDownloadTemp.add(new Bean_InteractiveMesage(fn, null, Integer.parseInt(len), null, ts, null, ts, 0, tk));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Accepts only a bare file name: empty, ".", ".." and names with a directory part are
     * rejected, because File.getName keeps only the last segment. Example: "a/b.amr" yields
     * "b.amr", which differs, so it is refused.
     */
    private static boolean isPlainFileName(String name) {
        return name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }


    /**
     * Loads rows from the shared cursor on a worker thread. A normal load requeries and replaces
     * the list; a refresh continues the existing cursor and prepends older rows. isGetData stays
     * set for the task's duration so other loads are skipped.
     */
    class GetDataFromDatabase extends AsyncTask<String, Void, ArrayList<Bean_InteractiveMesage>> {
        private boolean isRefresh;
        private int limit;
        private int offset;

        public GetDataFromDatabase(int limit, int offset, boolean isRefresh) {
            this.limit = limit;
            this.offset = offset;
            this.isRefresh = isRefresh;
        }

        @Override
        protected ArrayList<Bean_InteractiveMesage> doInBackground(String... params) {
            Log.e("  doInBackground  ", String.valueOf(cursor) + "  cursor");
            // Set on the worker thread and cleared in onPostExecute.
            isGetData = true;
            if (!isRefresh) {
                getCursor();
            }
            ArrayList<Bean_InteractiveMesage> moreData = getMoreData(isRefresh, limit, offset);
            return moreData;
        }

        @Override
        protected void onPostExecute(ArrayList<Bean_InteractiveMesage> result) {
            if (isRefresh) {
                refresh.setRefreshing(false);
                // Older rows go in front, keeping the list oldest first.
                message.addAll(0, result);
            } else {
                message.clear();
                message.addAll(result);
            }
            if ("true".equals(result)) {
                Collections.sort(message);
            }

            mAdapter.notifyDataSetChanged();
            Log.e("  onPostExecute  ", message.hashCode() + "  " + result.hashCode());
            isGetData = false;
            // Recycles the icon displaced by getBitmapIcon now that the redraw has moved the rows
            // to the new one.
            if (tempBitmap != null && tempBitmap != bitmap) {
                tempBitmap.recycle();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Polling loop: the first run comes 2 s after onResume, then one every 5 s while isLoop is
     * true. Each tick reschedules itself before deciding, and starts an auto-refresh only when no
     * download or database load is running. Once onPause clears isLoop, the next tick returns
     * without rescheduling.
     */
    private void doLoop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoop) {
                    handler.postDelayed(this, 5000);
                } else {
                    return;
                }
                if (!isDownload && !isGetData) {
                    Log.e("", "执行一次下载");
                    autoDownloadTemp.clear();
                    getHelloRecordFromService(true);
                }
            }
        }, 2000);
    }

    /**
     * Send handler. It is blocked while record downloads show progress or a send is outstanding.
     * The picker and keyboard close; blank text shows a hint, text with disallowed characters a
     * warning, and otherwise a placeholder row with the sending status is appended and sent by SMS
     * after confirmation, or by HTTP.
     */
    private OnClickListener mSendMessage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (progress.getVisibility() == View.VISIBLE) {
                ToastUtil.show(NewInteractiveBaby.this, R.string.record_file_loading_can_not_send_sms);
            } else if (isUpload) {
                ToastUtil.show(getApplicationContext(), R.string.sending_message_);
            } else {
                isEmotionShow = false;
                imm.hideSoftInputFromWindow(mEt_input.getApplicationWindowToken(), 0);
                getSupportFragmentManager().beginTransaction().hide(emotion).commit();
                btnBind.setImageResource(R.drawable.icon_emotion_normal);

                String str = mEt_input.getText().toString();
                char[] c = str.toCharArray();
                for (int i = 0; i < c.length; i++) {
                    Log.e("当前输入", c[i] + " ");
                }
                if (isIllegal(str)) {


                    if (isCharIllegal(str)) {
                        ToastUtil.show(NewInteractiveBaby.this, R.string.contains_illegal_characters_send_again_after_check);
                    } else {
                        // 安徽版下短信发送消息分支
                        boolean isAnHui = PT33Manager.isSendBySms(NewInteractiveBaby.this, currentDeviceId);
                        if (isAnHui) {
                            final AlertDialog_Message adMsg = new AlertDialog_Message(NewInteractiveBaby.this);
                            adMsg.setTitle(R.string.hint);
                            adMsg.setMessage(R.string.bongbongbear_will_send_info_by_sms);
                            adMsg.setPositiveButton(R.string.ok, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 向消息列表插入一条本地消息，显示的Feedback是"消息发送中"
                                    message.add(new Bean_InteractiveMesage(null, mEt_input.getText(), -1,
                                            getResources().getString(R.string.sending_message_), 0, null,
                                            getCurrentTimeInMillis(), 0, null));
                                    mAdapter.notifyDataSetChanged();
                                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                    // Index of the just-appended placeholder, passed along so the
                                    // send result updates that row.
                                    currentMessagePos = message.size() - 1;
                                    String currentSimCode = DemoApplication.getInstance().simCode;
                                    Log.e("currentSimCode", currentSimCode + "");

                                    // The SMS result arrives later through the receiver; isUpload
                                    // stays set until then.
                                    sendMessageBySms(str, false, currentMessagePos);
                                    adMsg.dismiss();
                                    mEt_input.setText("");
                                }
                            });
                            adMsg.setNegativeButton(R.string.cancel, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    adMsg.dismiss();
                                }
                            });
                        } else {
                            // 向消息列表插入一条本地消息，显示的Feedback是"消息发送中"
                            message.add(new Bean_InteractiveMesage(null, mEt_input.getText(), -1,
                                    getResources().getString(R.string.sending_message_), 0, null,
                                    getCurrentTimeInMillis(), 0, null));
                            mAdapter.notifyDataSetChanged();
                            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            currentMessagePos = message.size() - 1;
                            new UpdateMessage(str, false, currentMessagePos).execute();
                            mEt_input.setText("");
                        }

                    }
                } else {
                    // 输入为空时候的提示语
                    ToastUtil.show(NewInteractiveBaby.this, getString(R.string.sendMessageIllegalMessage));
                    ToastUtil.reset();
                }

            }
        }
    };

    /**
     * Sends text over HTTP for the row at pos. The bean is captured at construction, so the result
     * updates that bean even if the list is reloaded meanwhile. The background step writes the
     * database and sets feedback; onPostExecute shows a toast, redraws and clears isUpload.
     */
    class UpdateMessage extends AsyncTask<String, Void, CSSResult<Integer, String>> {
        String text;
        boolean isReSend;
        int pos;
        Bean_InteractiveMesage item;

        public UpdateMessage(String string, boolean reSend, int pos) {
            this.text = string;
            this.isReSend = reSend;
            this.pos = pos;
            this.item = message.get(pos);

        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            isUpload = true;
            CSSResult<Integer, String> result = HttpUtils.newInstance(NewInteractiveBaby.this).babyInteraction(
                    DemoApplication.getInstance().deviceId, text);
            // On 200 the server's tk becomes the row's token; a resend updates the existing row
            // found by its old nativeTime, a first send inserts a row stamped with the current
            // second, and the bean's nativeTime is then set to now.
            if (result.getStatus() == 200) {
                item.feedback = getString(R.string.send_success);
                if (isReSend) {
                    // 如果是重发，原消息存在，更改点击的消息即可
                    updateToDatabase(item.getNativeTime(), getString(R.string.send_success),
                            getToken(result.getResp()));
                    item.setToken(getToken(result.getResp()));
                } else {
                    // 直接发送，写入数据库
                    writeToDatabase(0, text,
                            getString(R.string.send_success), null, -1,
                            DemoApplication.getInstance().deviceId, getToken(result.getResp()),
                            getCurrentTimeInMillis());
                    item.setToken(getToken(result.getResp()));
                }
                item.setNativeTime(getCurrentTimeInMillis());
            } else {
                // On failure a first send is still stored, using the bean's own nativeTime so a
                // later resend can find it; a resend only rewrites the feedback.
                item.feedback = getString(R.string.send_failed);
                if (isReSend) {
                    // 重发，表示数据存在
                    updateToDatabase(item.getNativeTime(), getString(R.string.send_failed), null);
                } else {
                    // 首次发送，数据不存在，直接向数据库加数据
                    writeToDatabase(0, text,
                            getString(R.string.send_failed), null, -1,
                            DemoApplication.getInstance().deviceId, null, item.getNativeTime());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            super.onPostExecute(result);
            // Clears the input again, which also covers resends started from the list.
            mEt_input.setText("");
            if (result.getStatus() == 200) {
                ToastUtil.show(NewInteractiveBaby.this, R.string.send_sms_success);
            } else {
                ToastUtil.show(NewInteractiveBaby.this, R.string.send_sms_failed);
            }
            mAdapter.notifyDataSetChanged();
            isUpload = false;
        }
    }

    /**
     * Time in ms of the last back press that showed the exit hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                long secondTime = System.currentTimeMillis();
                // Example: a press at 10000 ms with firstTime 0 only shows the hint and records
                // 10000; a second press at 11500 ms is 1500 ms later and finishes every activity
                // of the app.
                if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                    ToastUtil.show(NewInteractiveBaby.this, R.string.press_again_to_quit_app);
                    firstTime = secondTime;// 更新firstTime
                    return true;
                } else {// 两次按键小于2秒时，退出应用
                    DemoApplication.getInstance().finishActivities();
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback and rests the row animation on frame 2.
        if (currentAnimation != null) {
            stopRecord();
            currentAnimation.stop();
            currentAnimation.selectDrawable(2);
            currentPlaying = -1;
        }
        // A running download is cancelled and its flag cleared so polling after the next onResume
        // can start a fresh one.
        if (currentAsyncTask != null) {
            if (isDownload) {
                Log.e("停止下载---------", "-------------------------");
                currentAsyncTask.cancel(true);
                progress.setVisibility(View.GONE);
                isDownload = false;
            }
        }
        // Ends the polling chain at its next tick.
        isLoop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedConfig sc = new SharedConfig(NewInteractiveBaby.this);
        String username = sc.GetConfig().getString("UserI", null);
        // Alert settings are per user: the preferences file name is the stored user name plus
        // "system_setting", and both switches default to on.
        SharedPreferences sp = getSharedPreferences(username + "system_setting", Context.MODE_PRIVATE);
        isVibrate = sp.getBoolean("vibrate", true);
        isVoice = sp.getBoolean("voice", true);

        isLoop = true;

        // Restarts polling, which onPause stopped.
        doLoop();

    }

    /**
     * 安徽版短信发送
     *
     * @param msg
     * @param isReSend
     * @param pos
     */
    private void sendMessageBySms(String msg, boolean isReSend, int pos) {
        // Marks a send as outstanding until the receiver sees its result. The bundle carries tag,
        // resend, msg and pos, the keys the receiver reads back to match the result to this screen
        // and to the placeholder row.
        isUpload = true;
        String currentSimCode = DemoApplication.getInstance().simCode;
        Bundle bundle = new Bundle();
        bundle.putString("tag", SMS_TAG);// 对发送结果进行标记
        bundle.putBoolean("resend", isReSend);// 重发 为true
        bundle.putString("msg", msg);
        bundle.putInt("pos", pos);
        PT33Manager.sendSMSToWatch(this, currentSimCode, msg, bundle);
    }
}
