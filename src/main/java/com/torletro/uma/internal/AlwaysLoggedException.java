package com.torletro.uma.internal;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A {@link RuntimeException} that wraps another {@link Throwable} and delegates its message,
 * stack trace and string form to it, while reporting no cause of its own.
 */
public final class AlwaysLoggedException extends RuntimeException {

    /**
     * The wrapped cause.
     */
    private final Throwable mCause;

    /**
     * Every delegating method reads mCause, so a null cause makes each of them throw
     * NullPointerException.
     */
    public AlwaysLoggedException(Throwable cause) {
        mCause = cause;
    }

    @Override
    public synchronized Throwable getCause() {
        // Returning null keeps cause-walking and stack printing from adding mCause as a separate
        // "Caused by" link; its details come only through the methods below.
        return null;
    }

    @Override
    public String getMessage() {
        return mCause.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return mCause.getLocalizedMessage();
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return mCause.getStackTrace();
    }

    @Override
    public void printStackTrace() {
        mCause.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream err) {
        mCause.printStackTrace(err);
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        mCause.printStackTrace(err);
    }

    @Override
    public String toString() {
        return mCause.toString();
    }
}
