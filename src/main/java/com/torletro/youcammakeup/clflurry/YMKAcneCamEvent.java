/*
 * Holds one static Source and one detail string shared by all callers, defaulting to skincare
 * preview with no detail. The class builds no params itself, and its constructor passes null to
 * the base.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

public class YMKAcneCamEvent extends FlurryBaseEvent {

    public enum Source {
        SKINCARE_PREVIEW("skincare_preview"),
        SKIN_DIARY_RING("skin_diary_ring"),
        SKIN_DIARY_BUTTON("skin_diary_button"),
        DEEPLINK("deeplink")
        ;

        private final String name;
        Source(String name) {
            this.name = name;
        }
    }

    protected YMKAcneCamEvent() {
        super(null);
    }


    public static Source source = Source.SKINCARE_PREVIEW;
    public static String sourceDetail = null;

    /**
     * Sets both values together, so a new source never keeps the previous source's detail; pass
     * null to clear the detail.
     */
    public static void setSourceWithDetail(@NonNull Source source, String sourceDetail) {
        YMKAcneCamEvent.source = source;
        YMKAcneCamEvent.sourceDetail = sourceDetail;
    }

}
