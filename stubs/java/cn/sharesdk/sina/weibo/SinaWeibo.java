/*
 * Stand-in for the SinaWeibo platform of ShareSDK (a share/sign-in service, not rebuilt): only its
 * name.
 */
package cn.sharesdk.sina.weibo;

/**
 * The SinaWeibo share platform.
 */
public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
