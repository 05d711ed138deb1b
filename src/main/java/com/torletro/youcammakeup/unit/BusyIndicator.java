package com.torletro.youcammakeup.unit;

/**
 * A busy indicator shown until it is closed. {@link BusySession} is one.
 */
public interface BusyIndicator extends AutoCloseable {
    @Override
    void close();
}
