/*
 * Sends the "YMK_Premium_Panel" event: Builder gathers parameters, and its send() builds the event
 * from a copy of them and sends it.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * The premium features panel is opened: from where.
 */
public class PremiumPanelEvent extends FlurryBaseEvent {

    PremiumPanelEvent(Builder builder) {
        super("YMK_Premium_Panel");
        // The map is copied, so later setSource calls on the same Builder leave this event's
        // parameters unchanged.
        finalizeParams(new HashMap<>(builder.params));
    }

    public static final class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder setSource(String source) {
            params.put("source", source);
            return this;
        }

        public void send() {
            new PremiumPanelEvent(this).send();
        }
    }
}
