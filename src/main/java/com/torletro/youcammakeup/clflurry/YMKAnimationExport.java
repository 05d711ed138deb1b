package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The animation export page is viewed, or an export is started from it (AnimationExportFragment): the operation, the
 * page's source and, for an export, its type, ratio, duration and resolution. The event and key names are told nowhere
 * else: the class's own name and the setters' names.
 */
public final class YMKAnimationExport extends FlurryBaseEvent {

    public enum Operation {
        pageview, export
    }

    /** What the export page was opened from. */
    public enum Source {
        animation, effect
    }

    public YMKAnimationExport(@NonNull Builder builder) {
        super("YMKAnimationExport");
        finalizeParams(new HashMap<>(builder.params));
    }

    public static final class Builder {
        final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

        public Builder setOperation(@NonNull Operation operation) {
            params.put("operation", operation.name());
            return this;
        }

        public Builder setSource(@NonNull Source source) {
            params.put("source", source.name());
            return this;
        }

        public Builder setType(String type) {
            params.put("type", type);
            return this;
        }

        public Builder setRatio(String ratio) {
            params.put("ratio", ratio);
            return this;
        }

        public Builder setDuration(String duration) {
            params.put("duration", duration);
            return this;
        }

        public Builder setResolution(String resolution) {
            params.put("resolution", resolution);
            return this;
        }

        public void send() {
            new YMKAnimationExport(this).send();
        }
    }
}
