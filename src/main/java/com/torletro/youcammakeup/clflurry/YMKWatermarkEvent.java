/*
 * Reports a watermark being removed or brought back. The builder holds one Operation, and its send
 * creates an event whose map holds version "2" and the operation's lower-case name.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public class YMKWatermarkEvent extends FlurryBaseEvent {

    public YMKWatermarkEvent(WatermarkEventBuilder builder) {
        super("YMK_watermark");
        // The version exists only inside params, since the one-argument constructor leaves the
        // version field null.
        Map<String, String> params = buildVersionOperation("2", WatermarkEventBuilder.getOperation(builder).getName());
        finalizeParams(params);
    }

    public enum Operation {
        REMOVE("remove"),
        REAPPEAR("reappear");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public static Operation[] all() {
            return new Operation[]{REMOVE, REAPPEAR};
        }

        public String getName() {
            return name;
        }

    }

    public static final class WatermarkEventBuilder {

        public final Operation operation;

        public WatermarkEventBuilder(Operation operation) {
            this.operation = operation;
        }

        /**
         * A null operation makes getName in the event constructor throw NullPointerException.
         */
        public static Operation getOperation(WatermarkEventBuilder builder) {
            return builder.operation;
        }

        public void send() {
            new YMKWatermarkEvent(this).send();
        }

    }


}
