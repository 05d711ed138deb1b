/*
 * Reports the live camera frame rate as "YMK_LiveCam_FPS". A Builder starts with the device
 * manufacturer and model, then takes the preview size, facing and fps. send() builds the event
 * from a snapshot of the Builder's map. Because the map is synchronized, its setters can be called
 * from several threads.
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
 * The frame rate the live makeup camera reached, with the preview size and facing it ran at.
 */
public final class YMKLiveFpsEvent extends FlurryBaseEvent {

    YMKLiveFpsEvent(Builder builder) {
        super("YMK_LiveCam_FPS");
        // Copying a synchronizedMap iterates it, which needs a lock on the map itself. Holding the
        // lock keeps a setter on another thread from changing the map mid-copy.
        synchronized (builder.params) {
            finalizeParams(new HashMap<>(builder.params));
        }
    }

    public static final class Builder {
        private final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());
        /**
         * Formats to one decimal with US symbols, whatever the device locale. With HALF_UP
         * rounding, 24.25f gives "24.3".
         */
        private final DecimalFormat formatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

        public Builder() {
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
        }

        public Builder setPreviewSize(int width, int height) {
            params.put("preview_width", Integer.toString(width));
            params.put("preview_height", Integer.toString(height));
            return this;
        }

        public Builder setBackCamera(boolean isBack) {
            params.put("facing", isBack ? "back" : "front");
            return this;
        }

        public Builder setFps(float fps) {
            params.put("fps", formatter.format(fps));
            return this;
        }

        public void send() {
            new YMKLiveFpsEvent(this).send();
        }
    }
}
