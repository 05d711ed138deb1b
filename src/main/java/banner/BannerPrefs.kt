/*
 * Stores the banner display state in a private SharedPreferences file, with each setting exposed
 * as a property that reads and writes one key through PreferenceDelegate. The preferences object
 * is created only when first accessed, using the application context from Globals, so that context
 * must exist before any property is used. clear() removes every key in this file at once.
 */
package banner

import android.content.Context
import android.content.SharedPreferences
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.utility.PreferenceDelegate

object BannerPrefs {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses still open the file only
     * once.
     */
    val preferences: SharedPreferences by lazy {
        Globals.getAppContext().getSharedPreferences("super_high_credit_sale_prefs", Context.MODE_PRIVATE)
    }

    var lastBannerTrackingDate by PreferenceDelegate(preferences, "last_banner_tracking_date", 0L)

    var shownSubscriptionBannerToday by PreferenceDelegate(preferences, "shown_subscription_banner_today", false)

    var shownCreditSaleBannerToday by PreferenceDelegate(preferences, "shown_credit_sale_banner_today", false)

    var shownCreditPageBannerToday by PreferenceDelegate(preferences, "shown_credit_page_banner_today", false)

    var lastBannerShownDate by PreferenceDelegate(preferences, "last_banner_shown_date", 0L)

    var nextSubscriptionBannerPopupTime by PreferenceDelegate(preferences, "next_subscription_banner_popup_time", 0L)

    var nextCreditSaleBannerPopupTime by PreferenceDelegate(preferences, "next_credit_sale_banner_popup_time", 0L)

    var nextCreditPageBannerPopupTime by PreferenceDelegate(preferences, "next_credit_page_banner_popup_time", 0L)

    var lastShownSuperHighCreditSaleBannerType by PreferenceDelegate(preferences, "last_shown_super_high_credit_sale_banner_type", "")

    var hasShownBannerBefore by PreferenceDelegate(preferences, "has_shown_banner_before", false)

    var hasNavigatedAwayFromLauncher by PreferenceDelegate(preferences, "has_navigated_away_from_launcher", false)

    var launcherVisitCount by PreferenceDelegate(preferences, "launcher_visit_count", 0)

    /**
     * Unlike the other counters, this one starts at 1 instead of 0 before anything is stored.
     */
    var dailyAppLaunchCountForBanner by PreferenceDelegate(preferences, "daily_app_launch_count_for_banner", 1)

    var nextIapBannerPopupDuration by PreferenceDelegate(preferences, "next_iap_banner_popup_duration", 0L)

    /**
     * The empty-string default is what callers get before any country has been stored.
     */
    var promoteIapBannerCountry by PreferenceDelegate(preferences, "promote_iap_banner_country", "")

    fun clear() {
        // apply() updates the in-memory map immediately and writes to disk in the background; only
        // keys in this banner file are removed.
        preferences.edit().clear().apply()
    }
}
