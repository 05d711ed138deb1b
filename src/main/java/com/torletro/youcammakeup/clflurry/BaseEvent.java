package com.torletro.youcammakeup.clflurry;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.session.PushMessageTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the older analytics events: they build their parameter map with the helpers here and
 * hand it over with {@link #setParams(Map)}; sending is {@link FlurryBaseEvent}'s.
 */
public class BaseEvent extends FlurryBaseEvent {

    public BaseEvent(String name) {
        super(name);
    }

    public BaseEvent(String name, @Nullable String version) {
        super(name, version);
    }

    /** A new parameter map; it holds the event's version when the event has one. */
    protected final Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        if (version != null) {
            params.put("ver", version);
        }
        return params;
    }

    /** A new parameter map with the version and the operation. */
    protected final Map<String, String> createOperationParams(String ver, String operation) {
        Map<String, String> params = new HashMap<>();
        params.put("ver", ver);
        params.put("operation", operation);
        return params;
    }

    /** The event's parameters; null values are dropped. */
    protected final void setParams(Map<String, String> params) {
        finalizeParams(params);
    }

    /** Adds where the session came from (source and id), when known. */
    public static void addExtraParams(@NonNull Map<String, String> params) {
        putSessionSource(params);
    }

    /** Takes the cross-promotion source that the launching intent carries, if any. */
    public static void setupEventSessionId(@Nullable Intent intent) {
        captureCrossIntent(intent);
    }

    public static void setInitialId(String initialId) {
        PushMessageTracker.setInitialId(initialId);
    }
}
