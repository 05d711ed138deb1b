/*
 * A pausable one-shot countdown on an Android Handler. start() posts the runnable for the full
 * delay, pause() saves how much of it was left, resume() posts only that remainder, and stop()
 * cancels and restores the full delay. When the delay elapses, the runnable clears pending and
 * resets the remainder before running the task.
 */
package com.pf.common.utility;

import android.os.Handler;

public class RunnableTimer {

    public final long             delayTime;
    /**
     * Handler() binds to the Looper of the constructing thread, so the timer must be created on a
     * thread that has one, and the task runs there.
     */
    public final Handler          handler   = new Handler();
    public       Runnable         task;
    public       long             startTime;
    public       long             remainingTime = -1;
    private      boolean          pending;
    public final Runnable         runnable  = new Runnable()
    {
        public void run()
        {
            logMessage("task triggered!");
            pending = false;
            resetRemainingTime();

            if (task != null)
                task.run();
        }
    };

    public RunnableTimer(long delay)
    {
        delayTime = delay;

        debug("delayTime=" + delay);

        resetRemainingTime();
    }

    // no-op
    public static void debug(String detailMessage)
    {
    }

    public static void logMessage(String message)
    {
        debug(message);
    }

    public static void resetRemainingOf(RunnableTimer runnableTimer)
    {
        runnableTimer.resetRemainingTime();
    }

    public static Runnable getTask(RunnableTimer runnableTimer)
    {
        return runnableTimer.task;
    }

    public void pause()
    {
        // Time runs off only while a post is pending: delay 5000, started at 0 and paused at 2000
        // leaves 3000, clamped at 0 if overdue.
        if (pending)
            remainingTime = Math.max(0, remainingTime - (System.currentTimeMillis() - startTime));

        debug("pause mRemnantTime=" + remainingTime);

        cancelTimer();
    }

    public final void startTimer()
    {
        startTime = System.currentTimeMillis();

        // The remainder is negative only when the constructor got a negative delay, since later
        // updates use delayTime or a value clamped at 0.
        if (remainingTime >= 0)
        {
            cancelTimer();

            handler.postDelayed(runnable, remainingTime);
            pending = true;
        }
        else
            Log.error("RunnableTimer", "mRemnantTime=" + remainingTime + " < 0");
    }

    public final void cancelTimer()
    {
        handler.removeCallbacks(runnable);
        pending = false;
    }

    public final void resetRemainingTime()
    {
        remainingTime = delayTime;
    }

    public void resume()
    {
        debug("resume task mRemnantTime=" + remainingTime);

        startTimer();
    }

    public void setTask(Runnable task)
    {
        this.task = task;
    }

    public void start()
    {
        resetRemainingTime();

        debug("start task mRemnantTime=" + remainingTime);

        startTimer();
    }

    public void stop()
    {
        cancelTimer();
        resetRemainingTime();

        debug("stop");
    }
}
