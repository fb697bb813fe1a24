/*
 * Stand-in for the Douban platform of ShareSDK (a share/sign-in service, not rebuilt): only its
 * name.
 */
package cn.sharesdk.douban;

/**
 * The Douban share platform.
 */
public final class Douban {
    public static final String NAME = "Douban";

    private Douban() {
    }
}
