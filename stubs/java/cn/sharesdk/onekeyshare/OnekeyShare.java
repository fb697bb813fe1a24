/*
 * Stand-in for OnekeyShare of ShareSDK (a share/sign-in service, not rebuilt): keeps what is to
 * be shared and, since no share service is on the device, reports every share as failed.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * One share: what to post, to which platform, and whom to tell how it ended.
 */
public class OnekeyShare {
    int notificationIcon;
    String notificationTitle;
    String titleUrl;
    String imagePath;
    String comment;
    String site;
    String text;
    boolean silent;
    String platform;
    boolean dialogMode;
    PlatformActionListener callback;

    /** The icon and text of the notification shown while sharing. */
    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /** Local path of the image to post. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** True shares at once, without the edit page. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** The platform name, e.g. SinaWeibo.NAME. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Shows the edit page as a dialog rather than full screen. */
    public void setDialogMode() {
        dialogMode = true;
    }

    /**
     * There is no share service on the device: the callback's onError is called at once with
     * the chosen platform.
     */
    public void show(Context context) {
        // With no callback nothing happens at all, while the real show opens the share page.
        if (callback != null) {
            callback.onError(new Platform(platform), Platform.ACTION_SHARE,
                    new IllegalStateException("no share service on this device"));
        }
    }
}
