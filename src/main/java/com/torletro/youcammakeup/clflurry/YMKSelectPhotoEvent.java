/*
 * Builds the "YMK_Select_Photo" event and times how long the photo picker stays shown. The static
 * showStartNanos is shared by all events. SHOW's addTo stamps it with System.nanoTime(), and
 * LEAVE's addTo subtracts it to derive a stay time. A SHOW event must therefore be constructed
 * before a LEAVE event for "staytime" to appear. LEAVE does not reset the stamp, so two LEAVEs
 * after one SHOW both measure from that SHOW. The constructor writes operation, page and "ver"
 * into the builder's map, then calls finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKSelectPhotoEvent extends FlurryBaseEvent {

    /**
     * 0 is the initial value and means no SHOW has been constructed yet. The LEAVE check relies on
     * this.
     */
    public static long showStartNanos;

    public enum Page {
        SELECT_PHOTO("select_photo"),
        ALBUM("album"),
        /**
         * NONE overrides addTo with an empty body, so its events carry no "page" key at all rather
         * than an empty one.
         */
        NONE("") {
            @Override
            public void addTo(Map<String, String> map) {
            }
        };

        private final String name;

        Page(String name) {
            this.name = name;
        }

        public void addTo(Map<String, String> map) {
            map.put("page", name);
        }

        public static Page[] allPages() {
            return new Page[] {SELECT_PHOTO, ALBUM, NONE};
        }
    }

    public enum Operation {
        SHOW("show") {
            @Override
            public void addTo(Map<String, String> map) {
                super.addTo(map);
                // The stamp is taken when the event is constructed, not when it is sent.
                setShowStartNanos(System.nanoTime());
            }
        },
        LEAVE("leave") {
            @Override
            public void addTo(Map<String, String> map) {
                super.addTo(map);
                // Example: a SHOW stamp of 1_000_000_000 and a LEAVE at 3_500_000_000 give
                // stayNanos 2_500_000_000, which is then passed to nanosToMillis.
                long stayNanos = System.nanoTime() - getShowStartNanos();
                // Spans with no SHOW yet, or zero or negative spans, are dropped rather than sent
                // as a stay time.
                if (getShowStartNanos() != 0 && stayNanos > 0) {
                    map.put("staytime", nanosToMillis(stayNanos));
                }
            }
        },
        LIVE_CAM("livecam"),
        DELETE("delete"),
        LOCATION_BANNER("location_banner"),
        CLOUD_ALBUM_BANNER("cloud_album_banner"),
        AD_BANNER("ad_banner"),
        AD_TILE("ad_tile"),
        AD_SHOW("ad_show");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public void addTo(Map<String, String> map) {
            map.put("operation", name);
        }

        public static Operation[] allOperations() {
            return new Operation[] {SHOW, LEAVE, LIVE_CAM, DELETE,
                                    LOCATION_BANNER, CLOUD_ALBUM_BANNER,
                                    AD_BANNER, AD_TILE, AD_SHOW};
        }
    }

    public static long getShowStartNanos() {
        return showStartNanos;
    }

    public static long setShowStartNanos(long showStartNanos) {
        YMKSelectPhotoEvent.showStartNanos = showStartNanos;
        return showStartNanos;
    }

    public static final class Builder {
        public final Operation operation;
        public final Page page;

        public Map<String, String> params = new HashMap<>();

        public Builder(Operation operation, Page page) {
            this.operation = operation;
            this.page = page;
        }

        public static Operation getOperation(Builder builder) {
            return builder.operation;
        }

        public static Page getPage(Builder builder) {
            return builder.page;
        }

        public Builder setAdType(String adType) {
            params.put("ad_type", adType);
            return this;
        }

        public void send() {
            new YMKSelectPhotoEvent(this).send();
        }
    }

    public YMKSelectPhotoEvent(Builder builder) {
        super("YMK_Select_Photo");
        // This is the builder's own map, not a copy, so after construction the builder's params
        // also hold operation, page and ver.
        Map<String, String> params = builder.params;
        Builder.getOperation(builder).addTo(params);
        Builder.getPage(builder).addTo(params);
        // "ver" is put after everything else, so it overrides any "ver" already placed in the
        // builder's params.
        params.put("ver", "6");
        finalizeParams(params);
    }
}
