/*
 * Stand-in for ShareSDK (a share/sign-in service, not rebuilt): keeps the set-up it is given;
 * there is no share service behind it.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

/**
 * Set-up of the share service.
 */
public final class ShareSDK {
    /** Per-platform settings given through setPlatformDevInfo, by platform name. */
    static final HashMap<String, HashMap<String, Object>> DEV_INFO = new HashMap<String, HashMap<String, Object>>();

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
        DEV_INFO.put(platformName, info);
    }
}
