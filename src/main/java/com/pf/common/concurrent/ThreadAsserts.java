package com.pf.common.concurrent;

import threading.ThreadChecks;

/** Thread assertions (see ThreadChecks). */
public final class ThreadAsserts {
    private ThreadAsserts() {
    }

    /** Throws when called on the main thread. */
    public static void assertBackgroundThread() {
        ThreadChecks.assertWorkerThread();
    }
}
