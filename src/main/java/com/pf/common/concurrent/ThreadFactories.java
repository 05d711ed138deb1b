package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;

import threading.NamedThreadFactory;

/** Thread factories whose threads carry a name, for thread dumps and logs. */
public final class ThreadFactories {
    private ThreadFactories() {
    }

    /** Threads named "name0", "name1", ... */
    public static ThreadFactory named(String name) {
        return NamedThreadFactory.namedCounting(name);
    }
}
