/*
 * Logs a promotion page view together with the time since a static start mark. The state is static
 * and shared by all instances: startTimer must run before logPageView. markReturnedFromBack makes
 * the next logged view report the source "back" once.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class YMKPageViewPromotionPageEvent extends FlurryBaseEvent {
    public YMKPageViewPromotionPageEvent() {
        super("YMK_PageView_PromotionPage");
    }

    /**
     * Set by markReturnedFromBack and cleared by the next logPageView that actually logs.
     */
    public static boolean returnedFromBack = false;

    /**
     * Stays 0 until startTimer is first called.
     */
    public static long startNanos;

    public static void startTimer() {
        startNanos = System.nanoTime();
    }

    public static void markReturnedFromBack() {
        returnedFromBack = true;
    }

    /**
     * Logs the page view with the time elapsed since {@link #startTimer()}.
     *
     * @return self
     */
    @SuppressWarnings("UnusedReturnValue")
    public YMKPageViewPromotionPageEvent logPageView(
            final String sourceType,
            final String sourceId,
            final String pageId,
            @Nullable final String skuGuid,
            @Nullable final String itemGuid) {
        Map<String, String> params = new HashMap<>();
        final long nanoDuration = System.nanoTime() - startNanos;
        // A zero or negative elapsed time logs nothing and leaves returnedFromBack set for the
        // next call.
        if (nanoDuration <= 0) {
            // Invalid duration. Skip.
            return this;
        }

        // add required parameters
        params.put("duration", nanosToMillis(nanoDuration));
        // The flag is cleared here, so only one page view reports "back" per mark.
        if (returnedFromBack) {
            returnedFromBack = false;
            params.put("source_type", SourceType.BACK.getName());
        } else {
            params.put("source_type", sourceType);
        }
        params.put("source_id", sourceId);
        params.put("page_id", pageId);

        // optional
        params.put("sku_guid", skuGuid);
        // Like sku_guid, item_guid is put even when null.
        params.put("item_guid", itemGuid);

        // final call
        finalizeParams(params);
        return this;
    }

    public enum SourceType {
        BACK("back"),
        UNRESUME("unresume"),
        ;

        private final String name;

        SourceType(@NonNull final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static SourceType[] allValues() {
            return new SourceType[] {BACK, UNRESUME};
        }
    }
}
