/*
 * Builds the "YMK_Legal_Consent" event, passing "1" to the base constructor, with a single
 * "operation" entry taken from the OperationType chosen on LegalConsentBuilder.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public class YMKLegalConsent extends FlurryBaseEvent {
    public enum OperationType {
        SHOW("show"),
        AGREE("agree"),
        CONTINUE("continue");

        final String operationName;

        OperationType(String s) {
            operationName = s;
        }

        public static OperationType[] all() {
            return values();
        }
    }

    public YMKLegalConsent(LegalConsentBuilder builder) {
        super("YMK_Legal_Consent", "1");
        final Map<String, String> eventParams = newBaseMap();
        // If withOperationType was never called, the field is null and String.valueOf turns it
        // into the text "null".
        eventParams.put("operation", String.valueOf(getOperation(builder)));
        finalizeParams(eventParams);
    }

    public static class LegalConsentBuilder {
        private String operation;

        public LegalConsentBuilder() {

        }

        /**
         * Only the constant's string is kept, so a null operationType fails here with a
         * NullPointerException.
         */
        public LegalConsentBuilder withOperationType(OperationType operationType) {
            this.operation = operationType.operationName;
            return this;
        }

        public void send() {
            new YMKLegalConsent(this).send();
        }
    }

    private static String getOperation(LegalConsentBuilder builder) {
        return builder.operation;
    }
}
