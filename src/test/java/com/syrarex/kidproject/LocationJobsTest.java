/*
 * Drives the location screens from login onward with the backend restarted for each test: the live
 * map, a day's history, a monitor-log entry opened on a map, and the safe zones. Positions, pushes
 * and zones are seeded through LocationOps and ChatOps, and the app's requests are then counted
 * with watches.calls. Checks read what the map objects hold, such as markers, circles and camera,
 * and the info window the app's own adapter builds. Looper time is advanced with Screens.idle, so
 * timed polls of 35 to 80 s run at once. The helpers at the end supply the shared steps and the
 * view lookups.
 */
package com.syrarex.kidproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrarex.kidproject.activity.ConstantlymonitorActivity;
import com.syrarex.kidproject.activity.HistoryActivity;
import com.syrarex.kidproject.activity.LogMapActivity;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.activity.MoreSetting;
import com.syrarex.kidproject.activity.SafeZoneList;
import com.syrarex.kidproject.activity.SafeZoneMapShow;
import com.syrarex.kidproject.activity.SafeZoneUpdate;
import com.syrarex.kidproject.activity.TakeCareDaily;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.backend.ChatOps;
import com.syrarex.kidproject.backend.LocationOps;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.service.BraceletService;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The location jobs: the live map, the history of a day, a monitor-log entry on the map and the
 * safe zones, each from the start against the back-end stand-in, asserting on what the map
 * stand-in was given (markers, circles, camera, info windows built by the app's adapter).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	/**
	 * PHONE logs in with PWD and holds WATCH from setUp on. OTHER is added only where a second
	 * child is needed.
	 */
	private static final String PHONE = "84912345678";
	private static final String PWD = "secret9";
	private static final String WATCH = "pt33w0001";
	/**
	 * The SIM of WATCH, which the call intent dials and the live map shows.
	 */
	private static final String SIM = "84900000001";
	private static final String OTHER = "pt33w0002";

	/** Now, in seconds, as the watches date their positions. */
	private final long now = System.currentTimeMillis() / 1000;
	/**
	 * Replaced before each test, together with watches, which wraps the same server.
	 */
	private BackendServer server;
	private LocationOps watches;

	@Before
	public void setUp() throws Exception {
		server = Backend.restart();
		watches = LocationOps.of(server);
		server.addAccount(PHONE, PWD);
		// Every test starts with this account holding WATCH, with the last argument true.
		server.addWatch(PHONE, WATCH, "QR0001", "PID0001", "AK0001", SIM, true);
	}

	@After
	public void tearDown() throws Exception {
		// Lets work queued by the last screen finish before the next test restarts the backend.
		Screens.settle();
	}

	// ---------------------------------------------------------------- live map

	@Test
	public void liveMapShowsTheChildAndItsPositionThenLocatesNow() throws Exception {
		// The child's name from the shared file shows in the child spinner, and its PNG avatar
		// turns the title bar's back image into a BitmapDrawable.
		childInfo(WATCH, "Mia");
		// The report arguments, as the assertions trace them, are watch, latitude, longitude,
		// source, radius, battery and time. Source 2 shows wifi_loc, radius 80 becomes the circle,
		// battery 75 reads " 75%", and the time is ten minutes ago.
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		ConstantlymonitorActivity live = liveMap(Screens.startLoggedIn(server, PHONE, PWD));
		GoogleMap map = map(live, "map");
		// The address the info window shows is the position written with five decimals.
		waitForAddress(map, "21.03000, 105.85000", 15000);
		View window = infoWindow(map);
		assertEquals(ConvertUtil.convertToT(now - 600), text(window, R.id.info_time));
		assertEquals(" 75%", text(window, R.id.info_b));
		assertEquals(live.getString(R.string.wifi_loc), text(window, R.id.info_s_c));
		assertEquals(80, map.getCircles().get(0).getRadius(), 0);
		assertEquals("Mia", text(live, R.id.spin_children));
		assertTrue(((ImageView) live.findViewById(R.id.titlebar_back)).getDrawable() instanceof BitmapDrawable);

		// Source 1 must then read gps_loc, and the marker moves to the new point.
		locateNow(live, 21.04, 105.86, 1);
		assertEquals(new LatLng(21.04, 105.86), map.getMarkers().get(0).getPosition());
		assertEquals(live.getString(R.string.gps_loc), text(infoWindow(map), R.id.info_s_c));
		// A single tap sends exactly one normal_loc command.
		assertEquals(1, watches.calls(WATCH, "ctrl/normal_loc").size());

		// A tap elsewhere on the map hides the info window, so no marker reports one as shown.
		live.onMapClick(new LatLng(21.0, 105.0));
		assertNull(infoWindow(map));
	}

	@Test
	public void emergencyLocatePollsThreeTimesEveryTime() throws Exception {
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		ConstantlymonitorActivity live = liveMap(Screens.startLoggedIn(server, PHONE, PWD));
		GoogleMap map = map(live, "map");
		waitForAddress(map, "21.03000, 105.85000", 15000);
		for (int run = 1; run <= 2; run++) {
			// A final copy, so the wait condition's lambda can read this run's number.
			final int sent = run;
			live.findViewById(R.id.f_g).performClick();
			Screens.waitFor(() -> watches.calls(WATCH, "ctrl/urgent_loc").size() == sent, 5000);
			assertEquals(sent, watches.calls(WATCH, "ctrl/urgent_loc").size());
			// the watch answers only after the first poll (35 s) found nothing
			Screens.idle(35000);
			// Waits for this run's first poll, so the report below is only seen by the later ones.
			Screens.waitFor(() -> polls().size() == sent, 5000);
			Screens.idle(500);
			// Longitude 105.8 + run/100 gives 105.82 in run 2, which is the address the map must
			// end on. The time now + run makes each report newer than the last.
			watches.report(WATCH, 21.05, 105.8 + run / 100.0, 4, 600, 50, now + run);
			// 45 s of looper time lets the remaining polls of this token run before the next
			// press.
			Screens.idle(45000);
		}
		// polls() keeps tokens in the order they first appear, so each value here is one press's
		// poll count.
		assertEquals(Arrays.asList(3, 3), new ArrayList<Integer>(polls().values()));
		waitForAddress(map, "21.05000, 105.82000", 10000);
		// Source 4 shows cdma_loc.
		assertEquals(live.getString(R.string.cdma_loc), text(infoWindow(map), R.id.info_s_c));
	}

	@Test
	public void listenInDownloadsTheClipAndPlaysIt() throws Exception {
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		ConstantlymonitorActivity live = liveMap(Screens.startLoggedIn(server, PHONE, PWD));
		GoogleMap map = map(live, "map");
		waitForAddress(map, "21.03000, 105.85000", 15000);

		live.findViewById(R.id.n_r).performClick();
		// The listen-in button sends one record command, then toasts start_remote_monitoring.
		Screens.waitFor(() -> watches.calls(WATCH, "ctrl/record").size() == 1, 5000);
		Screens.idle(500);
		assertEquals(1, watches.calls(WATCH, "ctrl/record").size());
		Screens.waitFor(() -> live.getString(R.string.start_remote_monitoring).equals(lastToast()), 5000);
		assertEquals(live.getString(R.string.start_remote_monitoring), lastToast());
		watches.report(WATCH, 21.035, 105.855, 2, 60, 70, now);
		// Looper time moves on so the live map's position poll picks up the report just made.
		Screens.idle(30000);
		waitForAddress(map, "21.03500, 105.85500", 10000);
		// the clip is left only after the first audio poll (80 s) found nothing
		Screens.idle(50000);
		// Waits for the first record_manifest poll, which finds nothing yet, before the clip is
		// made available.
		Screens.waitFor(() -> watches.calls(WATCH, "res/record_manifest").size() == 1, 5000);
		Screens.idle(500);
		byte[] heard = new byte[1200];
		Arrays.fill(heard, (byte) 7);
		// A 1200-byte clip of sevens, so the saved file can be compared byte for byte.
		watches.listenIn(WATCH, heard, 10);
		Screens.idle(11000);
		// The token the app sent with its manifest poll names the saved clip: mon<token>.amr under
		// audioPath.
		String tk = watches.calls(WATCH, "res/record_manifest").get(0).get("token");
		String path = ConstantParams.audioPath + "mon" + tk + ".amr";
		Screens.waitFor(() -> new File(path).exists(), 10000);
		Screens.idle(500);
		assertArrayEquals(heard, Files.readAllBytes(new File(path).toPath()));

		// ShadowMediaPlayer plays only data sources it knows. This one is registered as 10000 ms
		// long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		live.findViewById(R.id.btnConstantmonitorAudio).performClick();
		Screens.idle(200);
		assertTrue(AudioUtils.mediaplayer().isPlaying());
	}

	@Test
	public void callTheWatchOpenThePushedPositionOfTheOtherChildAndSwitchBack() throws Exception {
		server.addWatch(PHONE, OTHER, "QR0002", "PID0002", "AK0002", "84900000002", true);
		childInfo(WATCH, "Mia");
		childInfo(OTHER, "Leo");
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		MainPage main = Screens.startLoggedIn(server, PHONE, PWD);
		ConstantlymonitorActivity live = liveMap(main);
		GoogleMap map = map(live, "map");
		// Besides the first address, the wait needs the app to have registered for pushes with the
		// server, since the pushed position below is delivered that way.
		Screens.waitFor(() -> addressShown(map, "21.03000, 105.85000") && server.pushArgs(PHONE) != null, 15000);
		assertTrue(addressShown(map, "21.03000, 105.85000") && server.pushArgs(PHONE) != null);

		live.findViewById(R.id.constantMonitorBtnCall).performClick();
		Intent call = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call dials the watch's SIM with a leading "+".
		assertEquals("tel:+" + SIM, call.getDataString());

		// A pushed urgent position for the other child posts a notification and leaves the map on
		// WATCH until that notification is tapped.
		ChatOps.of(server).urgentLocation(OTHER, 21.1, 105.9, 1, 50, 80);
		Screens.waitFor(() -> located(OTHER) != null, 10000);
		assertEquals("21.03000, 105.85000", text(infoWindow(map), R.id.info_address));
		tapNotification(main, located(OTHER));
		Screens.idle(500);
		assertEquals(OTHER, DemoApplication.getInstance().deviceId);
		// After the switch, only OTHER's marker is on the map.
		assertEquals(Arrays.asList(new LatLng(21.1, 105.9)), positions(map));
		// endsWith is used because the window may put text before the coordinates.
		assertTrue(text(infoWindow(map), R.id.info_address).endsWith("21.10000, 105.90000"));

		live.findViewById(R.id.layout_children_info).performClick();
		ListView kids = (ListView) field(live, "mListView");
		// The row is found by device id, so the test does not depend on the order of the children
		// in the list.
		for (int i = 0; i < kids.getCount(); i++) {
			if (WATCH.equals(((Device) kids.getItemAtPosition(i)).getDevice_id())) {
				kids.performItemClick(null, i, i);
			}
		}
		waitForAddress(map, "21.03000, 105.85000", 10000);
		assertEquals(Arrays.asList(new LatLng(21.03, 105.85)), positions(map));
		assertEquals("Mia", text(live, R.id.spin_children));
		assertEquals(WATCH, DemoApplication.getInstance().deviceId);
	}

	@Test
	public void aNewSimAsksForTheWatchNumberAndSendsIt() throws Exception {
		childInfo(WATCH, "Mia");
		// A pushed new-SIM event for WATCH, sent before login, makes the live map ask for the
		// watch's number.
		ChatOps.of(server).newSim(WATCH, 21.03, 105.85, 2, 80, 75);
		ConstantlymonitorActivity live = liveMap(Screens.startLoggedIn(server, PHONE, PWD));
		Screens.waitFor(() -> watchNumberDialog() != null, 15000);
		Dialog dialog = watchNumberDialog();
		((EditText) dialog.findViewById(R.id.et_watch_num)).setText("912000111");
		dialog.findViewById(R.id.rl_pos).performClick();
		// OK sends the number twice (UploadWatchNumTask and UploadWatchNumAsync): both answers come back
		String uploaded = live.getString(R.string.upload_suceess);
		// Waits for both upload_suceess toasts, so the counted toasts include both answers.
		Screens.waitFor(() -> Collections.frequency(Screens.toasts(), uploaded) == 2, 8000);
		// The stored SIM ends with the typed number.
		assertTrue(server.watch(WATCH).sim.endsWith("912000111"));
		assertEquals(2, Collections.frequency(Screens.toasts(), uploaded));
	}

	@Test
	public void aNewSimPushedWhileTheLiveMapIsOpenAsksForTheWatchNumber() throws Exception {
		childInfo(WATCH, "Mia");
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		GoogleMap map = map(liveMap(Screens.startLoggedIn(server, PHONE, PWD)), "map");
		waitForAddress(map, "21.03000, 105.85000", 15000);
		ChatOps.of(server).newSim(WATCH, 21.03, 105.85, 2, 80, 75);
		// the looper's clock stands still, so the live map's 11-minute position timer can't ask instead
		long end = System.currentTimeMillis() + 45000;
		// Runs in real time for up to 45 s, idling the main looper and sleeping 10 ms each round
		// so that background threads can deliver the push.
		while (watchNumberDialog() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(watchNumberDialog() != null && watchNumberDialog().isShowing());
	}

	// ---------------------------------------------------------------- history of a day

	@Test
	public void historyShowsTodayThenAnotherDayThenADayWithoutData() throws Exception {
		// The start of today in the device's time zone, in epoch seconds, matching the seconds the
		// reports carry.
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, today + 3600);
		// Two reports at the same point one hour apart, then a third elsewhere, give two markers.
		// The first marker's window lists both times.
		watches.report(WATCH, 21.03, 105.85, 2, 80, 74, today + 7200);
		watches.report(WATCH, 21.06, 105.88, 3, 100, 70, today + 9000);
		// Noon of the previous day, so it shows up only when yesterday is picked.
		watches.report(WATCH, 21.2, 105.7, 2, 80, 90, today - 3600 * 12);
		HistoryActivity history = history(Screens.startLoggedIn(server, PHONE, PWD));
		GoogleMap map = map(history, "historymap");
		Screens.waitFor(() -> map.getMarkers().size() == 2, 10000);
		assertEquals(Arrays.asList(new LatLng(21.03, 105.85), new LatLng(21.06, 105.88)), positions(map));

		// the second marker is tapped before the first one's address has come back
		Marker twice = map.getMarkers().get(0);
		// Tapping a second marker before the first one's address returns must not leave the first
		// window with the wrong address or times.
		history.onMarkerClick(twice);
		history.onMarkerClick(map.getMarkers().get(1));
		twice.showInfoWindow();
		waitForAddress(map, "21.03000, 105.85000", 10000);
		// The times of one point are joined by two spaces.
		assertEquals(ConvertUtil.convertToT(today + 3600) + "  " + ConvertUtil.convertToT(today + 7200),
				text(infoWindow(map), R.id.info_time));

		// The title opens the history calendar.
		history.findViewById(R.id.titlelayout).performClick();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		pickDay(history, yesterday);
		Screens.waitFor(() -> positions(map).equals(Arrays.asList(new LatLng(21.2, 105.7))), 10000);
		assertEquals(Arrays.asList(new LatLng(21.2, 105.7)), positions(map));
		// The title shows the picked day as MM-dd.
		assertEquals(String.format(Locale.US, "%02d-%02d", yesterday.getMonthValue(), yesterday.getDayOfMonth()),
				text(history, R.id.titlebar_title));

		// A day with no data leaves a toast and an empty map, and keeps the calendar open.
		pickDay(history, yesterday.minusDays(1));
		Screens.waitFor(() -> history.getString(R.string.no_date_this_day_in_server_and_local).equals(lastToast()), 10000);
		assertEquals(history.getString(R.string.no_date_this_day_in_server_and_local), lastToast());
		assertTrue(map.getMarkers().isEmpty());
		assertEquals(View.VISIBLE, history.findViewById(R.id.cal).getVisibility());
	}

	@Test
	public void aFutureDayInTheHistoryCalendarCannotBePicked() throws Exception {
		HistoryActivity history = history(Screens.startLoggedIn(server, PHONE, PWD));
		// Opening the history makes exactly one gps_history request for today. The idle lets it
		// finish before the calendar is used.
		Screens.waitFor(() -> watches.calls(WATCH, "res/gps_history").size() == 1, 10000);
		Screens.idle(1500);
		history.findViewById(R.id.titlelayout).performClick();
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// If tomorrow falls in this month, its cell is tapped. Otherwise the ">" label that moves
		// to the next month must be disabled.
		if (tomorrow.getMonth() == LocalDate.now().getMonth()) {
			pickDay(history, tomorrow);
		} else {
			assertFalse(label(history, ">").isEnabled());
		}
		Screens.idle(1500);
		// Still one request, and the title unchanged, shows that the future day started no fetch.
		assertEquals(1, watches.calls(WATCH, "res/gps_history").size());
		assertEquals(history.getString(R.string.historyactivity_baby_path_str), text(history, R.id.titlebar_title));
	}

	// ---------------------------------------------------------------- a log entry on the map

	@Test
	public void aMonitorLogEntryOpensTheMapAtItsPosition() throws Exception {
		childInfo(WATCH, "Mia");
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		MainPage main = Screens.startLoggedIn(server, PHONE, PWD);
		ConstantlymonitorActivity live = liveMap(main);
		waitForAddress(map(live, "map"), "21.03000, 105.85000", 15000);
		// Source 2 here gives a second position for the log to list, at the current time.
		locateNow(live, 21.04, 105.86, 2);

		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not bind services by itself. Registering the service's binder under its
		// component lets the log tab's bindService connect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BraceletService.class),
				Robolectric.setupService(BraceletService.class).onBind(null));
		// Tab 2 of MainPage is the monitor log.
		main.getTabWidget().getChildAt(2).performClick();
		Screens.idle(1000);
		TakeCareDaily daily = (TakeCareDaily) main.getCurrentActivity();
		ListView log = daily.findViewById(R.id.pinnedSectionListView);
		Screens.waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 2, 10000);
		// Row 1 of the log's adapter is the entry for the position found by locate-now, written as
		// name near coordinates.
		assertEquals("Mia near 21.04000, 105.86000", text(log.getAdapter().getView(1, null, log), R.id.remotemonitor_tv_record));
		log.performItemClick(null, 1, 1);
		LogMapActivity logMap = (LogMapActivity) Screens.next(daily);
		GoogleMap map = map(logMap, "map");
		assertEquals(Arrays.asList(new LatLng(21.04, 105.86)), positions(map));
		assertEquals(new LatLng(21.04, 105.86), map.getCameraPosition().target);
		// The log map centres its camera on the entry at zoom 18.
		assertEquals(18, map.getCameraPosition().zoom, 0);
		View window = infoWindow(map);
		assertEquals("21.04000, 105.86000", text(window, R.id.info_address));
		// The window shows the entry's time, which locateNow reported as now.
		assertEquals(ConvertUtil.convertToT(now), text(window, R.id.info_time));
	}

	// ---------------------------------------------------------------- safe zones

	@Test
	public void addASafeZoneFromTheWatchPositionMovedByATap() throws Exception {
		// The zone arguments are watch, alias, address, latitude, longitude, radius, entry time,
		// exit time and days. The detail screen later shows 800 and 1630 as "08:00" and "16:30".
		watches.addZone(WATCH, "School", "21.00000, 105.80000", 21.0, 105.8, 500, 800, 1630, 31);
		watches.report(WATCH, 21.03, 105.85, 2, 80, 75, now - 600);
		SafeZoneList list = safeZones(Screens.startLoggedIn(server, PHONE, PWD));
		ListView rows = list.findViewById(R.id.listView1);
		Screens.waitFor(() -> Screens.texts(list).contains("School"), 10000);

		// The list has one more row than there are zones. Here row 1 is that last row, which opens
		// the screen for adding a zone.
		Intent asked = clickRow(list, rows, 1);
		SafeZoneMapShow add = (SafeZoneMapShow) Screens.next(list);
		GoogleMap map = map(add, "map");
		// The new zone starts at the watch's last position, with a 500 m radius.
		Screens.waitFor(() -> "21.03000, 105.85000".equals(text(add, R.id.add_safe_guard_address)), 10000);
		assertEquals(new LatLng(21.03, 105.85), map.getMarkers().get(0).getPosition());
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);

		// A tap on the map moves both the zone's center and its address.
		tapMap(map, new LatLng(21.05, 105.9));
		Screens.waitFor(() -> "21.05000, 105.90000".equals(text(add, R.id.add_safe_guard_address)), 10000);
		assertEquals(new LatLng(21.05, 105.9), map.getCircles().get(0).getCenter());
		((SeekBar) add.findViewById(R.id.seekBar1)).setProgress(700);
		assertEquals(1000, map.getCircles().get(0).getRadius(), 0);
		assertEquals("1000 m", text(infoWindow(map), R.id.tv_radius));

		add.findViewById(R.id.rl_set_safe_ground).performClick();
		Intent toUpdate = shadowOf(add).peekNextStartedActivity();
		SafeZoneUpdate update = (SafeZoneUpdate) Screens.next(add);
		name(update, "Park");
		// Times are stored as hour·100 + minute: 7:30 gives in_ts 730, and 16:45 gives out_ts
		// 1645.
		time(update, R.id.rl_into_ground_time, 7, 30);
		time(update, R.id.rl_exit_ground_time, 16, 45);
		update.findViewById(R.id.rl_available_time).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		// The day dialog starts from the default 31. Ticking cb_xingqi6 adds 32, giving the 63
		// asserted below.
		days.findViewById(R.id.cb_xingqi6).performClick();
		days.findViewById(R.id.rl_pos).performClick();
		update.findViewById(R.id.rl_ok).performClick();
		Screens.waitFor(update::isFinishing, 10000);
		assertEquals(update.getString(R.string.safezone_add_success), lastToast());
		JSONObject park = zone("Park");
		assertEquals("21.05000, 105.90000", park.getString("addr"));
		assertEquals(21.05, park.getDouble("latitude"), 0);
		assertEquals(105.9, park.getDouble("longitude"), 0);
		assertEquals(1000, park.getInt("radius"));
		assertEquals(730, park.getInt("in_ts"));
		assertEquals(1645, park.getInt("out_ts"));
		assertEquals(31 + 32, park.getInt("days"));

		// Robolectric does not deliver results, so they are passed back by hand. The add screen
		// finishes on the update's result, and the list reloads on the add screen's result.
		shadowOf(add).receiveResult(toUpdate, shadowOf(update).getResultCode(), null);
		assertTrue(add.isFinishing());
		shadowOf(list).receiveResult(asked, shadowOf(add).getResultCode(), null);
		Screens.waitFor(() -> Screens.texts(list).contains("Park"), 10000);
		assertTrue(Screens.texts(list).contains("Park"));
		// Two zones plus the add row.
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void aSafeZoneShowsItsDetailIsEditedAndDeletedByALongPress() throws Exception {
		watches.addZone(WATCH, "School", "21.00000, 105.80000", 21.0, 105.8, 500, 800, 1630, 31);
		SafeZoneList list = safeZones(Screens.startLoggedIn(server, PHONE, PWD));
		ListView rows = list.findViewById(R.id.listView1);
		Screens.waitFor(() -> Screens.texts(list).contains("School"), 10000);

		// Row 0 is School, the only zone stored so far.
		Intent asked = clickRow(list, rows, 0);
		SafeZoneMapShow show = (SafeZoneMapShow) Screens.next(list);
		GoogleMap map = map(show, "map");
		assertEquals(new LatLng(21.0, 105.8), map.getCircles().get(0).getCenter());
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);
		assertEquals("21.00000, 105.80000", text(show, R.id.add_safe_guard_address));
		show.findViewById(R.id.rl_set_safe_ground).performClick();
		Activity detail = Screens.next(show);
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("School", "08:00", "16:30", ConvertUtil.num2day(31))));

		// Once editing is on, moving the seekbar and going back saves the new radius. The days
		// stay at 31 because they were not touched.
		show.findViewById(R.id.iv_edit).performClick();
		((SeekBar) show.findViewById(R.id.seekBar1)).setProgress(900);
		show.findViewById(R.id.titlebar_back).performClick();
		Screens.waitFor(show::isFinishing, 10000);
		assertEquals(show.getString(R.string.modify_info_success), lastToast());
		assertEquals(1200, zone("School").getInt("radius"));
		assertEquals(31, zone("School").getInt("days"));

		shadowOf(list).receiveResult(asked, shadowOf(show).getResultCode(), null);
		// The reload after the returned result makes another seczone request. At least three
		// requests means it has started.
		Screens.waitFor(() -> watches.calls(WATCH, "res/seczone").size() >= 3, 10000);
		// the list reloads behind its progress dialog
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(2, rows.getAdapter().getCount());
		// A long press on a zone asks for confirmation, and rl_pos deletes the zone on the server.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		Screens.waitFor(() -> watches.zones(WATCH).length() == 0, 10000);
		Screens.idle(500);
		assertEquals(0, watches.zones(WATCH).length());
		Screens.waitFor(() -> list.getString(R.string.delete_successfully).equals(lastToast()), 10000);
		assertEquals(list.getString(R.string.delete_successfully), lastToast());
		assertFalse(Screens.texts(list).contains("School"));
	}

	@Test
	public void aSafeZoneKeepsItsDaysWhenNoDayIsPicked() throws Exception {
		watches.addZone(WATCH, "School", "21.00000, 105.80000", 21.0, 105.8, 500, 800, 1630, 31);
		SafeZoneList list = safeZones(Screens.startLoggedIn(server, PHONE, PWD));
		ListView rows = list.findViewById(R.id.listView1);
		Screens.waitFor(() -> Screens.texts(list).contains("School"), 10000);
		clickRow(list, rows, 0);
		Activity show = Screens.next(list);
		show.findViewById(R.id.iv_edit).performClick();
		show.findViewById(R.id.rl_set_safe_ground).performClick();
		Activity detail = Screens.next(show);

		detail.findViewById(R.id.rl_available_time).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		for (int day : new int[] { R.id.cb_xingqi1, R.id.cb_xingqi2, R.id.cb_xingqi3, R.id.cb_xingqi4,
				R.id.cb_xingqi5, R.id.cb_xingqi6, R.id.cb_xingqi7 }) {
			((CheckBox) days.findViewById(day)).setChecked(false);
		}
		days.findViewById(R.id.rl_pos).performClick();
		assertEquals(detail.getString(R.string.select_available_date), lastToast());
		days.findViewById(R.id.rl_nag).performClick();
		detail.findViewById(R.id.rl_ok).performClick();
		Screens.waitFor(detail::isFinishing, 10000);
		assertTrue(detail.isFinishing());
		assertEquals(31, zone("School").getInt("days"));
	}

	@Test
	public void aSixthSafeZoneIsRefused() throws Exception {
		// Five zones whose latitudes differ by 0.00001·i, each with days 127.
		for (int i = 1; i <= 5; i++) {
			watches.addZone(WATCH, "Zone" + i, "21.0000" + i + ", 105.80000", 21.0 + i / 100000.0, 105.8, 500, 800,
					1630, 127);
		}
		SafeZoneList list = safeZones(Screens.startLoggedIn(server, PHONE, PWD));
		ListView rows = list.findViewById(R.id.listView1);
		// Six rows are the five zones plus the add row. Tapping the add row (position 5) is
		// refused, and no activity starts.
		Screens.waitFor(() -> rows.getAdapter().getCount() == 6, 10000);
		rows.performItemClick(null, 5, 5);
		assertEquals(list.getString(R.string.no_more_than_5_), lastToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- shared steps

	/** The dialog that asks for the watch's new number, once it is open. */
	private static Dialog watchNumberDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Other dialogs, such as progress dialogs, lack the number field and count as not open
		// yet.
		return dialog != null && dialog.findViewById(R.id.et_watch_num) != null ? dialog : null;
	}

	/** The live map, MainPage's first tab. */
	private static ConstantlymonitorActivity liveMap(MainPage main) {
		// The first tab of MainPage is the live map activity.
		return (ConstantlymonitorActivity) main.getCurrentActivity();
	}

	/** The live map's history icon, once the live map has chosen the current watch. */
	private static HistoryActivity history(MainPage main) {
		ConstantlymonitorActivity live = liveMap(main);
		// The history icon is tapped only after the current watch has been chosen.
		Screens.waitFor(() -> WATCH.equals(DemoApplication.getInstance().deviceId), 10000);
		live.findViewById(R.id.i_setting).performClick();
		return (HistoryActivity) Screens.next(live);
	}

	/**
	 * "Locate now": the command reaches the stand-in, the watch answers with a position, and
	 * 50 s later the map shows it with its address.
	 */
	private void locateNow(ConstantlymonitorActivity live, double latitude, double longitude, int from)
			throws Exception {
		int sent = watches.calls(WATCH, "ctrl/normal_loc").size();
		live.findViewById(R.id.n_g).performClick();
		Screens.waitFor(() -> live.getString(R.string.cmd_sent_success).equals(lastToast()), 10000);
		assertEquals(live.getString(R.string.cmd_sent_success), lastToast());
		watches.report(WATCH, latitude, longitude, from, 20, 60, now);
		Screens.idle(50000);
		// Locale.ROOT keeps the decimal point a dot in whatever locale runs the test.
		String address = String.format(Locale.ROOT, "%.5f, %.5f", latitude, longitude);
		waitForAddress(map(live, "map"), address, 10000);
	}

	/**
	 * The child's info as another family phone left it on the stand-in: the device file (name,
	 * SIM, QR code, avatar receipt) synced with share 1, and the avatar on the file host.
	 */
	private void childInfo(String watchId, String name) throws Exception {
		// An 8×8 PNG is uploaded, and the receipt putFile returns is stored as img_r in the device
		// file.
		Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(0xff3366aa);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		String r = server.putFile(png.toByteArray());
		JSONObject file = new JSONObject().put("devName", name).put("sim_code", server.watch(watchId).sim)
				.put("qr_code", server.watch(watchId).qr).put("img_r", r);
		Context app = RuntimeEnvironment.getApplication();
		// Uploads the JSON under the watch's id with a login built from PHONE and PWD.
		HttpUtils.newInstance(app).SetUserInfo("int_" + PHONE + "@zendatro.com.cn", PWD)
				.syncToServer(watchId, watchId, watchId, file.toString().getBytes("UTF-8"), 1);
	}

	/** The text of the app's last toast (ToastUtil shows its own layout). */
	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown, so wait conditions can call it early by
		// comparing with the expected string first.
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.textView_toast)).getText().toString();
	}

	/** The notification about a position of that watch (it opens the live map with it). */
	private static Notification located(String watchId) {
		Context app = RuntimeEnvironment.getApplication();
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class))
				.getAllNotifications()) {
			// The notification's PendingIntent keeps the intent it wraps, and its extras tell what
			// position notice it is and for which watch.
			Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
			if ("reflashactivity".equals(opens.getStringExtra("how")) && watchId.equals(opens.getStringExtra("devid"))) {
				return notification;
			}
		}
		return null;
	}

	/** A tap on the notification: the system hands its intent to the running MainPage (singleTask). */
	private static void tapNotification(MainPage main, Notification notification) throws Exception {
		// onNewIntent is protected in Activity, so reflection is needed to hand over the intent
		// the way a singleTask relaunch would.
		Method onNewIntent = MainPage.class.getDeclaredMethod("onNewIntent", Intent.class);
		onNewIntent.setAccessible(true);
		onNewIntent.invoke(main, shadowOf(notification.contentIntent).getSavedIntent());
	}

	/** MoreSetting's safe-zone row, once the live map has chosen the current watch. */
	private static SafeZoneList safeZones(MainPage main) {
		Screens.waitFor(() -> WATCH.equals(DemoApplication.getInstance().deviceId), 10000);
		// Tab 3 is MoreSetting. The idle lets that tab's activity be created before its row is
		// tapped.
		main.getTabHost().setCurrentTab(3);
		Screens.idle(500);
		MoreSetting more = (MoreSetting) main.getCurrentActivity();
		more.findViewById(R.id.ll_safezone).performClick();
		return (SafeZoneList) Screens.next(more);
	}

	/** Taps a row of the zone list; returns the intent it started (for a result). */
	private static Intent clickRow(SafeZoneList list, ListView rows, int position) {
		rows.performItemClick(null, position, position);
		// peek leaves the intent in Robolectric's started-activity queue, so the screen can still
		// be taken from there afterwards.
		return shadowOf(list).peekNextStartedActivity();
	}

	/** The zone name dialog of SafeZoneUpdate, with the name typed. */
	private static void name(SafeZoneUpdate update, String name) {
		update.findViewById(R.id.rl_groundname).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.customer_edit)).setText(name);
		dialog.findViewById(R.id.rl_pos).performClick();
	}

	/** One of SafeZoneUpdate's time rows, with the time picked. */
	private static void time(SafeZoneUpdate update, int row, int hour, int minute) {
		update.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = dialog.findViewById(R.id.timePicker);
		// setHour and setMinute set the picker directly, as a user's choice would.
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.findViewById(R.id.rl_pos).performClick();
	}

	/** The fields (p) of the watch's zone with that name on the stand-in. */
	private JSONObject zone(String alias) throws Exception {
		// Zones are keyed by id, each with its fields under "p". The result is null when no zone
		// has that alias.
		JSONObject zones = watches.zones(WATCH);
		for (Iterator<String> ids = zones.keys(); ids.hasNext(); ) {
			JSONObject p = zones.getJSONObject(ids.next()).getJSONObject("p");
			if (alias.equals(p.getString("alias"))) {
				return p;
			}
		}
		return null;
	}

	/** A tap on the map: what the map tells its click listener. */
	private static void tapMap(GoogleMap map, LatLng point) throws Exception {
		((GoogleMap.OnMapClickListener) field(map, "onMapClickListener")).onMapClick(point);
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, so the field
	 * must be declared exactly there.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Shows the month of the day in the history calendar ("<" as often as needed) and taps it. */
	private static void pickDay(HistoryActivity history, LocalDate day) {
		// The calendar's month label reads yyyy-MM. "<" is pressed until that label shows, so the
		// wanted month must not be later than the one on screen.
		String month = String.format(Locale.US, "%04d-%02d", day.getYear(), day.getMonthValue());
		while (label(history, month) == null) {
			label(history, "<").performClick();
		}
		for (TextView cell : cells(history.findViewById(R.id.cal))) {
			// Day cells carry their day of the month as an Integer tag, so an Integer is compared
			// and header labels are skipped.
			if (Integer.valueOf(day.getDayOfMonth()).equals(cell.getTag())) {
				cell.performClick();
			}
		}
		Screens.idle(300);
	}

	private static TextView label(HistoryActivity history, String text) {
		for (TextView cell : cells(history.findViewById(R.id.cal))) {
			if (text.equals(cell.getText().toString())) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Collects every TextView under root, depth first and in child order, which is how label and
	 * pickDay search the calendar.
	 */
	private static List<TextView> cells(View root) {
		List<TextView> found = new ArrayList<TextView>();
		if (root instanceof TextView) {
			found.add((TextView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(cells(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	private static GoogleMap map(android.support.v4.app.FragmentActivity activity, String tag) {
		// The map fragment is found by the tag each screen gave it, such as "map" or "historymap".
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getMap();
	}

	private static List<LatLng> positions(GoogleMap map) {
		List<LatLng> positions = new ArrayList<LatLng>();
		// Lists marker positions in the map's own order, so tests compare whole lists.
		for (Marker marker : map.getMarkers()) {
			positions.add(marker.getPosition());
		}
		return positions;
	}

	/** The info window the app's adapter builds for the marker whose window is shown. */
	private static View infoWindow(GoogleMap map) {
		for (Marker marker : map.getMarkers()) {
			if (marker.isInfoWindowShown()) {
				// The adapter builds the view anew on each call, so reading it gives the window's
				// current content.
				return map.getInfoWindowAdapter().getInfoWindow(marker);
			}
		}
		return null;
	}

	/** Waits until the map's info window shows the address, and asserts that it does. */
	private static void waitForAddress(GoogleMap map, String address, long millis) {
		Screens.waitFor(() -> addressShown(map, address), millis);
		assertTrue(address + " not shown", addressShown(map, address));
	}

	/** The gps_loc polls the live map made with a command's token: how many for each token. */
	private Map<String, Integer> polls() {
		// A LinkedHashMap keeps tokens in first-seen order, so the values line up with the order
		// of the commands. Polls without a token are left out.
		Map<String, Integer> polls = new LinkedHashMap<String, Integer>();
		for (Map<String, String> call : watches.calls(WATCH, "res/gps_loc")) {
			if (call.get("token") != null) {
				polls.merge(call.get("token"), 1, Integer::sum);
			}
		}
		return polls;
	}

	private static boolean addressShown(GoogleMap map, String address) {
		View window = infoWindow(map);
		// False while no window is shown, so it can be polled before the position arrives.
		return window != null && address.equals(text(window, R.id.info_address));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
