/*
 * Holds one sent event's name and parameters as a record that cannot be changed.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event as it was sent: its name and its parameters.
 */
public final class MinerixEvent {
    private final String eventName;
    private final Map<String, String> params;

    public MinerixEvent(@NonNull String eventName, @NonNull Map<String, String> params) {
        this.eventName = eventName;
        // The map is copied and then wrapped, so later changes to the caller's map do not show
        // here, and a put through getParams() throws UnsupportedOperationException.
        this.params = Collections.unmodifiableMap(new HashMap<>(params));
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
