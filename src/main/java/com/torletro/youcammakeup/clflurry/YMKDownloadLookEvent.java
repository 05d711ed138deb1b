/*
 * Builds and sends an analytics event for one stage of downloading a look. Callers construct a
 * Builder with a status and source, chain optional setters, then call submit(), which drops events
 * whose source is UNKNOWN and otherwise hands the builder to the event constructor. The
 * constructor flattens the builder into a string map, and each status's diff key names the field
 * that carries the builder's diff time.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKDownloadLookEvent extends FlurryBaseEvent {

    public static final class Builder {
        private final Status status;
        private final Source source;
        private String lookGuid;
        private String duration;
        private long diffTime;
        private boolean ignore;

        public Builder(Status status, Source source) {
            this.status = status;
            this.source = source;
        }

        public void submit() {
            if (source == Source.UNKNOWN) {
                return;
            }
            new YMKDownloadLookEvent(this).send();
        }

        public Builder setLookGuid(String lookGuid) {
            this.lookGuid = lookGuid;
            return this;
        }

        public Builder setDuration(long millis) {
            // Converts milliseconds to seconds with three decimals, e.g. 1500 becomes "1.500";
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            this.duration = String.format("%1.3f", millis / 1000d);
            return this;
        }

        public Builder setDiffTime(long millis) {
            this.diffTime = millis;
            return this;
        }

        public Builder setIgnore(boolean ignore) {
            this.ignore = ignore;
            return this;
        }
    }

    public enum Status {
        /**
         * The second argument is the parameter key under which the builder's diff time is
         * reported, numbered by stage from start through availability.
         */
        CLICK_DOWNLOAD("click_download", ""),
        START_DOWNLOAD("start_download", "diff_time_1"),
        COMPLETE_DOWNLOAD("complete_download", "diff_time_2"),
        LOOK_AVAILABLE("look_available", "diff_time_3"),
        FAIL_DOWNLOAD("fail_download", "");

        public static String nameOf(Status s) {
            return s.name;
        }

        public static String diffKeyOf(Status s) {
            return s.diffKey;
        }

        public static Status[] all() {
            return new Status[]{
                    CLICK_DOWNLOAD,
                    START_DOWNLOAD,
                    COMPLETE_DOWNLOAD,
                    LOOK_AVAILABLE,
                    FAIL_DOWNLOAD
            };
        }

        private final String name;
        private final String diffKey;

        Status(String name, String diffKey) {
            this.name = name;
            this.diffKey = diffKey;
        }
    }

    public enum Source {
        UNKNOWN("unknown"),
        STORE("store"),
        CAM("cam"),
        FEATUREROOM("featureroom");


        public static String nameOf(Source s) {
            return s.name;
        }

        public static Source[] all() {
            return new Source[]{
                    UNKNOWN,
                    STORE,
                    CAM,
                    FEATUREROOM,
            };
        }

        private final String name;

        Source(String name) {
            this.name = name;
        }
    }

    public YMKDownloadLookEvent(Builder builder) {
        super("YMK_download_look");
        Map<String, String> params = new HashMap<>();
        // ver, status, source, size and ignore are put on every event; look_guid and the diff
        // field are added only under the conditions below.
        params.put("ver", "3");
        params.put("status", Status.nameOf(builder.status));
        params.put("source", Source.nameOf(builder.source));
        // TextUtils.isEmpty treats both null and "" as empty, so an unset guid leaves look_guid
        // out.
        if (!TextUtils.isEmpty(builder.lookGuid)) {
            params.put("look_guid", builder.lookGuid);
        }
        params.put("size", builder.duration);
        // A diffTime of zero or less, including the default when setDiffTime is never called,
        // leaves the diff field out.
        if (builder.diffTime > 0) {
            params.put(Status.diffKeyOf(builder.status), Long.toString(builder.diffTime));
        }
        // The boolean is encoded as "1" for true and "0" for false.
        params.put("ignore", builder.ignore ? "1" : "0");
        finalizeParams(params);
    }
}
