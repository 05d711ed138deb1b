/*
 * Builds the "YMK_Setting" analytics event. A Builder holds an Operation and an extras map. send
 * constructs the event, which starts from buildVersionOperation with version "4" and the
 * operation's name, overlays the extras, then calls finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKSettingEvent extends FlurryBaseEvent {
    public enum Operation {
        SIGNIN("signin"),
        CREDIT_DETAILS("credit_details"),
        CREDIT_SUBSCRIBE("credit_subscribe"),
        CREDIT_PURCHASE("credit_purchase"),
        DELETE_ACCOUNT("delete_account"),
        SHOW("show"),
        TUTORIAL("tutorial"),
        PREMIUM_MEMBER_STATUS("premium_member_status"),
        COMMUNITY("community");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        static public Operation[] allOperations() {
            return new Operation[] {
                SIGNIN, CREDIT_DETAILS, CREDIT_SUBSCRIBE, CREDIT_PURCHASE, DELETE_ACCOUNT,
                SHOW, TUTORIAL, PREMIUM_MEMBER_STATUS, COMMUNITY
            };
        }
    }

    public static final class Builder {
        public final Operation operation;

        /**
         * Public and mutable, with no setters. Callers put extra keys here directly before calling
         * send.
         */
        public Map<String, String> extras = new HashMap<>();

        public Builder(Operation operation) {
            this.operation = operation;
        }

        public static Operation getOperation(Builder builder) {
            return builder.operation;
        }

        public void send() {
            new YMKSettingEvent(this).send();
        }
    }

    public YMKSettingEvent(Builder builder) {
        super("YMK_Setting");
        Map<String, String> params = buildVersionOperation("4", Builder.getOperation(builder).getName());
        // Extras are copied last, so an extra whose key matches a base parameter replaces it.
        params.putAll(builder.extras);
        finalizeParams(params);
    }
}
