package com.syrarex.kidproject;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own shadows of TabHost, its TabSpec and TabActivity keep tabs in a list and hand
 * out a detached TabHost, so MainPage's tab widget stays empty. These shadows (named in
 * robolectric.properties) let the framework's real tab code run; only the framework's way of
 * launching a tab's activity inside its parent, which needs a device, is replaced by
 * Robolectric's activity controller.
 */
public class RealTabs {

	/**
	 * No method is replaced here, so the framework's own TabHost code runs in place of
	 * Robolectric's list-keeping shadow.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {

		/**
		 * One controller per tab id. A tab that was opened once is reused and never built again.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				try {
					controller = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				// A tab's activity is created only on its first visit. Later visits receive a new
				// intent instead.
				controller.create().start().postCreate(null);
				started.put(id, controller);
			} else if (controller.get() == current) {
				return current.getWindow();
			} else {
				controller.newIntent(intent);
			}
			// The activity that was current is paused before the new one resumes, so at most one
			// tab activity is resumed at a time.
			if (current != null) {
				for (ActivityController<? extends Activity> other : started.values()) {
					if (other.get() == current) {
						other.pause();
					}
				}
			}
			controller.resume();
			current = controller.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			// Returns null for an id that was never started.
			return controller == null ? null : controller.get();
		}
	}
}
