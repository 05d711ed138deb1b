package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import com.google.common.util.concurrent.Runnables;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.pf.common.utility.Log;

public abstract class ExceptionHandlerActivity extends BaseFragmentActivity
{
    /**
     * Installs a handler on the constructing thread that runs a one-shot action when that thread
     * dies from an uncaught exception.
     */
    public static class TerminationGuard
    {

        private Runnable action;

        public void clear()
        {
            action = Runnables.doNothing();
        }

        public TerminationGuard(Runnable runnable)
        {
            action = Runnables.doNothing();
            action = runnable;
            // A null action becomes a no-op, so the handler never needs a null check.
            if (action == null)
            {
                action = Runnables.doNothing();
            }
            final Thread thread = Thread.currentThread();
            java.lang.Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
            // The previous handler is kept and called afterwards, so default crash handling still
            // runs. The handler is never removed; clear only disarms it.
            thread.setUncaughtExceptionHandler(new ForwardingHandler(old));
        }

        // Runs the pending action once, then hands the exception to the previously installed handler.
        private class ForwardingHandler
            implements java.lang.Thread.UncaughtExceptionHandler
        {

            private final java.lang.Thread.UncaughtExceptionHandler old;

            public void uncaughtException(Thread thread, Throwable throwable)
            {
                Log.e("UnexpectedTerminationHelper", (new StringBuilder()).append("thread=").append(thread).toString(), throwable);
                // The action is taken and cleared before running, so it runs at most once.
                Runnable runnable = action;
                clear();
                try
                {
                    // Exceptions from the action are swallowed so the original crash still reaches
                    // the old handler.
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


    private TerminationGuard terminationGuard;

    public ExceptionHandlerActivity()
    {
    }

    protected final void setTerminationAction(Runnable runnable)
    {
        // Disarms the earlier guard. Its handler stays installed, so each call adds one more
        // handler to the chain.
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
        // Only a finishing pause disarms the action; a plain pause keeps it armed.
        if (isFinishing())
        {
            clearTerminationAction();
        }
        super.onPause();
    }

    public void finish()
    {
        clearTerminationAction();
        super.finish();
    }
}
