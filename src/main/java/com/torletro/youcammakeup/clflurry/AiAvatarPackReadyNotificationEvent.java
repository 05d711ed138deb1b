/*
 * Builds and sends the analytics event for the "AI pack ready" notification. The Builder collects
 * the operation, the feature and the event key, and send() turns them into a new event and sends
 * it at once. The constructor maps the builder's values to a parameter map with a fixed version of
 * "1" and hands it to finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The "AI pack is ready" notification dialog is shown, cancelled, or its check-now button is clicked.
 */
public class AiAvatarPackReadyNotificationEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        CANCEL("cancel"),
        CHECK_NOW("check_now");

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
        private String aigcFeature;
        private String eventKey;

        public Builder withOperation(@NonNull Operation operation) {
            this.operation = operation;
            return this;
        }

        public Builder withAigcFeature(@Nullable String aigcFeature) {
            this.aigcFeature = aigcFeature;
            return this;
        }

        public Builder withEventKey(@Nullable String eventKey) {
            this.eventKey = eventKey;
            return this;
        }

        /**
         * Each call builds a new event from the builder's current values, so one builder can send
         * several events.
         */
        public void send() {
            new AiAvatarPackReadyNotificationEvent(this).send();
        }
    }

    public AiAvatarPackReadyNotificationEvent(@NonNull Builder builder) {
        super("YMK_AI_Pack_Ready_Notification");
        Map<String, String> params = new HashMap<>();
        // withOperation must be called before send, because a null operation makes getName throw
        // here.
        params.put("operation", builder.operation.getName());
        // A null value becomes an empty string, so the aigc_feature and event_key keys are always
        // present.
        params.put("aigc_feature", builder.aigcFeature == null ? "" : builder.aigcFeature);
        params.put("event_key", builder.eventKey == null ? "" : builder.eventKey);
        params.put("ver", "1");
        finalizeParams(params);
    }
}
