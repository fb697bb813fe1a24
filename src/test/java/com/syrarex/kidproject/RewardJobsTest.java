/*
 * Drives the app end to end under Robolectric against a BackendServer that is restarted before
 * each test. Each test logs in through Screens.startLoggedIn, waits for the app to pick the watch,
 * and opens a screen from the fourth tab. It then checks both the views and what RewardOps reads
 * back from the server. The reward tests set a wish and a heart target, tap hearts and reset, and
 * also stop the server or tap inside a synchronized block on it. Other tests compare the pedometer
 * chart with recorded steps and check the alarm that connectivity broadcasts set or clear.
 */
package com.syrarex.kidproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrarex.kidproject.activity.AwardActivity;
import com.syrarex.kidproject.activity.BabyRunnerActivity;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.backend.RewardOps;
import com.syrarex.kidproject.db.BabyRunDBManager;
import com.syrarex.kidproject.gcm.KidProjectService;
import com.syrarex.kidproject.util.BabySteps;
import com.syrarex.kidproject.util.SurfaceControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewards, the pedometer and the heartbeat, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

	/**
	 * Account and watch registered in setUp; WATCH is also the key under which RewardOps reads the
	 * heart counts and the wish file.
	 */
	private static final String PHONE = "8613800000111";
	private static final String PASSWORD = "secret11";
	private static final String WATCH = "pt33w0111";

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test, with the watch added again, so each test begins from what
		// addWatch sets up.
		server = Backend.restart();
		server.addWatch(PHONE, WATCH, "qr0111", "pid0111", "ak0111", "13900000111", true);
	}

	@After
	public void tearDown() throws Exception {
		// Robolectric keeps executors, singletons and the looper queue between tests, so queued
		// tasks are run out here rather than reaching the next test's server.
		Screens.settle();
	}

	/** The start of the logged-in account, once the live map has chosen its watch. */
	private MainPage start() {
		MainPage main = Screens.startLoggedIn(server, PHONE, PASSWORD);
		// Later screens and every RewardOps check are keyed by this id, so tests only go on once
		// the app's deviceId is WATCH.
		Screens.waitFor(() -> WATCH.equals(DemoApplication.getInstance().deviceId), 10000);
		return main;
	}

	/** The screen a row of the "more" tab opens. */
	private Activity openFromMore(MainPage main, int row) {
		// Tab 3 is the "more" tab; Screens.next builds and resumes the activity the row click
		// started, or returns null if it started none.
		main.getTabHost().setCurrentTab(3);
		Activity more = main.getCurrentActivity();
		more.findViewById(row).performClick();
		return Screens.next(more);
	}

	/** Opens the rewards screen and waits until it shows what the stand-in holds. */
	private AwardActivity openAward(MainPage main) {
		AwardActivity award = (AwardActivity) openFromMore(main, R.id.ll_award);
		// text_w1 stays empty until the screen's first load has landed, so waiting on it keeps
		// later asserts from reading unloaded views.
		Screens.waitFor(() -> text(award, R.id.text_w1).length() > 0, 10000);
		return award;
	}

	/** The target dialog: types the wish, sets the hearts and confirms; returns the dialog shown then. */
	private Dialog writeTarget(AwardActivity award, String wish, int hearts) {
		award.findViewById(R.id.addheart).performClick();
		// Right after the click, the latest dialog is the target editor.
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit_award)).setText(wish);
		((SeekBar) edit.findViewById(R.id.seekBar1)).setProgress(hearts);
		edit.findViewById(R.id.unbind_btn_sure).performClick();
		Screens.idle(100);
		// After confirming, the latest dialog is the summary on valid input, or still the editor
		// when the wish is refused, which aOneLetterWishIsRefused relies on.
		return ShadowDialog.getLatestDialog();
	}

	/** Writes the target and confirms it in the summary dialog. */
	private void setTarget(AwardActivity award, String wish, int hearts) {
		// Waits until the button reads award_heart, the label shown once a target is set.
		writeTarget(award, wish, hearts).findViewById(R.id.unbind_btn_sure).performClick();
		Screens.waitFor(() -> award.getString(R.string.award_heart).equals(text(award, R.id.addheart)), 10000);
		assertEquals(award.getString(R.string.award_heart), text(award, R.id.addheart));
	}

	/** Taps the heart button, then lets the batched upload (3 s after the last tap) reach the stand-in. */
	private void tapHearts(AwardActivity award, int taps, int onServer) {
		for (int i = 0; i < taps; i++) {
			award.findViewById(R.id.addheart).performClick();
		}
		// bonus(WATCH)[0] is the heart count the server holds; the extra half second lets reply
		// handlers run before the final check.
		Screens.waitFor(() -> RewardOps.of(server).bonus(WATCH)[0] == onServer, 10000);
		Screens.idle(500);
		assertEquals(onServer, RewardOps.of(server).bonus(WATCH)[0]);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void rewardTargetHeartsCountAndReset() {
		MainPage main = start();
		AwardActivity award = openAward(main);
		setTarget(award, "Zoo trip", 1);
		// bonus is {hearts, target}: target 1 and no hearts yet.
		assertArrayEquals(new int[] { 0, 1 }, RewardOps.of(server).bonus(WATCH));
		assertTrue(new String(RewardOps.of(server).sharedFile(WATCH, "aw_" + WATCH), StandardCharsets.UTF_8)
				.contains("Zoo trip"));

		tapHearts(award, 1, 1);
		// With hearts equal to the target (1 of 1) the button reads fulfill_wish; tapping it opens
		// a dialog whose rl_nag row resets both counts to 0.
		assertEquals(award.getString(R.string.fulfill_wish), text(award, R.id.addheart));
		award.findViewById(R.id.addheart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();
		Screens.waitFor(() -> award.getString(R.string.set_award_target).equals(text(award, R.id.addheart)), 10000);
		assertEquals(award.getString(R.string.set_award_target), text(award, R.id.addheart));
		assertTrue(Screens.toasts().contains(award.getString(R.string.reset_success)));
		assertArrayEquals(new int[] { 0, 0 }, RewardOps.of(server).bonus(WATCH));

		setTarget(award, "Ice cream", 3);
		tapHearts(award, 2, 2);
		award.finish();

		// a later visit shows what the stand-in holds: the wish file and bonus_stat's count
		AwardActivity again = openAward(main);
		assertEquals(again.getString(R.string.award_heart), text(again, R.id.addheart));
		assertEquals("Ice cream", text(again, R.id.text_award));
		assertEquals("2", text(again, R.id.text_num));
		// 2 hearts of a target of 3 is 66.7%, shown rounded as 67%.
		assertEquals("67%", text(again, R.id.text_r));
	}

	@Test
	public void aOneLetterWishIsRefused() {
		AwardActivity award = openAward(start());
		Dialog shown = writeTarget(award, "Z", 3);
		// The editor stays shown, the more_than_1_words toast explains why, and nothing reaches
		// the server.
		assertTrue(shown.isShowing());
		assertTrue(Screens.toasts().contains(award.getString(R.string.more_than_1_words)));
		assertArrayEquals(new int[] { 0, 0 }, RewardOps.of(server).bonus(WATCH));
	}

	@Test
	public void heartsTheStandInDidNotTakeAreTakenBack() {
		MainPage main = start();
		AwardActivity first = openAward(main);
		setTarget(first, "Ice cream", 3);
		first.finish();
		AwardActivity award = openAward(main);
		// With the server down the tap shows 1 at once; the failed upload then sets the count back
		// to 0 and toasts sync_fail, hence the longer wait.
		server.stop();
		award.findViewById(R.id.addheart).performClick();
		assertEquals("1", text(award, R.id.text_num));
		Screens.waitFor(() -> "0".equals(text(award, R.id.text_num)), 15000);
		assertEquals("0", text(award, R.id.text_num));
		assertTrue(Screens.toasts().contains(award.getString(R.string.sync_fail)));
	}

	@Test
	public void heartsTappedWhileARequestRunsAreNotLost() {
		MainPage main = start();
		AwardActivity first = openAward(main);
		setTarget(first, "Ice cream", 5);
		// leaving the screen keeps the target, so the next visit can take hearts before its sync ends
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(first);
		AwardActivity award;
		// The screen opens and one heart is tapped inside a synchronized block on the server; that
		// heart must still reach the server and the screen as 1 after the block ends.
		synchronized (server) {
			award = (AwardActivity) openFromMore(main, R.id.ll_award);
			award.findViewById(R.id.addheart).performClick();
		}
		Screens.waitFor(() -> RewardOps.of(server).bonus(WATCH)[0] == 1, 10000);
		Screens.idle(500);
		assertEquals(1, RewardOps.of(server).bonus(WATCH)[0]);
		assertEquals("1", text(award, R.id.text_num));

		synchronized (server) {
			award.findViewById(R.id.addheart).performClick();
			// With the block still held, waits for a thread that is inside both AddH2STask and
			// HttpUtils. The third tap then lands while that upload is in flight, and both hearts
			// must end at 3 on the server and on screen.
			Screens.waitFor(RewardJobsTest::aHeartUploadWaits, 10000);
			assertTrue(aHeartUploadWaits());
			award.findViewById(R.id.addheart).performClick();
		}
		Screens.waitFor(() -> RewardOps.of(server).bonus(WATCH)[0] == 3, 10000);
		Screens.idle(500);
		assertEquals(3, RewardOps.of(server).bonus(WATCH)[0]);
		assertEquals("3", text(award, R.id.text_num));
	}

	/** Whether the upload of the tapped hearts has sent its count and waits for the stand-in. */
	private static boolean aHeartUploadWaits() {
		// Scans every live thread's stack; both class names must be in the same stack, so an idle
		// task or an unrelated HTTP call does not count.
		return Thread.getAllStackTraces().values().stream().anyMatch(
				stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("AddH2STask"))
						&& Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("HttpUtils")));
	}

	@Test
	public void aResetTheStandInDidNotTakeSaysSo() {
		MainPage main = start();
		AwardActivity first = openAward(main);
		setTarget(first, "Zoo trip", 1);
		tapHearts(first, 1, 1);
		first.finish();
		AwardActivity award = openAward(main);
		assertEquals(award.getString(R.string.fulfill_wish), text(award, R.id.addheart));
		server.stop();
		award.findViewById(R.id.addheart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();
		// A stopped server makes the reset fail, so only the sync_fail toast is awaited.
		Screens.waitFor(() -> Screens.toasts().contains(award.getString(R.string.sync_fail)), 15000);
		assertTrue(Screens.toasts().contains(award.getString(R.string.sync_fail)));
	}

	@Test
	public void pedometerChartsTheDaysAndSharingReportsNoShareService() {
		LocalDate today = LocalDate.now();
		// Index i is i days ago; -1 marks a day with no record, which is skipped here and drawn as
		// 0.
		int[] steps = { 4321, 8000, 6500, -1, 3000, 7200, 5100 };
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] >= 0) {
				RewardOps.of(server).recordSteps(WATCH, today.minusDays(i), steps[i]);
			}
		}
		// a day an earlier visit left in table_dailysteps
		DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		// A day nine back that exists only in the local table, so the chart shows it first even
		// though the server has no such day.
		BabyRunDBManager.getInstance(RuntimeEnvironment.getApplication())
				.insert(WATCH, new BabySteps(today.minusDays(9).format(day), 2500, 0, 1));

		BabyRunnerActivity runner = (BabyRunnerActivity) openFromMore(start(), R.id.ll_run);
		// Today's count (index 0, 4321) appears once the screen has synced.
		Screens.waitFor(() -> "4321".equals(text(runner, R.id.tv_run_steps)), 10000);
		assertEquals("4321", text(runner, R.id.tv_run_steps));
		assertTrue(Screens.toasts().contains(runner.getString(R.string.data_update_success)));

		List<String> expected = new ArrayList<String>();
		// Labels are the first five characters of dd-MM-yyyy, i.e. dd-MM, oldest first: day 9,
		// then days 6 down to 0.
		expected.add(today.minusDays(9).format(day).substring(0, 5));
		for (int i = 6; i >= 0; i--) {
			expected.add(today.minusDays(i).format(day).substring(0, 5));
		}
		// the day without data shows 0
		expected.addAll(Arrays.asList("2500", "5100", "7200", "3000", "0", "6500", "8000", "4321"));
		assertEquals(expected, chartTexts(runner.findViewById(R.id.lineChart)));

		runner.findViewById(R.id.btn_run_share).performClick();
		Screens.idle(2000);
		assertEquals(View.VISIBLE, runner.findViewById(R.id.ll_share_group).getVisibility());
		// Sharing writes an image to SurfaceControl.getFilePath(); a non-empty file shows it was
		// drawn.
		Screens.waitFor(() -> new File(SurfaceControl.getFilePath()).length() > 0, 5000);
		assertTrue(new File(SurfaceControl.getFilePath()).length() > 0);
		runner.findViewById(R.id.share_sina_weibo).performClick();
		Screens.idle(100);
		// Here the Weibo share ends in the share_failed toast.
		assertTrue(Screens.toasts().contains(runner.getString(R.string.share_failed)));
	}

	/** The texts the chart draws: the day labels, then the value over each point. */
	private static List<String> chartTexts(View chart) {
		final List<String> texts = new ArrayList<String>();
		// At least 1x1, because createBitmap rejects a width or height of 0, which a chart without
		// layout may have.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()),
				Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		chart.draw(canvas);
		return texts;
	}

	@Test
	public void aNetworkChangeSetsTheMinuteHeartbeatThatStartsTheService() {
		start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// Starting the app has already scheduled the alarm.
		assertNotNull(alarms.peekNextScheduledAlarm());

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(100);
		assertNull(alarms.peekNextScheduledAlarm());

		shadowOf(network).setActiveNetworkInfo(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(100);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Restoring the first network sets a wake-up alarm that repeats every 60 s.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60 * 1000L, alarm.getIntervalMs());

		// Clearing first makes the next started service the one the fired alarm started.
		shadowOf(app).clearStartedServices();
		alarms.fireAlarm(alarm);
		Screens.idle(100);
		assertEquals(KidProjectService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
