/*
 * Lets an activity register a callback that runs when the thread that registered it dies from an
 * uncaught exception. TerminationGuard replaces that thread's handler with one that logs the
 * crash, disarms the guard, runs the callback and then forwards to the earlier handler. The
 * activity replaces the guard on each setTerminationAction call. It disarms the guard on finish,
 * on destroy, and on a pause while finishing.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import com.google.common.util.concurrent.Runnables;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.pf.common.utility.Log;

public abstract class ExceptionHandlerActivity extends BaseFragmentActivity
{
    public static class TerminationGuard
    {

        /**
         * Holds the crash callback. It is never null after construction, and clear resets it to a
         * no-op, so a disarmed guard does nothing even if its handler is still installed.
         */
        private Runnable action;

        /**
         * The thread that constructed the guard; only exceptions on that thread reach the
         * callback.
         */
        private Thread thread;

        private java.lang.Thread.UncaughtExceptionHandler previous;

        private java.lang.Thread.UncaughtExceptionHandler installed;

        public void clear()
        {
            action = Runnables.doNothing();
            // Restores the earlier handler only if ours is still on top; a handler installed later
            // by other code is left alone.
            if (thread != null && thread.getUncaughtExceptionHandler() == installed)
            {
                thread.setUncaughtExceptionHandler(previous);
            }
        }

        public TerminationGuard(Runnable runnable)
        {
            action = Runnables.doNothing();
            action = runnable;
            if (action == null)
            {
                action = Runnables.doNothing();
            }
            final Thread thread = Thread.currentThread();
            java.lang.Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
            // The previous handler is kept and called afterwards, so default crash handling still
            // runs. clear disarms the handler and restores the previous one if still on top.
            installed = new ForwardingHandler(old);
            this.thread = thread;
            previous = old;
            thread.setUncaughtExceptionHandler(installed);
        }

        // Runs the pending action once, then hands the exception to the previously installed handler.
        private class ForwardingHandler
            implements java.lang.Thread.UncaughtExceptionHandler
        {

            private final java.lang.Thread.UncaughtExceptionHandler old;

            public void uncaughtException(Thread thread, Throwable throwable)
            {
                Log.e("UnexpectedTerminationHelper", (new StringBuilder()).append("thread=").append(thread).toString(), throwable);
                // Read before clear, because clear replaces the field with a no-op.
                Runnable runnable = action;
                // Disarms first, so a later clear from the activity finds nothing left to undo for
                // this crash.
                clear();
                try
                {
                    // An Exception thrown by the callback is swallowed so the original crash still
                    // reaches old; an Error is not caught.
                    runnable.run();
                }
                catch (Exception ignored)
                {
                }
                if (old != null)
                {
                    old.uncaughtException(thread, throwable);
                }
            }

            ForwardingHandler(java.lang.Thread.UncaughtExceptionHandler old)
            {
                this.old = old;
            }
        }

    }


    /**
     * Still refers to the last guard after it is cleared, so clearing again only resets the
     * callback and re-checks the handler.
     */
    private TerminationGuard terminationGuard;

    public ExceptionHandlerActivity()
    {
    }

    protected final void setTerminationAction(Runnable runnable)
    {
        // Disarms the earlier guard and removes its handler when it is still the installed one.
        clearTerminationAction();
        terminationGuard = new TerminationGuard(runnable);
    }

    protected final void clearTerminationAction()
    {
        if (terminationGuard != null)
        {
            terminationGuard.clear();
        }
    }

    protected void onDestroy()
    {
        clearTerminationAction();
        super.onDestroy();
    }

    protected void onPause()
    {
        // An ordinary pause keeps the callback armed, so a crash while in the background still
        // runs it.
        if (isFinishing())
        {
            clearTerminationAction();
        }
        super.onPause();
    }

    public void finish()
    {
        // Disarms as soon as closing starts rather than waiting for onPause or onDestroy.
        clearTerminationAction();
        super.finish();
    }
}
