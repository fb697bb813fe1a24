package com.syrarex.kidproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarex.kidproject.activity.Activity_MessageCenterDetail;
import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.activity.LogMapActivity;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.activity.TakeCareDaily;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.backend.ChatOps;
import com.syrarex.kidproject.service.BraceletService;
import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Chat with the watch, the pushes about it and the daily care tab, from the start of a logged-in
 * account whose watch (third hex digit "c": calls and voice) is the current device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private static final String PHONE = "8613800000010";
	/**
	 * The watch registered in setUp, which start() waits to see chosen as the app's current
	 * device.
	 */
	private static final String WATCH = "00c0000000000101";
	/**
	 * A second watch added only in the push test, so events from a device other than the current
	 * one can be checked in the notifications.
	 */
	private static final String OTHER_WATCH = "00c0000000000102";

	/**
	 * Fresh per test from Backend.restart(); the watch operations below are bound to it.
	 */
	private BackendServer server;
	private ChatOps watch;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears the app's static singletons and starts a new server, so nothing from an earlier
		// test's application survives.
		server = Backend.restart();
		watch = ChatOps.of(server);
		app = RuntimeEnvironment.getApplication();
		// Without this registration the phone has no watch and start() would wait for a device
		// that never becomes current.
		server.addWatch(PHONE, WATCH, "qr101", "pid101", "ak101", "13900000101", true);
		// The system binds the app's own service; Robolectric needs to be handed its binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BraceletService.class),
				Robolectric.setupService(BraceletService.class).onBind(null));
		// The phone's storage is there (the chat records to it).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		Screens.settle();
	}

	// ------------------------------------------------------------------ chat

	@Test
	public void chatSendsATextWithAnEmojiAndShowsTheWatchsReadReceipt() throws Exception {
		InteractiveBabyActivity chat = openChat(start());
		EditText input = chat.findViewById(R.id.edit_input);
		input.setText("Hi");
		input.setSelection(2);
		chat.findViewById(R.id.iv_expression).performClick();
		GridView emoji = chat.findViewById(R.id.fragment_expression);
		// The grid item at position 2 is expected to insert U+2665.
		emoji.performItemClick(null, 2, 0);
		Screens.idle(200);
		assertEquals("Hi\u2665", input.getText().toString());

		chat.findViewById(R.id.send_text).performClick();
		// The text counts as sent only once it appears as a hello_lt entry in the watch's
		// timeline.
		Screens.waitFor(() -> lastEntry("hello_lt") != null, 20000);
		JSONObject sent = lastEntry("hello_lt");
		assertEquals("Hi\u2665", sent.getString("text"));
		assertEquals("int_" + PHONE + "@zendatro.com.cn", sent.getString("by"));

		// The watch acknowledges the token of that very entry; only then may the row show the
		// had_read text.
		watch.receipt(WATCH, sent.getString("token"), true);
		String read = app.getString(R.string.had_read);
		Screens.waitFor(() -> Screens.texts(chat).contains(read), 20000);
		assertTrue(Screens.texts(chat).contains("Hi\u2665"));
		assertTrue(Screens.texts(chat).contains(read));
	}

	@Test
	public void chatSendsAHeldVoiceClipAndPlaysTheClipTheWatchLeft() throws Exception {
		byte[] left = clip(900);
		// Left before the chat opens, so the app has to fetch it; the returned token names the
		// saved file, audioPath + "rec" + tk + ".amr".
		String tk = watch.leaveClip(WATCH, "hello_record", left, 10);
		InteractiveBabyActivity chat = openChat(start());
		String path = ConstantParams.audioPath + "rec" + tk + ".amr";
		// "10s" is the clip length of 10 passed to leaveClip.
		Screens.waitFor(() -> Screens.texts(chat).contains("10s"), 20000);
		assertTrue(Screens.texts(chat).contains("10s"));
		assertArrayEquals(left, Files.readAllBytes(new File(path).toPath()));
		assertTrue(Screens.texts(chat).contains(app.getString(R.string.send_a_new_record)));

		byte[] said = clip(700);
		// Held 3000 ms, above the two seconds under which a clip is dropped, as the short-hold
		// test shows.
		hold(chat, said, 3000);
		Screens.waitFor(() -> lastEntry("voice") != null, 20000);
		// The watch's stored file must match byte for byte the clip that hold() put where the
		// recorder writes.
		assertArrayEquals(said, watch.clipFile(WATCH, lastEntry("voice").getString("token")));
		assertTrue(Screens.texts(chat).contains(app.getString(R.string.send_a_record)));

		// The shadow player needs media info for this path (10000 ms long) or it has nothing to
		// play and never reaches isPlaying.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		rowWithText(chat, app.getString(R.string.send_a_new_record)).performClick();
		Screens.idle(200);
		assertTrue(AudioUtils.mediaplayer().isPlaying());
	}

	@Test
	public void chatDeletesOneRowAndClearsTheRest() throws Exception {
		InteractiveBabyActivity chat = openChat(start());
		send(chat, "one");
		send(chat, "two");
		// A long click on the row's message view opens the delete confirmation for that row only.
		rowWithText(chat, "one").performLongClick();
		confirm();
		assertFalse(Screens.texts(chat).contains("one"));
		assertTrue(Screens.texts(chat).contains("two"));

		ArrayList<View> clean = new ArrayList<View>();
		// The clear-all control is found by its content description, the clean string, not by an
		// id.
		chat.getWindow().getDecorView().findViewsWithText(clean, app.getString(R.string.clean),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		clean.get(0).performClick();
		confirm();
		Screens.idle(500);
		assertFalse(Screens.texts(chat).contains("two"));
		// Beyond the texts, the adapter itself must hold no rows.
		assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recycler_interactive)).getAdapter().getItemCount());
	}

	@Test
	public void aVoiceClipReleasedUnderTwoSecondsIsDropped() throws Exception {
		InteractiveBabyActivity chat = openChat(start());
		// 1000 ms is under the two-second minimum, so the app shows record_time_short and sends
		// nothing.
		hold(chat, clip(700), 1000);
		assertEquals(app.getString(R.string.record_time_short), lastToast());
		Screens.idle(1000);
		assertNull(lastEntry("voice"));
		assertFalse(Screens.texts(chat).contains(app.getString(R.string.send_a_record)));
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		InteractiveBabyActivity chat = openChat(start());
		((EditText) chat.findViewById(R.id.edit_input)).setText("   ");
		chat.findViewById(R.id.send_text).performClick();
		Screens.idle(1000);
		assertEquals(app.getString(R.string.msg_can_not_be_empty), lastToast());
		assertNull(lastEntry("hello_lt"));
	}

	// ------------------------------------------------------------------ pushes

	@Test
	public void pushesEndInThePopupTheNotificationsAndTheBroadcastsTheCodeSends() throws Exception {
		server.addWatch(PHONE, OTHER_WATCH, "qr102", "pid102", "ak102", "13900000102", true);
		MainPage main = start();

		// A clip from the current watch must raise the pop-up, save the clip under its token and
		// show the badge on the chat tab (tab 1).
		String tk = watch.leaveClip(WATCH, "hello_record", clip(800), 10);
		String record = app.getString(R.string.record_reminding);
		Screens.waitFor(() -> popupTexts().contains(record), 20000);
		// Index 1 of popupTexts is the message line.
		assertTrue(popupTexts().get(1).endsWith(app.getString(R.string.notify_msg_record)));
		assertTrue(new File(ConstantParams.audioPath + "rec" + tk + ".amr").exists());
		assertEquals(View.VISIBLE, main.getTabWidget().getChildAt(1).findViewById(R.id.imageView2).getVisibility());

		// These two events come from OTHER_WATCH; the test expects them as notifications with
		// these titles.
		watch.zoneEvent(OTHER_WATCH, false, "Park", 22.5, 114.0, 1, 50, 80);
		watch.newSim(OTHER_WATCH, 22.5, 114.0, 1, 50, 80);
		List<String> expected = Arrays.asList(app.getString(R.string.leave_reminding),
				app.getString(R.string.new_sim_title));
		Screens.waitFor(() -> notificationTitles().containsAll(expected), 20000);
		assertTrue(notificationTitles().toString(), notificationTitles().containsAll(expected));

		// A bind report from the watch must end in a BIND_SUCCESS broadcast from the app.
		watch.bound(WATCH);
		Screens.idle(200);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> "BIND_SUCCESS".equals(intent.getAction())));
	}

	@Test
	public void theCurrentWatchsZoneArrivalPopsUpAndItsViewOpensTheEvent() throws Exception {
		MainPage main = start();
		watch.zoneEvent(WATCH, true, "Grandma house", 22.31234, 114.17111, 1, 20, 70);
		String title = app.getString(R.string.arrives_reminding);
		Screens.waitFor(() -> popupTexts().contains(title), 20000);
		List<String> shown = popupTexts();
		// Exactly title and message, with the arrival title first.
		assertTrue(shown.toString(), shown.size() == 2 && title.equals(shown.get(0)));
		String message = shown.get(1);
		assertTrue(message, message.endsWith(app.getString(R.string.enter_zone_msg) + " Grandma house"));

		// The pop-up's view button must open the detail screen carrying the same title and message
		// as extras.
		popup().findViewById(R.id.tv_look).performClick();
		Screens.idle(500);
		Activity detail = Screens.next(main);
		assertTrue(detail instanceof Activity_MessageCenterDetail);
		assertEquals(Arrays.asList(title, message), Arrays.asList(detail.getIntent().getStringExtra("title"),
				detail.getIntent().getStringExtra("message")));
		assertTrue(Screens.texts(detail).contains(message));
	}

	@Test
	public void thePopupClosedRightBeforeTheHomeKeyIsRemovedOnce() throws Exception {
		start();
		watch.zoneEvent(WATCH, false, "Park", 22.5, 114.0, 1, 50, 80);
		Screens.waitFor(() -> popup() != null, 20000);
		// Closing first and then sending the home-key broadcast makes both paths act on the same
		// pop-up; it must end up gone with no failure from the second removal.
		popup().findViewById(R.id.tv_close).performClick();
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		Screens.idle(500);
		assertNull(popup());
	}

	// ------------------------------------------------------------------ daily care

	@Test
	public void monitorLogShowsTheRecordingTheWatchMadePlaysItAndOpensItsMap() throws Exception {
		MainPage main = start();
		// With the process reported as cached, the finished download is expected to show as a
		// notification.
		inBackground(true);
		byte[] recorded = clip(1000);
		String tk = watch.monitorRecord(WATCH, 22.54321, 114.05432, 1, 50, 80, recorded, 10);
		String done = app.getString(R.string.record_download_seccess);
		Screens.waitFor(() -> notificationTexts().contains(done), 20000);
		assertTrue(notificationTexts().toString(), notificationTexts().contains(done));
		inBackground(false);

		TakeCareDaily daily = openDailyCare(main);
		ListView list = list(daily, "FragmentRemoteCare");
		// Two children: the day's header row and the one recording.
		Screens.waitFor(() -> list.getChildCount() == 2, 20000);
		// the row: the child's name, "near" and the address, each once
		String where = ((TextView) list.getChildAt(1).findViewById(R.id.remotemonitor_tv_record)).getText().toString();
		// The child's name (no spaces), " near ", then an address without lowercase letters.
		assertTrue(where, where.matches("[^ ]+ near [^a-z]+"));
		String path = ConstantParams.audioPath + "rec" + tk + ".amr";
		assertArrayEquals(recorded, Files.readAllBytes(new File(path).toPath()));
		String recording = app.getString(R.string.constantlyactivity_remote_monitor_str);
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.remotemonitor_title)).getText().toString()
				.endsWith(recording));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		list.getChildAt(1).findViewById(R.id.remote_image_playrecord).performClick();
		Screens.idle(200);
		assertTrue(AudioUtils.mediaplayer().isPlaying());

		// Position 1 is the recording row; clicking it must open its map.
		list.performItemClick(null, 1, 1);
		assertTrue(Screens.next(daily) instanceof LogMapActivity);

		editSelectAllAndDelete(daily);
		assertEquals(app.getString(R.string.delete_successfully), lastToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void messageCenterLoadsTheWatchsZoneEventOpensItAndDeletesAll() throws Exception {
		// raised before this phone started: only the message center's load (sz_events) brings it
		watch.zoneEvent(WATCH, true, "School", 22.54321, 114.05432, 1, 50, 80);
		MainPage main = start();
		TakeCareDaily daily = openMessageCenter(main);
		ListView list = list(daily, "FragmentMessageCenter");
		String shown = ((TextView) list.getChildAt(1).findViewById(R.id.textView2)).getText().toString();
		assertTrue(shown, shown.endsWith(app.getString(R.string.enter_zone_msg) + " School"));

		list.performItemClick(null, 1, 1);
		Activity detail = Screens.next(daily);
		assertTrue(detail instanceof Activity_MessageCenterDetail);
		assertTrue(Screens.texts(detail).contains(shown));

		editSelectAllAndDelete(daily);
		assertEquals(app.getString(R.string.delete_successfully), lastToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aZoneEventArrivingWhileEditingLeavesTheShownRowsToDelete() throws Exception {
		// One event already shown before editing starts.
		watch.zoneEvent(WATCH, true, "School", 22.54321, 114.05432, 1, 50, 80);
		MainPage main = start();
		TakeCareDaily daily = openMessageCenter(main);
		daily.findViewById(R.id.btn_edit).performClick();
		Screens.idle(500);

		// The leave event arrives while the list is in edit mode; deleting all afterwards must
		// still succeed for the rows already shown.
		watch.zoneEvent(WATCH, false, "School", 22.54321, 114.05432, 1, 50, 80);
		String left = app.getString(R.string.leave_reminding);
		Screens.waitFor(() -> popupTexts().contains(left), 20000);
		assertTrue(popupTexts().contains(left));
		// Drawing lets the page settle after the arrival before the checkbox and delete are
		// pressed.
		drawFrames(main, 1000);
		daily.findViewById(R.id.cb_allCheck).performClick();
		daily.findViewById(R.id.btn_del).performClick();
		confirm();
		assertEquals(app.getString(R.string.delete_successfully), lastToast());
	}

	// ------------------------------------------------------------------ steps

	/** The start, with the push binding made and the watch chosen as the current device. */
	private MainPage start() {
		// Logs PHONE in with its password and returns the main page.
		MainPage main = Screens.startLoggedIn(server, PHONE, "secret10");
		// Ready only when the server holds push arguments for PHONE and the app chose WATCH; up to
		// 8000 ms.
		Screens.waitFor(() -> server.pushArgs(PHONE) != null
				&& WATCH.equals(DemoApplication.getInstance().deviceId), 8000);
		assertTrue(server.pushArgs(PHONE) != null);
		return main;
	}

	private InteractiveBabyActivity openChat(MainPage main) {
		// Tab 1 is the chat; the tab host's current activity is the chat screen.
		main.getTabWidget().getChildAt(1).performClick();
		Screens.idle(1500);
		return (InteractiveBabyActivity) main.getCurrentActivity();
	}

	private TakeCareDaily openDailyCare(MainPage main) {
		// Tab 2 is daily care.
		main.getTabWidget().getChildAt(2).performClick();
		Screens.idle(1000);
		return (TakeCareDaily) main.getCurrentActivity();
	}

	/** The daily care page on its message center, once the list shows a day and its one event. */
	private TakeCareDaily openMessageCenter(MainPage main) {
		TakeCareDaily daily = openDailyCare(main);
		daily.findViewById(R.id.rb_message_center).performClick();
		// The pager moves to the message center page only while frames are drawn.
		drawFrames(main, 1500);
		ListView list = list(daily, "FragmentMessageCenter");
		// Two children: the day header and its one event.
		Screens.waitFor(() -> list.getChildCount() == 2, 20000);
		assertEquals(2, list.getChildCount());
		return daily;
	}

	/** Sends a text and waits until it reached the watch, and a second more (the chat's pace). */
	private void send(InteractiveBabyActivity chat, String text) {
		((EditText) chat.findViewById(R.id.edit_input)).setText(text);
		chat.findViewById(R.id.send_text).performClick();
		Screens.waitFor(() -> lastEntry("hello_lt") != null && text.equals(lastEntry("hello_lt").optString("text")), 20000);
		long sent = System.currentTimeMillis();
		// A further second after arrival, capped at 3000 ms, before the next step.
		Screens.waitFor(() -> System.currentTimeMillis() - sent > 1000, 3000);
	}

	/**
	 * Switches to voice, holds the press button for the given time and lets go. Robolectric's
	 * recorder writes nothing, so the clip is put where it records.
	 */
	private void hold(InteractiveBabyActivity chat, byte[] audio, long millis) throws Exception {
		// Switches the input to voice so the press button is live.
		chat.findViewById(R.id.imageRecord).performClick();
		View press = chat.findViewById(R.id.btn_press);
		// Touch event times use the uptime clock.
		long down = SystemClock.uptimeMillis();
		// Wall-clock seconds, the unit used in the recorder's file names.
		long before = System.currentTimeMillis() / 1000;
		press.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Writes the clip under every second from before the press to now, so the file exists
		// whichever second the app's name uses; with before = 1000 and now = 1001 it writes
		// audio1000 and audio1001.
		for (long s = before; s <= System.currentTimeMillis() / 1000; s++) {
			File file = new File(ConstantParams.audioPath + "audio" + s);
			// The audio folder may not exist yet on the shadow storage.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(audio);
			}
		}
		// The hold length comes from the up event's time, down + millis, with no real waiting.
		press.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
		Screens.idle(300);
	}

	/** The message view of the chat row showing this text. */
	private View rowWithText(InteractiveBabyActivity chat, String text) {
		RecyclerView rows = chat.findViewById(R.id.recycler_interactive);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView msg = row.findViewById(R.id.tv_msg);
			if (msg != null && text.equals(msg.getText().toString())) {
				// The message view, which carries the click and long-click handlers, not the whole
				// row.
				return row.findViewById(R.id.ll_msg);
			}
		}
		// Lists the visible texts so a failing lookup shows what was there.
		throw new AssertionError("no row " + text + " in " + Screens.texts(chat));
	}

	/** Presses OK in the confirmation dialog shown last. */
	private void confirm() {
		// rl_pos is the OK area of the app's own dialog layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		Screens.idle(300);
	}

	/** The text of the last toast (ToastUtil's own layout). */
	private static String lastToast() {
		// The toast uses a custom view, so its text is read from textView_toast inside it.
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.textView_toast)).getText().toString();
	}

	/** The last entry of this command in the watch's timeline, or null. */
	private JSONObject lastEntry(String cmd) {
		JSONArray timeline = watch.timeline(WATCH);
		// Scans from the end, so the newest entry with this command wins.
		for (int i = timeline.length() - 1; i >= 0; i--) {
			if (cmd.equals(timeline.optJSONObject(i).optString("cmd"))) {
				return timeline.optJSONObject(i);
			}
		}
		return null;
	}

	/** The pop-up MainPage shows over the screen (MessageWindow), or null. */
	private View popup() {
		// The pop-up is added to the window manager directly, not through an activity, so the
		// shadow's list of added views is searched.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
		for (View view : windows.getViews()) {
			// The pop-up is recognised by containing message_window.
			if (view.findViewById(R.id.message_window) != null) {
				return view;
			}
		}
		return null;
	}

	private List<String> popupTexts() {
		View popup = popup();
		List<String> texts = new ArrayList<String>();
		// With no pop-up the list stays empty, so contains checks stay false until it appears.
		if (popup != null) {
			texts.add(((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
			texts.add(((TextView) popup.findViewById(R.id.tv_message)).getText().toString());
		}
		return texts;
	}

	private List<String> notificationTitles() {
		return notificationExtras(Notification.EXTRA_TITLE);
	}

	private List<String> notificationTexts() {
		return notificationExtras(Notification.EXTRA_TEXT);
	}

	private List<String> notificationExtras(String key) {
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			// String.valueOf turns a missing extra into "null" instead of adding a null.
			texts.add(String.valueOf(notification.extras.getCharSequence(key)));
		}
		return texts;
	}

	/** The system reports the app's process as in the background (cached), or back in front. */
	private void inBackground(boolean background) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Replaces the process list with this single entry, so the app sees only this importance.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
	}

	/** The list of the daily care page whose fragment is named. */
	private ListView list(TakeCareDaily daily, String fragment) {
		List<ListView> lists = new ArrayList<ListView>();
		collectLists(daily.getWindow().getDecorView(), lists);
		for (ListView list : lists) {
			// Lists without an adapter are skipped; the first whose adapter class name contains
			// the fragment name is returned.
			if (list.getAdapter() != null && list.getAdapter().getClass().getName().contains(fragment)) {
				return list;
			}
		}
		throw new AssertionError("no list of " + fragment);
	}

	private static void collectLists(View view, List<ListView> into) {
		// A ListView is collected without searching inside it.
		if (view instanceof ListView) {
			into.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectLists(group.getChildAt(i), into);
			}
		}
	}

	/**
	 * Draws the screen frame by frame for a while, as the device does; a scrolling view (the
	 * pager moving to its page) moves on only when it is drawn.
	 */
	private static void drawFrames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		// One bitmap, sized to the window, is reused for every frame.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// One frame per 100 ms of idling; 1500 ms gives 15 frames.
		for (long t = 0; t < millis; t += 100) {
			root.draw(new Canvas(bitmap));
			Screens.idle(100);
		}
	}

	/** Edit, select all, delete, confirm. */
	private void editSelectAllAndDelete(TakeCareDaily daily) {
		daily.findViewById(R.id.btn_edit).performClick();
		Screens.idle(500);
		daily.findViewById(R.id.cb_allCheck).performClick();
		// With everything selected, the delete button must read as clean.
		assertEquals(app.getString(R.string.clean), ((TextView) daily.findViewById(R.id.btn_del)).getText().toString());
		daily.findViewById(R.id.btn_del).performClick();
		confirm();
	}

	/** A small AMR-NB clip: the format's header and some frames. */
	private static byte[] clip(int size) {
		byte[] data = new byte[size];
		// Six header bytes; the rest are filled in below.
		byte[] header = "#!AMR\n".getBytes();
		System.arraycopy(header, 0, data, 0, header.length);
		for (int i = header.length; i < size; i++) {
			// Positions 6, 38, 70, ... get 0x3c and the others take the low byte of their index,
			// so clips of different sizes differ in length and content.
			data[i] = (byte) (i % 32 == 6 ? 0x3c : i);
		}
		return data;
	}
}
