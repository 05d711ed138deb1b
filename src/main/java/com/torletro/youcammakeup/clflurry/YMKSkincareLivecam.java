/*
 * Builds "YMK_Skincare_Livecam" events from an operation string and three pieces of static state:
 * whether a score was shown, the current Source, and whether sending is enabled. The Builder
 * constructor reads the score flag and the source when it runs. send reads the enabled flag and
 * drops the event when it is off. So report/setSource and markScoreShown must be called before
 * newBuilder for their values to appear.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKSkincareLivecam extends FlurryBaseEvent {

    public enum Source {
        LAUNCHER("launcher"),

        LIVECAM("livecam"),

        FEATUREROOM("featureroom");

        public static Source[] allSources() {
            return new Source[]{LAUNCHER, LIVECAM, FEATUREROOM};
        }

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class Builder {

        public final Map<String, String> params;

        public Builder(String operation) {
            params = new HashMap<>();
            // Cases fall through, so "back", "enter_background" and "skin_diary" each add
            // "score_show", and any other operation skips it. A null operation throws
            // NullPointerException here.
            switch (operation) {
                case "back":
                case "enter_background":
                case "skin_diary":
                    params.put("score_show", FlurryBaseEvent.yesNo(isScoreShown()));
                default:
                    break;
            }
            params.put("operation", operation);
            params.put("ver", "6");
            // The source is captured now. Changing it after the builder exists does not affect
            // this event.
            params.put("source",getSource().getName());
        }

        public void send() {
            boolean isLiveCamEnabled = isLivecamEnabled();

            // When disabled, no event is constructed and the collected params are discarded.
            if (isLiveCamEnabled) {
                new YMKSkincareLivecam(params).send();
            }
        }

        public Builder setStayTime(long staytime) {
            // Stored as the decimal string of the given number, so the unit is whatever the caller
            // passes.
            params.put("staytime", String.valueOf(staytime));
            return this;
        }
    }

    public static boolean scoreShown   = false;

    public static Source     source      = Source.LAUNCHER;

    /**
     * False by default, so no event is sent until setLivecamEnabled(true) is called.
     */
    public static boolean    livecamEnabled = false;

    public YMKSkincareLivecam(Map<String, String> params) {
        super("YMK_Skincare_Livecam");
        finalizeParams(params);
    }

    public static void markScoreShown(boolean scoreShown) {
        // Only true is recorded, and false is ignored: mark(true) then mark(false) still leaves
        // true. clearScoreShown is the only way to reset it.
        if (scoreShown)
            YMKSkincareLivecam.scoreShown = true;
    }

    public static boolean isScoreShown() {
        return scoreShown;
    }

    public static void clearScoreShown() {
        scoreShown = false;
    }

    public static void setSource(Source source) {
        YMKSkincareLivecam.source = source;
    }

    public static Source getSource() {
        return source;
    }

    /** The skin-care camera is opened from source: the events it sends from now on name that source. */
    public static void report(Source source) {
        setSource(source);
    }

    public static void setLivecamEnabled(boolean enable) {
        livecamEnabled = enable;
    }

    public static boolean isLivecamEnabled() {
        return livecamEnabled;
    }

    public static Builder newBuilder(String operation) {
        return new Builder(operation);
    }
}
