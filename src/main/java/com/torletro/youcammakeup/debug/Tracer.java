package com.torletro.youcammakeup.debug;

import androidx.annotation.NonNull;

/**
 * No-op tracer: every scope it hands out does nothing on close.
 */
public final class Tracer {

    /**
     * Shared scope; closing it any number of times has no effect.
     */
    public static final TraceScope NO_OP = new TraceScope() {
        @Override
        public void close() {

        }
    };

    public static void init() {
    }

    /**
     * Arguments are ignored; callers always get NO_OP.
     */
    public static TraceScope begin(@NonNull String section, @NonNull String message) {
        return NO_OP;
    }

    public static void shutdown() {
    }

    public interface TraceScope extends AutoCloseable{
        @Override void close();
    }
}
