package com.pf.common.rx;

/**
 * The names under which rx subscriptions pass the app's shared error consumer; all of them are
 * ErrorHandler.DEFAULT (network errors and interruptions ignored, others logged, broken observer
 * contracts rethrown).
 */
public final class RxErrorHandler {
    public static final ErrorHandler DEFAULT = ErrorHandler.DEFAULT;
    public static final ErrorHandler a = ErrorHandler.DEFAULT;
    public static final ErrorHandler LOG = ErrorHandler.DEFAULT;
    public static final ErrorHandler LOGGING = ErrorHandler.DEFAULT;
    public static final ErrorHandler LOG_ERROR = ErrorHandler.DEFAULT;
    public static final ErrorHandler ERROR_CONSUMER = ErrorHandler.DEFAULT;

    private RxErrorHandler() {
    }
}
