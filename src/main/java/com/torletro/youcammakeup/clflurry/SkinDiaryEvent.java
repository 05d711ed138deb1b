/*
 * Sends skin diary events through a Builder that fills a plain map with ver 7, the account's app
 * country, an optional operation and yes/no flags. send() passes that same map, not a copy, to a
 * new event, which hands it straight to finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event : operation, ver, app_country, acne_ring_show, scroll, shop_cart_show, took_acne_photos, view_past
 */
public class SkinDiaryEvent extends FlurryBaseEvent {

    public SkinDiaryEvent(final Map<String, String> params) {
        super("YMK_Skin_Diary");
        finalizeParams(params);
    }

    public static Builder newBuilder(final String operationType) {
        // A null or empty operation type picks the no-argument Builder, so the operation key is
        // left out instead of being sent blank.
        return TextUtils.isEmpty(operationType) ? new Builder() : new Builder(operationType);
    }

    public static class Builder {
        public final Map<String, String> params = new HashMap<>();

        public Builder(final String operationType) {
            // Chaining to this() first puts ver and app_country in the map before operation is
            // added.
            this();
            params.put("operation", operationType);
        }

        public Builder() {
            params.put("ver", "7");
            params.put("app_country", AccountManager.getAppCountry());
        }

        public void send() {
            new SkinDiaryEvent(params).send();
        }

        public Builder setAcneRingShow(final boolean acneRingShow) {
            // The acne ring and acne photo flags use the shared yesNo helper, while the other
            // flags write yes or no directly.
            params.put("acne_ring_show", FlurryBaseEvent.yesNo(acneRingShow));
            return this;
        }

        public Builder setScroll(final boolean scroll) {
            params.put("scroll", scroll ? "yes" : "no");
            return this;
        }

        public Builder setShopCartShow(final boolean shopCartShow) {
            params.put("shop_cart_show", shopCartShow ? "yes" : "no");
            return this;
        }

        public Builder setTookAcnePhotos(final boolean tookAcnePhotos) {
            params.put("took_acne_photos", FlurryBaseEvent.yesNo(tookAcnePhotos));
            return this;
        }

        public Builder setViewPast(final boolean viewPast) {
            params.put("view_past", viewPast ? "yes" : "no");
            return this;
        }
    }
}
