/*
 * Builds the "YMK_Select_Face" analytics event from an Operation plus optional extra string
 * parameters. A Builder holds the operation and an extras map, and setSource checks a source
 * string against the Source names before storing it under "source". Builder.send constructs the
 * event. The constructor starts from buildVersionOperation with version "3" and the operation's
 * name, overlays the extras, then calls finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class YMKSelectFaceEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        CONFIRM("confirm"),
        CANCEL("cancel"),
        ADD_FACE_ICON("add_face_icon"),
        CLICK_TO_ADD_FACE("click_to_add_face");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        static public Operation[] allOperations() {
            return new Operation[] {
                SHOW, CONFIRM, CANCEL, ADD_FACE_ICON, CLICK_TO_ADD_FACE
            };
        }
    }

    public enum Source {
        ADD_FACE_ICON("add_face_icon"),
        MULTIPLE_FACE_DETECTED("multiple_face_detected"),
        FEATURE_REQUIRES_FACE("feature_requires_face");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        static public Source[] allSources() {
            return new Source[] {
                ADD_FACE_ICON, MULTIPLE_FACE_DETECTED, FEATURE_REQUIRES_FACE
            };
        }
    }

    public static final class Builder {
        public final Operation operation;

        /**
         * Mutable and public: setSource writes "source" here, and callers may add other keys
         * directly before send.
         */
        public Map<String, String> extras = new HashMap<>();

        public Builder(Operation operation) {
            this.operation = operation;
        }

        public static Operation getOperation(Builder builder) {
            return builder.operation;
        }

        // Unknown sources fall back to MULTIPLE_FACE_DETECTED
        public Builder setSource(String source) {
            // The default is set before the loop, so it is also the result for null: equals(null)
            // is false for every name. For example, "feature_requires_face" is kept, while "foo"
            // or null store "multiple_face_detected".
            String validSource = Source.MULTIPLE_FACE_DETECTED.getName();
            for (Source valid : Source.values()) {
                if (valid.getName().equals(source)) {
                    validSource = valid.getName();
                    break;
                }
            }
            extras.put("source", validSource);
            return this;
        }

        @SuppressLint("CheckResult")
        public void send() {
            new YMKSelectFaceEvent(this).send();
        }
    }

    public YMKSelectFaceEvent(Builder builder) {
        super("YMK_Select_Face");
        Map<String, String> params = buildVersionOperation("3", Builder.getOperation(builder).getName());
        // Extras are copied after the base parameters, so an extra with the same key as a base
        // entry replaces it.
        params.putAll(builder.extras);
        finalizeParams(params);
    }
}
