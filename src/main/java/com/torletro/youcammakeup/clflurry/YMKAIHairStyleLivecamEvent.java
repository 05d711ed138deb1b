/*
 * Builds the AI hairstyle live camera analytics event. builder() gives a Builder preset with this
 * class's name and version, and callers record an operation and, optionally, the style guid.
 * build() turns the collected params into an event. Unlike the landing page builder, this one
 * defines no send override and no source setter.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public class YMKAIHairStyleLivecamEvent extends FlurryBaseEvent {

    public static Builder builder() {
        return new Builder(EventName, Ver);
    }

    public static class Builder extends FlurryEventBuilder<Builder> {
        public Builder(String eventName, String version) {
            super(eventName, version);
        }

        /**
         * The operation string matches the constant name, so take_photo is recorded as
         * "take_photo".
         */
        public Builder setOperation(Operation operation) {
            super.operation(operation.name);
            return this;
        }

        /** The hairstyle on the camera, under the key the apply event keeps an AI style guid in. */
        public Builder setHairStyle(String guid) {
            return put("ai_style_guid", guid);
        }


        public YMKAIHairStyleLivecamEvent build() {
            return new YMKAIHairStyleLivecamEvent(Builder.this);
        }

        public enum Operation {

            show("show"),
            click("click"),
            back("back"),
            change_camera("change_camera"),
            auto_captured("auto_captured"),
            try_now("try_now"),
            choose_photo("choose_photo"),
            take_photo("take_photo")
            ;

            final String name;

            Operation(String name) {
                this.name = name;
            }
        }
    }
    private static final String Ver = "1";
    private static final String EventName = "YMK_Ai_Hairstyle_Livecam";

    /**
     * Uses the same merge as the landing event: the base map comes first, builder params overwrite
     * any matching key, and then the result is finalized.
     */
    public YMKAIHairStyleLivecamEvent(Builder builder) {
        super(EventName, Ver);
        Map<String, String> paramsMap = newBaseMap();
        paramsMap.putAll(builder.params);
        finalizeParams(paramsMap);
    }
}
