/*
 * Shows one recorded location from a monitoring log on a Google map, with a custom info window.
 * onCreate takes the first GPS entry from the Intent and corrects its coordinates when the entry
 * came from GPS. It then queues a SupportMapFragment and builds the info window. onStart and
 * onResume ask the fragment for its GoogleMap until one is returned; setUpMap then registers this
 * activity as the map's listeners and places the marker. When the entry has no address, a
 * reverse-geocoding thread fills addressName and re-adds the marker on the UI thread, and the info
 * window is rebuilt from the shared fields whenever the map requests it.
 */
package com.syrarex.kidproject.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.serverdataModel.GPS;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.GpsCorrect;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 监护记录位置的详细地图
 * 
 */
public class LogMapActivity extends FragmentActivity implements GoogleMap.OnMarkerDragListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, View.OnClickListener,
		GoogleMap.OnMapLoadedCallback {

	private static final String MAP_FRAGMENT_TAG = "map";

	private GoogleMap gMap;// 保存地图
	private GoogleMapOptions aOptions;// 保存地图配制
	private MarkerOptions markerOption;// 定点
	private SupportMapFragment GoogleMapFragment;
	private long timeStamp;// 时间戳
	private Marker mymarker;
	private double latitude;// 纬度
	private double longtitude;// 经度
	private String address;// 精确地址
	private String addressName = "";

	private View infoContent;
	private int range;// 范围
	private String meter;// 米
	/**
	 * Values 1 to 4 choose both the marker icon and the accuracy text; value 1 also triggers
	 * coordinate correction in onCreate.
	 */
	private int from;// 位置来源
	private TextView info_address, info_time, info_s_s;

	private LatLng latlng; // 创建经纬度

	// 坐标纠偏
	private GpsCorrect gpsChange;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_log_map);

		Slidr.attach(this, 0, 0);

		gpsChange = new GpsCorrect();
		// 获取传递的Intent
		ArrayList<GPS> gpsList = getIntent().getParcelableArrayListExtra("GPS");

		// The caller must pass a non-empty list under "GPS", and only element 0 is read.
		latitude = gpsList.get(0).getLatitude();
		longtitude = gpsList.get(0).getLongitude();
		from = gpsList.get(0).getFrom();

		// GPS定位时偏移坐标
		if (from == 1) {
			// transform returns the corrected latitude at index 0 and the longitude at index 1.
			// Both calls run before either field is overwritten, so each call sees the original
			// coordinates.
			double lat = gpsChange.transform(latitude, longtitude)[0];
			double lon = gpsChange.transform(latitude, longtitude)[1];
			latitude = lat;
			longtitude = lon;
		}

		range = gpsList.get(0).getRange();
		timeStamp = gpsList.get(0).getTimeStamp();
		address = gpsList.get(0).getAddr();
		// init must run after the coordinates are final, because it builds the initial camera
		// position from them.
		init();

		Log.wtf("LogMapActivity ", address + "");

		// The info window views must exist before initGeoSearch, because the geocoding callback
		// writes into info_address.
		initInfoWindow();
		initTitleBar();
		initGeoSearch();
		Log.e("yicun地址", addressName + "12");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The map may not be available right after the fragment transaction commits, so it is
		// fetched again here and in onResume until it is non-null.
		if (gMap == null) {
			Log.e("getGoogleMap", "get map");
			getGoogleMap();
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.titlebar_title);
		ImageView ivBack = (ImageView) findViewById(R.id.titlebar_back);
		tvTitle.setText(R.string.monitor_log);
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		aOptions = new GoogleMapOptions();
		aOptions.camera(new CameraPosition.Builder().target(new LatLng(latitude, longtitude)).zoom(15).bearing(0)
				.tilt(0).build());
		// The null check keeps a repeated call from adding a second map fragment.
		if (GoogleMapFragment == null) {
			GoogleMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.logmap_layout_framlayout, GoogleMapFragment, MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * 获取GoogleMap对象并执行setUpMap()
	 */
	private void getGoogleMap() {
		if (gMap == null) {
			// getMap can return null while the fragment is not ready. setUpMap runs only once a
			// map is obtained, and the outer check stops it from running twice.
			gMap = GoogleMapFragment.getMap();
			if (gMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * 设置地图的监听并添加标记
	 */
	private void setUpMap() {
		gMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示右下角的zoom in/zoom
															// out按钮
		gMap.setOnMarkerDragListener(this); // 设置监听标记被拖拽事件
		gMap.setOnMapLoadedCallback(this); // 当地图加载的时候会调用这个方法
		gMap.setOnMarkerClickListener(this);
		gMap.setOnInfoWindowClickListener(this); // 设置infoWindow被点击时的监听
		gMap.setInfoWindowAdapter(this); // 替换infoWindow的显示值
		gMap.setOnMapClickListener(this); // 设置监听当地图被点击的时候发生的事件
		gMap.setOnCameraChangeListener(this);

		// latlng must be set here, because addMarkersToMap reads it.
		latlng = new LatLng(latitude, longtitude);
		addMarkersToMap();// 把已经创建的标记加入到地图中

	}

	/**
	 * 把已经创建的标记加入到地图中
	 */
	private void addMarkersToMap() {

		markerOption = new MarkerOptions();
		markerOption.position(latlng); // 为标记添加一个经纬度
		markerOption.draggable(false);// 设置标记是否允许拖拽
		markerOption.title(addressName);
		int icon;
		// Source 1 maps to info1, 2 to info2, 3 to info3 and 4 to info4. Any other value uses the
		// default baby icon.
		switch (from) {
		case 1:
			icon = R.drawable.info1;
			break;
		case 2:
			icon = R.drawable.info2;
			break;
		case 3:
			icon = R.drawable.info3;
			break;
		case 4:
			icon = R.drawable.info4;
			break;
		default:
			icon = R.drawable.ic_content_baby1;
			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));

		// Zoom 18 replaces the zoom of 15 given in the fragment options, so the view ends closer
		// in than it started.
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(latlng, 18.0f);

		if (gMap == null) {
			getGoogleMap();
		}

		gMap.moveCamera(changeLatLng);
		// Each call adds a new marker and mymarker keeps the latest one. The geocoding callback
		// calls this method again after the title has changed.
		mymarker = gMap.addMarker(markerOption);
		mymarker.showInfoWindow();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (gMap == null) {
			getGoogleMap();
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		if (gMap != null) {
			showInfoWindow(arg0);
		}
		// Returning true consumes the click, so Maps skips its default camera move and info-window
		// handling, and showInfoWindow does the display instead.
		return true;
	}

	@Override
	public void onMapClick(LatLng arg0) {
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

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The view is rebuilt on every request, so the window reflects the current address,
		// addressName and time.
		initInfoWindow();
		return infoContent;
	}

	private void initInfoWindow() {
		// infoWindow内容部分
		infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		info_address = (TextView) infoContent.findViewById(R.id.info_address);
		info_time = (TextView) infoContent.findViewById(R.id.info_time);
		info_s_s = (TextView) infoContent.findViewById(R.id.info_s_s);

		infoContent.findViewById(R.id.play_record).setVisibility(View.GONE);

		infoContent.findViewById(R.id.signal).setVisibility(View.GONE);

		info_time.setText(ConvertUtil.convertToT(timeStamp) + "");
		info_address.setText(addressName);

		// An address from the GPS record wins over the geocoded addressName only when it is longer
		// than two characters.
		if (address != null && address.length() > 2) {
			info_address.setText(address);
		}
		meter = this.getString(R.string.meter);
		// The accuracy text uses fixed values for sources 1 (10) and 4 (500) and the record's
		// range for sources 2 and 3. For example, from=2 with range=50 gives the WiFi label, "-",
		// the accuracy label, 50 and the meter string. Any other source leaves the text unset.
		switch (from) {
		case 1:
			info_s_s.setText(this.getString(R.string.gps_loc) + "-" + this.getString(R.string.loc_accuracy) + 10
					+ meter);
			break;
		case 2:
			info_s_s
					.setText(this.getString(R.string.wifi_loc) + "-" + this.getString(R.string.loc_accuracy) + range
							+ meter);
			break;
		case 3:
			info_s_s
					.setText(this.getString(R.string.mix_loc) + "-" + this.getString(R.string.loc_accuracy) + range
							+ meter);
			break;
		case 4:
			info_s_s.setText(this.getString(R.string.cdma_loc) + "-" + this.getString(R.string.loc_accuracy) + 500
					+ meter);
			break;
		default:
			;
		}
	}

	private void showInfoWindow(Marker m) {
		// Acts only when the window is closed: it rebuilds the content, shows the window and
		// attaches the move-up animation, which setFillAfter keeps at its end state.
		if (!m.isInfoWindowShown()) {
			initInfoWindow();
			m.showInfoWindow();

			if (infoContent != null) {
				Animation mAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move_up_inforwindow);
				mAnimation.setFillAfter(true);
				infoContent.setAnimation(mAnimation);

			} else {
				if (infoContent != null) {
					Animation mAnimation = AnimationUtils.loadAnimation(getBaseContext(),
							R.anim.move_down_inforwindow);
					infoContent.setAnimation(mAnimation);
				}
				m.hideInfoWindow();
			}
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Maps calls this only when getInfoWindow returns null, and getInfoWindow here always
		// returns the inflated view.
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	/**
	 * 初始化逆地理码查询监听
	 */
	private void initGeoSearch() {
		// 没有精确地址情况
		if (address == null || "".equals(address)) {
			// Reverse geocoding runs only when the record carries no address.
			getAddress(latitude, longtitude);
		}
	}

	/**
	 * google地址解析
	 */
	public void getAddress(final double latitude, final double longtitude) {
		Log.e("响应逆地理编码", "响应逆地理编码");
		// The device language is passed to the geocoding thread. The result is posted to the UI
		// thread because the handler touches the map and views.
		new GoogleMapAddrThread(Locale.getDefault().getLanguage(), latitude, longtitude, new ResultCallBack() {
			@Override
			public void result(final String address) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// When the result equals the error text, the handler does nothing and
						// addressName keeps its old value.
						if (!"get address error".equals(address)) {
							addressName = address + getString(R.string.nearby);
							addMarkersToMap();// 把已经创建的标记加入到地图中
							info_address.setText(addressName);
							// The raw address overwrites the suffixed addressName here, so the
							// "nearby" form reaches only the marker title.
							if (address != null) {
								info_address.setText(address);
							}
							Log.e("Address", addressName);
						}

					}
				});
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The exit transition is applied only when the activity is finishing, mirroring the entry
		// transition set in onCreate.
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
}
