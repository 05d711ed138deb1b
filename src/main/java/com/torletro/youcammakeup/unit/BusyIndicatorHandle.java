package com.torletro.youcammakeup.unit;

import androidx.annotation.Nullable;

/**
 * A busy indicator that shows until it is closed. {@link BusySession} is one.
 */
public interface BusyIndicatorHandle extends AutoCloseable {
    @Override
    void close();

    /** A handle that shows nothing: closing it does nothing. */
    BusyIndicatorHandle NONE = new BusyIndicatorHandle() {
        @Override
        public void close() {
        }
    };

    /**
     * Holds at most one handle until it is closed; setting another closes the one held first.
     */
    class BusyIndicatorSlot implements BusyIndicatorHandle {
        @Nullable
        private BusyIndicatorHandle handle;

        public synchronized boolean isSet() {
            return handle != null;
        }

        public synchronized void set(@Nullable BusyIndicatorHandle newHandle) {
            if (handle != null && handle != newHandle) {
                handle.close();
            }
            handle = newHandle;
        }

        /** set under the name the edit menu uses for its panel's indicator. */
        public void attach(@Nullable BusyIndicatorHandle newHandle) {
            set(newHandle);
        }

        /** Closes the handle held, if any; closing again does nothing. */
        @Override
        public synchronized void close() {
            if (handle != null) {
                BusyIndicatorHandle held = handle;
                handle = null;
                held.close();
            }
        }
    }

    /** The slot of a screen's busy indicator, closed when the screen goes. */
    final class ResourceHolder extends BusyIndicatorSlot {
    }
}
