package com.torletro.youcammakeup.debug;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

/**
 * Times sections of the app's code: a section begins with {@link #begin(String, String)} and its
 * duration goes to the verbose log when it is closed.
 */
public final class DebugTrace {

    private DebugTrace() {
    }

    public static TraceSection begin(@NonNull String tag, @NonNull String name) {
        return new TraceSection(tag, name);
    }

    public static TraceSection start(@NonNull String tag, @NonNull String name) {
        return begin(tag, name);
    }

    public static TraceSection a(@NonNull String tag, @NonNull String name) {
        return begin(tag, name);
    }

    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    /** A running section; closing it again logs nothing more. */
    public static final class TraceSection implements Scope {
        private final String tag;
        private final String name;
        private final long startMillis = SystemClock.elapsedRealtime();
        private boolean closed;

        TraceSection(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            Log.verbose(tag, name + " took " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
        }
    }
}
