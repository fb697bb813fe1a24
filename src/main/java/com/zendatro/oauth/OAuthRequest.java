package com.zendatro.oauth;

import java.util.HashMap;

/**
 * One request to be signed: its verb, its URL and the parameters that go into the signature.
 * The URL is kept as text, so one without a scheme is accepted too.
 */
public class OAuthRequest {
	private final String verb;
	private final String url;
	private final HashMap<String, String> oauthParameters = new HashMap<String, String>();

	public OAuthRequest(String verb, String url) {
		this.verb = verb;
		this.url = url;
	}

	public void addOAuthParameter(String key, String value) {
		oauthParameters.put(key, value);
	}

	public HashMap<String, String> getOauthParameters() {
		return oauthParameters;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The URL as it enters the signature base string: without its query and without the
	 * scheme's default port (80 for http, 443 for https).
	 */
	public String getSanitizedUrl() {
		String sanitized = url;
		int query = sanitized.indexOf('?');
		if (query >= 0) {
			sanitized = sanitized.substring(0, query);
		}
		return sanitized.replaceAll("^(http://[^/:]+):80(?=/|$)", "$1")
				.replaceAll("^(https://[^/:]+):443(?=/|$)", "$1");
	}

	public String getVerb() {
		return verb;
	}
}
