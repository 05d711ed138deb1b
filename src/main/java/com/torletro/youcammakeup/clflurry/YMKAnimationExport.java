package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

/**
 * The animation export page is viewed, or an export is started from it (AnimationExportFragment). The event has no
 * name or keys, so nothing is sent: the builder takes the caller's values and send() does nothing.
 */
public final class YMKAnimationExport {

    public enum Operation {
        pageview, export
    }

    /** What the export page was opened from. */
    public enum Source {
        animation, effect
    }

    private YMKAnimationExport() {
    }

    public static final class Builder {

        public Builder setOperation(@NonNull Operation operation) {
            return this;
        }

        public Builder setSource(@NonNull Source source) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setRatio(String ratio) {
            return this;
        }

        public Builder setDuration(String duration) {
            return this;
        }

        public Builder setResolution(String resolution) {
            return this;
        }

        /** No event name is told, so no event is sent. */
        public void send() {
        }
    }
}
