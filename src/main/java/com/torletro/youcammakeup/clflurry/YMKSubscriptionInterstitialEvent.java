/*
 * Builds the subscription interstitial event from an operation string, a banner id and a source
 * enum, each stored as a string parameter.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * An action on the subscription interstitial page: the operation, the banner it showed and where
 * it was opened from.
 */
public class YMKSubscriptionInterstitialEvent extends FlurryBaseEvent {

    public enum Source {
        LAUNCHER("launcher"),
        PHOTO_PICKER("photo_picker");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKSubscriptionInterstitialEvent(@NonNull String operation, @NonNull String bannerId, @NonNull Source source) {
        super("YMK_Subscription_Interstitial");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // An empty banner id leaves the banner_id key out altogether instead of sending an empty
        // string. bannerId must not be null, because isEmpty() is called on it.
        if (!bannerId.isEmpty()) {
            params.put("banner_id", bannerId);
        }
        params.put("source", source.getName());
        finalizeParams(params);
    }
}
