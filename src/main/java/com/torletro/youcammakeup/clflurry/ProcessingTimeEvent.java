/*
 * Builds a processing-time analytics event. ProcessingTimeBuilder collects device, mode,
 * resolution, camera facing, frame rate, look guid and timing values in a synchronized map, with
 * floats formatted to one decimal. send copies that map into a new event's base map while holding
 * the map's lock.
 */
package com.torletro.youcammakeup.clflurry;

import android.os.Build;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ProcessingTimeEvent extends FlurryBaseEvent {

    private static final String EVENT_NAME = "YMK_Processing_Time";

    public ProcessingTimeEvent(ProcessingTimeBuilder builder) {
        super(EVENT_NAME, "1");

        Map<String, String> params = newBaseMap();
        final Map<String, String> builderParams = ProcessingTimeBuilder.getParams(builder);
        // Bulk copying iterates the map, and a synchronized map requires its own lock held during
        // iteration. Holding it keeps concurrent setters from changing the map mid-copy.
        synchronized (builderParams) {
            params.putAll(builderParams);
        }
        finalizeParams(params);
    }

    public static final class ProcessingTimeBuilder {
        /**
         * Synchronized so that setters may run on different threads.
         */
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());
        /**
         * Locale.US keeps '.' as the decimal separator on any device locale, and "0.0" always
         * prints exactly one fraction digit; for example, 12 gives "12.0".
         */
        public final DecimalFormat formatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

        public ProcessingTimeBuilder() {
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
            formatter.setRoundingMode(RoundingMode.HALF_UP);  //1.25==>1.3; 1.249==>1.2
        }

        public static Map<String, String> getParams(ProcessingTimeBuilder builder) {
            return builder.params;
        }

        /**
         * This is the only preset mode; any other mode is set through setMode.
         */
        public ProcessingTimeBuilder setPhotoMode() {
            setMode("photo");
            return this;
        }

        /**
         * Returns void, so it cannot be chained like the other setters.
         */
        public final void setMode(String mode) {
            params.put("mode", mode);
        }

        public ProcessingTimeBuilder setResolution(int width, int height) {
            params.put("res_width", Integer.toString(width));
            params.put("res_height", Integer.toString(height));
            return this;
        }

        public ProcessingTimeBuilder setFacing(boolean facingBack) {
            params.put("facing", facingBack ? "back" : "front");
            return this;
        }

        public ProcessingTimeBuilder setFps(float fps) {
            params.put("fps", format(fps));
            return this;
        }

        public ProcessingTimeBuilder setLookGuid(String lookGuid) {
            params.put("look_guid", lookGuid);
            return this;
        }

        public ProcessingTimeBuilder setProcessingTime(float processingTime) {
            params.put("processing_time", format(processingTime));
            return this;
        }

        public ProcessingTimeBuilder setCpuProcessingTime(float processingTime) {
            params.put("cpu_processing_time", format(processingTime));
            return this;
        }

        public ProcessingTimeBuilder setGpuProcessingTime(float processingTime) {
            params.put("gpu_processing_time", format(processingTime));
            return this;
        }

        public void send() {
            new ProcessingTimeEvent(this).send();
        }

        /**
         * Example: 16.66f gives "16.7", and 5f gives "5.0".
         */
        private String format(float value) {
            // DecimalFormat is not thread-safe, so calls from concurrent setters are serialized on
            // the formatter.
            synchronized (formatter) {
                return formatter.format(value);
            }
        }
    }
}
