/*
 * Collects camera frame-rate measurements in a Builder and sends them as one event. The Builder
 * seeds manufacturer and model from android.os.Build. Its setters store mode, facing, look,
 * resolution and timing values as strings in a synchronized map. send() copies that map onto a
 * base map under its lock before finalizeParams. All float values share one formatter, so each
 * appears with exactly one decimal place.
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

/**
 * Event: mode, facing, look_guid, res_height, res_width, fps, cpu_processing_time, processing_time, gpu_processing_time, ver, model, manufacturer
 */
public final class MakeupCamFpsEvent extends FlurryBaseEvent {
    public MakeupCamFpsEvent(MakeupCamFpsEvent.Builder builder) {
        super("YMK_MakeupCam_FPS", "4");
        final Map<String, String> params = newBaseMap();
        // Holding the map's lock during putAll stops a concurrent setter from changing the map
        // mid-iteration.
        synchronized (builder.params) {
            params.putAll(MakeupCamFpsEvent.Builder.getParams(builder));
        }
        finalizeParams(params);
    }

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());
        public final DecimalFormat formatter;

        public Builder() {
            // Locale.US symbols keep the decimal separator a dot whatever the device locale, and
            // the 0.0 pattern fixes one fractional digit; for example, 12.34f becomes 12.3 and 7f
            // becomes 7.0.
            formatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
            // HALF_UP rounds ties away from zero instead of using DecimalFormat's default
            // half-even rounding, and it is set before any setter formats a value.
            formatter.setRoundingMode(RoundingMode.HALF_UP);

        }

        public static Map getParams(MakeupCamFpsEvent.Builder builder) {
            return builder.params;
        }

        public MakeupCamFpsEvent.Builder setCpuProcessingTime(float cpuProcessingTime) {
            params.put("cpu_processing_time", formatter.format(cpuProcessingTime));
            return this;
        }

        public MakeupCamFpsEvent.Builder setFacing(boolean isBack) {
            params.put("facing", isBack ? "back" : "front");
            return this;
        }

        public MakeupCamFpsEvent.Builder setFps(float fps) {
            params.put("fps", formatter.format(fps));
            return this;


        }

        public MakeupCamFpsEvent.Builder setGpuProcessingTime(float gpuProcessingTime) {
            params.put("gpu_processing_time", formatter.format(gpuProcessingTime));
            return this;
        }

        public MakeupCamFpsEvent.Builder setLookGuid(final String lookGuid) {
            params.put("look_guid", lookGuid);
            return this;
        }

        public MakeupCamFpsEvent.Builder setPhotoMode() {
            setMode("photo");
            return this;
        }

        public MakeupCamFpsEvent.Builder setProcessingTime(float processingTime) {
            params.put("processing_time", formatter.format(processingTime));
            return this;
        }

        /**
         * Returns void, so it cannot be chained; setPhotoMode wraps it to keep the chain fluent.
         */
        public final void setMode(final String mode) {
            params.put("mode", mode);
        }

        public MakeupCamFpsEvent.Builder setResolution(int width, int height) {
            params.put("res_width", Integer.toString(width));
            params.put("res_height", Integer.toString(height));
            return this;
        }

        public void send() {
            new MakeupCamFpsEvent(this).send();
        }
    }
}
