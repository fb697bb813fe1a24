package com.syrarex.kidproject.util;

/**
 * Correction of the watch's satellite fixes (from == 1) for the map. A GPS fix is in WGS-84;
 * maps of mainland China draw in GCJ-02, which is WGS-84 shifted by up to several hundred
 * metres, while the other sources (Wi-Fi, cell) already come from the server in the map's
 * system. So a fix inside mainland China is moved to GCJ-02, and any other fix (Vietnam, which
 * the app serves too and whose default map centre is Hanoi, Taiwan, anywhere else) is returned
 * unchanged, as maps there use WGS-84 itself.
 */
public class GpsCorrect {

	/** Krasovsky 1940 ellipsoid, the one GCJ-02 is defined on. */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * Boxes {north, west, south, east} (degrees) that cover mainland China, and boxes cut out
	 * of them again: Taiwan, the north of Vietnam and Laos, and parts of Mongolia and Russia.
	 */
	private static final double[][] CHINA = {
			{ 49.220400, 79.446200, 42.889900, 96.330000 },
			{ 54.141500, 109.687200, 39.374200, 135.000200 },
			{ 42.889900, 73.124600, 29.529700, 124.143255 },
			{ 29.529700, 82.968400, 26.718600, 97.035200 },
			{ 29.529700, 97.025300, 20.414096, 124.367395 },
			{ 20.414096, 107.975793, 17.871542, 111.744104 } };
	private static final double[][] NOT_CHINA = {
			{ 25.398623, 119.921265, 21.785006, 122.497559 },
			{ 22.284000, 101.865200, 20.098800, 106.665000 },
			{ 21.542200, 106.452500, 20.487800, 108.051000 },
			{ 55.817500, 109.032300, 50.325700, 119.127000 },
			{ 55.817500, 127.456800, 49.557400, 137.022700 },
			{ 44.892200, 131.266200, 42.569200, 137.022700 } };

	/**
	 * @return {latitude, longitude} to draw the WGS-84 fix at
	 */
	public double[] transform(double lat, double lon) {
		// Returns a new array even when the values are unchanged. Apply this once only: a GCJ-02
		// result passed back in is shifted again.
		if (!inChina(lat, lon)) {
			return new double[] { lat, lon };
		}
		// The helpers take the longitude offset first (x) and the latitude offset second (y), both
		// measured from 105°E, 35°N.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		// magic is 1 - e² sin²(latitude), shared by both radii of curvature below.
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Dividing by the meridian radius of curvature (times π/180) turns the latitude offset
		// into degrees. The longitude offset uses the parallel radius, which is the prime vertical
		// radius times cos(latitude).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	private static boolean inBox(double[] box, double lat, double lon) {
		// Edges are inclusive, so a point on a border counts as inside both boxes that share it.
		return lat <= box[0] && lat >= box[2] && lon >= box[1] && lon <= box[3];
	}

	private static boolean inChina(double lat, double lon) {
		for (double[] box : CHINA) {
			if (inBox(box, lat, lon)) {
				// Any cut-out box wins over the mainland box that contained the point.
				for (double[] out : NOT_CHINA) {
					if (inBox(out, lat, lon)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
