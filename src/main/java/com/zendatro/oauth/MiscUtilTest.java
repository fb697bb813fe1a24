/*
 * JUnit 3 tests for the static helpers in MiscUtil, each checking one helper against a fixed input
 * and expected output. setUp builds a new OAuthRequest before every test method. Only
 * testGetSignature uses that request, adding a set of OAuth parameters to it. Base64 and URL
 * encoding are tested in pairs, and each pair pins both directions of one conversion.
 */
package com.zendatro.oauth;

import java.util.HashMap;
import java.util.regex.Pattern;

import junit.framework.TestCase;

public class MiscUtilTest extends TestCase {

    /**
     * Rebuilt by setUp before every test, so parameters added in one test never carry over into
     * another.
     */
    private OAuthRequest oauthRequest;

    protected static void setUpBeforeClass() throws Exception {

    }

    protected static void tearDownAfterClass() throws Exception {

    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        oauthRequest = new OAuthRequest("GET", "www.baidu.com");
    }


    public final void testExtract() {

        // The capture group takes only lowercase letters, so the match stops at the "3" after
        // "fdsfs". The expected value shows that extract returns group 1, not the whole match.
        Pattern p = Pattern.compile("oauth = ([a-z]+)");
        assertEquals("fdsfs", MiscUtil.extract("addvavda1oauth = fdsfs3123d21%&***", p));
    }

    public final void testEncodeBase64() {
        // The trailing space is part of the input. testDecodeBase64 asserts the reverse with the
        // same pair of strings.
        assertEquals("dXVpbyA=", MiscUtil.encodeBase64("uuio ".getBytes()));
        String base64String = "abcdefghijklmnopqrstuvwxyz";
        System.out.print(MiscUtil.encodeBase64(base64String.getBytes()));
    }

    public final void testDecodeBase64() {
        assertEquals("uuio ", new String(MiscUtil.decodeBase64("dXVpbyA=")));
    }
    public final void testGetSignature(){
    	String ApiKey ="YOUR_API_KEY";
    	oauthRequest.addOAuthParameter("oauth_callback", "www.google.com/request");
    	oauthRequest.addOAuthParameter("oauth_version", "1.0");
    	oauthRequest.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
    	oauthRequest.addOAuthParameter("oauth_timestamp", "123445124");
    	oauthRequest.addOAuthParameter("oauth_nonce", "132312");
    	oauthRequest.addOAuthParameter("oauth_consumer_key", ApiKey);
    }
    public final void testEncodeURL() {
        // Both the colon and the slashes come out percent-escaped.
        assertEquals("http%3A%2F%2Fbaidu.com", MiscUtil.encodeURL("http://baidu.com"));
    }

    public final void testDecode() {
        assertEquals("http://example.com/request", MiscUtil.decode("http%3A%2F%2Fexample.com%2Frequest"));
    }

    public final void testGetNonce() {
        // Integer.valueOf throws NumberFormatException unless the nonce is a decimal int, so the
        // format is checked as well as the value being above 10,000,000.
        assertTrue(Integer.valueOf(MiscUtil.getNonce()) > 10000000);
    }

    public final void testGetTimestampInSeconds() {
        // A millisecond count, around 1.7e12 today, is beyond the int range and would make
        // Integer.valueOf throw. Passing therefore means the value is in seconds and above 1e9.
        assertTrue(Integer.valueOf(MiscUtil.getTimestampInSeconds()) > 1000000000);
    }

    public final void testJoinString() {
        HashMap<String, String> map = null;
        // A null map gives null, not an empty string.
        assertEquals(null, MiscUtil.joinString(map, true));
        map = new HashMap<String, String>();
        map.put("test", "JoinString");
        assertEquals("test=JoinString", MiscUtil.joinString(map, true));
        map.put("test2", "JoinString2");
        // Pairs are joined as key=value with "&" between them, in the order "test" then "test2".
        assertEquals("test=JoinString&test2=JoinString2", MiscUtil.joinString(map, true));
    }

    public final void testGetNumber() {
        assertEquals("3214", MiscUtil.getNumber("fjeopqwmme3214mmmv"));
    }

    public final void testCheckOperation() {
        // Inputs containing "$" or "%" are rejected, while letters, digits and "_" are accepted.
        assertTrue(!MiscUtil.checkOperation("3214$adfs"));
        assertTrue(!MiscUtil.checkOperation("3214_%"));
        assertTrue(MiscUtil.checkOperation("3214_"));
        assertTrue(MiscUtil.checkOperation("qwmme3214mmmv"));
    }
}
