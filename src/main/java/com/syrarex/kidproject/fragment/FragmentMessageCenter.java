/*
 * Shows the current device's alert messages as a list, with a "date" header row before each day's
 * "content" rows, and the headers pinned by PinnedSectionListView. getData starts MyAsyncTask,
 * which can first pull new events from the server with getDataFromInternet and then always
 * rebuilds the list from pushmsg_table with getFromDatabase. The host activity, cast to
 * TakeCareDaily, drives an edit mode through setEditShow, setAllBoxCheck, setDelete and
 * setEditHide. The delInfo map holds each row's check state for that mode. A "refreshNewMessage"
 * broadcast, or a device change seen in onResume, reloads from the table only.
 */
package com.syrarex.kidproject.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.activity.Activity_MessageCenterDetail;
import com.syrarex.kidproject.activity.TakeCareDaily;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customView.PinnedSectionListView;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_Message;
import com.syrarex.kidproject.db.PushMessage;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.GpsCorrect;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.RuleUtil;
import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class FragmentMessageCenter extends Fragment {

    private PinnedSectionListView mListView;

    /**
     * Rows in display order, mixing header and message rows. Each finished load replaces this
     * field with a copy of the result, so the adapter always reads through the field and keeps no
     * list of its own.
     */
    ArrayList<PushMessage> pushMsgData = new ArrayList<PushMessage>();

    private TextView tvEmptyPrompt;

    MyAdapter adapter;

    private String currentDeviceId;

    /**
     * Check state per row object. setEditShow, setAllBoxCheck and deleteInfos put an entry for
     * every row, and cleanList empties it. The checkbox code unboxes these values, so a row needs
     * an entry before its checkbox is bound.
     */
    private HashMap<PushMessage, Boolean> delInfo = new HashMap<PushMessage, Boolean>();

    /**
     * Select-all state. setDeleteEvents compares it with the checked count so that the activity is
     * told only when that state flips.
     */
    protected boolean isAllCheck;

    /**
     * Set by setDelete's scan when at least one message row is checked, and reset before the
     * confirm dialog is built.
     */
    private boolean hasCheck;

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("refresh");
            Log.e("MsgCenter ", "  " + msg);
            // Only the "getFromDatabase" extra triggers a reload, and not while editing, as with a
            // pull-to-refresh. That reload reads the local table without contacting the server.
            if (!"getFromService".equals(msg) && "getFromDatabase".equals(msg) && !isEditShow)
                getData(false);
        }
    };

    private SwipeRefreshLayout refresh;
    private LayoutInflater inflater2;

    boolean isUpload = false;

    /**
     * Becomes true 300 ms after edit mode starts. Until then setPushMsgView plays the slide-in
     * animation on each checkbox it binds, so only rows drawn as edit mode opens are animated.
     */
    private boolean isCheckBoxShow;

    String inputNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept because setPushMsgView inflates every row view from it.
        inflater2 = inflater;
        View rootView = inflater.inflate(
                R.layout.fragment_message_center, null);
        mListView = (PinnedSectionListView) rootView
                .findViewById(R.id.pinnedSectionListView);
        tvEmptyPrompt = (TextView) rootView.findViewById(R.id.tv_empty_prompt);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        listViewSetOnItemClick();

        refresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);
        refresh.setColorScheme(R.color.blue_bright, R.color.green_light,
                R.color.orange_light, R.color.red_light);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull gesture during edit mode is cancelled at once, so the rows and delInfo
                // are not replaced under the checkboxes.
                if (isEditShow) {
                    refresh.setRefreshing(false);
                } else {
                    getData(true);
                }
            }
        });

        // Remembered so onResume can tell when the application switched to another device.
        currentDeviceId = DemoApplication.getInstance().deviceId;
        // getData does not start the spinner itself, so it is turned on here; onPostExecute turns
        // it off.
        refresh.setRefreshing(true);
        getData(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshNewMessage");
        // Registered with the view and unregistered in onDestroyView, so the pair follows the
        // view's lifecycle.
        getActivity().registerReceiver(receiver, filter);

        return rootView;
    }

    private void listViewSetOnItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                doShowPushMsg(position);
            }
        });
    }


    /**
     * The event's cb string itself is the preference key, with the value true. isPushMsgExist
     * reads the same key and gets false when it is absent. Mode 0 is private mode.
     */
    private void storePushMsgCB(String cb) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PUSH_TOKEN", 0);
        sharedPreferences.edit().putBoolean(cb, true).commit();
    }

    private boolean isPushMsgExist(String cb) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PUSH_TOKEN", 0);
        return sharedPreferences.getBoolean(cb, false);
    }


    private void doShowPushMsg(int pos) {

        // pos indexes pushMsgData directly, so it counts header rows too. Tapping a header opens
        // nothing.
        PushMessage pushMessage = pushMsgData.get(pos);

        if (!pushMessage.getType().equals("date")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), Activity_MessageCenterDetail.class);
            intent.putExtra("latitude", pushMessage.getLatitude());
            intent.putExtra("longitude", pushMessage.getLongitude());
            intent.putExtra("radius", pushMessage.getRange());
            intent.putExtra("time", pushMessage.getDateTime());
            intent.putExtra("title", pushMessage.getTitle());
            intent.putExtra("message", pushMessage.getMessage());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
        Log.e("onDestroyView", "onDestroyView");
    }


    public boolean hasInfo() {
        return pushMsgData.size() == 0 ? false : true;
    }

    boolean isEditShow = false;

    /**
     * Shows checkboxes and marks every row, headers included, unchecked. The list is redrawn
     * before delInfo is filled; this works because getView runs later on the UI thread.
     */
    public void setEditShow() {
        isEditShow = true;
        adapter.setBoxVisible(true);
        adapter.notifyDataSetChanged();
        if (pushMsgData.size() > 0) {
            for (int i = 0; i < pushMsgData.size(); i++) {
                delInfo.put(pushMsgData.get(i), false);
            }
        }
        // Lets the rows drawn now animate their checkboxes; rows bound after 300 ms appear without
        // the animation.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                isCheckBoxShow = true;
            }
        }, 300);
    }

    /**
     * Also drops every check state through cleanList. Entering edit mode again refills delInfo.
     */
    public void setEditHide() {
        isEditShow = false;
        isAllCheck = false;
        isCheckBoxShow = false;
        adapter.setBoxVisible(false);
        adapter.notifyDataSetChanged();
        cleanList();
    }

    /**
     * Marks header rows as well as message rows, then rebinds all checkboxes from delInfo.
     */
    public void setAllBoxCheck(boolean isChecked) {
        isAllCheck = isChecked;
        for (int i = 0; i < pushMsgData.size(); i++) {
            delInfo.put(pushMsgData.get(i), isChecked);
        }
        adapter.notifyDataSetChanged();
    }

    public void setDelete() {

        // Looks only at message rows and stops at the first checked one; a checked header alone
        // does not count.
        for (int i = 0; i < pushMsgData.size(); i++) {
            if (pushMsgData.get(i).getType().equals("content")) {
                if (delInfo.get(pushMsgData.get(i))) {
                    hasCheck = true;
                    break;
                }
            }
        }

        // The confirm button runs deleteInfos. If no rows remain, it shows the empty prompt and
        // calls setAllCheckDefault on the activity to reset its select-all control.
        if (hasCheck) {
            hasCheck = false;
            final AlertDialog_Message delDia = new AlertDialog_Message(
                    getActivity());
            delDia.setTitle(R.string.hint_for_delete);
            delDia.setMessage(R.string.message_for_delete);
            delDia.setPositiveButton(R.string.ok, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteInfos();
                    if (pushMsgData.size() == 0) {
                        tvEmptyPrompt.setVisibility(View.VISIBLE);
                        TakeCareDaily activity = (TakeCareDaily) getActivity();
                        activity.setAllCheckDefault();
                    }
                    delDia.dismiss();
                }
            });
            delDia.setNegativeButton(R.string.cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delDia.dismiss();
                }
            });
        } else {
            ToastUtil.show(getActivity(), R.string.unselect_any_infos);
        }
    }

    /**
     * Splits rows into checked ones to remove and unchecked ones to keep, each kept row with its
     * index. For each kept row it walks back to index 0, unchecking every header on the way and
     * taking it off the removal list. Example: rows [D1, a, D2, b], with D1, a and D2 checked,
     * keep only (b,3). The walk from 3 to 0 spares D2 and D1, so only a is removed, giving [D1,
     * D2, b].
     */
    private void deleteInfos() {

        ArrayList<SaveDate> saveList = new ArrayList<FragmentMessageCenter.SaveDate>();
        ArrayList<PushMessage> removeList = new ArrayList<PushMessage>();

        int i, j;
        for (i = 0; i < pushMsgData.size(); i++) {
            boolean isChecked = delInfo.get(pushMsgData.get(i));
            if (isChecked) {
                removeList.add(pushMsgData.get(i));
            } else {
                saveList.add(new SaveDate(pushMsgData.get(i), i));
            }
        }

        if (removeList.size() == 0) {
            ToastUtil.show(getActivity(), R.string.nothing_can_be_deleted);
        }
        if (saveList.size() != 0) {

            for (i = 0; i < saveList.size(); i++) {
                SaveDate saveDate = saveList.get(i);
                for (j = saveDate.i; j >= 0; j--) {
                    if (pushMsgData.get(j).getType().equals("date")) {
                        delInfo.put(pushMsgData.get(j), false);
                        removeList.remove(pushMsgData.get(j));
                    }
                }
            }
        }
        for (i = 0; i < removeList.size(); i++) {
            for (j = 0; j < pushMsgData.size(); j++) {
                // Matches by identity, since both lists hold the same objects. The table row is
                // matched by the entry's dateTime alone.
                if (removeList.get(i) == pushMsgData.get(j)) {
                    SQLiteDBHelper.getInstance(getActivity()).execSQL("delete from pushmsg_table where dateTime = '" + pushMsgData.get(j).getDateTime() + "';");
                    pushMsgData.remove(j);
                }
            }
        }
        // Runs after the removals so it sees the final order of headers and messages.
        checkToDeleteDateTitle();//检查是否要删除日期标题

        // Rebuilt with false for every remaining row, so later checkbox binding finds an entry for
        // each one.
        delInfo.clear();
        if (pushMsgData.size() != 0) {
            for (i = 0; i < pushMsgData.size(); i++) {
                delInfo.put(pushMsgData.get(i), false);
            }
        }

        adapter.notifyDataSetChanged();
        ToastUtil.show(getActivity(), R.string.delete_successfully);
    }

    /**
     * Lists the row types, then walks from the end toward index 1. At each "date" entry whose
     * predecessor's type string compares equal by reference, it removes the predecessor, the
     * header left with no message rows under it. A single remaining row is removed whatever its
     * type.
     */
    private void checkToDeleteDateTitle() {
        ArrayList<String> dateOnlyList = new ArrayList<String>();

        for (int i = 0; i < pushMsgData.size(); i++) {
            String dateOnly = pushMsgData.get(i).getType();

            dateOnlyList.add(dateOnly);
        }
        Log.e("dateOnlyList", dateOnlyList.toString());
        if (dateOnlyList.size() > 1) {
            for (int i = dateOnlyList.size() - 1; i >= 1; i--) {
                if (dateOnlyList.get(i).equals("date")) {
                    if (dateOnlyList.get(i) == dateOnlyList.get(i - 1)) {
                        pushMsgData.remove(i - 1);
                    }
                }
            }
        } else if (pushMsgData.size() == 1) {
            pushMsgData.remove(0);
        }

    }

    /**
     * Pairs a kept row with its index in pushMsgData at the moment deleteInfos split the rows.
     */
    class SaveDate {
        PushMessage pushMsgData;
        int i;

        public SaveDate(PushMessage pushMsgData, int i) {
            this.pushMsgData = pushMsgData;
            this.i = i;
        }
    }

    public void cleanList() {
        delInfo.clear();
    }

    /**
     * Inflates a new view on every call and never reuses convertView. It returns null when the
     * list is empty. Header rows show the day from ConvertUtil.convertToDate. Message rows show
     * title, text and time, plus the delete checkbox area when showBox is true.
     */
    private View setPushMsgView(final int pos, boolean showBox, Animation anim) {
        View view;

        if (pushMsgData.size() < 1) {
            return null;
        }

        PushMessage pushMessage = pushMsgData.get(pos);
        if (pushMessage.getType().equals("date")) {
            view = inflater2.inflate(R.layout.remotemonitor_date_item, null);

            TextView date = (TextView) view
                    .findViewById(R.id.remotemonitor_tv_date);

            date.setText(ConvertUtil.convertToDate(pushMessage.getDateTime()));

        } else {
            view = inflater2.inflate(R.layout.item_system_message, null);

            TextView title = (TextView) view.findViewById(R.id.textView1);
            TextView message = (TextView) view.findViewById(R.id.textView2);
            TextView tv_clock = (TextView) view.findViewById(R.id.tv_clock);
            View rlDel = view.findViewById(R.id.rl_delete);
            CheckBox cbDel = (CheckBox) view.findViewById(R.id.cb_delete);

            title.setText(pushMessage.getTitle());

            // The stored title is shown only when RuleUtil.isChinese() holds. The Vietnamese check
            // comes first and sets its own fixed title; every other locale gets "Report".
            if (RuleUtil.isVietname()) {
                title.setText("Thông báo");
            } else if (!RuleUtil.isChinese()) {
                title.setText("Report");
            }
            message.setText(pushMessage.getMessage());
            tv_clock.setText(ConvertUtil.convertToTime(pushMessage.getDateTime()));
            if (showBox) {
                rlDel.setVisibility(View.VISIBLE);
                if (!isCheckBoxShow) {
                    if (anim != null) {
                        cbDel.startAnimation(anim);
                    }

                }

                cbDel.setVisibility(View.VISIBLE);
                // Binds this row's check state and listener using the same position.
                setDeleteEvents(cbDel, pos);
            } else if (!showBox) {
                rlDel.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * doInBackground runs the network step first, then the table read. It always returns the table
     * read, since getDataFromInternet's own list is discarded.
     */
    class MyAsyncTask extends AsyncTask<String, Void, ArrayList<PushMessage>> {

        boolean updateFromNetwork;

        public MyAsyncTask(boolean updateFromNetwork) {
            this.updateFromNetwork = updateFromNetwork;
        }


        @Override
        protected ArrayList<PushMessage> doInBackground(String... params) {
            ArrayList<PushMessage> dataContainer = new ArrayList<PushMessage>();

            if (updateFromNetwork) {
                getDataFromInternet();
                dataContainer = getFromDatabase();
            } else {
                dataContainer = getFromDatabase();
            }
            return dataContainer;
        }

        @Override
        protected void onPostExecute(ArrayList<PushMessage> result) {
            super.onPostExecute(result);
            // Reopens the gate in getData, so the next request can start a task.
            refresh.setRefreshing(false);
            excuting = true;
            if (result.size() != 0) {
                if (adapter != null) {
                    pushMsgData.clear();
                    // The old list is cleared before the field is pointed at a copy of the result.
                    pushMsgData = (ArrayList<PushMessage>) result.clone();
                    adapter.notifyDataSetChanged();
                    tvEmptyPrompt.setVisibility(View.GONE);
                }
            } else {
                if (adapter != null) {
                    pushMsgData.clear();
                    adapter.notifyDataSetChanged();
                    tvEmptyPrompt.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * True while no load task runs. getData sets it false and onPostExecute sets it back. A
     * getData call while a task runs is dropped, not queued; the running task still ends the
     * spinner.
     */
    private boolean excuting = true;

    @Override
    public void onResume() {
        super.onResume();
        // On a device switch it reloads from the table only. getFromDatabase reads the device id
        // from DemoApplication, not from this field.
        if (!currentDeviceId.equals(DemoApplication.getInstance().deviceId)) {
            currentDeviceId = DemoApplication.getInstance().deviceId;
            refresh.setRefreshing(true);
            getData(false);
        }
    }

    /**
     * 开启异步来获取数据
     *
     * @param updateFromNetwork 是否要从网络上获取
     */
    private void getData(boolean updateFromNetwork) {
        if (excuting) {
            excuting = false;
            new MyAsyncTask(updateFromNetwork).execute();
        }
    }

    /**
     * JSON keys read from the location response in getDataFromInternet.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String bat = "battery";


    /**
     * Runs on the background thread and returns an empty list; its effect is the rows it inserts.
     * It fetches the event list and walks it from last to first. For each event whose cb was never
     * stored, it fetches that event's location, builds a "content" message, inserts it, then marks
     * the cb.
     */
    private ArrayList<PushMessage> getDataFromInternet() {
        ArrayList<PushMessage> dataContainer = new ArrayList<PushMessage>();
        GpsCorrect gpsCorrect = new GpsCorrect();

        CSSResult<Integer, String> szEvents = HttpUtils.newInstance(
                getActivity()).getSZEvents(currentDeviceId, true);
        // Any status other than 200 ends the step silently, and the table read still follows.
        if (szEvents.getStatus() == 200) {

            Log.e("szEvents", szEvents.getResp() + " ");

            try {
                JSONArray jarray = new JSONArray(szEvents.getResp());
                Log.e("szEvents", jarray.length() + " ");
                // 倒序遍历
                for (int i = jarray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jarray.getJSONObject(i);

                    String cb = jsonObject.optString("cb");
                    String desc = jsonObject.optString("desc");
                    desc = RuleUtil.formatSafeZoneMsg(getActivity(), currentDeviceId, desc);
                    Log.e("yy", "desc=" + desc);
                    // cb must hold at least three colon-separated fields. For "x:arrive:42",
                    // operation is "arrive" and tk is "42". Fewer fields throw
                    // ArrayIndexOutOfBoundsException, which the JSONException handler does not
                    // catch.
                    String operation = cb.split(":")[1];
                    String tk = cb.split(":")[2];

                    // Events already stored are skipped without another location request.
                    if (!isPushMsgExist(cb)) {
                        CSSResult<Integer, String> gpsLoc = HttpUtils.newInstance(
                                getActivity()).getGPSLoc(currentDeviceId, tk, true);

                        // A failed location request leaves the cb unmarked, so the event is tried
                        // again on the next network load.
                        if (gpsLoc.getStatus() == 200) {

                            JSONObject jsonObjectLoc = new JSONObject(gpsLoc.getResp());

                            // Each getter throws JSONException when its key is missing, which ends
                            // the whole loop in the catch; events handled before that stay stored.
                            int from = jsonObjectLoc.getInt(signal_str);
                            int timestamp = jsonObjectLoc.getInt(time_str);
                            int range = jsonObjectLoc.getInt(range_str);
                            double longitude = jsonObjectLoc.getDouble(jingdu_str);
                            double latitude = jsonObjectLoc.getDouble(weidu_str);
                            int battery = jsonObjectLoc.getInt(bat);
                            String address = jsonObjectLoc.getString("addr");

                            PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(getActivity(), currentDeviceId);
                            // An operation outside the five handled below leaves the title unset.
                            pushMsgBuilder.type("content");
                            //操作
                            if (operation.equals("arrive")) {
                                pushMsgBuilder.title(getActivity().getString(R.string.arrives_reminding));
                            } else if (operation.equals("low_bat")) {
                                pushMsgBuilder.title(getActivity().getString(R.string.low_power_reminding));
                            } else if (operation.equals("unk_zone_stay")) {
                                pushMsgBuilder.title(getActivity().getString(R.string.unfamiliar_area_staying));
                            } else if (operation.equals("unk_zone_move")) {
                                pushMsgBuilder.title(getActivity().getString(R.string.unfamiliar_area_moving));
                            } else if (operation.equals("leave")) {
                                pushMsgBuilder.title(getActivity().getString(R.string.leave_reminding));
                            }
                            //描述
                            pushMsgBuilder.message(desc);
                            //地址
                            pushMsgBuilder.address(address);
                            //电池
                            if (battery == -1) {
                                pushMsgBuilder.battery(null);
                            } else {
                                pushMsgBuilder.battery(battery + "");
                            }
                            //时间
                            pushMsgBuilder.dateTime(timestamp);
                            //经纬度
                            if (from == 1) {
                                double[] transferedCoor = gpsCorrect.transform(latitude, longitude);
                                latitude = transferedCoor[0];
                                longitude = transferedCoor[1];
                            }
                            pushMsgBuilder.latitude(latitude);
                            pushMsgBuilder.longitude(longitude);
                            //定位信号来源
                            pushMsgBuilder.from(from);
                            //定位范围
                            pushMsgBuilder.range(range);

                            PushMessage pushMessage = pushMsgBuilder.build();
                            // The cb is marked only when insert does not return -1, so an event
                            // whose insert failed is fetched again later.
                            if (pushMessage.insert() != -1)//将其存到数据库中
                                storePushMsgCB(cb);//存储其cb值
                            Log.e("dataContainer  ", pushMessage.toString() + "    " + gpsLoc.getResp());
                        }
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return dataContainer;
    }

    /**
     * Reads the device's rows newest first. currentRecord holds the day string of the previous
     * row, starting empty, so a header is added before the first row and whenever the day changes.
     * Times on days A, A, B give [D(A), a1, a2, D(B), b1], and each header carries the newest time
     * of its day.
     */
    private ArrayList<PushMessage> getFromDatabase() {

        ArrayList<PushMessage> list = new ArrayList<PushMessage>();

        Cursor cursor = SQLiteDBHelper.getInstance(getActivity()).rawQuery(
                "select * from pushmsg_table where did = ? order by dateTime desc",
                new String[]{DemoApplication.getInstance().deviceId});

        // An empty result closes the cursor and returns an empty list; the loop below would need
        // moveToFirst to succeed.
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            String currentRecord = "";

            Log.e("消息中心长度", cursor.getCount() + " ");
            cursor.moveToFirst();
            do {
                int index_title = cursor.getColumnIndex("title");
                int index_msg = cursor.getColumnIndex("message");
                int index_time = cursor.getColumnIndex("dateTime");
                int index_lat = cursor.getColumnIndex("latitude");
                int index_lng = cursor.getColumnIndex("longitude");
                int index_range = cursor.getColumnIndex("range");
                int index_from = cursor.getColumnIndex("signal");

                String title = cursor.getString(index_title);
                String msg = cursor.getString(index_msg);
                long time = cursor.getLong(index_time);
                double lat = cursor.getDouble(index_lat);
                double lng = cursor.getDouble(index_lng);
                int range = cursor.getInt(index_range);
                // The table's "signal" column is read as the message's from value.
                int from = cursor.getInt(index_from);

                if (!ConvertUtil.convertToDate(time).equals(currentRecord)) {

                    PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(getActivity(), currentDeviceId);
                    pushMsgBuilder.type("date");
                    pushMsgBuilder.dateTime(time);
                    list.add(pushMsgBuilder.build());
                }

                PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(getActivity(), currentDeviceId);
                pushMsgBuilder.type("content");
                pushMsgBuilder.title(title);
                pushMsgBuilder.message(msg);
                pushMsgBuilder.latitude(lat);
                pushMsgBuilder.longitude(lng);
                pushMsgBuilder.range(range);
                pushMsgBuilder.from(from);
                pushMsgBuilder.dateTime(time);
                list.add(pushMsgBuilder.build());

                currentRecord = ConvertUtil.convertToDate(time);

            } while (cursor.moveToNext());
            cursor.close();
        }

        return list;
    }

    /**
     * For message rows, setChecked runs before the listener is attached, so restoring the stored
     * state is not treated as a user change. Header rows keep the checkbox's default state.
     */
    public void setDeleteEvents(CheckBox cbCheck, final int position) {
        if (pushMsgData.get(position).getType().equals("content")) {
            boolean checked = delInfo.get(pushMsgData.get(position));
            cbCheck.setChecked(checked);
        }
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // infoIndex counts message rows and checkedIndex counts the checked ones. With 3
                // message rows all checked and isAllCheck false, the activity gets allCheckedEvent
                // and setAllBoxCheck(true) also marks the headers. Unchecking one later gives 2 <
                // 3, which clears isAllCheck and sends notAllCheckedEvent.
                int checkedIndex = 0;
                int infoIndex = 0;

                delInfo.put(pushMsgData.get(position), isChecked);
                delInfo.put(pushMsgData.get(position), isChecked);
                for (int i = 0; i < pushMsgData.size(); i++) {
                    if (pushMsgData.get(i).getType().equals("content")) {
                        infoIndex++;
                    }
                    if (delInfo.get(pushMsgData.get(i))
                            && pushMsgData.get(i).getType()
                            .equals("content")) {
                        checkedIndex++;
                    }
                }

                Log.wtf("checkedIndex= " + checkedIndex, "infoIndex="
                        + infoIndex);
                if (!isAllCheck && checkedIndex == infoIndex) {
                    ((TakeCareDaily) getActivity()).allCheckedEvent();
                    setAllBoxCheck(true);
                } else if (isAllCheck && checkedIndex < infoIndex) {
                    isAllCheck = false;
                    ((TakeCareDaily) getActivity()).notAllCheckedEvent();
                }
                Log.wtf("isAllCheck= " + isAllCheck, "pasjkndf");
            }
        });

    }

    ArrayList<Bean_Allowed> allowedList = new ArrayList<FragmentMessageCenter.Bean_Allowed>();

    /**
     * Pairs a name with a randomNum string; toString prints both.
     */
    class Bean_Allowed {
        String name;
        String randomNum;

        public Bean_Allowed(String name, String randomNum) {
            super();
            this.name = name;
            this.randomNum = randomNum;
        }

        @Override
        public String toString() {
            return "Bean_Allowed [name=" + name + ", randomNum=" + randomNum
                    + "]";
        }
    }

    /**
     * Reads pushMsgData straight from the fragment. It has two view types: type 1, the header
     * rows, is pinned, and type 0 is a message row.
     */
    class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private boolean showBox;

        /**
         * Loaded once and shared by every row whose checkbox is animated.
         */
        private Animation anim = null;

        public MyAdapter() {
            super();
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_left_show);
        }

        @Override
        public int getCount() {

            return pushMsgData.size();
        }

        @Override
        public PushMessage getItem(int position) {

            return pushMsgData.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are positions, so they change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return setPushMsgView(position, showBox, anim);
        }

        public void setBoxVisible(boolean show) {
            showBox = show;
        }


        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (getItem(position).getType().equals("date")) ? 1 : 0;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }
    }

}
