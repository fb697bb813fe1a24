package com.syrarex.kidproject.updateUtil;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the update check.
 */
public class HTTPUtils {

	/**
	 * In ms, for connecting and for each read alike, so a stalled server ends in null instead of
	 * blocking.
	 */
	private static final int TIMEOUT = 8000;

	/**
	 * GETs the address in params[0] and returns the body as UTF-8 text; null when the request
	 * fails or the answer is not 200.
	 */
	public static String HTTPGet(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server names.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("HTTPUtils", "GET " + params[0] + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
