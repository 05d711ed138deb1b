/*
 * Builds the ad popup analytics event and holds the static timing and ad state its metrics read.
 * Callers set the page and flags, call startTimers, optionally call startAdTimer, then call
 * stopTimer, and construct an event with an Operation. Each Operation writes its name and the
 * current page; SHOW adds network params, and CLICK, CANCEL and END add stay and ad show times.
 * All state is static, so values persist across events until resetTimers or the setters change
 * them.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.AbTestManager;

import java.util.HashMap;
import java.util.Map;

public class YMKAdPopupEvent extends FlurryBaseEvent {

    public enum Page {
        SAVING_PAGE("savingpage"),
        LAUNCHER("launcher")
        ;
        private final String name;
        Page(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Operation {
        SHOW("show") {
            public void addCommonParams(Map<String, String> eventParams) {
                super.addCommonParams(eventParams);
                putNetwork(eventParams);
            }
        },
        CLICK("click") {
            @Override
            public void addCommonParams(Map<String, String> eventParams) {
                super.addCommonParams(eventParams);
                addMetrics(eventParams);
            }
        },
        CANCEL("cancel") {
            @Override
            public void addCommonParams(Map<String, String> eventParams) {
                super.addCommonParams(eventParams);
                addMetrics(eventParams);
            }
        },
        END("end") {
            @Override
            public void addCommonParams(Map<String, String> eventParams) {
                super.addCommonParams(eventParams);
                addMetrics(eventParams);
            }
        }
        ;

        final String name;

        Operation(String name) {
            this.name = name;
        }

        public static void addMetrics(Map eventParams) {
            addAdMetrics(eventParams);
        }

        public static void addAdMetrics(Map<String, String> eventParams) {
            // with_ad and staytime are always added; ad_showtime and is_i2w are added only when
            // withAd is true at the moment the event is built.
            eventParams.put("with_ad", yesNo(isWithAd()));
            eventParams.put("staytime", nanosToMillis(getStayNanos()));
            if (isWithAd()) {
                eventParams.put("ad_showtime", nanosToMillis(getAdShowNanos()));
                eventParams.put("is_i2w", yesNo(isI2w()));
            }
        }

        public void addCommonParams(Map<String, String> eventParams) {
            eventParams.put("operation", name);
            eventParams.put("page", getPage().getName());
        }
    }

    public static boolean isWithAd() {
        return withAd;
    }

    public static long getStayNanos() {
        return stayNanos;
    }

    public static long getAdShowNanos() {
        return adShowNanos;
    }

    public static boolean isI2w() {
        return i2w;
    }

    public static Page getPage() {
        return page;
    }

    /**
     * Adds the time since the last startTimers to stayNanos, and the time since the last ad start
     * to adShowNanos only if withAd is already set. Totals accumulate: startTimers at
     * 1,000,000,000 ns and stopTimer at 3,500,000,000 ns add 2,500,000,000 ns, and a second stop
     * without restarting adds that span again.
     */
    public static void stopTimer() {
        long curNanos = System.nanoTime();
        stayNanos += (curNanos - startNanos);
        if (withAd) {
            adShowNanos += (curNanos - adStartNanos);
        }
    }

    /**
     * Clears only the totals; the start marks keep their values until the next startTimers.
     */
    public static void resetTimers() {
        stayNanos = adShowNanos = 0;
    }

    public static void startAdTimer() {
        adStartNanos = System.nanoTime();
    }

    public static void setWithAd(boolean toWithAd) {
        withAd = toWithAd;
    }

    public static void setI2w(boolean toI2w) {
        i2w = toI2w;
    }

    public static boolean withAd = false;
    public static boolean i2w = false;
    public static long startNanos = 0;
    public static long stayNanos = 0;
    public static long adStartNanos = 0;
    public static long adShowNanos = 0;
    public static Page page = Page.SAVING_PAGE;

    public static void setPage(Page page) {
        YMKAdPopupEvent.page = page;
    }

    public static void startTimers() {
        // Both marks share one reading, so ad time starts together with stay time unless
        // startAdTimer later moves the ad mark.
        adStartNanos = startNanos = System.nanoTime();
    }

    public YMKAdPopupEvent(@NonNull Operation operation) {
        super("YMK_Ad_Popup");
        // Starts from an empty map rather than from newBaseMap as the builder-based events here
        // do.
        Map<String, String> eventParams = new HashMap<>();
        operation.addCommonParams(eventParams);
        eventParams.put("ver", "4");
        eventParams.put("group", AbTestManager.buildAbTestParams());
        finalizeParams(eventParams);
    }
}
