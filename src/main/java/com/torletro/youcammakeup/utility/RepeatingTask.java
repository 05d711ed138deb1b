/*
 * Runs a task repeatedly on its own HandlerThread while an activity is resumed, driven by activity
 * lifecycle callbacks. start must be called before those callbacks fire, because they use the
 * handler it creates; it schedules the first run one interval later. Each run queues the next only
 * while the resumed flag is set. A pause ends the chain after the next run, and a resume restarts
 * it if no run is pending.
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class RepeatingTask implements Application.ActivityLifecycleCallbacks {
    private final long intervalMillis;
    private final TaskItem task;

    private Handler handler;

    /**
     * The flag is written in lifecycle callbacks and read on the handler thread, which is why it
     * is volatile.
     */
    private volatile boolean resumed;

    private RepeatingTask(RepeatingTaskBuilder builder) {
        intervalMillis = builder.intervalMillis;
        task = builder.task;
    }

    public void start() {
        HandlerThread handlerThread = new HandlerThread(task.getName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), msg -> this.handleMessage(msg));

        scheduleNext();
    }

    private boolean hasPendingMessage() {
        // Message 1 is the only message this class sends, so a pending one means a run is already
        // scheduled.
        return handler.hasMessages(1);
    }

    /**
     * Runs the task for message 1 and reschedules it while an activity is resumed.
     *
     * @return {@code true} if the message was handled here
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                {
                    // The next run is queued only after this one returns, so the interval counts
                    // from the end of a run; a 2 s task every 5 s starts runs 7 s apart.
                    task.getRunnable().run();
                    if (resumed) {
                        scheduleNext();
                    }
                    return true;
                }
            default:
                return false;
        }
    }

    private void scheduleNext() {
        handler.sendEmptyMessageDelayed(1, intervalMillis);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
        // The check runs on the handler thread, after any run in progress has finished.
        handler.post(() -> {
            // The pending check keeps a resume from starting a second chain while a run is already
            // queued.
            if (!hasPendingMessage()) {
                scheduleNext();
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // This only stops rescheduling; a run that is already queued still fires once.
        resumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static class RepeatingTaskBuilder {
        private final long intervalMillis;
        private final TaskItem task;

        public RepeatingTaskBuilder(final TaskItem task, final long intervalMillis, final TimeUnit timeUnit) {
            this.task = task;
            // The interval is converted once here, so 5 with TimeUnit.SECONDS becomes 5000 ms.
            this.intervalMillis = timeUnit.toMillis(intervalMillis);
        }

        public RepeatingTask build() {
            return new RepeatingTask(this);
        }

        /**
         * Builds and starts in one step, so the first run is scheduled one interval from now.
         */
        public RepeatingTask buildAndStart() {
            final RepeatingTask task = build();
            task.start();
            return task;
        }
    }

    public static class TaskItem {
        private final String name;
        private final Runnable runnable;
        public TaskItem(final String name, final Runnable runnable) {
            this.name = name;
            this.runnable = runnable;
        }
        public Runnable getRunnable() {
            return runnable;
        }

        public String getName() {
            return name;
        }
    }
}
