/*
 * Stand-in for IWXAPI of the WeChat SDK, old package (a sign-in/share service, not rebuilt): the
 * app's handle on the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Talks to the WeChat app on the device.
 */
public interface IWXAPI {
    /** Registers this app's WeChat id with the WeChat app; true if it took it. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Whether the installed WeChat app supports this SDK's API. */
    boolean isWXAppSupportAPI();
}
