/*
 * Wraps listeners, callbacks, runnables and Rx functions so each call is forwarded only if a
 * Condition reports active at the moment of the call; otherwise the call is dropped with no
 * fallback. Conditions come from weakly held activities or fragments, from allOf over several
 * conditions, or from ALWAYS_TRUE. Every wrapper extends Guarded, which pairs one condition with
 * one target. The check runs on each invocation, so a wrapper made while a screen is alive stops
 * forwarding once that screen finishes, is destroyed, is removed or is collected.
 */
package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.rx.hangup.HangUpConditions.HangUpCondition;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import futures.ActionFutureCallback;
import validation.Preconditions2;

/**
 * Wraps callbacks so that they only run while a condition holds, e.g. while an activity or
 * fragment is still alive.
 */
public class ConditionalGuards {

    /**
     * Base of every wrapper: the condition decides and the target receives. Both pass through
     * Preconditions2.checkNotNull at construction, so the null messages call them filter and
     * callback.
     */
    public static class Guarded<T> {
        public final Condition condition;
        public final T target;

        public Guarded(Condition condition, T target) {
            this.condition = Preconditions2.checkNotNull(condition, "filter can't be null");
            this.target = Preconditions2.checkNotNull(target, "callback can't be null");
        }
    }

    /**
     * Implementations supply isActive alone, as the anonymous classes here show; the default
     * methods only route to it.
     */
    public interface Condition extends HangUpCondition{
        /**
         * Shared instance whose wrappers forward every call.
         */
        Condition ALWAYS_TRUE = new Condition() {
            @Override
            public boolean isActive() {
                return true;
            }
        };

        // The names callers use for isActive().
        default boolean isSatisfied() {
            return isActive();
        }

        default boolean check() {
            return isActive();
        }

        default boolean pass() {
            return isActive();
        }

        default boolean isValid() {
            return isActive();
        }

        default boolean isAlive() {
            return isActive();
        }
    }

    public static Condition allOf(Condition... conditions) {
        // Copies the varargs array, so changing it afterwards has no effect; Guava's copyOf
        // rejects null elements.
        final ImmutableList<Condition> b = ImmutableList.copyOf(conditions);
        return new Condition() {
            @Override
            public boolean isActive() {
                // Conditions are checked in order and checking stops at the first inactive one.
                // With no conditions the loop is skipped and the result is true.
                for (Condition c : b) {
                    if (!c.isActive()) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Holds the activity weakly, so a waiting wrapper does not keep it alive; after collection the
     * condition stays inactive.
     */
    public static class ActivityCondition implements Condition {
        public final WeakReference<Activity> activityRef;

        public ActivityCondition(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Null-safe, unlike isActivityDestroyed, which it calls only with a non-null activity.
         */
        public static boolean isActivityRunning(Activity activity) {
            return activity != null && !activity.isFinishing() && !ActivityCondition.isActivityDestroyed(activity);
        }

        public static boolean isActivityUsable(Activity activity) {
            return isActivityRunning(activity);
        }

        /**
         * Activity.isDestroyed exists from API level 17; the argument must not be null.
         */
        @TargetApi(17)
        public static boolean isActivityDestroyed(Activity activity) {
            return activity.isDestroyed();
        }

        @Override
        public final boolean isActive() {
            Activity activity = activityRef.get();
            // Same test as isActivityRunning, applied to a referent fetched once so it cannot be
            // cleared between the checks.
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
    }

    /**
     * A fragment must be added and not being removed. With checkActivity it also needs its host
     * activity running, so while the host is finishing fragmentCondition passes and
     * fragmentActivityCondition fails.
     */
    public static final class FragmentCondition implements Condition {
        public final WeakReference<Fragment> fragmentRef;
        public final boolean checkActivity;

        public FragmentCondition(Fragment fragment, boolean checkActivity) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.checkActivity = checkActivity;
        }

        public static boolean isFragmentUsable(Fragment fragment) {
            return fragment != null && fragment.isAdded()
                && !fragment.isRemoving();
        }

        @Override
        public final boolean isActive() {
            Fragment fragment = fragmentRef.get();
            if (!isFragmentUsable(fragment)) {
                return false;
            } else if (checkActivity) {
                // getActivity can return null; isActivityUsable treats that as not running.
                return ActivityCondition.isActivityUsable(fragment.getActivity());
            } else {
                return true;
            }
        }
    }

    public static Condition activityCondition(Activity activity) {
        return new ActivityCondition(activity);
    }

    public static Condition fragmentCondition(Fragment fragment) {
        return new FragmentCondition(fragment, false);
    }

    public static Condition fragmentActivityCondition(Fragment fragment) {
        return new FragmentCondition(fragment, true);
    }

    /**
     * Returns EMPTY instead of the given views once the condition has lapsed.
     */
    public static ViewGroupHelper resultIfActive(HangUpCondition condition, ViewGroupHelper normal) {
        // Evaluated once, at call time; a later lapse does not change the returned helper.
        return condition.isActive() ? normal : ViewGroupHelper.EMPTY;
    }

    public static boolean isActivityAlive(Activity activity) {
        // The null test comes first, so no condition is built for a missing activity.
        return activity != null && activityCondition(activity).isActive();
    }

    // The names callers use for the activity and fragment checks and conditions above.
    public static Condition of(Activity activity) {
        return activityCondition(activity);
    }

    /**
     * Maps to fragmentCondition, so the host activity is not checked.
     */
    public static Condition of(Fragment fragment) {
        return fragmentCondition(fragment);
    }

    public static boolean isFragmentAdded(Fragment fragment) {
        // Checks the fragment only; isFragmentAlive also requires the host activity to be running.
        return fragment != null && fragmentCondition(fragment).isActive();
    }


    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragmentActivityCondition(fragment).isActive();
    }

    public static DialogInterface.OnClickListener guardDialogClickListener(Condition condition, DialogInterface.OnClickListener listener) {
        return new GuardedDialogClickListener(condition, listener);
    }

    public static DialogInterface.OnDismissListener guardDismissListener(Condition condition, DialogInterface.OnDismissListener listener) {
        return new GuardedDismissListener(condition, listener);
    }

    public static View.OnClickListener guardViewClickListener(Condition condition, View.OnClickListener listener) {
        return new GuardedOnClickListener(condition, listener);
    }

    /**
     * Passes dialog and which through unchanged; while the condition is inactive the click is
     * swallowed.
     */
    public static final class GuardedDialogClickListener extends Guarded<DialogInterface.OnClickListener> implements DialogInterface.OnClickListener {
        public GuardedDialogClickListener(Condition condition, DialogInterface.OnClickListener listener) {
            super(condition, listener);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (condition.isActive()) {
                target.onClick(dialog, which);
            }
        }
    }

    /**
     * Applies the same gating to dismissal: a dialog closing after its screen has ended does not
     * reach the listener.
     */
    public static final class GuardedDismissListener extends Guarded<DialogInterface.OnDismissListener> implements DialogInterface.OnDismissListener {
        public GuardedDismissListener(Condition condition, DialogInterface.OnDismissListener listener) {
            super(condition, listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (condition.isActive()) {
                target.onDismiss(dialog);
            }
        }
    }

    /**
     * Applies the same gating to view clicks.
     */
    public static final class GuardedOnClickListener extends Guarded<View.OnClickListener> implements View.OnClickListener {
        public GuardedOnClickListener(Condition condition, View.OnClickListener listener) {
            super(condition, listener);
        }

        @Override
        public void onClick(View v) {
            if (condition.isActive()) {
                target.onClick(v);
            }
        }
    }

    /**
     * An ActionFutureCallback gets the subclass wrapper, so onComplete stays reachable and gated
     * too; a plain wrapper would lose that interface.
     */
    public static <V> FutureCallback<V> guardFutureCallback(Condition condition, FutureCallback<V> callback){
        // Routes ActionFutureCallback targets to the subclass wrapper, which is itself one, so
        // wrapping twice still keeps onComplete.
        if (callback instanceof ActionFutureCallback){
            return guardActionCallback(condition,(ActionFutureCallback<V>)callback);
        }
        return new GuardedFutureCallback<>(condition,callback);
    }

    /**
     * The declared type is FutureCallback, but the object also implements ActionFutureCallback, so
     * callers that test for it still find onComplete.
     */
    public static <V> FutureCallback<V> guardActionCallback(Condition condition,ActionFutureCallback<V> action){
        return new GuardedActionFutureCallback<>(condition,action);
    }

    // Other names callers use for the future callback and runnable guards.
    public static <V> FutureCallback<V> guard(Condition condition, FutureCallback<V> callback) {
        return guardFutureCallback(condition, callback);
    }

    public static Runnable guard(Condition condition, Runnable runnable) {
        return guardRunnable(condition, runnable);
    }

    /**
     * The condition is checked at each run, so a runnable posted to a handler is still skipped if
     * the screen ends before it runs.
     */
    public static Runnable guardRunnable(Condition condition, Runnable runnable){
        return new GuardedRunnable(condition,runnable);
    }

    public static Action guardTask(Condition condition, Action task) {
        return new GuardedAction(condition, task);
    }

    public static <T> Consumer<T> guardConsumer(Condition condition, Consumer<T> consumer) {
        return new GuardedConsumer<>(condition, consumer);
    }

    /**
     * Not final, so the action variant can extend it. Success and failure are gated alike, so
     * while the condition is inactive the target receives neither.
     */
    public static class GuardedFutureCallback<V> extends Guarded<FutureCallback<V>> implements FutureCallback<V> {
        public GuardedFutureCallback(Condition condition, FutureCallback<V> callback) {
            super(condition, callback);
        }

        @Override
        public void onSuccess(V result) {
            if (condition.isActive()) {
                target.onSuccess(result);
            }
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            if (condition.isActive()) {
                target.onFailure(t);
            }
        }
    }

    public static final class GuardedActionFutureCallback<V> extends GuardedFutureCallback<V> implements ActionFutureCallback<V> {
        public GuardedActionFutureCallback(Condition condition,ActionFutureCallback<V> callback){
            super(condition, callback);
        }

        @Override
        public void onComplete() {
            // The cast below holds because the only constructor takes an ActionFutureCallback.
            if (condition.isActive()) {
                ((ActionFutureCallback<V>) target).onComplete();
            }
        }
    }

    public static final class GuardedRunnable extends Guarded<Runnable> implements Runnable{
        public GuardedRunnable(Condition condition, Runnable runnable){
            super(condition, runnable);
        }
        @Override
        public void run() {
            if (condition.isActive()) {
                target.run();
            }
        }
    }

    public static final class GuardedAction extends Guarded<Action> implements Action {
        public GuardedAction(Condition condition, Action task) {
            super(condition, task);
        }

        @Override
        public void run() throws Exception {
            // Exceptions from the target propagate to the Rx caller; nothing is caught here.
            if (condition.isActive()) {
                target.run();
            }
        }
    }

    public static final class GuardedConsumer<T> extends Guarded<Consumer<T>> implements Consumer<T> {
        public GuardedConsumer(Condition condition, Consumer<T> consumer) {
            super(condition, consumer);
        }

        @Override
        public void accept(T inputData) throws Exception {
            // An inactive condition drops the item silently, and the Rx stream sees a normal
            // return.
            if (condition.isActive()) {
                target.accept(inputData);
            }
        }
    }
}
