/*
 * Builds and sends the AI hairstyle landing page analytics event. builder() gives a Builder preset
 * with this class's event name and version, callers set an operation and a source, and send()
 * builds the event and sends it. The event constructor starts from the base map, copies the
 * builder's collected params on top and then finalizes them.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public class YMKAIHairStyleLandingPageEvent extends FlurryBaseEvent {

    public static Builder builder() {
        return new Builder(EventName, Ver);
    }

    public static class Builder extends FlurryEventBuilder<Builder> {
        public Builder(String eventName, String version) {
            super(eventName, version);
        }

        /**
         * Passes the enum's string, which here matches the constant name, so show is recorded as
         * "show".
         */
        public Builder setOperation(Operation operation) {
            super.operation(operation.name);
            return this;
        }

        public Builder setSource(Source source) {
            super.source(source.name);
            return this;
        }

        @Override
        public void send() {
            // Overrides the inherited send so the params go out through an event of this class
            // built from this builder.
            build().send();
        }

        public final YMKAIHairStyleLandingPageEvent build() {
            return new YMKAIHairStyleLandingPageEvent(Builder.this);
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

        public enum Source {
            launcher_tile("launcher_tile"),
            launcher_feature("launcher_feature"),
            ;
            final String name;
            Source(String name) {
                this.name = name;
            }
        }
    }
    private static final String Ver = "1";
    private static final String EventName = "YMK_Ai_Hairstyle_Landing_Page";

    /**
     * The name and version always come from the constants below, not from the strings the Builder
     * was constructed with.
     */
    public YMKAIHairStyleLandingPageEvent(Builder builder) {
        super(EventName, Ver);
        Map<String, String> paramsMap = newBaseMap();
        // Builder params are copied after the base map, so any key present in both takes the
        // builder's value.
        paramsMap.putAll(builder.params);
        finalizeParams(paramsMap);
    }

}
