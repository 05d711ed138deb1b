/*
 * Sends the "YMK_FeatureRoom_Operation" event. A Builder starts with an Operation, stored under
 * "operation" as its lower-case name, and can also take "feature_name". Its send(), or e(), which
 * only calls send(), builds the event from a copy of the map. sendFeatureEnter does an ENTER with
 * a feature name in one call.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * An operation in a feature room: entering it, or an action inside it.
 */
public class YMKFeatureRoomOperationEvent extends FlurryBaseEvent {

    public enum Operation {
        ENTER("enter"),
        UNFOLD("unfold"),
        FAVORITE("favorite"),
        FINETUNE("finetune"),
        DOWNLOAD("download");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    YMKFeatureRoomOperationEvent(Builder builder) {
        super("YMK_FeatureRoom_Operation");
        finalizeParams(new HashMap<>(builder.params));
    }

    /** The feature room of the named feature is entered. */
    public static void sendFeatureEnter(String featureName) {
        new Builder(Operation.ENTER).setFeatureName(featureName).send();
    }

    public static final class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder(@NonNull Operation operation) {
            params.put("operation", operation.getName());
        }

        /**
         * Package-private, so code outside this package sets a feature name only through
         * sendFeatureEnter.
         */
        Builder setFeatureName(String featureName) {
            params.put("feature_name", featureName);
            return this;
        }

        public void send() {
            new YMKFeatureRoomOperationEvent(this).send();
        }

        public void e() {
            send();
        }
    }
}
