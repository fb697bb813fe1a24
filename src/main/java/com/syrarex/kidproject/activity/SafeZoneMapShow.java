/*
 * Shows one safe zone on a Google map as a draggable marker and a circle, and lets the user add a
 * new zone ("ADD") or view and then edit an existing one ("EDIT"), depending on the STARTFROM
 * intent extra. onCreate reads the extras, binds the views and attaches the map fragment. Each
 * onResume then adds the marker and calls showInfo, which sets up the title, buttons, seek bar and
 * map taps for the current mode. A position can come from the intent, a server lookup, the fused
 * location client, a map tap or a child screen's result; each one moves the marker and circle and
 * may reverse-geocode into show_address. The fields lat, lng, mLatlng, radius and address are
 * shared by these paths and read when SafeZoneUpdate is launched or the zone is saved to the
 * server and local database.
 */
package com.syrarex.kidproject.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.syrarex.kidproject.GoogleGeoUtils.GoogleMapAddrThread;
import com.syrarex.kidproject.GoogleGeoUtils.ResultCallBack;
import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.SafeZone;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.HttpUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the map's info window adapter, supplying the radius bubble, and as the connection
 * callbacks and listener for the fused location client.
 */
public class SafeZoneMapShow extends FragmentActivity implements
		View.OnClickListener, Runnable, ConnectionCallbacks,
		OnConnectionFailedListener, LocationListener,InfoWindowAdapter {
	/**
	 * Shown while an address is being looked up; showDialog makes it cancelable even though
	 * onCreate creates it non-cancelable.
	 */
	private ProgressDialog progDialog = null;// 搜索时进度条
	private SupportMapFragment aMapFragment;
	private MarkerOptions markerOption;
	/**
	 * Created once by addMarkersToMap on the first onResume; setPostion, map taps, the seek bar
	 * and onActivityResult all use it and rely on that having run.
	 */
	private Marker marker;
	/**
	 * Info window view, inflated once and reused; only its radius text is refreshed.
	 */
	private View inflate;
	private Circle circle;
	private Location location;
	private LatLng mLatlng = new LatLng(21.0226967, 105.8369637);
	private static final String MAP_FRAGMENT_TAG = "map";
	// 定义地图初始化时的属性(所在位置，缩放级别，地图的偏移角度，地图的倾斜角度)
	static final CameraPosition LUJIAZUI = new CameraPosition.Builder()
			.target(new LatLng(21.0226967, 105.8369637)).zoom(15).bearing(0)
			.tilt(30).build();
	private GoogleMapOptions aOptions;// 地图可设置的属性
	private GoogleMap gMap;
	/**
	 * Radius in metres for a newly added zone.
	 */
	private int DEFAULT_RADIUS = 500;
	/**
	 * Request code for SafeZoneUpdate; a result code of 500 for it closes this screen with
	 * RESULT_OK.
	 */
	private int START_UPDATE = 1000;
	/**
	 * Current circle radius in metres, kept as seek bar progress + 300; with a max of 1200 it
	 * ranges from 300 to 1500.
	 */
	private int radius;
	private ArrayList<String> addrList = new ArrayList<String>();
	private ArrayList<String> zoneNameList = new ArrayList<String>();

	private TextView show_address;// 显示当前位置
	private String address;
	private String addressName;

	private SeekBar seekBar;

	private RelativeLayout rl_set_safe;
	private LinearLayout ll1;
	/**
	 * Set when the edit icon is tapped, so later calls to showInfo keep the edit title and leave
	 * the edit-mode save button in place.
	 */
	protected boolean isEditing;
	/**
	 * Position of this zone in addrList; duplicate checks ignore a match at this index, so a zone
	 * may keep its own address. With the default -1 (add mode), every match counts as a duplicate.
	 */
	private int itemIndex;

	private String from;
	private String alias;
	private int in_ts;
	private int out_ts;
	private int days;
	private int safezone_id;
	/**
	 * -1 until edit mode records the starting radius; together with lastAddress still holding "",
	 * it means no baseline exists and leaving does not save.
	 */
	private int lastRaduis = -1;
	protected String lastAddress = "";
	private int id;
	/**
	 * False from a map tap until that tap's address has been looked up successfully.
	 */
	private boolean isGetAddr;
	/**
	 * JSON keys read from the server's location response in parsLocation.
	 */
	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	/**
	 * Reused by every updateToService call; it is bound to the current device id.
	 */
	private SafeZone.Builder builder;
	/**
	 * -1 when the intent carries no coordinates, which makes showMap ask the server for the
	 * device's location.
	 */
	private double lat;
	private double lng;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * High-accuracy fixes every 5000 ms; onLocationChanged removes the updates after the first
	 * fix, so each connection yields one position.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.layout_add_safe_ground);
		// Attaches the Slidr slide gesture to this activity.
		Slidr.attach(this, 0, 0);
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(getString(R.string.getting_address));
		progDialog.setCancelable(false);
		builder = new SafeZone.Builder(this, DemoApplication.getInstance().deviceId);
		// Intent data must be read before showMap, because showMap tests lat and lng for -1.
		initIntentData();
		initView();
		showMap();// 加载地图，未传递地理位置时从服务器获取
	}

	@Override
	protected void onStart() {
		super.onStart();
		// getMap can return null when showMap calls it right after committing the fragment, so it
		// is asked for again here.
		if (gMap == null) {// 可能有空指针异常
			gMap = aMapFragment.getMap();
		}
		// Makes getInfoWindow supply the radius bubble for every marker.
		gMap.setInfoWindowAdapter(this);
	}

	/**
	 * 显示地图（addFrament）
	 */
	private void showMap() {

		// These camera options take effect only when the fragment is created below.
		aOptions = new GoogleMapOptions();
		aOptions.camera(LUJIAZUI);

		// 如果已存在，重用地图片段。
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);

			// Add the fragment to the 'container' layout
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.container, aMapFragment,
					MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
			gMap = aMapFragment.getMap();
		}
		// -1 is the default from initIntentData and means no coordinates were passed. The lookup
		// runs on a plain thread because it is a blocking network call.
		if (lat == -1 || lng == -1) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					CSSResult<Integer, String> loc = HttpUtils.newInstance(
							getApplicationContext()).getGPSLoc(
							DemoApplication.getInstance().deviceId, true);
					parsLocation(loc);
				}

			}).start();
		}

	}

	private boolean parsLocation(CSSResult<Integer, String> result) {
		// Any non-200 status leaves lat and lng unchanged.
		if (result.getStatus() != 200) {
			return false;
		}
		String response = result.getResp();
		try {
			JSONObject json = new JSONObject(response);
			// Each key is optional; a missing one keeps its previous value.
			if (json.has(jingdu_str)) {
				lng = json.getDouble(jingdu_str);
			}
			if (json.has(weidu_str)) {
				lat = json.getDouble(weidu_str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// Zero counts as no position. Map objects are changed on the UI thread, and true asks for
		// the address; e.g. {"longitude":105.8,"latitude":21.0} moves the marker to 21.0,105.8 and
		// starts a lookup.
		if (lat != 0 && lng != 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setPostion(lat, lng, true);
				}
			});
		}

		return true;
	}

	/**
	 * Gives anonymous listeners a short way to reach this activity.
	 */
	private SafeZoneMapShow getActivity() {
		return SafeZoneMapShow.this;

	}

	/**
	 * 初始化Intent接收的数据
	 */
	private void initIntentData() {
		// "ADD" or "EDIT" selects the mode in showInfo; any other value makes showInfo set up
		// nothing.
		from = getIntent().getStringExtra("STARTFROM");
		itemIndex = getIntent().getIntExtra("ITEMINDEX", -1);
		// Addresses of the device's existing zones, compared against show_address to reject
		// duplicates; zoneNameList is only passed on to SafeZoneUpdate.
		addrList = getIntent().getStringArrayListExtra("SAFEADDRESS");
		zoneNameList = getIntent().getStringArrayListExtra("zonename");

		alias = getIntent().getStringExtra("alias");
		address = getIntent().getStringExtra("addr");
		lat = getIntent().getDoubleExtra("latitude", -1);
		lng = getIntent().getDoubleExtra("longitude", -1);

		// Each of these is -1 when the extra is absent.
		in_ts = getIntent().getIntExtra("in_ts", -1);
		out_ts = getIntent().getIntExtra("out_ts", -1);
		days = getIntent().getIntExtra("days", -1);
		radius = getIntent().getIntExtra("radius", -1);
		safezone_id = getIntent().getIntExtra("safezone_id", -1);
		id = getIntent().getIntExtra("id", -1);

	}

	/**
	 * The client is built once but connected on every call; onConnected then requests location
	 * updates.
	 */
	private void initLocationManager() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}
		mGoogleApiClient.connect();
	}

	private void initTitle(String title) {
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(title);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// && binds before ||, so this saves only when edit mode recorded a radius that has
				// since changed, or an address that differs from the recorded one. Example:
				// lastRaduis 500, radius 700 leads on to saving; lastRaduis -1 with lastAddress
				// still "" closes at once.
				if (lastRaduis != radius && lastRaduis != -1
						|| (address != null && !address.equals(lastAddress)
								&& lastAddress != "")) {
				} else {
					getActivity().finish();
					return;
				}
				// An address that belongs to another zone aborts the save and closes the screen; a
				// match at this zone's own index is allowed.
				for (int i = 0; i < addrList.size(); i++) {
					if (show_address.getText().toString()
							.equals(addrList.get(i))) {
						if (i != itemIndex) {
							ToastUtil.show(SafeZoneMapShow.this,
									R.string.modify_failed_address_exsit);
							getActivity().finish();
							return;
						}
					}
				}
				// The screen is closed in MyAsyncTask.onPostExecute once the request finishes.
				updateToService();
			}
		});

	}

	public void showInfo() {
		if ("ADD".equals(from)) {

			initTitle(getString(R.string.add_Safezon));
			// addCircle builds the circle only once, so calls on later resumes keep the current
			// radius.
			addCircle(DEFAULT_RADIUS);// 初始化设置半径
			setTitleBarRightButton(false);// 添加模式隐藏编辑按钮
			setSeekBarInVisable(false);
			// The first fix moves the marker and looks up its address.
			initLocationManager();
			setMapClickLisntener();
			setSafeClickButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// address stays null until a lookup succeeds, so the next screen always
					// receives an address.
					if (address == null) {
						// 防止在未获取到当前位置时点击
						ToastUtil.show(getActivity(), R.string.wait_location);
						return;
					}
					if (addrList.size() != 0) {
						for (int i = 0; i < addrList.size(); i++) {
							if (show_address.getText().toString()
									.equals(addrList.get(i))) {
								ToastUtil.show(SafeZoneMapShow.this,
										R.string.safezone_has_exist);
								return;
							}
						}
					}
					Intent intent = new Intent();
					// 传值给安全范围编辑页面,使用SafeZoneUpdate页面
					intent.setClass(getActivity(), SafeZoneUpdate.class);
					intent.putExtra("edit_from", "add_info");
					intent.putExtra("longitude", lng);
					intent.putExtra("latitude", lat);
					intent.putExtra("radius", radius);
					intent.putExtra("addr", address);
					intent.putExtra("ITEMINDEX", itemIndex);
					intent.putStringArrayListExtra("zonename", zoneNameList);
					Log.e(getString(R.string.set_safe_zone), "lng=" + lng
							+ "lat=" + lat + "radius" + radius + "address"
							+ address + "");
					// The result comes back in onActivityResult.
					startActivityForResult(intent, START_UPDATE);
				}
			}, getString(R.string.set_safe_zone));

		} else if ("EDIT".equals(from)) {
			if (isEditing) {
				initTitle(getString(R.string.edit_safezone));
			} else {
				initTitle(getString(R.string.see_security_zone));
			}
			addCircle(radius);// 初始化为原安全范围半径

			// false: the address came with the intent, so it is not looked up again.
			setPostion(lat, lng, false);// 拿到地址后不解析
			mLatlng = new LatLng(lat, lng);
			// Maps radius to progress, e.g. 800 m gives 500. A changed progress also fires
			// onProgressChanged, which sets the circle radius and refreshes the bubble.
			seekBar.setProgress(radius - 300);
			aOptions.camera(new CameraPosition.Builder().target(mLatlng)
					.zoom(15).bearing(0).tilt(0).build());
			setCircleRadius(radius);
			show_address.setText(address);
			if (isEditing) {
				setTitleBarRightButton(false);// 编辑模式隐藏编辑按钮
				setSeekBarInVisable(false);
			} else {
				setTitleBarRightButton(true);// 查看模式显示编辑按钮
				setSeekBarInVisable(true);
			}

			// When already editing, the save button keeps the edit listener set by the edit icon
			// handler.
			if (isEditing) {
				return;
			}
			// View mode: the button opens the zone's schedule details.
			setSafeClickButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SafeZoneDetail.class);
					intent.putExtra("alias", alias);
					intent.putExtra("in_ts", in_ts);
					intent.putExtra("out_ts", out_ts);
					intent.putExtra("days", days);
					startActivity(intent);
				}
			}, getString(R.string.safezone_detail));
		}

	}

	/**
	 * 设置搜索框和定位按钮可见或不可见
	 * 
	 * @param init
	 */
	private void setSeekBarInVisable(boolean init) {
		// true (view mode) hides the radius controls; false shows them and wires the search row.
		if (init) {// 查看模式不可见；添加和编辑模式可见
			ll1.setVisibility(View.GONE);
		} else {
			ll1.setVisibility(View.VISIBLE);
			setSerachButton();
		}
	}

	private void setSerachButton() {
		LinearLayout search = (LinearLayout) findViewById(R.id.ll_search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 显示或隐藏标题栏编辑按钮
	 */
	private void setTitleBarRightButton(boolean isShowEditIcon) {
		// The edit icon switches view mode into edit mode on the same screen without reloading.
		ImageView ivEdit = (ImageView) findViewById(R.id.iv_edit);
		if (isShowEditIcon) {// 查看界面
			ivEdit.setVisibility(View.VISIBLE);
			ivEdit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					isEditing = true;
					initTitle(getString(R.string.edit_safezone));
					setTitleBarRightButton(false);
					setSeekBarInVisable(false);
					// These baselines are what both back paths compare against to decide whether
					// to save.
					lastRaduis = radius;// 记录最初半径
					lastAddress = address;// 记录最初地址
					showPrompt();

					setMapClickLisntener();
					setSafeClickButton(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same duplicate check as on leaving, but the user stays on the screen
							// to pick another point.
							for (int i = 0; i < addrList.size(); i++) {
								if (show_address.getText().toString()
										.equals(addrList.get(i))) {
									if (i != itemIndex) {
										ToastUtil
												.show(SafeZoneMapShow.this,
														R.string.address_exsit_choose_a_new_one);
										return;
									}
								}
							}
							Intent intent = new Intent();
							// addressName is also what onClick sends as "postion".
							addressName = show_address.getText().toString();
							// 传值给安全范围编辑页面
							intent.setClass(getActivity(), SafeZoneUpdate.class);
							intent.putExtra("edit_from", "update_info");
							intent.putExtra("longitude", lng);
							intent.putExtra("latitude", lat);
							intent.putExtra("radius", radius);
							intent.putExtra("addr", address);
							intent.putExtra("alias", alias);
							intent.putExtra("in_ts", in_ts);
							intent.putExtra("out_ts", out_ts);
							intent.putExtra("days", days);
							intent.putExtra("id", id);
							intent.putExtra("safezone_id", safezone_id);
							intent.putExtra("ITEMINDEX", itemIndex);
							intent.putStringArrayListExtra("zonename",
									zoneNameList);
							startActivityForResult(intent, START_UPDATE);
						}
					}, getString(R.string.edit_detail));

				}
			});
		} else {
			ivEdit.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the tip row until the user taps tv_noPro; that stores true under showSafeZonePrompt,
	 * and the tip does not appear again.
	 */
	protected void showPrompt() {
		final LinearLayout llPro = (LinearLayout) findViewById(R.id.ll_prompt);
		final SharedConfig config = new SharedConfig(this);
		final SharedPreferences sp = config.GetConfig();
		boolean showPrompt = sp.getBoolean("showSafeZonePrompt", false);
		if (showPrompt == false) {
			llPro.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_noPro).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean("showSafeZonePrompt", true);
							// commit writes the flag synchronously before the row is hidden.
							edit.commit();
							llPro.setVisibility(View.GONE);
						}
					});

		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		ll1 = (LinearLayout) findViewById(R.id.linearLayout1);
		rl_set_safe = (RelativeLayout) findViewById(R.id.rl_set_safe_ground);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// Progress runs 0 to 1200, so the radius runs 300 to 1500 m.
		seekBar.setMax(1200);
		// Progress 200 gives the 500 m default; the listener is not set yet, so this does not
		// touch the marker.
		seekBar.setProgress(DEFAULT_RADIUS - 300);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// E.g. progress 450 gives 950 m. Showing the info window again redraws the bubble,
				// since getInfoWindow reads radius.
				radius = progress + 300;
				setCircleRadius(radius);
				marker.showInfoWindow();
			}
		});
		show_address = (TextView) findViewById(R.id.add_safe_guard_address);

	}

	/**
	 * Replaces the bottom button's listener and label, so only the most recent mode's action stays
	 * active.
	 */
	private void setSafeClickButton(OnClickListener onClickListener,
			String text) {
		rl_set_safe.setOnClickListener(onClickListener);
		TextView tv_set_safe = (TextView) findViewById(R.id.tv_set_safe);
		tv_set_safe.setText(text);
	}

	/**
	 * 地图监听器
	 */
	public void setMapClickLisntener() {
		// A tap moves the marker and circle, pans without changing zoom, and looks up the tapped
		// point's address.
		gMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {

				isGetAddr = false;
				mLatlng = point;
				lat = point.latitude;
				lng = point.longitude;
				Log.e("当前地理位置", point.toString() + " ");
				marker.setPosition(mLatlng);
				circle.setCenter(mLatlng);// 设置中心位置
				Log.e("setMapClickLisntener", "mLatlng:" + mLatlng);
				gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, gMap
						.getCameraPosition().zoom));
				getAddress(point.latitude, point.longitude);// 经度纬度转换到地址
			}

		});
	}

	/**
	 * Sends the seek bar value through the same + 300 mapping used for radius.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_set_safe_ground: {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SafeZoneUpdate.class);
			intent.putExtra("longitude", mLatlng.longitude);
			intent.putExtra("latitude", mLatlng.latitude);
			intent.putExtra("fanwei", seekBar.getProgress() + 300);
			intent.putExtra("postion", addressName);
			startActivityForResult(intent, START_UPDATE);
		}
			break;
		}
	}

	private void addMarkersToMap() {
		// The marker is built only once; a centred anchor puts the icon's middle on the zone
		// centre.
		if (markerOption == null) {
			markerOption = new MarkerOptions();
			markerOption.position(mLatlng);
			markerOption.anchor(0.5f, 0.5f);// 图标的中心点对准锚点，设置中心点为图片的中心
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.safe_zone_my_pos));
			marker = gMap.addMarker(markerOption);
			marker.showInfoWindow();
		}

	}

	/**
	 * 添加并初始化圆
	 */
	private void addCircle(int strokeWidth) {
		// The argument is used as the radius in metres and copied into radius; later calls do
		// nothing once the circle exists.
		if (circle == null) {
			radius = strokeWidth;
			CircleOptions co = new CircleOptions();
			co.center(mLatlng);
			co.radius(strokeWidth);
			co.strokeColor(0xFFD3ECD4);
			co.fillColor(0x3366AAEE);
			co.strokeWidth(1);
			circle = gMap.addCircle(co);
		}
	}

	/**
	 * 设置圆半径
	 */
	private void setCircleRadius(int progress) {
		// Keeps the field and the drawn circle equal.
		radius = progress;
		circle.setRadius(radius);
	}

	/**
	 * 显示进度条对话框
	 */
	private void showDialog() {
		// Cancelable, so the user can dismiss a slow lookup.
		progDialog.setCancelable(true);
		progDialog.show();
	}

	/**
	 * 逆地理编码在线方式(有回调接口)
	 */
	public void getAddress(final double latitude, final double longtitude) {
		Log.e("响应逆地理编码", "响应逆地理编码");
		showDialog();
		// The lookup runs on its own thread in the device language; its callback is not on the UI
		// thread, hence runOnUiThread.
		GoogleMapAddrThread addrthread = new GoogleMapAddrThread(Locale
				.getDefault().getLanguage(), latitude, longtitude,
				new ResultCallBack() {
					@Override
					public void result(final String address) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								// Disconnecting after the first address keeps the device position
								// from replacing a point the user picked.
								stopLocation();
								if (marker != null) {
									marker.showInfoWindow();
								}
								// A result containing this text is a failure; address and
								// show_address then keep their previous values.
								if (!address.contains("get address error")) {
									SafeZoneMapShow.this.address = address;
									show_address.setText(address);
									isGetAddr = true;
								} else {
									ToastUtil.show(getActivity(),
											R.string.no_result);
								}
							}
						});

					}
				});
		addrthread.start();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 根据已有的经纬度，移动地图标签到指定位置
	 * 
	 * @param geoLat
	 *            纬度
	 * @param geoLng
	 *            经度
	 */
	public void setPostion(Double geoLat, Double geoLng, boolean isGetAddress) {
		// Centres on the point at zoom 15; marker and circle must already exist.
		mLatlng = new LatLng(geoLat, geoLng);
		Log.e("当前地理位置", mLatlng.toString() + " ");
		marker.setPosition(mLatlng);
		circle.setCenter(mLatlng);// 设置中心位置
		Log.e("setPostion", "mLatlng:" + mLatlng);
		gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng, 15));
		if (isGetAddress) {
			getAddress(geoLat, geoLng);// 经度纬度转换到地址
		}

	}

	@Override
	public void run() {
		// Without a fix, shows a failure toast; a NullPointerException from it is logged, and the
		// client is disconnected either way.
		if (location == null) {
			try {
				ToastUtil.show(getActivity(),
						getString(R.string.location_failed_dialog));
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				stopLocation();
			}
		}
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/** ActivityResult返回后的执行方法 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 with data carries a position chosen in the child screen; missing extras
		// default to 0.
		if (resultCode == 0 && data != null) {
			lat = data.getDoubleExtra("lat", 0);
			lng = data.getDoubleExtra("lng", 0);
			mLatlng = new LatLng(lat, lng);
			Log.e("当前地理位置", mLatlng.toString() + " ");
			marker.setPosition(mLatlng);
			circle.setCenter(mLatlng);// 设置中心位置
			getAddress(lat, lng);
			Log.e("onActivityResult", "mLatlng:" + mLatlng);
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng, 15));

		}
		// 500 from SafeZoneUpdate means the zone was saved, so the caller is told to refresh and
		// this screen closes.
		if (requestCode == START_UPDATE && resultCode == 500) {
			setResult(RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 半径或位置被修改时向服务器更新
			if (address==null) {//防止未得到当前位置修改
				finish();
				return false;
			}
			// Same change test as the title bar back button.
			if (lastRaduis != radius && lastRaduis != -1
					|| (address.equals(lastAddress) == false && lastAddress != "")) {
			} else {
				return super.onKeyDown(keyCode, event);
			}

			int size = addrList.size();
			for (int i = 0; i < size; i++) {
				if (show_address.getText().toString().equals(addrList.get(i))) {
					// 遍历当前地址并与原地址比较,当前位置与其他地址重复就提示
					if (i != itemIndex) {
						ToastUtil.show(SafeZoneMapShow.this,
								R.string.modify_failed_address_exsit);
						// A duplicate shows a toast and lets default back handling close the
						// screen unsaved.
						return super.onKeyDown(keyCode, event);
					}
				}
			}
			updateToService();// 更新到服务器，更新中放有关闭操作
			// Consumes the key; onPostExecute closes the screen after the request.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateToService() {
		// The zone keeps its days; safe_level is sent as 2.
		builder.addr(address).alias(alias).latitude(lat).longitude(lng)
				.in_ts(in_ts).out_ts(out_ts).days(days).radius(radius)
				.safe_level(2).id(safezone_id);
		SafeZone zone = builder.build();
		// The map sent to the server is built from the SafeZone produced by the shared builder.
		HashMap<String, String> dict = zone.packHashMapData(2);
		// The request runs off the UI thread.
		new MyAsyncTask(dict).execute();
	}

	/**
	 * 更新子线程防止服务器不通
	 * 
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		HashMap<String, String> dict;

		public MyAsyncTask(HashMap<String, String> dict) {
			super();
			this.dict = dict;
		}

		@Override
		protected String doInBackground(String... params) {
			CSSResult<Integer, String> result = HttpUtils.newInstance(
					SafeZoneMapShow.this).setSafeZone(
					DemoApplication.getInstance().deviceId, dict);// 修改安全范围
			Log.e("返回代码", result.getStatus() + " " + result.getResp());

			int status = result.getStatus() + 0;
			String res = null;
			// Only status 200 updates the local database (still on the worker thread) and yields
			// "ok"; any other status yields null.
			if (status == 200) {
				updateToDatabase();
				res = "ok";
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("ok".equals(result)) {
				ToastUtil.show(SafeZoneMapShow.this,
						R.string.modify_info_success);
				setResult(RESULT_OK);// 有设置就通知SafeZoneShow页面刷新
			} else {
				ToastUtil.show(SafeZoneMapShow.this,
						R.string.modify_info_failed);
			}
			// The screen closes whether the update worked or not.
			finish();
		}
	}

	private void updateToDatabase() {
		// Matches the local row by server zone id and device id; the rebuilt zone carries the
		// edited fields.
		String whereClause = "safezoneId=? and id_device=?";
		String[] whereArgs = { String.valueOf(safezone_id),
				DemoApplication.getInstance().deviceId };
		SafeZone zone = new SafeZone.Builder(this, DemoApplication
				.getInstance().deviceId).addr(address).alias(alias)
				.days(days).in_ts(in_ts).latitude(lat).longitude(lng)
				.out_ts(out_ts).radius(radius).build();
		zone.update(whereClause, whereArgs);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Needs gMap, which onStart has fetched before this runs.
		UiSettings aMapUiSet = gMap.getUiSettings();
		aMapUiSet.setZoomControlsEnabled(false);// 隐藏缩放按钮
		aMapUiSet.setMyLocationButtonEnabled(false);
		addMarkersToMap(); // 往地图上添加marker
		// Runs on every resume, including a return from a child screen, so the mode setup is
		// applied again.
		showInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop whenever the screen is hidden; in add mode, showInfo reconnects on
		// resume.
		stopLocation();
		if (isFinishing()) {
			// Plays the reverse of the opening transition when leaving.
			this.overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested only after the client connects.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, REQUEST, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Removed after the first callback, so one fix is used.
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
		if (location != null) {
			this.location = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			lat = geoLat;
			lng = geoLng;
			setPostion(geoLat, geoLng, true);
		}
	}


	@Override
	public View getInfoContents(Marker mark) {
		// null here lets getInfoWindow supply the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker mark) {
		return initInfoWindow();
	}

	private View initInfoWindow() {
		// Built once; the text is set on each call, e.g. radius 700 gives "700" followed by the
		// meter string.
		if (inflate == null) {
			inflate = LayoutInflater.from(this).inflate(
					R.layout.layout_show_radius, null);
		}
		TextView tvRadius = (TextView) inflate.findViewById(R.id.tv_radius);
		tvRadius.setText(radius + getString(R.string.meter));
		return inflate;
	}
}
