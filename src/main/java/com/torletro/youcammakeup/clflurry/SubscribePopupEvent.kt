/*
 * Builds the subscribe popup event. source, bannerId and group are static companion state, shared
 * by every builder. They must be set before setPromoteType and send() read them, and they keep
 * their values across events until overwritten. send() adds source and then, depending on the
 * conditions, banner_id, guid, group and premium_features, in that order. It then constructs the
 * event, whose init copies the builder's map over newBaseMap() and finalizes it.
 */
package com.torletro.youcammakeup.clflurry

import android.text.TextUtils
import com.pf.common.utility.StringUtils

class SubscribePopupEvent internal constructor(builder: SubscribeBuilder) : FlurryBaseEvent(EVENT_NAME, EVENT_VERSION) {
    class SubscribeBuilder {
        /**
         * Values may be null, for example a null purchaseId or an unset source. They are copied
         * into the event unchanged.
         */
        internal val params: MutableMap<String, String?> = HashMap()
        fun setPromoteType(promoteType: String?) = apply {
            // Reads bannerId at call time. With a null or empty promoteType and bannerId
            // "result_page_banner", the entry becomes "monthly_upgrade_yearly". With any other
            // bannerId, no promote_type entry is written.
            if (!StringUtils.isEmpty(promoteType)) {
                params["promote_type"] = promoteType
            } else if ("setting_member_status" == bannerId || "result_page_banner" == bannerId) {
                params["promote_type"] = "monthly_upgrade_yearly"
            }
        }

        fun setPurchaseId(purchaseId: String?) = apply {
            params["purchase_id"] = purchaseId
        }

        fun setPurchaseSuccess(purchaseSuccess: String) = apply {
            params["purchase_success"] = purchaseSuccess
        }

        fun send() {
            // Always written, even when source is null, because it reads whatever static value the
            // last setSource call left.
            params["source"] = source
            // banner_id appears only for the listed interstitial sources, matched ignoring case.
            // It carries the most recent setBannerId value.
            if (isInterstitialSource) {
                params["banner_id"] = bannerId
            }
            // Membership in premiumSources is exact and case-sensitive. The guid is attached only
            // when the extra info is non-empty.
            if (premiumSources.contains(source) && !TextUtils.isEmpty(EventHelper.getExtraInfo())) {
                params["guid"] = EventHelper.getExtraInfo()
            }
            // A null or empty group adds no entry.
            if (!TextUtils.isEmpty(group)) {
                params["group"] = group
            }
            val requiredFeatures = YMKSubscriptionPageEvent.getPremiumFeatures(source)
            // Added only when the returned feature string is non-empty.
            if (requiredFeatures.length > 0) {
                params["premium_features"] = requiredFeatures
            }
            SubscribePopupEvent(this).send()
        }
    }

    companion object {
        private const val EVENT_NAME = "YMK_Popup_Subscribe"
        private const val EVENT_VERSION = "77"
        /**
         * These values are never cleared after send(), so a later popup reuses them unless a
         * setter runs again.
         */
        private var bannerId: String? = null
        private var source: String? = null
        private var group: String? = null
        /**
         * Recomputed on every read from the current source. A null source yields false.
         */
        private val isInterstitialSource: Boolean
            get() = "interstitial_subscription".equals(source, ignoreCase = true) ||
                    "interstitial_purchase_launcher".equals(source, ignoreCase = true) ||
                    "interstitial_subscription_photopicker".equals(source, ignoreCase = true) ||
                    "interstitial_purchase_photopicker".equals(source, ignoreCase = true) ||
                    "complete_register".equals(source, ignoreCase = true)
        /**
         * Sources whose popups also carry the guid from EventHelper.
         */
        private val premiumSources : Set<String> = setOf(
            "cam_try_look",
            "cam_try_look_cart",
            "cam_try_look_premium",
            "cam_try_look_cart_premium",
            "photoedit_try_look_premium",
            "photoedit_try_look_cart_premium",
            "photoedit_try_look",
            "photoedit_try_look_cart",
            "bcpost_premiumtag_live_preview",
            "makeup_collection_detail",
            "store_live_preview",
            "livecam_fenvebex_cart",
            "livecam_fenvebex_panel",
            "photoedit_fenvebex_cart",
            "photoedit_fenvebex_panel",
            "store_live_preview_fenvebex",
            "photoedit_fenvebex_icon_panel",
            "photoedit_fenvebex_icon_cart",
            "livecam_effect_panel",
            "livecam_effect_cart",
            "photoedit_effect_panel",
            "photoedit_effect_cart",
            "store_live_preview_effect",
            "effect_detail",
            "livecam_reshape_panel",
            "photoedit_background_cart",
            "photoedit_background_panel",
            "photoedit_animation_panel",
            "photoedit_smile",
            "photoedit_ai_art_txt2img_style_unlock",
            "photoedit_ai_art_img2img_feature_button",
            "photoedit_ai_art_txt2img_feature_button",
            "photoedit_ai_art_img2img_panel",
            "photoedit_ai_art_txt2img_panel",
            "photoedit_ai_art_img2img_speed_up",
            "photoedit_ai_art_txt2img_speed_up",
            "photoedit_ai_art_img2img_limit",
            "photoedit_ai_art_txt2img_limit",
            "photoedit_ai_art_img2img_style_regenerate",
            "photoedit_ai_art_txt2img_style_regenerate",
            "photoedit_clothes_wardrobe_speed_up",
            "photoedit_clothes_wardrobe_unlock",
            "photoedit_clothes_wardrobe_limit",
            "photoedit_clothes_wardrobe_custom",
            "photoedit_clothes_wardrobe_premium",
        )
        @JvmStatic
        fun setBannerId(bannerId: String) {
            this.bannerId = bannerId
        }

        /** The interstitial's ad unit item goes out as the banner id of its popups. */
        @JvmStatic
        fun setAdUnitItemId(adUnitItemId: String) = setBannerId(adUnitItemId)

        @JvmStatic
        fun setGroup(group: String?) {
            this.group = group
        }

        // Not @JvmStatic: a static setSource(String) would clash with FlurryBaseEvent's own static setSource.
        fun setSource(source: String) {
            // Also decides whether banner_id and guid are attached at send().
            this.source = source
        }

        /** The same setter under the name IntentLauncher and the tutorial call. */
        @JvmStatic
        fun setSource2(source: String) = setSource(source)

        @JvmStatic
        fun getFenveBexPanelName(isFenveBexPanel: Boolean): String =
            if (isFenveBexPanel) "photoedit_fenvebex_icon_panel" else "photoedit_fenvebex_panel"
    }

    init {
        val params = newBaseMap()
        // Builder entries are copied after the base map is created, so a builder key replaces a
        // base entry of the same name.
        params.putAll(builder.params)
        finalizeParams(params)
    }
}
