/*
 * Robolectric tests that drive the app's account screens from launch onward: entering a number
 * with a country code, registering with an SMS code, logging in, resetting a forgotten password,
 * the pattern lock, logging out, the main-page tabs, the "more" rows, the system switches and the
 * about screen. setUp gives each test a fresh BackendServer. Tests seed it with accounts and
 * watches before opening the screens that query it. The helpers type into fields, tap buttons and
 * wait with Screens.waitFor until a started activity or a new toast appears, then take the new
 * screen from Screens.next. Calling start() again inside a test acts as a relaunch, so stored
 * login and settings carry over while the server keeps its state.
 */
package com.syrarex.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarex.kidproject.activity.AboutUsActivity;
import com.syrarex.kidproject.activity.Activity_NormalProblem;
import com.syrarex.kidproject.activity.AwardActivity;
import com.syrarex.kidproject.activity.BabyRunnerActivity;
import com.syrarex.kidproject.activity.ConstantlymonitorActivity;
import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.activity.LokerActivity;
import com.syrarex.kidproject.activity.LokerSettingActivity;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.activity.ManageBabyActivity;
import com.syrarex.kidproject.activity.MoreSetting;
import com.syrarex.kidproject.activity.OfficialNet;
import com.syrarex.kidproject.activity.SMS_FogortActivity;
import com.syrarex.kidproject.activity.SMS_LogoinActivity;
import com.syrarex.kidproject.activity.SMS_NumActivity;
import com.syrarex.kidproject.activity.SMS_RandLActivity;
import com.syrarex.kidproject.activity.SafeZoneList;
import com.syrarex.kidproject.activity.StartAddNewDevice;
import com.syrarex.kidproject.activity.SystemSetting;
import com.syrarex.kidproject.activity.TakeCareDaily;
import com.syrarex.kidproject.activity.WelcomeActivity;
import com.syrarex.kidproject.activity.Wx;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.service.BraceletService;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.LocusPassWordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the program's start: number, register, log in, lock, log out, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The first run of digits in USER is PHONE, and MiscUtil.getNumber would return exactly that.
	 * USER is the account name the tests expect to find stored after a login or registration.
	 */
	private static final String NUMBER = "13800000107";
	private static final String PHONE = "86" + NUMBER;
	private static final String USER = "int_" + PHONE + "@zendatro.com.cn";
	private static final String PASSWORD = "secret107";
	private static final String WATCH = "w107";

	/**
	 * Reassigned before every test, so helpers and tests always talk to the current server.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test keeps accounts, SMS codes, watches and push bindings from
		// leaking into later tests.
		server = Backend.restart();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, whether it passed or failed.
		Screens.settle();
	}

	/** WelcomeActivity fades and opens the screen the stored state calls for. */
	private static Activity start() {
		// setup() takes the activity through create, start and resume. Idling 3000 ms then lets
		// its delayed work start the next screen.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screens.idle(3000);
		return Screens.next(welcome);
	}

	/** On the number screen: types the number, taps Next and follows the screen the reply opens. */
	private static Activity enterNumber(Activity randl, String number) {
		((EditText) randl.findViewById(R.id.edit_nr_number)).setText(number);
		// The toast count is taken before the tap, so only a toast caused by this tap can end the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		randl.findViewById(R.id.btn_nr_ms).performClick();
		// The wait ends on whichever comes first, a started screen or a new toast, with a limit of
		// 10000 ms. A number that is rejected only toasts, and
		// tooShortNumberShowsItsMessageAndStays expects null back from Screens.next in that case.
		Screens.waitFor(() -> shadowOf(randl).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts, 10000);
		return Screens.next(randl);
	}

	/** Taps a button and waits for the screen it leads to (via worker threads and the stand-in). */
	private static Activity tapAndFollow(Activity from, int button) {
		from.findViewById(button).performClick();
		// Only a started activity ends this wait. A tap that merely toasts runs until the 10000 ms
		// limit.
		Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		return Screens.next(from);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Whether a toast with the text was shown in this test (the live map behind may show its own
	 * toasts meanwhile, so the latest is not always the one asked for).
	 */
	private static boolean toasted(int text) {
		// The resource id is resolved to its text first, because Screens.toasts() holds toast
		// texts.
		return Screens.toasts().contains(string(text));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String storedUser() {
		// Reads the "UserI" entry of the app's config. It is null when no account is stored, as
		// after logging out.
		return new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig().getString("UserI", null);
	}

	/** The start of an account that logged in before and has a watch (the live map selects it). */
	private MainPage startLoggedIn() {
		// The watch must exist before the login, so that the server lists it when the main page
		// loads.
		server.addWatch(PHONE, WATCH, "qr107", "pid107", "ak107", "13900000107", true);
		MainPage main = Screens.startLoggedIn(server, PHONE, PASSWORD);
		// Waits until the application has selected WATCH as its current device.
		Screens.waitFor(() -> WATCH.equals(DemoApplication.getInstance().deviceId), 10000);
		return main;
	}

	/** From the logged-in start to the screen a row of the "more" tab opens. */
	private static Activity openFromMore(MainPage main, int row) {
		// Tab 3 is the MoreSetting screen, as mainPageTabsShowTheirScreens checks.
		main.getTabHost().setCurrentTab(3);
		Activity more = main.getCurrentActivity();
		more.findViewById(row).performClick();
		return Screens.next(more);
	}

	/**
	 * Draws a pattern on the lock view with the finger: down on the first point, across the
	 * others, up on the last (points 0-8 row by row in a square grid centred in the view).
	 */
	private static void draw(Activity activity, String pattern) {
		LocusPassWordView view = (LocusPassWordView) activity.findViewById(R.id.mLocusPassWordView);
		// Example for a 900 x 1200 view: side is 900, cell is 300, left is 0 and top is 150. Point
		// "4" (column 1, row 1) then lands at x = 0 + 300 + 150 = 450 and y = 150 + 300 + 150 =
		// 600.
		float side = Math.min(view.getWidth(), view.getHeight());
		float cell = side / 3f;
		float left = (view.getWidth() - side) / 2f;
		float top = (view.getHeight() - side) / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			int p = pattern.charAt(i) - '0';
			float x = left + cell * (p % 3) + cell / 2f;
			float y = top + cell * (p / 3) + cell / 2f;
			// Only the first point gets ACTION_DOWN and the rest get ACTION_MOVE, spaced 50 ms
			// apart. ACTION_UP follows 10 ms after the last point, at the same spot. A one-point
			// pattern gives a DOWN and an UP only.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
			if (i == pattern.length() - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Gives the view and its activity time to act on the finished drawing.
		Screens.idle(600);
	}

	@Test
	public void phoneNumberWithChosenCountryCodeReachesLoginAndKeepsTheCode() {
		// The account exists only under the 44 prefix, so reaching the login screen shows that the
		// chosen code was used.
		server.addAccount("44" + NUMBER, PASSWORD);
		Activity randl = start();
		// Before any choice, the screen shows +86.
		assertEquals("+86", text(randl, R.id.country_code));
		randl.findViewById(R.id.country_code).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_cc)).setText("44");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		assertEquals("+44", text(randl, R.id.country_code));

		Activity login = enterNumber(randl, NUMBER);
		assertTrue(login instanceof SMS_LogoinActivity);
		// The login screen shows the full number with the chosen code in front.
		assertTrue(text(login, R.id.text_nep).contains("44" + NUMBER));

		// Back to the number screen: the chosen code and the number are still there.
		login.findViewById(R.id.include_sms_enter_password).findViewById(R.id.titlebar_back).performClick();
		Activity again = Screens.next(login);
		assertEquals("+44", text(again, R.id.country_code));
		assertEquals(NUMBER, text(again, R.id.edit_nr_number));
	}

	@Test
	public void tooShortNumberShowsItsMessageAndStays() {
		Activity randl = start();
		// Three digits are rejected: no screen opens, so the helper returns null.
		assertNull(enterNumber(randl, "123"));
		assertTrue(toasted(R.string.check_insert_available_code));
		assertFalse(randl.isFinishing());
	}

	@Test
	public void registerWithTheSmsCodeReachesMainPageAndTheNextStartToo() {
		Activity register = enterNumber(start(), NUMBER);
		assertTrue(register instanceof SMS_NumActivity);
		assertTrue(text(register, R.id.text_nrl_sn).endsWith(PHONE));
		// The code the server last sent for PHONE, which the register screen asked for when it
		// opened.
		type(register, R.id.edit_nrl_wn, server.lastSmsCode(PHONE));
		type(register, R.id.edit_nrl_psw_1, PASSWORD);
		type(register, R.id.edit_nrl_psw_2, PASSWORD);
		MainPage main = (MainPage) tapAndFollow(register, R.id.btn_nrl_register);
		assertEquals(PASSWORD, server.password(PHONE));
		assertEquals(USER, storedUser());
		// The new account has no watch yet: the live map leads on to adding one.
		ShadowActivity shadow = shadowOf((Activity) main);
		Screens.waitFor(() -> shadow.peekNextStartedActivity() != null, 10000);
		assertEquals(StartAddNewDevice.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// The stored login makes the next launch go straight to the main page.
		assertTrue(start() instanceof MainPage);
	}

	@Test
	public void registerWithTwoDifferentPasswordsShowsItsMessage() {
		Activity register = enterNumber(start(), NUMBER);
		type(register, R.id.edit_nrl_wn, server.lastSmsCode(PHONE));
		type(register, R.id.edit_nrl_psw_1, PASSWORD);
		type(register, R.id.edit_nrl_psw_2, PASSWORD + "x");
		register.findViewById(R.id.btn_nrl_register).performClick();
		assertTrue(toasted(R.string.pasword_different));
		// The mismatch is caught on the phone, so no account reaches the server.
		assertNull(server.password(PHONE));
	}

	@Test
	public void loginWithAWrongPasswordShowsItsErrorThenTheRightOneReachesMainPage() {
		server.addAccount(PHONE, PASSWORD);
		Activity login = enterNumber(start(), NUMBER);
		assertTrue(login instanceof SMS_LogoinActivity);
		type(login, R.id.edit_nep_password, "wrong107");
		login.findViewById(R.id.btn_nep_loin).performClick();
		// The login reply is handled off the main thread, so the error toast can appear only after
		// a delay.
		Screens.waitFor(() -> toasted(R.string.password_error), 10000);
		assertTrue(toasted(R.string.password_error));
		assertFalse(login.isFinishing());

		type(login, R.id.edit_nep_password, PASSWORD);
		// tapAndFollow returns the screen this login starts, which must be the main page.
		assertTrue(tapAndFollow(login, R.id.btn_nep_loin) instanceof MainPage);
		assertEquals(USER, storedUser());
	}

	/** From the start to the forgot-password screen of a registered number, once it had the reply. */
	private static Activity openForgot() {
		Activity login = enterNumber(start(), NUMBER);
		login.findViewById(R.id.btn_nep_forgot).performClick();
		Activity forgot = Screens.next(login);
		assertTrue(forgot instanceof SMS_FogortActivity);
		// Opening the forgot screen sends a code request. The wait ends on a toast, such as the
		// "too frequent" one, or on the button showing the 120-second countdown text.
		int toasts = ShadowToast.shownToastCount();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts
				|| text(forgot, R.id.btn_nrp_gn).equals(string(R.string.countdown_120)), 10000);
		return forgot;
	}

	@Test
	public void forgotPasswordSetsANewOneThatThenLogsIn() {
		server.addAccount(PHONE, "old107pw");
		server.addWatch(PHONE, WATCH, "qr107", "pid107", "ak107", "13900000107", true);
		openForgot();
		// The first opening made the server issue a code.
		assertNotNull(server.lastSmsCode(PHONE));
		// Asked again at once: too soon for a new code, but the one sent still serves.
		Activity forgot = openForgot();
		assertTrue(toasted(R.string.apply_too_frequently));
		type(forgot, R.id.edit_nrp_num, server.lastSmsCode(PHONE));
		type(forgot, R.id.edit_nrp_psw1, PASSWORD);
		type(forgot, R.id.edit_nrp_psw2, PASSWORD);
		assertTrue(tapAndFollow(forgot, R.id.btn_nrp_gs) instanceof MainPage);
		assertEquals(PASSWORD, server.password(PHONE));
		assertEquals(USER, storedUser());
		assertTrue(start() instanceof MainPage);
	}

	/** In the system settings: switches the lock on or off and draws the pattern as asked. */
	private static void switchLock(SystemSetting settings, String... drawings) {
		// Tapping the switch opens LokerSettingActivity for a result.
		settings.findViewById(R.id.cb_lock).performClick();
		Activity lockSetting = Screens.next(settings);
		assertTrue(lockSetting instanceof LokerSettingActivity);
		for (String pattern : drawings) {
			draw(lockSetting, pattern);
		}
		assertTrue(lockSetting.isFinishing());
		// The lock screen's result is handed back to the settings screen by hand, which then
		// updates the switch and shows its toast.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
				shadowOf(lockSetting).getResultCode(), shadowOf(lockSetting).getResultIntent());
	}

	@Test
	public void patternLockSetInSettingsUnlocksTheNextStartAndCanBeCleared() {
		SystemSetting settings = (SystemSetting) openFromMore(startLoggedIn(), R.id.ll_system_setting);
		// Setting a pattern takes two equal drawings, while clearing it further down takes one.
		switchLock(settings, "0124", "0124");
		assertTrue(toasted(R.string.graphic_lock_opened));
		assertTrue(((CompoundButton) settings.findViewById(R.id.cb_lock)).isChecked());

		Activity locker = start();
		assertTrue(locker instanceof LokerActivity);
		// "0125" differs from the set pattern only in its last point.
		draw(locker, "0125");
		assertTrue(toasted(R.string.password_error_reinsert));
		draw(locker, "0124");
		// The right pattern opens the main page.
		MainPage main = (MainPage) Screens.next(locker);

		settings = (SystemSetting) openFromMore(main, R.id.ll_system_setting);
		switchLock(settings, "0124");
		assertTrue(toasted(R.string.graphic_lock_closed));
		assertFalse(((CompoundButton) settings.findViewById(R.id.cb_lock)).isChecked());
		assertTrue(start() instanceof MainPage);
	}

	@Test
	public void forgottenPatternLogsInAgainAndClearsTheLock() {
		switchLock((SystemSetting) openFromMore(startLoggedIn(), R.id.ll_system_setting), "0124", "0124");
		Activity locker = start();
		// The forgotten-pattern button leads to the login screen for the stored phone number.
		locker.findViewById(R.id.btn_fpw).performClick();
		Activity login = Screens.next(locker);
		assertTrue(text(login, R.id.text_nep).contains(PHONE));
		type(login, R.id.edit_nep_password, PASSWORD);
		assertTrue(tapAndFollow(login, R.id.btn_nep_loin) instanceof MainPage);
		// After this fresh login, the next launch no longer asks for the pattern.
		assertTrue(start() instanceof MainPage);
	}

	@Test
	public void logOutUnbindsPushClearsTheLoginAndReturnsToTheNumberScreen() {
		MainPage main = startLoggedIn();
		// The push binding is written to the server some time after login, so the test waits for
		// it.
		Screens.waitFor(() -> server.pushArgs(PHONE) != null, 10000);
		assertNotNull(server.pushArgs(PHONE));
		Activity settings = openFromMore(main, R.id.ll_system_setting);
		assertTrue(tapAndFollow(settings, R.id.systemsetting_cancel) instanceof SMS_RandLActivity);
		// Logging out has removed the binding on the server.
		assertNull(server.pushArgs(PHONE));
		assertNull(storedUser());
		assertTrue(start() instanceof SMS_RandLActivity);
	}

	@Test
	public void mainPageTabsShowTheirScreens() {
		// The daily-care tab binds its service, as the system would hand it over.
		Application app = RuntimeEnvironment.getApplication();
		// The main page's daily-care tab binds BraceletService. This hands that bind the service's
		// own binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BraceletService.class),
				Robolectric.setupService(BraceletService.class).onBind(null));
		MainPage main = startLoggedIn();
		Class<?>[] tabs = { ConstantlymonitorActivity.class, InteractiveBabyActivity.class, TakeCareDaily.class,
				MoreSetting.class };
		for (int i = tabs.length - 1; i >= 0; i--) {
			// Each click is followed by an idle, so the tab's activity is current before its class
			// is checked.
			main.getTabWidget().getChildAt(i).performClick();
			Screens.idle(200);
			assertEquals(tabs[i], main.getCurrentActivity().getClass());
		}
	}

	@Test
	public void moreSettingRowsOpenTheirScreens() {
		MainPage main = startLoggedIn();
		int[] rows = { R.id.ll_family_member, R.id.ll_manage_baby, R.id.ll_safezone, R.id.ll_award, R.id.ll_run,
				R.id.ll_system_setting, R.id.ll_add_device, R.id.ll_about_us };
		// screens[i] is the screen that rows[i] must open.
		Class<?>[] screens = { Member.class, ManageBabyActivity.class, SafeZoneList.class, AwardActivity.class,
				BabyRunnerActivity.class, SystemSetting.class, StartAddNewDevice.class, AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = openFromMore(main, rows[i]);
			Screens.idle(500);
			assertEquals(screens[i], screen.getClass());
		}
		// Tab 3 is selected again before the update row is tapped, so that the row is found in the
		// current tab's activity.
		main.getTabHost().setCurrentTab(3);
		main.getCurrentActivity().findViewById(R.id.ll_check_update).performClick();
		Intent market = shadowOf(main.getCurrentActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The update row opens a VIEW intent whose "id" query parameter is the app's package.
		assertEquals("com.syrarex.kidproject", market.getData().getQueryParameter("id"));
	}

	@Test
	public void systemSettingSwitchesKeepTheirValuesAcrossARestart() {
		Activity settings = openFromMore(startLoggedIn(), R.id.ll_system_setting);
		int[] switches = { R.id.cb_trajectory, R.id.cb_vibrate, R.id.cb_voice };
		for (int id : switches) {
			// All three switches start on, and one click turns each off. Turning the voice switch
			// off shows its own toast.
			assertTrue(((CompoundButton) settings.findViewById(id)).isChecked());
			settings.findViewById(id).performClick();
		}
		assertTrue(toasted(R.string.voice_closed));

		// After the relaunch, the settings show the stored phone number and all three switches
		// off.
		Activity again = openFromMore((MainPage) start(), R.id.ll_system_setting);
		assertEquals(PHONE, text(again, R.id.tv_userName));
		for (int id : switches) {
			assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void aboutShowsTheVersionsAndOpensTheSiteWxAndFaq() {
		MainPage main = startLoggedIn();
		// The versions are set before the about screen opens, since that screen fetches them.
		server.setWatchVersions(WATCH, "Q2.1", "W1.7");
		Activity about = openFromMore(main, R.id.ll_about_us);
		// The firmware versions arrive after the screen opens, so the test waits until the text is
		// filled.
		Screens.waitFor(() -> text(about, R.id.watch_version).length() > 0, 10000);
		// The app version appears after the app name, separated by two spaces.
		assertEquals(string(R.string.app_name) + "  1.0", text(about, R.id.app_version));
		assertEquals(string(R.string.firmware_version) + "Q2.1/W1.7", text(about, R.id.watch_version));
		// The firmware text shown on screen is also saved through FilePreferenceStoreUtil.
		assertEquals(string(R.string.firmware_version) + "Q2.1/W1.7",
				FilePreferenceStoreUtil.getInstance(about).getDevVersion());
		int[] links = { R.id.gf, R.id.wx, R.id.qa };
		Class<?>[] screens = { OfficialNet.class, Wx.class, Activity_NormalProblem.class };
		for (int i = 0; i < links.length; i++) {
			// The site, Wx and FAQ links each open their screen from the about screen, in the
			// order of links and screens.
			about.findViewById(links[i]).performClick();
			assertEquals(screens[i], Screens.next(about).getClass());
		}
	}
}
