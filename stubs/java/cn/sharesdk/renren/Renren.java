/*
 * Stand-in for the Renren platform of ShareSDK (a share/sign-in service, not rebuilt): only its
 * name.
 */
package cn.sharesdk.renren;

/**
 * The Renren share platform.
 */
public final class Renren {
    public static final String NAME = "Renren";

    private Renren() {
    }
}
