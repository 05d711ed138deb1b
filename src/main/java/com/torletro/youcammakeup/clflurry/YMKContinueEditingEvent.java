/*
 * Builds the "YMK_Continue_Editing" event from one Operation, sent under "operation" as its
 * lower-case name, with "ver" fixed at "1". A Builder holds the operation, and build() returns
 * null while none is set, so callers check for null before log(), which only sends the event.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The "continue editing" dialog offering the last unsaved session is shown, continued or discarded.
 */
public class YMKContinueEditingEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        CONTINUE("continue"),
        DISCARD("discard");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class Builder {
        private Operation operation;

        public Builder setOperation(@NonNull Operation operation) {
            this.operation = operation;
            return this;
        }

        /**
         * Answers null when no operation was set, so nothing is logged.
         */
        @Nullable
        public YMKContinueEditingEvent build() {
            return operation == null ? null : new YMKContinueEditingEvent(this);
        }
    }

    public YMKContinueEditingEvent(@NonNull Builder builder) {
        super("YMK_Continue_Editing");
        Map<String, String> params = new HashMap<>();
        // The builder's operation must be set, because a null one throws NullPointerException
        // here; build() returns null to avoid reaching this line.
        params.put("operation", builder.operation.getName());
        params.put("ver", "1");
        finalizeParams(params);
    }

    public void log() {
        send();
    }
}
