package com.zendatro;

import com.zendatro.oauth.MiscUtilTest;
import com.zendatro.oauth.OAuthRequestTest;
import com.zendatro.oauth.RsyncUtilsTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the SDK's own JUnit 3 tests, which live in src/main beside the classes they test.
 * Plain JVM: none of them may touch CSSApi (its native library loads once per class loader).
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({MiscUtilTest.class, RsyncUtilsTest.class, OAuthRequestTest.class})
public class SdkTests {
}
