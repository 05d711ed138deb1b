/*
 * Runs a caller-supplied exit action when the calling thread dies from an uncaught exception, then
 * hands the crash on to the handler that was set before. setExitAction wraps the current thread's
 * handler in an ExitAction, and releaseExitHandler empties the action and restores the earlier
 * handler while the wrapper is still installed. The activity releases it in finish, in onDestroy,
 * and in onPause once it is finishing, so a crash after that point runs no action.
 */
package com.torletro.youcammakeup.activity;

import androidx.annotation.MainThread;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.utility.Log;

public abstract class ExceptionHandlerActivity extends BaseFragmentActivity {

    public ExitAction exitHandler;

    @MainThread
    public final void setExitAction(Runnable exitAction) {
        // Clearing the old action first means only the newest action runs; the earlier handler
        // is removed when it is still the installed one.
        releaseExitHandler();
        exitHandler = new ExitAction(exitAction);
    }

    @Override
    public void onDestroy() {
        releaseExitHandler();
        super.onDestroy();
    }

    @Override
    public void finish() {
        releaseExitHandler();
        super.finish();
    }

    @Override
    public void onPause() {
        // Releasing here when finishing clears the action before onDestroy, which can arrive much
        // later.
        if (isFinishing()) {
            releaseExitHandler();
        }
        super.onPause();
    }

    @MainThread
    public final void releaseExitHandler() {
        if (exitHandler != null) {
            exitHandler.clear();
        }
    }

    public static class ExitAction {
        public Runnable exitAction = Runnables.doNothing();
        private Thread thread;
        private Thread.UncaughtExceptionHandler previous;
        private Thread.UncaughtExceptionHandler installed;

        public ExitAction(Runnable exitAction) {
            this.exitAction = exitAction == null ? Runnables.doNothing() : exitAction;

            Thread thread = Thread.currentThread();
            // The earlier handler is captured both in the field and in the closure, so the wrapper
            // can forward to it and clear can put it back.
            final Thread.UncaughtExceptionHandler previousHandler = thread.getUncaughtExceptionHandler();
            this.thread = thread;
            previous = previousHandler;
            thread.setUncaughtExceptionHandler(installed = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.errorWithThrowable("UnexpectedTerminationHelper", "thread=" + thread, ex);
                    // The action must be read before clear, because clear replaces the field with
                    // a no-op.
                    Runnable exitAction = ExitAction.getExitAction(ExitAction.this);
                    ExitAction.this.clear();
                    try {
                        exitAction.run();
                    } catch (Exception ignored) {
                        // Failures of the exit action are ignored.
                    }
                    // Forwarding keeps the earlier handler's own crash handling after the exit
                    // action has run.
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, ex);

                    }
                }
            });
        }

        public static Runnable getExitAction(ExitAction exitAction) {
            return exitAction.exitAction;
        }

        /**
         * Resets the action and restores the previous handler when this one is still installed.
         */
        public void clear() {
            exitAction = Runnables.doNothing();
            // The identity check stops clear from removing a handler that was installed on top of
            // this one later; in that case only the action is emptied.
            if (thread != null && thread.getUncaughtExceptionHandler() == installed) {
                thread.setUncaughtExceptionHandler(previous);
            }
        }
    }
}
