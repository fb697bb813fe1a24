/*
 * Stand-in for PlatformActionListener of ShareSDK (a share/sign-in service, not rebuilt): how a
 * share reports its end.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told how an action on a platform (e.g. Platform.ACTION_SHARE) ended.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
