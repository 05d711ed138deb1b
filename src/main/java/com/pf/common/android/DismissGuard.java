package com.pf.common.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Watches one activity from the moment it is made until {@link #release()}: when the activity is
 * destroyed while the guard is held, {@link #onDismiss()} runs (by default it hands on to
 * {@link #onTrigger()}), and the guard lets go of the activity.
 */
public class DismissGuard {

    private final Activity activity;
    private boolean released;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity a, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity a) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity a) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity a) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity a) {
            if (a == activity && !released) {
                onDismiss();
                release();
            }
        }
    };

    public DismissGuard(@NonNull Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    /** Runs when the watched activity goes away while the guard is held. */
    protected void onDismiss() {
        onTrigger();
    }

    /** What a guard does when it fires, for guards that don't override {@link #onDismiss()}. */
    protected void onTrigger() {
    }

    /** Stops watching; the guard no longer fires. Safe to call more than once. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }
}
