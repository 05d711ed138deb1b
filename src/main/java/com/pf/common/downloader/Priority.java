package com.pf.common.downloader;

public enum Priority {
    /**
     * FOREGROUND prefixes are lower, so any foreground task sorts before every background one.
     */
    FOREGROUND(10000000000000000L),
    BACKGROUND(20000000000000000L);

    // Added to a task's creation time to build its sort key.
    final long prefix;
    Priority(long priority) {
        prefix = priority;
    }
}
