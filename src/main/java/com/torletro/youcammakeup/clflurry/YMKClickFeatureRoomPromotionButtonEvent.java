package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * A promotion button of a product (purchase, free sample, more info, review) is clicked in a
 * feature room or the live camera. The builder's parameters can travel with the intent that
 * opens the button's page ({@link #toJson()}) and be read back there.
 */
public class YMKClickFeatureRoomPromotionButtonEvent extends FlurryBaseEvent {

    /** The screen the buttons show on. */
    public enum Page {
        LIVE_CAM("livecam"),
        FEATURE_ROOM("featureroom");

        private final String name;

        Page(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The browser a promotion link was opened in. */
    public enum BrowserType {
        CHROMETAB("chrometab");

        private final String name;

        BrowserType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** How far the browser got with the link. */
    public enum BrowserStatus {
        LOADING("loading"),
        LOADED("loaded"),
        LAUNCHED("launched");

        private final String name;

        BrowserStatus(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static volatile Page currentPage = Page.FEATURE_ROOM;

    private final HashMap<String, String> eventParams;

    YMKClickFeatureRoomPromotionButtonEvent(Builder builder) {
        super("YMK_Click_FeatureRoom_Promotion_Button");
        eventParams = new HashMap<>(builder.params);
        if (!eventParams.containsKey("page")) {
            eventParams.put("page", currentPage.getName());
        }
        finalizeParams(new HashMap<>(eventParams));
    }

    /** The screen that the following button clicks happen on. */
    public static void setPage(@NonNull Page page) {
        currentPage = page;
    }

    /** The event's parameters, to go with an intent. */
    public HashMap<String, String> toJson() {
        return new HashMap<>(eventParams);
    }

    public static final class Builder {
        private final Map<String, String> params = new HashMap<>();

        private BrowserStatus browserStatus;

        @Nullable
        public BrowserStatus getBrowserStatus() {
            return browserStatus;
        }

        public Builder setBrowserType(@NonNull BrowserType browserType) {
            params.put("browser_type", browserType.getName());
            return this;
        }

        public Builder setBrowserStatus(@NonNull BrowserStatus browserStatus) {
            this.browserStatus = browserStatus;
            params.put("browser_status", browserStatus.getName());
            return this;
        }

        public Builder(String skuGuid, String itemGuid, String button) {
            params.put("sku_guid", skuGuid);
            params.put("item_guid", itemGuid);
            params.put("button", button);
        }

        /** The parameters an intent brought ({@link #toJson()}). */
        public Builder(@NonNull Map<String, String> params) {
            this.params.putAll(params);
        }

        public Builder setHasUrl(boolean hasUrl) {
            params.put("has_url", yesNo(hasUrl));
            return this;
        }

        public Builder setFromFeatureRoom() {
            params.put("page", Page.FEATURE_ROOM.getName());
            return this;
        }

        public Builder setFeature(@Nullable YMKFeatures.EventFeature feature) {
            if (feature != null) {
                params.put("FeatureName", feature.getName());
            }
            return this;
        }

        public Builder setEventFeature(@Nullable YMKFeatures.EventFeature feature) {
            return setFeature(feature);
        }

        public Builder setSourceType(@Nullable String sourceType) {
            if (sourceType != null) {
                params.put("source_type", sourceType);
            }
            return this;
        }

        public YMKClickFeatureRoomPromotionButtonEvent build() {
            return new YMKClickFeatureRoomPromotionButtonEvent(this);
        }

        public void send() {
            build().send();
        }
    }
}
