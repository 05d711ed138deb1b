/*
 * Holds a closeable busy-indicator session, with a do-nothing EMPTY instance and a Holder that
 * keeps at most one session at a time.
 */
package com.torletro.youcammakeup.unit;

import com.pf.common.utility.Log;

public interface BusySession extends BusyIndicatorHandle, BusyIndicator {
    @Override
    void close();

    BusySession EMPTY = new BusySession() {
        @Override
        public void close() {}
    };

    final class Holder implements BusySession {
        private BusySession session;

        public boolean hasSession() {
            return session != null;
        }

        /**
         * Setting while a session is still held logs an error and closes the old session first.
         * Passing null then clears the holder.
         */
        public void setSession(BusySession session) {
            if (hasSession()) {
                Log.wtfWithThrowable(
                        "BusySession#Holder",
                        "[set]",
                        new IllegalStateException("Previous session is not closed."));
                close();
            }
            this.session = session;
        }

        @Override
        public void close() {
            if (hasSession()) {
                session.close();
                session = null;
            }
        }
    }
}
