package com.syrarex.kidproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start (README): starts the back-end stand-in, launches the manifest's launcher activity as
 * the device's launcher would, lets the fade run, then prints the screen it reaches with its
 * visible texts and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Lets the back end start, then launches the activity the manifest names as launcher with the
	 * package manager's own launch intent, as a device's launcher would.
	 */
	@Test
	public void start() throws Exception {
		Backend.restart();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start and resume, so its fade begins here.
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The three seconds of idle let the fade finish and the next screen start.
		Screens.idle(3000);
		Activity screen = Screens.next(launcher);
		Screens.idle(1000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Screens.texts(screen)) {
			System.out.println("  " + text);
		}
		View decor = screen.getWindow().getDecorView();
		// The decor view must already be laid out; its width and height size the bitmap.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
