package com.syrarex.kidproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrarex.kidproject.util.ConvertUtil;
import com.syrarex.kidproject.util.GpsCorrect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Rules the jobs rest on: the safe zones' weekday texts and the correction of GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Read when the test instance is made. Locale.setDefault is process-wide, so tearDown restores
	 * it for later tests.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/** The day text a safe zone shows reads back to the days it was made from, in each language. */
	@Test
	public void weekdayTextsReadBackToTheirDays() {
		for (Locale language : new Locale[] { Locale.ENGLISH, Locale.CHINESE, new Locale("vi") }) {
			Locale.setDefault(language);
			// 0 is no days and 127 all seven bits. 31 is the low five bits, 96 the top two.
			for (int mask : new int[] { 0, 1, 31, 96, 127 }) {
				assertEquals(language + " " + mask, mask, ConvertUtil.day2num(ConvertUtil.num2day(mask)));
			}
		}
	}

	/** A GPS fix in mainland China moves onto the map's datum by tens to hundreds of metres; Hanoi's stays. */
	@Test
	public void gpsFixesMoveOnlyInsideMainlandChina() {
		double[] beijing = new GpsCorrect().transform(39.9087, 116.3975);
		// Degrees to metres: about 111,000 m per degree. The longitude difference is scaled by cos
		// 39.9°, about 0.767.
		double metres = Math.hypot(beijing[0] - 39.9087, (beijing[1] - 116.3975) * Math.cos(Math.toRadians(39.9))) * 111000;
		assertTrue(String.valueOf(metres), metres > 50 && metres < 1000);
		// A tolerance of 0: outside mainland China, the fix comes back exactly as given.
		assertArrayEquals(new double[] { 21.0285, 105.8542 }, new GpsCorrect().transform(21.0285, 105.8542), 0);
	}
}
