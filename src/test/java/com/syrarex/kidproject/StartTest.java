package com.syrarex.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;


import com.syrarex.kidproject.activity.MainPage;
import com.syrarex.kidproject.activity.SMS_RandLActivity;
import com.syrarex.kidproject.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: WelcomeActivity fades, then opens the screen the stored login state calls for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Backend.restart();
	}

	private Activity startAndFade() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screens.idle(3000);
		assertTrue(welcome.isFinishing());
		return Screens.next(welcome);
	}

	@Test
	public void withoutLoginStartEndsOnThePhoneNumberScreen() {
		assertTrue(startAndFade() instanceof SMS_RandLActivity);
	}

	@Test
	public void withStoredLoginStartEndsOnMainPageWithFourTabs() throws Exception {
		MainPage main = Screens.startLoggedIn(Backend.restart(), "8613800000001", "secret1");
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
	}
}
