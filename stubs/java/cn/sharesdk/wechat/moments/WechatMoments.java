/*
 * Stand-in for the WechatMoments platform of ShareSDK (a share/sign-in service, not rebuilt): only its
 * name.
 */
package cn.sharesdk.wechat.moments;

/**
 * The WechatMoments share platform.
 */
public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
