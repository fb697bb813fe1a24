/*
 * Returns an OAuth token as a two-element array holding a status code string and the token, and
 * caches the token in SharedPreferences under "token". A cached token is returned with status
 * "200" unless it is missing or is_new is true. In that case the cache is cleared, OAuthUtil runs
 * the request, authorize and access-token exchange, and the result is stored only when its status
 * is 200.
 */
package com.zendatro.oauth;

import android.content.SharedPreferences;

/**
 * 生成Token
 * */
public class TokenIssuer {
	private String apiKey;
	private String apiSecret;
	private String username;
	private String password;
	private SharedPreferences mSharedPreferences;

	public TokenIssuer(String apiKey, String apiSecret, String username,
			String password, SharedPreferences mSharedPreferences) {
		this.mSharedPreferences = mSharedPreferences;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = username;
		this.password = password;
	}
	
	/**
	 *参数说明
	 * is_new:是否需要重新申请Token
	 * URLRequestToken：Request Token 的 URL地址
	 * URLAuthorize： OAuth Authorize 地址
	 * URLAccessToken： Access Token 地址
	 * Location： 用户登录地址
	 * */
	public String[] getToken(boolean is_new, String URLRequestToken,
			String URLAuthorize, String URLAccessToken, String Location) {
		// The status defaults to "200", so a cache hit reports success.
		String[] token = { String.valueOf(200), "" };
		String mToken = mSharedPreferences.getString("token", null);
		token[1] = mToken;
		if (mToken == null || is_new) {
			// Clearing before the fetch means a failed fetch leaves no old token in the cache.
			mSharedPreferences.edit().putString("token", null).commit();
			token = new OAuthUtil(apiKey, apiSecret, username, password)
					.getToken(URLRequestToken, URLAuthorize, URLAccessToken, Location);
			// Integer.valueOf throws if the status is not numeric, and a non-200 result is
			// returned without being cached.
			if (Integer.valueOf(token[0]) == 200) {
				mSharedPreferences.edit().putString("token", token[1]).commit();
			}
		}
		return token;
	}


}
