/*
 * Shows one message-center entry: its time, date and text, plus the reported position drawn as a
 * marker with a shaded circle on a Google map and a street address looked up in the background.
 * All the data comes from intent extras read in initIntent. It must run first, because showMap
 * uses the position and radius to place the camera and initView uses the position for the address
 * lookup. The map fragment is attached in onCreate, its GoogleMap is fetched again in onStart if
 * still missing, and the marker and circle are drawn in onResume.
 */
package com.syrarex.kidproject.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.RuleUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.r0adkll.slidr.Slidr;

import java.util.Locale;

/**
 * 信息中心的详细信息页面
 */
public class Activity_MessageCenterDetail extends FragmentActivity {
	/**
	 * Null until the fragment supplies it; addMarkersToMap and addCircle need it to be set by the
	 * time onResume runs.
	 */
	private GoogleMap aMap;
	private static final String MAP_FRAGMENT_TAG = "map";
	private SupportMapFragment aMapFragment;
	GoogleMapOptions aOptions;
	Marker marker;
	MarkerOptions markerOption;
	private LatLng latlng = null;
	private String title;
	private String msg;
	private long time;
	/**
	 * Circle radius as passed to CircleOptions, capped at 500; it is -1 when the extra is absent.
	 */
	private int radius;
	private TextView tv_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_activity__message_center_detail);
		 Slidr.attach(this, 0, 0);
		initIntent();
		showMap();
		initTitle();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initAMap();
	}

	/**
	 * Runs on every resume, so a marker and a circle are added each time the activity comes back
	 * to the foreground.
	 */
	protected void onResume() {
		super.onResume();
		addMarkersToMap();// 往地图上添加marker
		addCircle(radius);// 添加circle
	}

	public void getAddress(double latitude, double longitude) {
		// Looks up the address on a separate thread using the default locale's language code. The
		// callback arrives off the main thread, hence runOnUiThread before tv_address is touched.
		GoogleMapAddrThread thread = new GoogleMapAddrThread( Locale.getDefault().getLanguage(), latitude,
				longitude, new ResultCallBack() {

				@Override
					public void result(final String address) {
						Activity_MessageCenterDetail.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The thread reports failure through this fixed text,
										// which is replaced by a localised message.
										if ("get address error".equals(address)) {
											tv_address.setText(R.string.can_not_get_location_info);
										} else {
											tv_address.setText(address);
										}
									}
								});
					}
				});
		thread.start();

	}

	private void initView() {
		TextView tv_time = (TextView) findViewById(R.id.textView1);
		TextView tv_date = (TextView) findViewById(R.id.textView6);
		TextView tv_msg = (TextView) findViewById(R.id.textView2);
		tv_address = (TextView) findViewById(R.id.textView3);
		tv_time.setText(ConvertUtil.convertToTime(time));
		tv_date.setText(ConvertUtil.convertToDate(time));
		tv_msg.setText(msg);
		// tv_address is assigned just above, which must happen before this call because the
		// callback writes to it.
		getAddress(latlng.latitude, latlng.longitude);
	}

	private void initIntent() {
		// Missing coordinates default to -1, giving a LatLng of (-1, -1) rather than an error.
		double latitude = getIntent().getDoubleExtra("latitude", -1);
		double longitude = getIntent().getDoubleExtra("longitude", -1);
		msg = getIntent().getStringExtra("message");
		title = getIntent().getStringExtra("title");
		time = getIntent().getLongExtra("time", -1);
		radius = getIntent().getIntExtra("radius", -1);
		// Caps the circle: a reported 800 becomes 500, which also lands in the widest zoom case
		// (15) in showMap.
		if (radius > 500) {
			radius = 500;
		}
		latlng = new LatLng(latitude, longitude);
	}

	private void initTitle() {
		TextView tv = (TextView) findViewById(R.id.titlebar_title);
		// The title from the extra stays only for Chinese. Vietnamese gets a fixed Vietnamese
		// label, and every other language shows Report.
		tv.setText(title);
		if (RuleUtil.isVietname()) {
			tv.setText("Thông báo");
		}
		else if (!RuleUtil.isChinese())
			tv.setText("Report");
		ImageView iv_back = (ImageView) findViewById(R.id.titlebar_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setImageResource(R.drawable.icon_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity__message_center_detail, menu);
		return true;
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		// Fills aMap when the fetch right after commit in showMap returned nothing, since a
		// committed fragment is attached later rather than at once.
		if (aMap == null) {
			aMap = aMapFragment.getMap();
		}
	}

	private void showMap() {
		try {
			// A failure to initialise Maps is only logged, and setup carries on.
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		aOptions = new GoogleMapOptions();
		aOptions.compassEnabled(false);
		aOptions.zoomControlsEnabled(false);
		// Zoom follows the radius: above 300 gives 15, 101 to 300 gives 16, and 100 or less
		// (including the -1 default) stays at 18. For example, a radius of 250 picks 16.
		int zoom=18;
		if (radius>300) {
			zoom=15;
		}else if (radius<=300&&radius>100) {
			zoom=16;
		}
		aOptions.camera(CameraPosition.fromLatLngZoom(latlng,zoom));
		// The guard stops a second map fragment from being added if one already exists.
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.container, aMapFragment, MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
			aMap = aMapFragment.getMap();
		}
	}


		/**
		 * 在地图上添加marker
		 */
	private void addMarkersToMap() {
		markerOption = new MarkerOptions();
		markerOption.position(latlng);// 设置marker的坐标
		markerOption.anchor(.5f, .5f);// 设置marker点的锚点
		markerOption.draggable(true);// 设置marker是否可拖拽
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.safe_zone_my_pos));// 设置marker点的图标
		marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();// 显示信息窗口
	}

	/**
	 *      将circle相关参数设置好，并添加到地图上
	 */
	private void addCircle(int radius) {
		// Writes the argument back to the field; onResume passes the field itself, so its value is
		// unchanged.
		this.radius = radius;
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(latlng);// 设置圆心
		circleOptions.radius(radius); // 设置圆半径
		circleOptions.strokeColor(0xffd3ecd4); // 设置画圆边线的颜色
		circleOptions.fillColor(0x3366aaee); // 设置圆内填充颜色
		circleOptions.strokeWidth(1.0f); // 设置画圆边线的宽度
		aMap.addCircle(circleOptions);// 添加圆;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
}
