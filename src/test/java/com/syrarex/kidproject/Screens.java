package com.syrarex.kidproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.activity.WelcomeActivity;
import com.syrarex.kidproject.backend.BackendServer;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** Walks the app the way a person would: runs the main looper and follows the screens it opens. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper for the given time of its clock, giving worker threads real time too. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleepBriefly();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets worker threads (HTTP to the stand-in) finish, running the main looper meanwhile, until
	 * the condition holds. The time given is tripled: the app's AsyncTasks run one at a time, so
	 * on a loaded machine a reply may wait behind another screen's task.
	 */
	public static void waitFor(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + 3 * millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(100);
		}
	}

	/**
	 * Ends the work a test set off, in that test (each job test class runs it after each test):
	 * Robolectric keeps the AsyncTask executor, the app's singletons and the main looper's queue
	 * from one test to the next. Waits until AsyncTask's serial executor and the SDK's worker for
	 * asynchronous calls have run all that is queued, then handles the results on the main looper,
	 * until those start no more tasks.
	 */
	public static void settle() throws Exception {
		while (true) {
			drain(AsyncTask.SERIAL_EXECUTOR);
			drain(sdkCalls());
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the executor has run all that was queued on it before. */
	private static void drain(Executor executor) throws InterruptedException {
		CountDownLatch drained = new CountDownLatch(1);
		executor.execute(drained::countDown);
		if (!drained.await(60, TimeUnit.SECONDS)) {
			throw new AssertionError("tasks still running after 60 s");
		}
	}

	/** The one thread on which CSSApi runs its asynchronous calls, shared by every test. */
	private static Executor sdkCalls() throws ReflectiveOperationException {
		Class<?> manager = Class.forName("com.zendatro.API.HttpAsyncManager");
		Field instance = manager.getDeclaredField("instance");
		Field pool = manager.getDeclaredField("mHttpRequestThreadPool");
		instance.setAccessible(true);
		pool.setAccessible(true);
		return (Executor) pool.get(instance.get(null));
	}

	private static void sleepBriefly() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The start of an account that logged in before: the account on the stand-in, and the state a
	 * finished login leaves (SMS_LogoinActivity and HttpUtils.SetUserInfo); then WelcomeActivity
	 * fades and opens MainPage, which is returned.
	 */
	public static MainPage startLoggedIn(BackendServer server, String phone, String password) {
		server.addAccount(phone, password);
		String user = "int_" + phone + "@zendatro.com.cn";
		Context app = RuntimeEnvironment.getApplication();
		new SharedConfig(app).GetConfig().edit().putString("UserI", user)
				.putBoolean(user + "logoin", true).commit();
		FilePreferenceStoreUtil.getInstance(app).storeUsername(user);
		FilePreferenceStoreUtil.getInstance(app).storePassword(password);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(3000);
		return (MainPage) next(welcome);
	}

	/** Starts, shows and resumes the activity that {@code from} started last; null if none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the toasts shown so far (ToastUtil shows its own layout; other tabs toast too). */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.textView_toast);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** The texts of the shown TextViews (buttons and edits included) under the activity's window. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
