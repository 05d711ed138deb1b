/*
 * Sorts Rx errors by kind. Two exception types are escalated to the current thread's
 * uncaught-exception handler. I/O and interruption errors are dropped, and everything else is
 * logged. Before classifying, wrapper exceptions are peeled one level, so an
 * UndeliverableException carrying an IOException is dropped too.
 */
package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.ExecutionException;

import io.reactivex.functions.Consumer;

public final class ErrorHandler implements Consumer<Throwable> {
    /** The shared handler that rx subscriptions across the app pass as their error consumer. */
    public static final ErrorHandler DEFAULT = new ErrorHandler();

    /**
     * Wraps the reported error with the original as its cause, both when escalating and when
     * logging.
     */
    public static class ErrorHandlerException extends RuntimeException {
        public ErrorHandlerException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * Peels only one level. An UndeliverableException whose cause is an ExecutionException returns
     * that ExecutionException, not its cause.
     */
    public static Throwable unwrap(final Throwable t) {
        if (t instanceof UndeliverableException || t instanceof ExecutionException) {
            return t.getCause();
        }
        return t;
    }

    /**
     * Checked on the error as received, before unwrap. So a ProtocolViolationException wrapped in
     * an UndeliverableException is not fatal and is logged instead.
     */
    public static boolean isFatal(final Throwable t) {
        return(
            t instanceof OnErrorNotImplementedException
            || t instanceof ProtocolViolationException
        );
    }

    @Override
    public void accept(final Throwable e) {
        if (isFatal(e)) {
            // Escalates through the thread's uncaught-exception handler instead of logging, and
            // handles nothing further here.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(
                Thread.currentThread(),
                new ErrorHandlerException(e)
            );
            return;
        }

        final Throwable source = unwrap(e);

        // SocketException is itself an IOException, so the IOException test alone already covers
        // it.
        if (source instanceof SocketException || source instanceof IOException) {
            // Network errors are ignored.
            return;
        }

        if (source instanceof InterruptedException) {
            // Interruptions are ignored.
            return;
        }

        Log.errorWithThrowable(
            "ErrorHandler",
            "Unhandled exception. Log for debugging.",
            new ErrorHandlerException(source)
        );
    }
}
