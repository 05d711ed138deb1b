/*
 * Reports the result-page share popup. A Builder starts with the required operation and can add
 * the event id and template key; send() builds the event from a copy of the builder's map and
 * sends it.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The share popup of the result page (collage share) is shown, shared or cancelled.
 */
public class YMKResultPagePopupEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        SHARE("share"),
        CANCEL("cancel");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    YMKResultPagePopupEvent(Builder builder) {
        super("YMK_ResultPage_Popup");
        finalizeParams(new HashMap<>(builder.params));
    }

    public static final class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder(@NonNull Operation operation) {
            // The operation is set here, so every built event carries it. event_id and
            // template_key appear only once their setters run, and a second call to a setter
            // overwrites the first value.
            params.put("operation", operation.getName());
        }

        public Builder setEventId(String eventId) {
            params.put("event_id", eventId);
            return this;
        }

        public Builder setTemplateKey(String templateKey) {
            params.put("template_key", templateKey);
            return this;
        }

        public void send() {
            new YMKResultPagePopupEvent(this).send();
        }
    }
}
