/*
 * Reports a rating card action. The constructor passes the event name and version "4" to the base
 * class and starts the map with newOperationMap. It adds the rating only when positive, always
 * adds the source, and then calls finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * YouCamMakeup Rating Card events
 */
public class YMKRatingCardEvent extends FlurryBaseEvent {

    /**
     * Each constant overrides the abstract getName with its own reported string.
     */
    public enum Operation {
        SHOW {
            @Override
            public String getName() {
                return "show";
            }
        },
        RATE {
            @Override
            public String getName() {
                return "rate";
            }
        },
        BACK {
            @Override
            public String getName() {
                return "back";
            }
        },
        WRITE_REVIEW {
            @Override
            public String getName() {
                return "write_review";
            }
        },
        SEND_FEEDBACK {
            @Override
            public String getName() {
                return "send_feedback";
            }
        };

        public static Operation[] allValues() {
            return new Operation[] {SHOW, RATE, BACK, WRITE_REVIEW, SEND_FEEDBACK};
        }

        public abstract String getName();
    }

    public enum Source {
        LIVECAM("livecam"),
        FEATUREROOM("featureroom");

        Source(@NonNull String name) {
            this.name = name;
        }

        final String name;

        public static Source[] allValues() {
            return new Source[] {LIVECAM, FEATUREROOM};
        }
    }

    public YMKRatingCardEvent(@NonNull final Operation operation,
                              final int rating,
                              @NonNull final Source source) {
        super("YMK_Rating_Card", "4");
        Map<String, String> params = newOperationMap(operation.getName());
        // Ratings of zero or below are left out, for example 3 gives "3" and 0 adds no "rating"
        // key.
        if(rating>0)
            params.put("rating", String.valueOf(rating));
        // The enum has no getter, so the package-private name field is read directly.
        params.put("source", source.name);
        finalizeParams(params);
    }

}
