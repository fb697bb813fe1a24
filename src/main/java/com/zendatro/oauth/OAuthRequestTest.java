/*
 * JUnit 3 tests for OAuthRequest accessors, run against a GET request whose URL carries an
 * explicit port 80. testGetCompleteUrl reuses testAppendTo to fill that request with the standard
 * OAuth parameter set.
 */
package com.zendatro.oauth;

import junit.framework.TestCase;

public class OAuthRequestTest extends TestCase{
	private OAuthRequest oauthRequest;
	public static void setUpBeforeClass() throws Exception {
	}

	public static void tearDownAfterClass() throws Exception {
	}

	@Override
	public void setUp() throws Exception {
		// The explicit ":80" is what testGetSanitizedUrl expects to be stripped.
		oauthRequest = new OAuthRequest("GET" , "http://www.baidu.com:80");
	}

	@Override
	public void tearDown() throws Exception {
	}

	public final void testAppendTo(){
		String ApiKey ="YOUR_API_KEY";
		oauthRequest.addOAuthParameter("oauth_callback", "www.google.com/request");
		oauthRequest.addOAuthParameter("oauth_version", "1.0");
		oauthRequest.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
		oauthRequest.addOAuthParameter("oauth_timestamp", "123445124");
		oauthRequest.addOAuthParameter("oauth_nonce", "132312");
		oauthRequest.addOAuthParameter("oauth_consumer_key", ApiKey);
	}

	public final void testGetCompleteUrl() {
		// Runs on this test's own fresh fixture, because setUp runs again before it.
		testAppendTo();
	}

	public final void testGetUrl() {
		assertEquals("http://www.baidu.com:80", oauthRequest.getUrl());
	}

	public final void testGetSanitizedUrl() {
		// getUrl keeps ":80", but the sanitized form drops it.
		assertEquals("http://www.baidu.com", oauthRequest.getSanitizedUrl());
	}

	public final void testGetVerb() {
		System.out.println(oauthRequest.getVerb());
	}

}
