/*
 * Stand-in for AuthorizeAdapter of ShareSDK (a share/sign-in service, not rebuilt): the hook an
 * app subclasses to restyle the service's sign-in page. The stand-in has no sign-in page, so
 * nothing creates an adapter or hands it a page.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

/**
 * Gives a subclass the sign-in page's activity, title bar and body; onCreate is where the
 * subclass restyles them.
 */
public class AuthorizeAdapter {
    Activity activity;
    TitleLayout titleLayout;
    View bodyView;
    boolean logoHidden;
    boolean popUpAnimationDisabled;

    /** Called once the page is built. */
    public void onCreate() {
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void hideShareSDKLogo() {
        logoHidden = true;
    }

    public void disablePopUpAnimation() {
        popUpAnimationDisabled = true;
    }
}
