/*
 * Stand-in for Platform of ShareSDK (a share/sign-in service, not rebuilt): names the platform a
 * share went to.
 */
package cn.sharesdk.framework;

/**
 * A share platform, known by its name (e.g. WechatMoments.NAME).
 */
public class Platform {
    /** The action code of a share, as given to PlatformActionListener. */
    public static final int ACTION_SHARE = 1;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
