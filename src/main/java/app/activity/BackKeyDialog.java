/*
 * Receives lifecycle events for every activity of the application, but passes them to the hook
 * methods only when they concern the one activity given to the constructor, which is held weakly.
 * Construction registers the object with that activity's application at once, so no separate start
 * call is needed. Each final callback first checks whether the target has been garbage-collected;
 * if so, it unregisters and drops the event. When the target itself is destroyed, the object
 * unregisters before calling onDestroy. The hook methods are not final and can be overridden.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import validation.Preconditions2;

import java.lang.ref.WeakReference;

/**
 * Activity lifecycle callbacks scoped to a single activity. The callback unregisters itself
 * when that activity is destroyed or no longer reachable.
 */
public class BackKeyDialog implements Application.ActivityLifecycleCallbacks {

	final public WeakReference<Activity> activityRef;
	final public Application application;

	/**
	 *
	 * @param activity Never null.
	 */
	public BackKeyDialog(@NonNull Activity activity) {
		this.activityRef = new WeakReference<>(Preconditions2.checkNotNull(activity, "Activity == null"));

		this.application = Preconditions2.checkNotNull(activity.getApplication(), "Application == null");
		// Callbacks can arrive as soon as the constructor returns. They stop through unregister,
		// which also runs by itself when the target is collected or destroyed.
		application.registerActivityLifecycleCallbacks(this);
	}

	public void onResume() {
		throw null;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveState(Bundle outState) {
	}

	/**
	 * Unregisters this callback from the Application instance.
	 */
	final public void unregister() {
		application.unregisterActivityLifecycleCallbacks(this);
	}

	@Override
	final public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Events from other activities are how a collected target is noticed: the first event
		// after collection unregisters this object, whichever activity it came from.
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			onCreate(savedInstanceState);
		}
	}

	@Override
	final public void onActivityStarted(Activity activity) {
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			onStart();
		}
	}

	@Override
	final public void onActivityResumed(Activity activity) {
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			onResume();
		}
	}

	@Override
	final public void onActivityPaused(Activity activity) {
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			onPause();
		}
	}

	@Override
	final public void onActivityStopped(Activity activity) {
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			onStop();
		}
	}

	@Override
	final public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			onSaveState(outState);
		}
	}

	@Override
	final public void onActivityDestroyed(Activity activity) {
		Activity target = activityRef.get();
		if (target == null) {
			unregister();
			return;
		}

		if (activity == target) {
			// Unregistering first means no further events reach this object, even if onDestroy
			// throws.
			unregister();
			onDestroy();
		}
	}
}
