/*
 * Drives the app's device screens under Robolectric, from adding or following a watch to managing
 * the child, family members and balance, then checks what the backend recorded. Each test starts a
 * logged-in MainPage through Screens and walks from screen to screen by taking the activity each
 * one started. Taps go through click, which lets the main looper run after each tap. Dialogs and
 * toasts are read from the latest ones Robolectric's shadows hold. setUp replaces server and
 * devices from Backend.restart() before every test, and tearDown lets pending work settle.
 */
package com.syrarex.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.activity.SetBabyInfoAty;
import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.backend.DeviceOps;
import com.syrarex.kidproject.backend.RewardOps;
import com.syrarex.kidproject.backend.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 13-16: add a watch (QR code, PID), follow one, manage the child, family members, balance. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * The logged-in account's number, which the backend uses as the watch admin, the follower and
	 * the key for aliases.
	 */
	private static final String PHONE = "8613800000008";

	private BackendServer server;
	private DeviceOps devices;

	@Before
	public void setUp() throws Exception {
		// devices wraps this same server, so the watches it seeds and the values it reads back are
		// the ones the app talks to.
		server = Backend.restart();
		devices = DeviceOps.of(server);
	}

	@After
	public void tearDown() throws Exception {
		// Lets work still queued by the last screen finish before the next test restarts the
		// backend.
		Screens.settle();
	}

	@Test
	public void addByQrCodeFromTheEmptyLiveMap() throws Exception {
		// The watch's QR text is "QR-3160001", and the preview frame below encodes that same text,
		// so the scan resolves to watch 3160001.
		devices.addUnboundWatch("3160001", "QR-3160001", "31600010", "55443322", null);
		MainPage main = Screens.startLoggedIn(server, PHONE, "secret8");
		Activity map = main.getCurrentActivity();
		// Nothing is tapped here: the live map starts the add-device screen by itself, and the
		// test waits up to 10 s for that start.
		Screens.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null, 10000);
		Activity add = Screens.next(map);
		click(add.findViewById(R.id.rl_addNewDevice));
		Activity capture = Screens.next(add);
		SurfaceView preview = capture.findViewById(R.id.capture_preview);
		// Robolectric's fake surface holder never reports a surface on its own. Calling
		// surfaceCreated on every callback lets the capture screen open the camera that the next
		// line reads from its field.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The frame is built at the preview size the camera reports, so the buffer's length fits
		// the width and height the decoder is given.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frameWithQrCode("QR-3160001", size.width, size.height));
		// A decoded code finishes the capture screen. Robolectric does not pass activity results
		// between activities, so the result is handed to the add screen by hand.
		assertTrue(capture.isFinishing());
		shadowOf(add).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		// Once the scan result has been handled, the add screen asks for the watch's SIM number in
		// a dialog.
		Screens.waitFor(() -> dialogView(R.id.et_watch_num) != null, 10000);
		((EditText) dialogView(R.id.et_watch_num)).setText("13912345678");
		click(dialogView(R.id.rl_pos));
		Screens.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 10000);
		SetBabyInfoAty info = (SetBabyInfoAty) Screens.next(add);
		click(info.findViewById(R.id.btnSetBabyinfoSave));
		// The first save is tried with no nickname on purpose: it must be refused with the
		// nickname_is_null toast.
		assertEquals(info.getString(R.string.nickname_is_null), lastToast());

		((EditText) info.findViewById(R.id.edtSetBabyinfoNickname)).setText("Lan");
		click(info.findViewById(R.id.setBabyinfoGradelayout));
		((Spinner) dialogView(R.id.baby_grade_edt)).setSelection(2);
		// Gives the spinner's selection time to reach its listener before the dialog is confirmed.
		Screens.idle(200);
		click(dialogView(R.id.baby_grade_btn_sure));
		click(info.findViewById(R.id.setBabyinfoBirthdaylayout));
		click(dialogView(R.id.baby_birthday_button));
		click(info.findViewById(R.id.img_head));
		click(dialogView(R.id.babyhead_btn_choosedefault));
		// The default-avatar chooser is a popup window, not a dialog, so it is found through the
		// application shadow's latest popup.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_boy));
		// Choosing an avatar starts an upload. The second save waits until that upload has left
		// something in the activity's receipt field.
		Screens.waitFor(() -> ReflectionHelpers.getField(info, "receipt") != null, 10000);
		click(info.findViewById(R.id.btnSetBabyinfoSave));
		Activity relation = Screens.next(info);
		click(relation.findViewById(R.id.btn_baby_father));
		Screens.waitFor(relation::isFinishing, 10000);

		Watch watch = server.watch("3160001");
		assertEquals(PHONE, watch.admin);
		assertEquals("13912345678", watch.sim);
		assertEquals(relation.getString(R.string.father), devices.alias("3160001", PHONE));
		// The shared device file comes back as UTF-8 JSON bytes. img_r names the avatar, which has
		// to exist as a file on the server.
		JSONObject file = new JSONObject(new String(RewardOps.of(server).sharedFile("3160001", "3160001"), "UTF-8"));
		assertEquals("Lan", file.getString("devName"));
		assertEquals("13912345678", file.getString("sim_code"));
		assertNotNull(server.file(file.getString("img_r")));
		assertEquals("3160001", DemoApplication.getInstance().deviceId);
		// Leaving the live map tab and coming back makes it load again, so it can show the new
		// nickname.
		main.getTabHost().setCurrentTab(3);
		main.getTabHost().setCurrentTab(0);
		Screens.waitFor(() -> Screens.texts(main.getCurrentActivity()).contains("Lan"), 5000);
		assertTrue(Screens.texts(main.getCurrentActivity()).contains("Lan"));
	}

	@Test
	public void activateByPidAndFollowTheWatchAnotherAccountBound() throws Exception {
		// Another account is registered with watch 3160002 first. PHONE only types the watch's PID
		// and code.
		server.addWatch("8613800000009", "3160002", "QR-3160002", "31600020", "11223344", "13900000002", true);
		Activity active = activateById(startWithOwnWatch(), "31600020", "11223344");
		Screens.waitFor(() -> dialogView(R.id.rl_pos) != null, 10000);
		click(dialogView(R.id.rl_pos));
		Screens.waitFor(() -> shadowOf(active).peekNextStartedActivity() != null, 10000);
		Activity verify = Screens.next(active);
		// The verify screen names the account that already holds the watch.
		assertTrue(Screens.texts(verify).toString().contains("8613800000009"));
		((EditText) verify.findViewById(R.id.editText1)).setText(devices.followCode("3160002", PHONE));
		click(verify.findViewById(R.id.button1));
		Screens.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null, 10000);
		// The success toast comes before the relation screen starts, so it is checked right after
		// that start.
		assertEquals(verify.getString(R.string.follow_successfully), lastToast());
		Activity relation = Screens.next(verify);
		click(relation.findViewById(R.id.baby_mother_btn));
		Screens.waitFor(relation::isFinishing, 10000);
		assertTrue(server.watch("3160002").followers.contains(PHONE));
		assertEquals(relation.getString(R.string.mother), devices.alias("3160002", PHONE));
	}

	@Test
	public void aPidShorterThanEightDigitsIsRefused() throws Exception {
		// "3160002" has seven digits. The screen refuses it with the pid_length_8 toast and starts
		// nothing, which the null peek confirms.
		Activity active = activateById(startWithOwnWatch(), "3160002", "11223344");
		assertEquals(active.getString(R.string.pid_length_8), lastToast());
		assertEquals(null, shadowOf(active).peekNextStartedActivity());
	}

	@Test
	public void manageBabyRowsReachTheWatch() throws Exception {
		// manageBaby returns only after the screen's loading dialog has closed, so every row below
		// acts on loaded data.
		Activity manage = manageBaby(startWithOwnWatch());
		click(manage.findViewById(R.id.managebaby_headimagelayout));
		Activity info = Screens.next(manage);
		click(info.findViewById(R.id.babyinfo_nicknamelayout));
		((EditText) dialogView(R.id.baby_nickname_edt)).setText("Minh");
		click(dialogView(R.id.baby_nickname_btn_sure));
		click(info.findViewById(R.id.babyinfo_btn_save));
		Screens.waitFor(info::isFinishing, 10000);
		// A substring match on the raw JSON text is enough here to see the new nickname stored.
		assertTrue(new String(RewardOps.of(server).sharedFile(OWN, OWN), "UTF-8").contains("\"devName\":\"Minh\""));

		click(manage.findViewById(R.id.managebaby_monitor_layout));
		Activity relation = Screens.next(manage);
		click(relation.findViewById(R.id.baby_mother_btn));
		Screens.waitFor(relation::isFinishing, 10000);
		assertEquals(relation.getString(R.string.mother), devices.alias(OWN, PHONE));

		click(manage.findViewById(R.id.managebaby_erweima));
		// endsWith is used because the dialog puts a label in front of each value.
		assertTrue(((TextView) dialogView(R.id.device_tv_pid)).getText().toString().endsWith(OWN));
		assertTrue(((TextView) dialogView(R.id.device_tv_sim)).getText().toString().endsWith("13900000009"));
		ShadowDialog.getLatestDialog().dismiss();

		click(manage.findViewById(R.id.managebaby_voice));
		click(dialogView(R.id.voice_add));
		Screens.waitFor(() -> devices.volume(OWN) == 4, 10000);
		// After the backend has the new volume, half a second more lets the reply reach the app
		// and raise its toast.
		Screens.idle(500);
		assertEquals(4, devices.volume(OWN));
		Screens.waitFor(() -> manage.getString(R.string.send_command_suc).equals(lastToast()), 10000);
		assertEquals(manage.getString(R.string.send_command_suc), lastToast());
		ShadowDialog.getLatestDialog().dismiss();

		click(manage.findViewById(R.id.rl_selectTimeFormat));
		click(dialogView(R.id.rl_12hour));
		Screens.waitFor(() -> "12".equals(devices.timeFormat(OWN)), 10000);
		Screens.idle(500);
		assertEquals("12", devices.timeFormat(OWN));
		Screens.waitFor(() -> manage.getString(R.string._12_hours).equals(((TextView) manage.findViewById(R.id.tv_timeShow)).getText().toString()), 10000);
		assertEquals(manage.getString(R.string._12_hours), ((TextView) manage.findViewById(R.id.tv_timeShow)).getText().toString());

		click(manage.findViewById(R.id.remote_poweroff));
		click(dialogView(R.id.remoteOff_btn_sure));
		// shutdown stays null until a power-off command for OWN has reached the backend.
		Screens.waitFor(() -> devices.shutdown(OWN) != null, 10000);
		assertNotNull(devices.shutdown(OWN));

		click(manage.findViewById(R.id.managebaby_btn_unbind));
		click(dialogView(R.id.unbind_btn_sure));
		Screens.waitFor(manage::isFinishing, 10000);
		assertEquals(manage.getString(R.string.unbind_succ), lastToast());
		// A successful unbind leaves the watch with no admin.
		assertEquals(null, server.watch(OWN).admin);
	}

	@Test
	public void manageBabyToastsASendResultOnceAfterComingBackAndClosesItsDialogWhenLeft() throws Exception {
		MainPage main = startWithOwnWatch();
		Activity manage = manageBaby(main);
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnStop(manage);
		instrumentation.callActivityOnRestart(manage);
		instrumentation.callActivityOnStart(manage);
		// A volume send broadcast with no further extras ends in the send_failed toast counted
		// next.
		manage.sendBroadcast(new Intent("action_msm_send").putExtra("type", "volume"));
		Screens.idle(100);
		assertEquals(1, Collections.frequency(Screens.toasts(), manage.getString(R.string.send_failed)));

		// The server object's monitor is held while the second screen opens, so its loading dialog
		// is expected to be showing when first checked. Destroying the activity must then dismiss
		// it.
		synchronized (server) {
			Activity again = openManageBaby(main);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			instrumentation.callActivityOnDestroy(again);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void balanceTopUpAndShareBalance() throws Exception {
		// Only the first amount's effect is checked: 25000 shows as "25,000 dong".
		devices.setBalance(OWN, 25000, 5000, 100);
		Activity manage = manageBaby(startWithOwnWatch());
		assertEquals("25,000 dong", balanceShown(manage));

		click(manage.findViewById(R.id.top_up_account));
		Activity topUp = Screens.next(manage);
		// Confirming with no card number is refused with the top_up_num_empty toast before
		// anything is sent.
		click(topUp.findViewById(R.id.button1));
		assertEquals(topUp.getString(R.string.top_up_num_empty), lastToast());
		((EditText) topUp.findViewById(R.id.editText1)).setText("111122223333");
		click(topUp.findViewById(R.id.button1));
		// The number 111122223333 was never registered through payCard, and the backend answers it
		// with the top_up_1001 message.
		Screens.waitFor(() -> topUp.getString(R.string.top_up_1001).equals(lastToast()), 15000);
		assertEquals(topUp.getString(R.string.top_up_1001), lastToast());
		// Registers a card worth 50000, so after top-up the balance reads 25,000 + 50,000 =
		// "75,000 dong".
		devices.payCard("444455556666", 50000);
		((EditText) topUp.findViewById(R.id.editText1)).setText("444455556666");
		click(topUp.findViewById(R.id.button1));
		Screens.waitFor(() -> dialogView(R.id.textView01) != null, 15000);
		assertEquals(topUp.getString(R.string.top_up_result_msg, "50,000", "13900000009"),
				((TextView) dialogView(R.id.textView01)).getText().toString());
		click(dialogView(R.id.tv_cancel));
		assertEquals("75,000 dong", balanceShown(manage));

		click(manage.findViewById(R.id.share_balance));
		Activity share = Screens.next(manage);
		assertEquals(share.getString(R.string.share_msg1, PHONE, "13900000009"),
				((TextView) share.findViewById(R.id.textView)).getText().toString());
		// With radio5 picked, the transfer screen names an amount of 50 for the watch's SIM.
		click(share.findViewById(R.id.radio5));
		click(share.findViewById(R.id.button1));
		Activity transfer = Screens.next(share);
		assertEquals(transfer.getString(R.string.transfer_money_msg, 50, "13900000009"),
				((TextView) transfer.findViewById(R.id.transfer_tv_msg)).getText().toString());
	}

	@Test
	public void familyMembersAndStopFollowing() throws Exception {
		server.addWatch("8613800000009", "3160002", "QR-3160002", "31600020", "11223344", "13900000002", true);
		// PHONE is registered with the same watch afterwards, with false, and the test's end shows
		// it among the followers.
		server.addWatch(PHONE, "3160002", "QR-3160002", "31600020", "11223344", "13900000002", false);
		devices.setAlias("3160002", "8613800000009", "Mother");
		devices.setAlias("3160002", PHONE, "Father");
		MainPage main = Screens.startLoggedIn(server, PHONE, "secret8");
		Screens.waitFor(() -> "3160002".equals(DemoApplication.getInstance().deviceId), 10000);
		assertEquals("3160002", DemoApplication.getInstance().deviceId);
		main.getTabHost().setCurrentTab(3);
		click(main.getCurrentActivity().findViewById(R.id.ll_family_member));
		Activity member = Screens.next(main.getCurrentActivity());
		// The member list marks the user's own alias "(Me)" and the other account's "(Main
		// account)", and it lists the other account's number.
		Screens.waitFor(() -> Screens.texts(member).contains("Father (Me)"), 10000);
		assertTrue(Screens.texts(member).contains("Mother (Main account)"));
		assertTrue(Screens.texts(member).contains("8613800000009"));

		Activity manage = manageBaby(main);
		// For a follower, the unbind button reads cancel_follow, and confirming it removes PHONE
		// from the followers.
		assertEquals(manage.getString(R.string.cancel_follow),
				((TextView) manage.findViewById(R.id.managebaby_btn_unbind)).getText().toString());
		click(manage.findViewById(R.id.managebaby_btn_unbind));
		click(dialogView(R.id.unbind_btn_sure));
		Screens.waitFor(manage::isFinishing, 10000);
		assertTrue(server.watch("3160002").followers.isEmpty());
	}

	/**
	 * The watch startWithOwnWatch registers; its SIM 13900000009 is what the manage, top-up and
	 * share screens show.
	 */
	private static final String OWN = "3160009";

	/** The start of an account that administers one watch (OWN). */
	private MainPage startWithOwnWatch() {
		server.addWatch(PHONE, OWN, "QR-3160009", "31600090", "99999999", "13900000009", true);
		MainPage main = Screens.startLoggedIn(server, PHONE, "secret8");
		// The app picks its current watch after login. Tests wait for OWN so every screen opened
		// afterwards acts on it.
		Screens.waitFor(() -> OWN.equals(DemoApplication.getInstance().deviceId), 10000);
		assertEquals(OWN, DemoApplication.getInstance().deviceId);
		return main;
	}

	/** More tab, "add device", "switch" to the PID screen, then the PID and code entered and sent. */
	private static Activity activateById(MainPage main, String pid, String ak) {
		// Tab 3 of MainPage is the More screen.
		main.getTabHost().setCurrentTab(3);
		Activity more = main.getCurrentActivity();
		click(more.findViewById(R.id.ll_add_device));
		Activity add = Screens.next(more);
		// switchAccount leads from the QR add screen to the screen where a PID and code are typed.
		click(add.findViewById(R.id.switchAccount));
		Activity active = Screens.next(add);
		((EditText) active.findViewById(R.id.edit_pid)).setText(pid);
		((EditText) active.findViewById(R.id.edit_akey)).setText(ak);
		click(active.findViewById(R.id.btn_nr_ms));
		return active;
	}

	/** More tab, "manage baby", once its downloads are in. */
	private static Activity manageBaby(MainPage main) {
		Activity manage = openManageBaby(main);
		// Loading is over once the latest dialog exists and is no longer showing. A null dialog
		// keeps the wait going.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		return manage;
	}

	/** More tab, "manage baby", as it opens (its downloads still running). */
	private static Activity openManageBaby(MainPage main) {
		main.getTabHost().setCurrentTab(3);
		Activity more = main.getCurrentActivity();
		click(more.findViewById(R.id.ll_manage_baby));
		return Screens.next(more);
	}

	/** Taps "balance" and reads the account balance the dialog shows, then closes it. */
	private static String balanceShown(Activity manage) {
		click(manage.findViewById(R.id.check_balance));
		// The balance dialog opens only after the balance has been fetched.
		Screens.waitFor(() -> dialogView(R.id.acc_balance) != null, 10000);
		String shown = ((TextView) dialogView(R.id.acc_balance)).getText().toString();
		click(dialogView(R.id.tv_cancel));
		return shown;
	}

	/** A camera preview frame (NV21: the luminance plane, then neutral chroma) showing a QR code. */
	private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
		// The code is a square as large as the shorter side. For example, a 640×480 preview gives
		// side 480, left 80 and top 0.
		int side = Math.min(width, height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luminance plane and then interleaved chroma at a quarter of the
		// pixels for each channel, so 640×480 takes 640·480·3/2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma. The luminance plane is overwritten below.
		Arrays.fill(frame, (byte) 128);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels outside the square stay white (255), which gives the code a quiet margin
				// on the wider side.
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	/** Taps the view, then lets the main looper run (ButterKnife ignores a second tap until then). */
	private static void click(View view) {
		view.performClick();
		// Idling 100 ms after each tap also lets any dialog or activity the tap opened be created
		// before it is looked up.
		Screens.idle(100);
	}

	/** A view of the dialog shown last, or null. */
	private static View dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null while no dialog has been shown, so waitFor conditions can poll it before
		// the dialog exists.
		return dialog == null ? null : dialog.findViewById(id);
	}

	/** The text of the app's last toast (ToastUtil shows its own layout). */
	private static String lastToast() {
		// This assumes a toast has already been shown, since the latest toast is used without a
		// null check.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast)).getText().toString();
	}
}
