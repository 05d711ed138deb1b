/*
 * Keeps a weak reference to the activity most recently created, started or resumed, so other code
 * can reach the current activity without keeping a finished one alive. registerCallbacks installs
 * one lifecycle listener on the application. The created, started and resumed events point the
 * shared static reference at the event's activity. The destroyed event clears it when it still
 * refers to that activity, and the remaining events only log. Until registerCallbacks has run and
 * some activity has been created, started or resumed, getTopActivity returns null.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;

public class ApplicationLifecycle {
  /**
   * Null until the first update. Being weak, it lets a destroyed activity be garbage-collected,
   * after which getTopActivity returns null.
   */
  public static WeakReference<Activity> topActivityRef;

  public static Activity getTopActivity() {
    WeakReference<Activity> ref = ApplicationLifecycle.topActivityRef;
    return ref != null ? ref.get() : null;
  }

  public static void registerCallbacks(Application application) {

    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      public final void updateTopActivity(final Activity activity) {
        // A new WeakReference is made only when none exists, it was cleared, or it refers to
        // another activity. Example: creating A makes ref(A), starting and resuming A keep that
        // same ref(A), and then resuming B replaces it with ref(B).
        if (getTopActivityRef() == null || getTopActivityRef().get() != activity) {
          setTopActivityRef(new WeakReference<>(activity));
        }
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        updateTopActivity(activity);
        Log.debug("ActivitiesManager", "[onActivityCreated] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }

      @Override
      public void onActivityStarted(Activity activity) {
        updateTopActivity(activity);
        Log.debug("ActivitiesManager", "[onActivityStarted] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }

      @Override
      public void onActivityResumed(Activity activity) {
        updateTopActivity(activity);
        Log.debug("ActivitiesManager", "[onActivityResumed] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }

      @Override
      public void onActivityPaused(Activity activity) {
        Log.debug("ActivitiesManager", "[onActivityPaused] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }

      @Override
      public void onActivityStopped(Activity activity) {
        Log.debug("ActivitiesManager", "[onActivityStopped] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.debug("ActivitiesManager", "[onActivitySaveInstanceState] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        // Clearing happens only if the destroyed activity is still the one referenced, so if B has
        // already replaced A, destroying A leaves B in place. clear empties the shared reference
        // object itself, so getTopActivity then returns null.
        if (getTopActivityRef().get() == activity) {
          getTopActivityRef().clear();
        }
        Log.debug("ActivitiesManager", "[onActivityDestroyed] top: " + ApplicationLifecycle.getTopActivity() + " | Action:" + activity);
      }
    });
  }

  public static WeakReference getTopActivityRef() {
    return ApplicationLifecycle.topActivityRef;
  }

  public static WeakReference setTopActivityRef(WeakReference weakReference) {
    ApplicationLifecycle.topActivityRef = weakReference;
    return weakReference;
  }
}
