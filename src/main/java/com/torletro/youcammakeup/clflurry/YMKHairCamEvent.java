/*
 * Reports hair-camera actions as analytics events. Two static fields hold state shared by all
 * events: source, the page the camera was reached from, defaulting to LAUNCHER, and startTime, a
 * System.nanoTime reading used for stay time. Each event is built from one Operation, whose addTo
 * writes the operation name and, for CAPTURE and BACK, extra fields. Source.writeTo and
 * restoreFrom carry the source through an Intent so the receiving screen can set it before events
 * are built. startTime must be assigned before a BACK event is built, or stay time is measured
 * from zero.
 */
package com.torletro.youcammakeup.clflurry;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class YMKHairCamEvent extends FlurryBaseEvent {
    public enum Operation {
        SHOW("show"),
        CAPTURE("capture"){
            @Override
            public void addTo(Map<String, String> params) {
                super.addTo(params);
                // Timer is reported as on for any nonzero preference value, skin beautify from the
                // filter setting; both pass through onOff.
                params.put("timer", onOff(PreferenceHelper.getCameraTimerValue() != 0));
                params.put("skin_beautify", onOff(PreferenceHelper.isCameraSettingFilterOn()));
            }
        },
        BACK("back") {
            @Override
            public void addTo(Map<String, String> params) {
                super.addTo(params);
                // Stay time is the nanoTime difference from the shared startTime, passed through
                // nanosToMillis before it is stored.
                params.put("staytime", nanosToMillis(System.nanoTime()-startTime));
            }
        },
        SETTING("setting"),
        CHANGE_CAMERA("changecamera"),
        HIDE_EFFECTS("hideeffects"),
        SINGLE_VIEW("single_view"),
        DETAIL("details"),
        SKIN_BEAUTIFY("skin_beautify"),
        TIMER("timer"),
        SHINE_INTENSITY("shine_intensity"),
        COLOR_INTENSITY("color_intensity"),
        BUY_NOW("buy_now"),
        ADD_TO_CART("add_to_cart"),
        CART("cart");
        private final String name;

        Operation(String s) {
            this.name = s;
        }

        public static Operation[] all() {
            return new Operation[]{
                    SHOW,
                    CAPTURE,
                    BACK,
                    SETTING,
                    CHANGE_CAMERA,
                    HIDE_EFFECTS,
                    SINGLE_VIEW,
                    DETAIL,
                    SKIN_BEAUTIFY,
                    TIMER,
                    SHINE_INTENSITY,
                    COLOR_INTENSITY,
                    BUY_NOW,
                    ADD_TO_CART,
                    CART
            };
        }

        public void addTo(Map<String, String> params) {
            params.put("operation", name);
        }
    }

    public enum Source {
        LAUNCHER("launcher"),
        DEEP_LINK("deeplink"),
        PREVIEW_PAGE("preview_page"),
        SINGLE_VIEW("single_view"),
        YMK_SHOP("ymk_shop");

        private final String name;

        public static Source[] all() {
            return new Source[] {
                    LAUNCHER,
                    DEEP_LINK,
                    PREVIEW_PAGE,
                    SINGLE_VIEW,
                    YMK_SHOP
            };
        }

        public static Source fromName(String name) {
            // Linear search by string name; an unmatched name, including null, throws
            // AssertionError rather than returning a default.
            for (Source s : values()) {
                if (s.name.equals(name)) {
                    return s;
                }
            }
            throw new AssertionError();
        }

        Source(String s) {
            this.name = s;
        }

        public void addTo(Map<String, String> params) {
            params.put("previous_page", name);
        }

        public void writeTo(Intent intent) {
            // The enum's class name is stored next to the value so restoreFrom can tell whether
            // these extras came from this enum.
            intent.putExtra("Source", name);
            intent.putExtra("SourceClassName", Source.class.getName());
        }

        public static void restoreFrom(Intent intent) {
            String className = intent.getStringExtra("SourceClassName");
            // If the class-name extra is missing or different, the shared source stays unchanged;
            // if it matches but the name is unknown, fromName throws.
            if (Source.class.getName().equals(className)) {
                Source source = fromName(intent.getStringExtra("Source"));
                YMKHairCamEvent.setSource(source);
            }
        }
    }

    public static void setSource(@NonNull Source source) {
        YMKHairCamEvent.source = source;
    }

    /**
     * Read by every event built afterward; replaced through setSource or restoreFrom.
     */
    public static Source source = Source.LAUNCHER;
    public static long startTime;

    public final Map<String, String> params = new HashMap<>();

    public YMKHairCamEvent(@NonNull Operation operation) {
        super("YMK_Hair_Cam");
        // The static source is read at construction, so a later setSource does not affect events
        // already built.
        source.addTo(params);
        operation.addTo(params);
        params.put("ver", "3");
        finalizeParams(params);
    }
}
