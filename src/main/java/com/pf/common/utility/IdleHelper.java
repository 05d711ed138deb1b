/*
 * Keeps static idle state shared by all callers: the idle tasks, whether idle handling is active,
 * and whether idle mode has been entered. User interaction or a change of activation cancels
 * pending timers. When allowed, it then posts a fresh delayed runnable on the main thread for each
 * task of at least 15 seconds. idleMode is set only by an interaction while active, so activation
 * alone starts no timers before that.
 */
package com.pf.common.utility;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;

import app.context.PfCommon;
import app.activity.DebugFlags;

public class IdleHelper {
    public static final Collection<IdleTask> idleTasks = new ArrayList<>();
    public static boolean active = false;
    public static boolean idleMode = false;

    public static boolean isActive()
    {
        return active;
    }

    /**
     * Does nothing when no tasks are registered. Otherwise it cancels the timers, and only while
     * active it switches idle mode on and restarts them.
     */
    public static void onUserInteraction(Activity activity)
    {
        if (idleTasks.isEmpty()) {
            return;
        }
        cancelIdleTimers();
        if (active) {
            if (DebugFlags.isDeveloperMode()) {
                Toast.makeText(PfCommon.getContext(), "IdleHelper.onUserInteraction()", Toast.LENGTH_SHORT).show();
            }
            idleMode = true;
            startIdleTimers(activity);
        }
    }

    /**
     * Timers restart only when an earlier interaction already entered idle mode and the new state
     * is active; deactivating just cancels them.
     */
    public static void setActive(Activity activity, boolean active)
    {
        IdleHelper.active = active;
        cancelIdleTimers();
        if ((!idleMode) || (!IdleHelper.active)) {
            return;
        }
        startIdleTimers(activity);
    }

    public static void startIdleTimers(final Activity activity) {
        if (!idleMode) {
            return;
        }

        if (DebugFlags.isDeveloperMode()) {
            Toast.makeText(PfCommon.getContext(), "IdleHelper.start()", Toast.LENGTH_SHORT).show();
        }
        cancelIdleTimers();
        for (final IdleTask task : idleTasks)
        {
            // Tasks under 15 seconds get no runnable. A 30-second task is posted for 30000 ms,
            // with the long 1000L keeping large delays from int overflow.
            if (task.delaySeconds >= 15)
            {
                Runnable localRunnable = new Runnable()
                {
                    public void run()
                    {
                        if ((IdleHelper.isActive()) && (ConditionalGuards.activityCondition(activity).isActive())) {
                            // no action is attached to the idle task
                        }
                    }
                };
                task.task = localRunnable;
                PfCommon.postToMainThreadDelayed(localRunnable, 1000L * task.delaySeconds);
            }
        }

    }

    public static void cancelIdleTimers()
    {
        for (IdleTask task : idleTasks) {
            PfCommon.removeFromMainThread(task.task);
        }
    }

    public static class IdleTask {
        public int      delaySeconds;
        public Runnable task;
    }
}
