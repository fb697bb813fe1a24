/*
 * Stand-in for WXAPIFactory of the WeChat SDK, old package (a sign-in/share service, not
 * rebuilt): its handle always finds no WeChat app on the device.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes IWXAPI handles.
 */
public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * A handle that sees no WeChat app: registering fails and nothing is installed or supported.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Fixed false; the real call asks WeChat.
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }
        };
    }
}
