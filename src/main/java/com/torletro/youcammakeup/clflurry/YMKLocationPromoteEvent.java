/*
 * Builds the YMK_Location_Promote event through a Builder. The Builder's map starts with version 1
 * and may gain popup_times; the constructor then adds the operation name to that same map and
 * passes it to addParams. The event overrides shouldSkipInitialSource to return true.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public final class YMKLocationPromoteEvent extends FlurryBaseEvent {

    public YMKLocationPromoteEvent(Builder builder) {
        super("YMK_Location_Promote");
        // The Builder's own map is used, not a copy, so building twice from one Builder writes
        // into the map the first event already received.
        Map<String, String> params = builder.params;
        builder.operation.putOperation(params);
        addParams(params);
    }

    @Override
    public boolean shouldSkipInitialSource() {
        return true;
    }

    public static final class Builder {
        public final Operation operation;
        public final Map<String, String> params = new HashMap<>();

        public Builder(Operation operation) {
            this.operation = operation;
            this.params.put("ver", "1");
        }

        public YMKLocationPromoteEvent build() {
            return new YMKLocationPromoteEvent(this);
        }

        public Builder setPopupTimes(long times) {
            // Count as a decimal string, so 2 becomes "2".
            params.put("popup_times", String.valueOf(times));
            return this;
        }

        public void send() {
            build().send();
        }
    }

    public enum Operation {
        CANCEL("cancel"),
        OK("ok"),
        SHOW("show");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public static Operation[] getAll() {
            return new Operation[]{
                    CANCEL,
                    OK,
                    SHOW
            };
        }

        public void putOperation(Map<String, String> params) {
            params.put("operation", name);
        }
    }
}
