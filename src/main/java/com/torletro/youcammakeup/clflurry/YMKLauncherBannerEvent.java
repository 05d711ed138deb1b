/*
 * Reports launcher banner interactions as analytics events. A Builder fixes the operation and
 * gathers optional parameters in its own map, starting with the app country code; submit() sends
 * the event only while the static enabled flag is true. The constructor gets a base map from
 * buildVersionOperation, with a version string that depends on AbTestManager.isEnabled(), then
 * copies every builder entry onto it.
 */
package com.torletro.youcammakeup.clflurry;

import app.launcher2.LauncherBanner;

import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKLauncherBannerEvent extends FlurryBaseEvent {
    public enum Operation {
        SHOW("show"),
        CLICK("click"),
        SLIP("slip"),
        LEAVE("leave");
        private final String name;

        public static Operation[] all() {
            return new Operation[] {
                    SHOW,
                    CLICK,
                    SLIP,
                    LEAVE
            };
        }

        public String getName() {
            return name;
        }

        Operation(String s) {
            this.name = s;
        }
    }

    public enum BannerStatus {
        VIDEO("video"),
        IMAGE("image"),
        NOT_LIVE(""); // not live banner
        private final String name;

        public static BannerStatus[] all() {
            return new BannerStatus[] {
                    VIDEO,
                    IMAGE,
                    NOT_LIVE
            };
        }

        public String getName() {
            return name;
        }

        BannerStatus(String s) {
            this.name = s;
        }
    }

    public static final class Builder {

        private final Operation operation;
        private Map<String, String> params = new HashMap<>();

        public Builder(Operation operation) {
            this.operation = operation;
            // The country code is captured when the builder is created, not when submit() runs.
            params.put("app_country", LocaleUtils.getCountryCode());
        }

        public void submit() {
            if (!getEnabled()) {
                return;
            }
            new YMKLauncherBannerEvent(this).send();
        }

        public Builder setBannerId(String bannerId) {
            // Each setter writes straight into the builder's map, so calling the same setter twice
            // keeps only the last value.
            params.put("banner_id", bannerId);
            return this;
        }

        public Builder setBannerStatus(BannerStatus bannerStatus) {
            params.put("banner_status", bannerStatus.getName());
            return this;
        }

        public Builder setManualScroll(String manualScroll) {
            params.put("manual_scroll", manualScroll);
            return this;
        }

        public Builder setBannerSequence(LauncherBanner launcherBanner) {
            params.put("banner_sequence", String.valueOf(launcherBanner.getWidth()));
            return this;
        }
    }

    /**
     * Checked on every submit(); while false, builders are discarded without creating an event.
     */
    private static boolean enabled = true;

    public static boolean getEnabled() {
        return enabled;
    }

    public YMKLauncherBannerEvent(Builder builder) {
        super("YMK_Launcher_Banner");
        Map<String, String> params = FlurryBaseEvent.buildVersionOperation(AbTestManager.isEnabled() ? "7" : "6", builder.operation.getName());
        // putAll runs after the base map is built, so a builder entry with the same key replaces
        // the base value.
        params.putAll(builder.params);
        finalizeParams(params);
    }
}
