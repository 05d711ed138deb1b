/*
 * Describes one beard style shown in a banner strip, and holds the fixed catalogue of styles. Each
 * item maps its fields onto BannerItem's getters and derives visibilities and colours from its
 * active, premium and none flags; the premium badge is hidden once a subscription is bought. The
 * companion holds the default list, with the none entry first and active, and a lookup that tells
 * whether a mode is premium.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.view.View
import androidx.annotation.StringRes
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import app.context.PfCommon
import app.pattern.BannerItem

/**
 * Only isActive can change, through setActive. Because it is a constructor property of a data
 * class, it takes part in equals and hashCode, so two items of the same style stop comparing equal
 * once one of them is activated.
 */
data class BeardItem(
    @StringRes private val nameId: Int,
    private val thumbnailUri: String,
    private val mode: String,
    private var isActive: Boolean,
    val isPremium: Boolean,
    val isNone: Boolean = false
) : BannerItem() {
    override fun getNameId(): Int = nameId
    override fun getThumbnailUri(): String = thumbnailUri
    override fun getMode(): String = mode
    override fun isActive(): Boolean = isActive
    override fun setActive(active: Boolean) { isActive = active }
    // The "none" mark is the strip's badge (as in SmileItem); the divider slot shows the premium badge.
    override fun getBadgeVisibility(): Int = if (isNone) View.VISIBLE else View.GONE
    override fun getDividerVisibility(): Int = premiumVisibility
    /**
     * Recomputed on every read, so it follows purchase state. A premium item shows the badge only
     * while no subscription is bought, and free items never show it.
     */
    val premiumVisibility: Int
        get() = if (isPremium && !IAPPrefHelper.hasPurchaseSubscribed()) View.VISIBLE else View.GONE
    /**
     * Premium items get their own text and background colours whatever the purchase state.
     */
    override fun getTextColor(): Int =
        if (isPremium) Globals.getInstance().getColor(R.color.bottom_toolbar_menu)
        else Globals.getInstance().getColor(R.color.launcher_text)
    override fun getBackgroundColor(): Int =
        if (isPremium) Globals.getInstance().getColor(R.color.main_product_text_selected_background)
        else Globals.getInstance().getColor(R.color.edit_view_feature_product_panel_background)
    override fun getActiveVisibility(): Int =
        if (isActive) View.VISIBLE else View.GONE

    companion object {
        /**
         * Built on first use of the companion, reading the application context's package name to
         * form android.resource thumbnail URIs. The none entry has an empty mode and thumbnail and
         * starts active, the next two styles are free and the rest are premium. The list and its
         * items are shared, so setActive on an item changes it for every reader.
         */
        val defaultBeardItems: List<BeardItem> = listOf(
            BeardItem(nameId = R.string.bc_value_none, thumbnailUri = "", mode = "", isActive = true, isPremium = false, isNone = true),
            BeardItem(nameId = R.string.beard_type_circle, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232874", mode = "circle", isActive = false, isPremium = false),
            BeardItem(nameId = R.string.beard_type_mustache, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232895", mode = "mustache", isActive = false, isPremium = false),
            BeardItem(nameId = R.string.beard_type_anchor, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232865", mode = "anchor", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_goatee, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232882", mode = "goatee", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_walrus, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232906", mode = "walrus", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_garibaldi, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232881", mode = "garibaldi", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_horseshoe, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232883", mode = "horseshoe", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_chin_curtain, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232873", mode = "chin_curtain", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_ducktail, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232878", mode = "ducktail", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_french_fork, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232880", mode = "french_fork", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_bandholz, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232867", mode = "bandholz", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_long_bandholz, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232892", mode = "long_bandholz", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_mutton_chops, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232896", mode = "mutton_chops", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_soul_patch, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232905", mode = "soul_patch", isActive = false, isPremium = true),
            BeardItem(nameId = R.string.beard_type_shave, thumbnailUri = "android.resource://" + PfCommon.getApplicationContext().packageName + "/drawable/2131232900", mode = "shave", isActive = false, isPremium = true),
        )

        // Whether the item with the given mode is a premium one; false for unknown or empty modes.
        @JvmStatic
        fun isPremiumMode(mode: String?): Boolean {
            // Null or empty returns false before the search, so the none entry's empty mode is
            // never matched. For example, "goatee" gives true, "circle" gives false and an unknown
            // mode gives false.
            if (mode.isNullOrEmpty()) return false
            return defaultBeardItems.firstOrNull { it.mode == mode }?.isPremium ?: false
        }
    }
}
