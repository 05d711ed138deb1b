/*
 * Keeps a single static Source and detail string for the whole process, starting at skincare
 * preview with a null detail. No event params are built here, and the constructor passes null to
 * the base.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

public class YMKAcneDiagnosticEvent extends FlurryBaseEvent {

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

    protected YMKAcneDiagnosticEvent() {
        super(null);
    }


    public static Source source = Source.SKINCARE_PREVIEW;
    public static String sourceDetail = null;

    /**
     * Replaces source and detail in one call, so a detail cannot linger from an earlier source; a
     * null detail clears it.
     */
    public static void setSourceWithDetail(@NonNull Source source, String sourceDetail) {
        YMKAcneDiagnosticEvent.source = source;
        YMKAcneDiagnosticEvent.sourceDetail = sourceDetail;
    }

}
