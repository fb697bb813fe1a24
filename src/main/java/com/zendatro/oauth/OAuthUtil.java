package com.zendatro.oauth;

import com.zendatro.API.CSSHttpUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets an access token for one account and signs requests.
 *
 * <p>Token request: a POST to the request-token URL, form-encoded (UTF-8) with the parameters
 * oauth_consumer_key (the api key), username, password, oauth_timestamp (seconds),
 * oauth_nonce and _sign, where _sign is {@link #getSignature} over that URL, "POST" and the
 * other five parameters. The answer is JSON: {"status": 200, "token": "..."} on success, or
 * {"status": 1010} for an unknown account, {"status": 1011} for a wrong password, {"status": 401}
 * for a refused api key or signature ("status" missing counts as 200). An HTTP status other than
 * 200 is handed on as the status; "-1" means the network failed.
 *
 * <p>Signature (OAuth-1-like): the base string is
 * enc(VERB) + "&" + enc(sanitized URL) + "&" + enc(sorted "k=v" pairs joined by "&", keys and
 * values encoded), the pairs being the request's parameters plus oauth_consumer_key = api key;
 * the key is enc(api secret) + "&"; the signature is the Base64 of HMAC-SHA1 over the base
 * string. enc is {@link MiscUtil#encodeURL}; the sanitized URL drops the query and the default
 * port ({@link OAuthRequest#getSanitizedUrl}).
 */
public class OAuthUtil {
	private String apiKey;
	private String apiSecret;
	private String username;
	private String password;

	public OAuthUtil(String apiKey, String apiSecret, String username, String password) {
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = username;
		this.password = password;
	}

	/**
	 * Asks the token service for a token (format in the class comment).
	 * authorizeUrl, accessTokenUrl and loginUrl belong to a three-step OAuth flow the service
	 * does not use: only requestTokenUrl is called.
	 * @return {status, token or the service's answer}
	 */
	public String[] getToken(String requestTokenUrl, String authorizeUrl, String accessTokenUrl,
			String loginUrl) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", apiKey);
		params.put("username", username);
		params.put("password", password);
		params.put("oauth_timestamp", MiscUtil.getTimestampInSeconds());
		params.put("oauth_nonce", MiscUtil.getNonce());
		// _sign is computed before it is put in, over the other five parameters. getSignature puts
		// oauth_consumer_key in again with the same value, so that pair still appears once.
		params.put("_sign", getSignature(requestTokenUrl, params, "POST", apiKey, apiSecret));

		String[] res = CSSHttpUtil.httpPost(requestTokenUrl, params, null);
		// Every non-200 answer from the HTTP call, "-1" included, is returned unchanged as
		// {status, body}.
		if (!"200".equals(res[0])) {
			return res;
		}
		try {
			JSONObject answer = new JSONObject(res[1]);
			// A 200 answer without "token" gives a null token next to its status.
			return new String[] { String.valueOf(answer.optInt("status", 200)),
					answer.optString("token", null) };
		} catch (JSONException e) {
			// A body that is not JSON is reported as status "500" with the raw body.
			return new String[] { "500", res[1] };
		}
	}

	/**
	 * Signature of one request (see the class comment); the same inputs always give the same
	 * signature.
	 * @param params the request's parameters, may be null
	 */
	public static String getSignature(String url, HashMap<String, String> params, String verb,
			String apiKey, String apiSecret) {
		OAuthRequest request = new OAuthRequest(verb, url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				request.addOAuthParameter(entry.getKey(), entry.getValue());
			}
		}
		// This is put in after the caller's parameters, so it replaces any oauth_consumer_key they
		// held.
		request.addOAuthParameter("oauth_consumer_key", apiKey);
		// The joined pairs are encoded a second time here. A value "a b" becomes "a%20b" in the
		// join and "a%2520b" in the base string.
		String baseString = MiscUtil.encodeURL(request.getVerb()) + "&"
				+ MiscUtil.encodeURL(request.getSanitizedUrl()) + "&"
				+ MiscUtil.encodeURL(MiscUtil.joinString(request.getOauthParameters(), true));
		try {
			// A new Mac is made on every call, so calls share no state.
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((MiscUtil.encodeURL(apiSecret) + "&")
					.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return MiscUtil.encodeBase64(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
