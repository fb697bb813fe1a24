/*
 * Shows a device's stored location history for one day on a Google map. The "today" intent extra,
 * loaded when the map is first set up, or a date picked in the calendar, goes to startShowDataPic.
 * On a one-thread scheduled executor, that method builds a fresh marker-to-HolderMap map and a
 * DrawPointOrLine_test that is handed the activity's handler. Numbered messages on that handler
 * open, change and close one shared ProgressDialog, and message 52 brings a GetDataReturnBean back
 * for drawing. Tapping a marker starts an address lookup whose result is stored on the marker's
 * HolderMap and shown by re-opening its custom info window.
 */
package com.syrarex.kidproject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.asyncTask.GetAddrFromGeoCoderAsynsTask;
import com.syrarex.kidproject.calendarcard.BtCalendarView;
import com.syrarex.kidproject.calendarcard.OnDateSelectedListener;
import com.syrarex.kidproject.customerAlertDialog.OnResultListener;
import com.syrarex.kidproject.db.LocationHistory;
import com.syrarex.kidproject.mapUtils.DrawPointOrLine_test;
import com.syrarex.kidproject.mapUtils.GetDataReturnBean;
import com.syrarex.kidproject.mapUtils.HolderMap;
import com.syrarex.kidproject.mapUtils.MapUtil;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.GpsCorrect;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself in setUpMap as the map's info window adapter and as a listener for each of
 * these callbacks; the drag, camera, map-click and map-loaded callbacks have empty bodies.
 */
public class HistoryActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback {
    private static final String MAP_FRAGMENT_TAG = "historymap";

    private SupportMapFragment aMapFragment;
    private GoogleMap aMap;
    private TextView titlebar_title;
    private GoogleMapOptions aOptions;
    /**
     * Keys are the markers drawn for the current date, and values hold each marker's times, source
     * code and looked-up address. startShowDataPic replaces this map on every query, so later
     * lookups and taps use whichever map is current.
     */
    private LinkedHashMap<Marker, HolderMap> mDrawPoint;
    private GpsCorrect gpsChange;
    private Object object = new Object();
    private int iconRes;
    /**
     * One worker thread, so load tasks run one at a time in the order they were scheduled.
     */
    private ScheduledExecutorService scheduledThreadPool;
    private ProgressDialog dialog;
    private String currentDate = "";
    private TextView date_vView;
    private RelativeLayout calView;
    private MarkerOptions markerOption;
    private ImageView s_f, img_battery;
    private View tempItem;
    private TextView info_address, info_time, info_b, info_s_c, info_s_s;
    private LocationHistory.Builder builder;
    private ProgressBar progressBar;
    private ArrayList<LatLng> latLngs;
    private DrawPointOrLine_test drawPointOrLine;
    private boolean historyIsstop;
    private String deviceID;
    /**
     * True while the calendar panel is visible; showCal and hideCal keep it in step with the
     * views.
     */
    private boolean isshowCal;
    /**
     * Futures of scheduled loads. startShowDataPic cancels the unfinished ones before scheduling
     * another, and handler codes -3 and -1 cancel them all.
     */
    private ArrayList<ScheduledFuture<?>> scheduledFutures;
    /**
     * Date string from the intent, shown in date_text and loaded when the map is first set up.
     */
    private String today;
    private int count;
    /**
     * Last marker the user tapped; finished address lookups re-open its info window.
     */
    private Marker infowindowMarker;
    /**
     * Decides whether points are joined by a line; set once in onCreate from getShareOfLine.
     */
    private boolean shareOfLine;
    /**
     * Sentinel that both address lookups deliver on failure; results are compared to it with
     * equals.
     */
    public static final String GET_ADDRESS_ERROR = "get address error";

    /**
     * Created on the main thread, so its messages and posted runnables run on the UI thread.
     * Negative codes report missing data or errors, 50 and 53 close the dialog, 51 and 54 to 56
     * show progress text, and 52 carries the loaded data.
     */
    private Handler handler = new Handler() {
        // A counter of the handler's own, separate from the activity's count field; message 50
        // resets it to zero.
        private int count = 0;

        @Override
        public void handleMessage(Message msg) {
            // Between onStop and onStart every message is dropped, so no dialog or toast appears
            // while the activity is in the background.
            if (HistoryActivity.this.historyIsstop) {
                return;
            }
            switch (msg.what) {
                // No records for the date: the dialog closes, the map is emptied and the calendar
                // is opened so another date can be picked.
                case -53:
                    hideDialog();
                    ToastUtil.show(getBaseContext(), R.string.no_date_this_day_in_server_and_local);
                    aMap.clear();
                    if (!isshowCal)
                        showCal();
                    break;

                // These two notes stay up for a second without holding up the main thread.
                case -52:
                    showDialog(getString(R.string.no_data_this_day)).show();
                    postDelayed(hideRun, 1000);
                    break;

                case -51:
                    showDialog(getString(R.string.date_being_cleared)).show();
                    postDelayed(hideRun, 1000);
                    break;
                // Error codes leave their dialog showing and cancel every stored future; cancel on
                // a future that has already finished has no effect.
                case -3:
                    showDialog(getResources().getString(R.string.unknow_reason_try_again)).show();
                    for (int i = 0; i < scheduledFutures.size(); i++) {
                        scheduledFutures.get(i).cancel(true);
                    }
                    break;
                case -1:

                    showDialog(getString(R.string.network_problem_check_state)).show();
                    for (int i = 0; i < scheduledFutures.size(); i++) {
                        scheduledFutures.get(i).cancel(true);
                    }
                    break;
                case 50:
                    hideDialog();
                    count = 0;
                    break;
                case 51:
                    showDialog(getResources().getString(R.string.quering_wating)).show();
                    break;
                // Drawing runs here on the UI thread; startDrawMarkerOrLine then sends 50 or 53,
                // which closes the dialog opened just above.
                case 52:
                    showDialog(getResources().getString(R.string.data_load_finish_ready_to_draw)).show();
                    GetDataReturnBean getDataReturnBeanesult = (GetDataReturnBean) msg.obj;
                    startDrawMarkerOrLine(getDataReturnBeanesult);
                    break;
                case 53:
                    hideDialog();
                    break;
                case 54:
                    showDialog(getResources().getString(R.string.loading)).show();
                    break;
                case 55:
                    showDialog(getResources().getString(R.string.reading_the_local_database)).show();
                    break;
                case 56:
                    showDialog(getResources().getString(R.string.loading_data)).show();
                    break;
                default:
                    break;
            }
        }

        // Dismisses and drops the shared dialog, so the next showDialog call builds a new one;
        // does nothing when no dialog is held.
        private void hideDialog() {
            if (HistoryActivity.this.dialog != null) {
                if (HistoryActivity.this.dialog.isShowing()) {
                    HistoryActivity.this.dialog.dismiss();
                }
                HistoryActivity.this.dialog = null;
            }
        }

        // Posted with a one-second delay by -52 and -51; onDestroy removes it if it is still
        // pending.
        Runnable hideRun = new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        };

        Runnable animRun = new Runnable() {
            @Override
            public void run() {

            }
        };
    };
    /**
     * Builds a ProgressDialog only when none is held and otherwise just changes its text, so every
     * message shares one dialog. Callers must call show themselves. Prefixing an empty string
     * turns a null message into the text "null".
     */
    private ProgressDialog showDialog(String contextStr) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage("" + contextStr);
        return dialog;
    }

    /**
     * A line is drawn only when there is more than one entry and shareOfLine is set. shareOfLine
     * comes from getShareOfLine, which returns false, so the points-only call runs. Both branches
     * then send a message that closes the dialog.
     */
    private void startDrawMarkerOrLine(final GetDataReturnBean getDataReturnBeanesult) {
        if (getDataReturnBeanesult.getListMap().size() > 1 && shareOfLine) {
            drawPointOrLine.mDrawPoint(shareOfLine, aMap, getDataReturnBeanesult, mDrawPoint);
            handler.sendEmptyMessage(50);
        } else {
            drawPointOrLine.mDrawPoint(false,
                    aMap, getDataReturnBeanesult, mDrawPoint);
            handler.sendEmptyMessage(53);
        }
    }

    /**
     * initUI must run before initGridCalendar, which adds the calendar into calView. The executor
     * and futures list are created here because startShowDataPic, reached from onResume through
     * setUpMap, uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_history);
        Slidr.attach(this, 0, 0);
        shareOfLine = getShareOfLine();
        gpsChange = new GpsCorrect();
        scheduledFutures = new ArrayList<>();
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        Intent intent = getIntent();
        latLngs = new ArrayList<>();
        deviceID = intent.getStringExtra("deviceID");
        today = intent.getStringExtra("today");
        // The history builder is keyed by the application's device id, not by the deviceID intent
        // extra read above.
        builder = new LocationHistory.Builder(this, DemoApplication.getInstance().deviceId);
        initUI();
        initGridCalendar();
        initTitleBar();
        initMapFragment();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onStart() {
        // Clearing the flag lets handler messages take effect again.
        historyIsstop = false;
        super.onStart();
    }

    /**
     * The calendar starts hidden, with the intent's today string shown in its place.
     */
    private void initUI() {
        date_vView = (TextView) findViewById(R.id.date_text);
        date_vView.setText("" + today);
        calView = (RelativeLayout) findViewById(R.id.cal);
        calView.setVisibility(View.GONE);
    }

    /**
     * The back icon finishes the activity; tapping anywhere on the title layout opens or closes
     * the calendar panel.
     */
    private void initTitleBar() {
        View include_constantlymonitor = findViewById(R.id.include_constantlymonitor);
        ImageView smallbar = (ImageView) include_constantlymonitor.findViewById(R.id.image_smallbar);
        smallbar.setVisibility(View.VISIBLE);
        ImageView titlebar_back = (ImageView) include_constantlymonitor.findViewById(R.id.titlebar_back);
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setImageResource(R.drawable.icon_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        View titlelayout = findViewById(R.id.titlelayout);
        titlelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isshowCal) {
                    hideCal();
                } else {
                    showCal();
                }
            }
        });
        titlebar_title.setText(getString(R.string.historyactivity_baby_path_str));
    }

    private void showCal() {
        calView.setVisibility(View.VISIBLE);
        date_vView.setVisibility(View.GONE);
        isshowCal = true;
    }

    private void hideCal() {
        calView.setVisibility(View.GONE);
        date_vView.setVisibility(View.VISIBLE);
        isshowCal = false;
    }

    /**
     * Adds the map fragment once per activity instance under MAP_FRAGMENT_TAG. Because commit is
     * asynchronous, the map itself is fetched later, in onResume.
     */
    private void initMapFragment() {
        aOptions = new GoogleMapOptions();
        if (aMapFragment == null) {
            aMapFragment = SupportMapFragment.newInstance(aOptions);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.history_maplayout, aMapFragment, MAP_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    /**
     * Stores the newly inflated views in fields, so an address result that arrives with no tapped
     * marker writes into the most recently built window. The extra status line and play button are
     * always hidden. A marker missing from mDrawPoint leaves the layout unfilled.
     */
    private void initInfoWindow(View view, Marker marker) {
        info_address = (TextView) view.findViewById(R.id.info_address);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        info_time = (TextView) view.findViewById(R.id.info_time);
        info_b = (TextView) view.findViewById(R.id.info_b);
        info_s_c = (TextView) view.findViewById(R.id.info_s_c);
        info_s_s = (TextView) view.findViewById(R.id.info_s_s);
        info_s_s.setVisibility(View.GONE);
        s_f = (ImageView) view.findViewById(R.id.s_f);
        img_battery = (ImageView) view.findViewById(R.id.img_battery);
        final View play_btn = view.findViewById(R.id.play_record);
        play_btn.setVisibility(View.GONE);
        HolderMap holderMap = mDrawPoint.get(marker);
        showInfoWindow(holderMap);
    }

    /**
     * Two or more times show the first and last entry, one time shows that entry, and null or
     * empty shows a placeholder. Source 1 is GPS, 2 and 3 are Wi-Fi with different icons, and 4 or
     * any other value gets the CDMA text and icon.
     */
    private void showInfoWindow(HolderMap holderMap) {
        String loadingStr = getString(R.string.loading);
        if (holderMap != null) {
            String address = holderMap.getAddress();
            int from = holderMap.getFrom();
            ArrayList<Long> times = holderMap.getTimes();
            String time = "";
            if (times != null && times.size() > 1) {
                String sTime = ConvertUtil.convertToT(times.get(0));
                String eTime = ConvertUtil.convertToT(times.get(times.size() - 1));
                time = sTime + "  " + eTime;
            } else if (times != null && times.size() == 1) {
                time = ConvertUtil.convertToT(times.get(0));
            } else {
                time = getString(R.string.unquery_time_info);
            }
            switch (from) {
                case 1:
                    info_s_c.setText(R.string.gps_loc);
                    iconRes = R.drawable.ic_marker_gps;
                    break;
                case 2:
                    info_s_c.setText(R.string.wifi_loc);
                    iconRes = R.drawable.info_2;
                    break;
                case 3:
                    info_s_c.setText(R.string.wifi_loc);
                    iconRes = R.drawable.info_3;
                    break;
                case 4:
                    info_s_c.setText(R.string.cdma_loc);
                    iconRes = R.drawable.info_4;
                    break;
                default:
                    info_s_c.setText(R.string.cdma_loc);
                    iconRes = R.drawable.info_4;
                    break;

            }

            s_f.setImageResource(iconRes);
            info_time.setText("" + time);
            // Until an address has been found, a spinner stands in its place.
            if (!holderMap.isSearch()) {
                info_address.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                info_address.setVisibility(View.VISIBLE);
                info_address.setText("" + address);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * getMap can return null while the map is not ready; aMap then stays null and the next
     * onResume tries again. Once aMap is set, setUpMap is not run again.
     */
    private void getAmap() {
        if (aMap == null) {
            aMap = aMapFragment.getMap();
            if (aMap != null) {
                setUpMap();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAmap();
        MapUtil.initPic_Marker(this, 1);
    }

    /**
     * Every map callback is registered before the intent's date is loaded, so markers drawn from
     * that load already use the custom info window.
     */
    private void setUpMap() {
        setMapUI();
        aMap.setOnMapLoadedCallback(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerDragListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        startShowDataPic(today);
    }

    private void setMapUI() {
        setInitLoc();
        UiSettings uis = aMap.getUiSettings();
        uis.setZoomControlsEnabled(true);
    }

    /**
     * Moves the camera to zoom 14 on the saved first location; the null check calls getAmap before
     * the camera is used.
     */
    private void setInitLoc() {
        CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(getFirstLoc(), 14);
        if (aMap == null) {
            getAmap();
        }
        aMap.animateCamera(changeLatLng);
    }

    /**
     * Reads a "lat, lng" string from preferences named after the stored UserI value plus
     * "firstLoc", with a built-in default. Double.parseDouble trims whitespace, so the space after
     * the comma does no harm. Fewer than two comma-separated parts fall back to a second fixed
     * point, and a part that is not a number throws NumberFormatException.
     */
    private LatLng getFirstLoc() {
        LatLng latLng;
        SharedConfig sharedConfig = new SharedConfig(this);
        String userI = sharedConfig.GetConfig().getString("UserI", null);
        SharedPreferences sharedPreferencess = getSharedPreferences(userI + "firstLoc", Activity.MODE_PRIVATE);
        String lat_lng_str = "21.0226967, 105.8369637";

        lat_lng_str = sharedPreferencess.getString("loc", lat_lng_str);
        String[] lng_str = lat_lng_str.split(",");
        if (lng_str != null && lng_str.length > 1) {
            double lat = Double.parseDouble(lng_str[0]);
            double lng = Double.parseDouble(lng_str[1]);
            latLng = new LatLng(lat, lng);
        } else {
            latLng = new LatLng(39.90403, 116.407525);
        }
        return latLng;
    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    /**
     * Because getInfoWindow returns a non-null view, the map uses that view and does not call this
     * method; both build the same layout.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoContent, marker);
        return infoContent;
    }

    private Marker getShowMarker(Marker location_marker) {
        Iterator<Marker> iterator = mDrawPoint.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getPosition();
        }
        return location_marker;
    }

    /**
     * Called each time a window is shown, so showing a marker's window again rebuilds it from its
     * current HolderMap.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoContent, marker);
        return infoContent;
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Starts an address lookup only while the marker's address is still missing; once a lookup
     * succeeds, later taps reuse the stored address. Returning false keeps the map's default tap
     * handling, which centers the marker and opens its window.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        HolderMap holderMap = mDrawPoint.get(arg0);
        if (holderMap != null) {
            if (!holderMap.isSearch()) {
                initGeoSearch(arg0, arg0.getPosition().latitude, arg0.getPosition().longitude);
            }
        }
        infowindowMarker = arg0;
        return false;
    }

    /**
     * Mode 2 closes the window and opens infowindowMarker's again. A map info window is a rendered
     * snapshot, so showing it again is what makes a new address appear. Any other mode, when the
     * address is missing, queues a lookup through the handler and zooms to 18.
     */
    private void ShoworHide(final Marker arg0, int where) {
        if (where == 2) {
            arg0.hideInfoWindow();
            HolderMap holderMap = mDrawPoint.get(arg0);
            showInfoWindow(holderMap);
            infowindowMarker.showInfoWindow();
        } else {
            HolderMap holderMap = mDrawPoint.get(arg0);
            if (!holderMap.isSearch()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HistoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initGeoSearch(arg0, arg0.getPosition().latitude, arg0.getPosition().longitude);
                            }
                        });
                    }
                });
                showInfoWindow(holderMap);
                CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(arg0.getPosition(), 18);
                aMap.animateCamera(changeLatLng);
            }
        }
    }

    /**
     * The upper bound defaults to the phone's current date when ConvertUtil.getPhoneToday returns
     * at least three values, and MAX_* intent extras override it. Months are zero-based here, as
     * onDateSelected adds one when formatting, so the default month is max_m - 1.
     */
    private void initGridCalendar() {
        int max_y = 2100;
        int max_m = 12;
        int max_d = 31;

        int[] phoneToday = ConvertUtil.getPhoneToday();
        if (phoneToday.length > 2) {
            max_m = phoneToday[1];
            max_y = phoneToday[0];
            max_d = phoneToday[2];
        }

        int min_d = 1;
        int min_m = 0;
        int min_y = 2014;
        min_d = getIntent().getIntExtra("MIN_DAY", min_d);
        min_m = getIntent().getIntExtra("MIN_MONTH", min_m);
        min_y = getIntent().getIntExtra("MIN_YEAR", min_y);

        max_d = getIntent().getIntExtra("MAX_DAY", max_d);
        max_m = getIntent().getIntExtra("MAX_MONTH", max_m - 1);
        max_y = getIntent().getIntExtra("MAX_YEAR", max_y);

        BtCalendarView cv = new BtCalendarView(this);
        calView.addView(cv);
        cv.setMaxDate(max_y, max_m, max_d);
        cv.initializeAsGrid();
        cv.clear();
        tempItem = null;
        final int today_d = max_d;
        final int today_m = max_m;
        final int today_y = max_y;
        cv.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day, View item) {

                // Closes the last tapped marker's window before its marker is removed.
                if (HistoryActivity.this.infowindowMarker != null) {
                    if (HistoryActivity.this.infowindowMarker.isInfoWindowShown()) {
                        HistoryActivity.this.infowindowMarker.hideInfoWindow();
                    }
                }

                // The map and every marker are cleared before the range check, so a date that is
                // rejected also leaves the map empty.
                aMap.clear();
                if (mDrawPoint != null && mDrawPoint.size() > 0) {
                    Iterator<Marker> keyit = mDrawPoint.keySet().iterator();
                    while (keyit.hasNext()) {
                        Marker next = keyit.next();
                        next.remove();
                    }

                }

                // ignore dates that lie after the maximum date
                if ((today_d < day && today_m <= month && today_y <= year) || (today_d == day && today_m < month && today_y == year)
                        || today_y < year) {
                    // With a maximum of day 15, month 5: day 16 of month 5 in the same year meets
                    // the first test, day 15 of month 6 the second, and any later year the third;
                    // each returns without loading.
                    return;
                }
                // Resets the activity's count, not the handler's.
                count = 0;
                // Pads to two digits: month index 2 and day 7 give m "03" and d "07", so the query
                // string ends in "-03-07" and the title reads "03-07".
                String m = (month + 1) + "", d = day + "";
                if (month + 1 < 10)
                    m = "0" + (month + 1);
                if (day < 10)
                    d = "0" + day;
                // Moves the highlight from the previously selected cell to the new one.
                if (tempItem != null)
                    tempItem.setBackgroundResource(0);
                item.setBackgroundResource(R.drawable.calitem);
                tempItem = item;
                currentDate = year + "-" + m + "-" + d;
                titlebar_title.setText(m + "-" + d);
                date_vView.setText(currentDate);
                if (isshowCal) {
                    hideCal();
                }

                startShowDataPic(currentDate);
            }

            @Override
            public void clear() {
            }
        });
    }

    /**
     * Cancels unfinished loads, interrupting one that is running, and forgets every earlier future
     * before scheduling the new one. The task runs on the executor's thread after a 100
     * microsecond delay. The Thread wrapper serves only as a Runnable and is never started itself.
     */
    private void startShowDataPic(final String searchDate) {
        if (scheduledFutures.size() > 0) {
            for (int i = 0; i < scheduledFutures.size(); i++) {
                if (scheduledFutures.get(i).isDone()) {
                } else {
                    scheduledFutures.get(i).cancel(true);
                }
            }
            scheduledFutures.clear();
        }
        ScheduledFuture<?> schedule = scheduledThreadPool.schedule(new Thread(new Runnable() {
            @Override
            public void run() {
                // Replaces the marker map before the drawing object receives it, so taps and
                // lookups see the markers of the newest date.
                mDrawPoint = new LinkedHashMap<Marker, HolderMap>();
                drawPointOrLine = new DrawPointOrLine_test(getBaseContext(), searchDate, handler, shareOfLine, aMap, mDrawPoint);

            }
        }), 100, TimeUnit.MICROSECONDS);
        scheduledFutures.add(schedule);

    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onMarkerDrag(Marker arg0) {

    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {

    }

    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

    /**
     * Tapping an open window closes it.
     */
    @Override
    public void onInfoWindowClick(Marker arg0) {
        arg0.hideInfoWindow();
    }

    /**
     * The result is stored on the marker the lookup was started for; the window of the last tapped
     * marker, infowindowMarker, is then redrawn. If the device geocoder reports an error, the
     * lookup is retried with getAddrMethod2.
     */
    private void initGeoSearch(final Marker marker, final double latitude, final double longitude) {
        GetAddrFromGeoCoderAsynsTask getAddrFromGeoCoderAsynsTask = new GetAddrFromGeoCoderAsynsTask(this, latitude, longitude, new OnResultListener() {
            @Override
            public void OnResult(String result) {
                if (!result.equals(GET_ADDRESS_ERROR)) {
                    HolderMap holderMap = mDrawPoint.get(marker);
                    if (holderMap != null) {
                        // Marking the HolderMap as searched stops later taps from starting another
                        // lookup. With no tapped marker, the address goes straight into the last
                        // built window's text view.
                        holderMap.setSearch(true);
                        holderMap.setAddress(result);
                        if (infowindowMarker == null) {
                            info_address.setText("" + holderMap.getAddress());
                        } else {
                            ShoworHide(infowindowMarker, 2);
                        }
                    }
                } else {
                    getAddrMethod2(marker, latitude, longitude);

                }
            }
        });
        getAddrFromGeoCoderAsynsTask.execute();
    }

    /**
     * The callback moves to the UI thread with runOnUiThread before touching any view or
     * HolderMap. On success it updates the marker the same way initGeoSearch does; a second
     * failure only shows a toast.
     */
    private void getAddrMethod2(final Marker marker, double latitude, double longitude) {
        GoogleMapAddrThread googleMapAddrThread = new GoogleMapAddrThread(Locale.getDefault().getLanguage(), latitude, longitude, new ResultCallBack() {
            @Override
            public void result(final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("GoogleMapAddrThread", "addr:" + s);
                        if (!s.equals(GET_ADDRESS_ERROR)) {
                            HolderMap holderMap = mDrawPoint.get(marker);
                            if (holderMap != null) {
                                holderMap.setSearch(true);
                                holderMap.setAddress(s);
                                if (infowindowMarker == null) {
                                    info_address.setText("" + holderMap.getAddress());
                                } else {
                                    ShoworHide(infowindowMarker, 2);
                                }
                            }
                        } else {
                            ToastUtil.show(getApplicationContext(), R.string.map_can_not_query_it);

                        }
                    }
                });

            }
        });
        googleMapAddrThread.start();
    }

    private boolean getShareOfLine() {
        return false;
    }

    /**
     * From here until onStart, the handler drops every message.
     */
    @Override
    protected void onStop() {
        super.onStop();
        historyIsstop = true;
    }

    /**
     * Plays the closing transition only when the activity is finishing, not when it is merely
     * covered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

    /**
     * Removes the drawn markers and every pending handler message and runnable, so a delayed
     * hideRun or a queued message does not run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (aMap != null) {
            aMap.clear();
        }
        if (mDrawPoint != null && mDrawPoint.size() > 0) {
            Iterator<Marker> keyit = mDrawPoint.keySet().iterator();
            while (keyit.hasNext()) {
                Marker next = keyit.next();
                next.remove();
            }
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
