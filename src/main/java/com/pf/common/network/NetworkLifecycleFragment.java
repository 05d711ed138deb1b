/*
 * Binds network tasks to an Activity's lifetime. attachTask moves to the main thread,
 * getOrAddFragment finds or adds a single headless fragment for the activity's FragmentManager,
 * and addTask records the task there. When the fragment is destroyed, it cancels every held task
 * and refuses new ones. Tasks also drop out of the set once their future completes. Everything
 * that touches the fragment must run on the main thread, which checkMainThread enforces.
 */
package com.pf.common.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import app.context.PfCommon;
import collections.WeakIdentityMap;
import futures.FutureUtils;
import futures.TaskCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static validation.Preconditions2.checkNotNull;

/**
 * Non-UI fragment that holds a set of {@link NetworkTask} objects.
 * The held tasks are cancelled when the fragment is destroyed.
 */
public final class NetworkLifecycleFragment extends Fragment {
    /**
     * Holds a fragment whose add transaction is committed but not yet run, when findFragmentByTag
     * cannot see it yet, so repeated calls reuse it instead of adding a second one; unregister
     * clears the entry on destroy.
     */
    public static final Map<FragmentManager, NetworkLifecycleFragment> fragmentsByManager = new WeakIdentityMap<>();

    /**
     * Set in onDestroy before cancelAll, so isActive turns false and any late addTask throws.
     */
    public boolean destroyed;
    public final Collection<NetworkTask<?>> tasks = new HashSet<>();

    public final void cancelAll() {
        // Loops over a copy because cancelling completes each future, and the onComplete callback
        // registered in addTask may remove that task from tasks while the loop is still running.
        final Set<NetworkTask<?>> tasksClone = new HashSet<>(tasks);
        for (final NetworkTask<?> task : tasksClone) {
            task.cancel(false);
        }
        // Clears whatever the completion callbacks have not already removed.
        tasks.clear();
    }

    public final void addTask(@NonNull final NetworkTask<?> networkTask) {
        checkNotNull(networkTask, "networkTask must not be null");
        if (!isActive()) {
            // connection should be cancelled/aborted immediately if fragment has been destroyed
            throw new LifecycleException("Fragment has been destroyed");
        }

        // prevent the networkTask being kept in memory for quite a long time
        FutureUtils.addCallback(networkTask.getFuture(), new TaskCallback<Object>() {
            @Override
            public void onSuccess(Object result) { }

            @Override
            public void onFailure(Throwable t) { }

            @Override
            public void onComplete() {
                NetworkLifecycleFragment.this.tasks.remove(networkTask);
            }
        });

        tasks.add(networkTask);
    }

    @AnyThread
    public static void attachTask(@NonNull final NetworkTask<?> networkTask, @NonNull final Activity activity) {
        checkNotNull(networkTask, "networkTask must not be null");
        checkNotNull(activity, "activity must not be null");
        // Posts the work to the main thread because getOrAddFragment requires it, so the caller
        // never sees these errors.
        PfCommon.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final NetworkLifecycleFragment fragment = NetworkLifecycleFragment.getOrAddFragment(activity);
                    fragment.addTask(networkTask);
                } catch (LifecycleException e) {
                    // The activity is finishing or the fragment is gone, so the task is cancelled
                    // instead of running with no owner; any other error is dropped and the task is
                    // left as it is.
                    networkTask.cancel(false);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public static void checkMainThread() {
        if (!PfCommon.isOnMainThread()) {
            throw new IllegalStateException("Must run on main thread");
        }
    }

    public static NetworkLifecycleFragment getOrAddFragment(@NonNull final Activity activity) {
        final NetworkLifecycleFragment fragment;
        checkMainThread();
        // isActivityAlive also asks isDestroyed, which needs API 17.
        if (!isActivityAlive(activity)) {
            throw new LifecycleException("Activity has been destroyed");
        }
        final FragmentManager fragmentManager = activity.getFragmentManager();
        final String tag = NetworkLifecycleFragment.class.getSimpleName();
        fragment = (NetworkLifecycleFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            Map<FragmentManager, NetworkLifecycleFragment> map = NetworkLifecycleFragment.fragmentsByManager;
            NetworkLifecycleFragment networkLifecycleFragment = map.get(fragmentManager);
            if (networkLifecycleFragment == null) {
                networkLifecycleFragment = new NetworkLifecycleFragment();
                // commitAllowingStateLoss lets the add go through after the activity has saved its
                // state, where commit would throw.
                fragmentManager.beginTransaction().add(networkLifecycleFragment, tag).commitAllowingStateLoss();
                map.put(fragmentManager, networkLifecycleFragment);
            }
            return networkLifecycleFragment;
        }
        return fragment;
    }

    public static boolean isActivityAlive(final Activity activity) {
        return activity != null && !activity.isFinishing() && !isActivityDestroyed(activity);
    }

    @TargetApi(17)
    public static boolean isActivityDestroyed(final Activity activity) {
        return activity.isDestroyed();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        cancelAll();
        // The manager key is not kept on the fragment, so unregister finds the entry by scanning
        // for this value.
        unregister(this);
        super.onDestroy();
    }

    public static void unregister(final NetworkLifecycleFragment fragment) {
        FragmentManager key = null;
        for (Map.Entry<FragmentManager, NetworkLifecycleFragment> entry : fragmentsByManager.entrySet()) {
            if (entry.getValue() == fragment) {
                key = entry.getKey();
                break;
            }
        }
        fragmentsByManager.remove(key);
    }

    public final boolean isActive() {
        // isRemoving covers the time between a remove transaction and onDestroy.
        return !isRemoving() && !destroyed;
    }

    public static class LifecycleException extends IllegalStateException {
        public LifecycleException(String message) {
            super(message);
        }
    }
}
