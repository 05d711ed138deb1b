/*
 * Sends a premium-panel event whose only parameter is the feature. The Builder fills a map, and
 * send() builds the event and sends it.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * The premium panel is shown for a feature.
 */
public class YMKPremiumEvent extends FlurryBaseEvent {

    YMKPremiumEvent(Builder builder) {
        super("YMK_Premium");
        // The map is copied, so later setFeature calls on the same builder do not change an event
        // already built.
        finalizeParams(new HashMap<>(builder.params));
    }

    public static final class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder setFeature(String feature) {
            params.put("feature", feature);
            return this;
        }

        public void send() {
            new YMKPremiumEvent(this).send();
        }
    }
}
