package com.torletro.youcammakeup.unit;

import androidx.annotation.StringRes;

/**
 * Creates busy sessions. Keys identify the session, and the title is a string resource.
 */
public interface ActionFactory {
    /**
     * Create a busy session with default settings.
     *
     * @return busy session
     */
    BusySession createDefault();

    /**
     * Similar to {@link #createDefault()}, with a custom key and title.
     *
     * @param key     key of the busy session
     * @param titleId title resource of the busy session
     * @return busy session
     * @see #createDefault()
     */
    BusySession createWithTitle(long key, @StringRes int titleId);

}
