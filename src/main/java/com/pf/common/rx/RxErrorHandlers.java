package com.pf.common.rx;

/** The shared rx error consumer under the name some subscriptions use (see ErrorHandler.DEFAULT). */
public final class RxErrorHandlers {
    public static final ErrorHandler a = ErrorHandler.DEFAULT;

    private RxErrorHandlers() {
    }
}
