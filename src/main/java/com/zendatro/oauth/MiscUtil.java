package com.zendatro.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small string helpers used by the OAuth signing and the HTTP calls.
 */
public class MiscUtil {
	private static final String UTF8 = "UTF-8";
	private static final Pattern NUMBER = Pattern.compile("(\\d+)");
	private static final Pattern OPERATION = Pattern.compile("[A-Za-z0-9_]+");
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * First group of the first match of the pattern in the text, null when nothing matches.
	 */
	public static String extract(String text, Pattern pattern) {
		Matcher matcher = pattern.matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Standard Base64, on one line.
	 */
	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Bytes of a standard Base64 text; null for null.
	 */
	public static byte[] decodeBase64(String text) {
		if (text == null) {
			return null;
		}
		return Base64.getDecoder().decode(text);
	}

	/**
	 * Percent-encoding as OAuth wants it (RFC 3986): space as %20, "*" encoded, "~" kept.
	 */
	public static String encodeURL(String text) {
		try {
			// URLEncoder does HTML form encoding: it writes a space as "+", leaves "*" as it is
			// and encodes "~". The three replaces turn that into RFC 3986 form, so "a b*~" becomes
			// "a%20b%2A~".
			return URLEncoder.encode(text, UTF8).replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Undoes the percent-encoding.
	 */
	public static String decode(String text) {
		try {
			return URLDecoder.decode(text, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A random number above 10000000 that fits an int, as text.
	 */
	public static String getNonce() {
		// nextInt(bound) returns 0 to bound - 1, so the nonce runs from 10000001 to
		// Integer.MAX_VALUE - 1 and the sum never overflows.
		return String.valueOf(10000001 + RANDOM.nextInt(Integer.MAX_VALUE - 10000001));
	}

	public static String getTimestampInSeconds() {
		// Whole seconds since the epoch; the milliseconds are dropped.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * "k1=v1&k2=v2" with the keys in sorted order; keys and values percent-encoded when encode is
	 * true; a null value gives "k=". Null for a null map.
	 */
	public static String joinString(Map<String, String> map, boolean encode) {
		if (map == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts by key, so equal maps always join the same way, which the
		// signature relies on. The caller's map is not changed. A null key throws
		// NullPointerException.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode ? encodeURL(entry.getKey()) : entry.getKey()).append('=')
					.append(encode ? encodeURL(value) : value);
		}
		return sb.toString();
	}

	/**
	 * The first run of digits in the text (the phone number inside an account name), "" when
	 * there is none.
	 */
	public static String getNumber(String text) {
		String number = extract(text, NUMBER);
		return number == null ? "" : number;
	}

	/**
	 * True when the operation name is made of letters, digits and "_" only (it goes into a URL
	 * path).
	 */
	public static boolean checkOperation(String operation) {
		return operation != null && OPERATION.matcher(operation).matches();
	}
}
