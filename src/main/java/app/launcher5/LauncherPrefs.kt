/*
 * Keeps launcher-screen settings in one named preference store. These are A/B test results with
 * their forced-group overrides, promotion dialog and banner timing, per-day banner flags, built-in
 * colour lookup data and launcher visit tracking. Each setting has a private wrapper built from
 * the shared lazy store, a key and a default, plus a public var whose getter and setter forward to
 * that wrapper, passing this instance and the property reference the way a Kotlin property
 * delegate receives them. Callers share one instance through obtain, and this class's constructor
 * never asks the lazy holder for the store itself.
 */
package app.launcher5

import android.content.Context
import android.content.SharedPreferences
import com.pf.common.utility.ModelPathDecoders as PreferenceStore
import app.preferences.BooleanPreference
import app.preferences.IntPreference
import app.preferences.LongPreference
import app.preferences.StringPreference

/**
 * One instance wraps one lazily created store; obtain hands out a shared instance, while the
 * public constructor still allows separate ones.
 */
class LauncherPrefs(context: Context) {
    /**
     * Kotlin's lazy runs createPrefs at most once, on the first read of its value. The Lazy
     * itself, not the store, is handed to every wrapper so they all share the same store, and the
     * lambda keeps the context until then.
     */
    private val prefs: Lazy<SharedPreferences> = lazy { createPrefs(context) }

    /**
     * Keys are the persisted identity of each value: renaming a key string leaves anything stored
     * under the old key unread by this class.
     */
    private val priceABResultPreference = StringPreference(prefs, "PREF_PRICE_AB_RESULT_ROUND_3", "")
    /**
     * Each A/B result string is paired by naming only with an Int force-group setting defaulting
     * to 0; this class never reads one to decide the other.
     */
    private val forcePriceABGroupPreference = IntPreference(prefs, "PREF_FORCE_PRICE_AB_GROUP", 0)
    private val creditIapLayoutABResultPreference = StringPreference(prefs, "PREF_CREDIT_IAP_LAYOUT_AB_RESULT", "")
    private val forceCreditIapLayoutABGroupPreference = IntPreference(prefs, "PREF_FORCE_CREDIT_IAP_LAYOUT_AB_GROUP", 0)

    /**
     * Unlike the other A/B results, this default is the non-empty string "O", so a never-written
     * value does not read as empty.
     */
    private val launcherTextABResultPreference = StringPreference(prefs, "PREF_LAUNCHER_TEXT_AB_RESULT", "O")
    private val forceLauncherTextABGroupPreference = IntPreference(prefs, "PREF_FORCE_LAUNCHER_TEXT_AB_GROUP", 0)

    private val resultPageABResultPreference = StringPreference(prefs, "PREF_RESULT_PAGE_AB_RESULT", "")
    private val forceResultPageABGroupPreference = IntPreference(prefs, "PREF_FORCE_RESULT_PAGE_AB_GROUP", 0)
    /**
     * These Long settings default to 0L, which readers cannot tell apart from an explicit write of
     * 0; the time unit is whatever callers store.
     */
    private val promoteIapDialogLastShowTimePreference = LongPreference(prefs, "PROMOTE_IAP_DIALOG_LAST_SHOW_TIME", 0L)
    private val nextIapBannerPopupDurationPreference = LongPreference(prefs, "PROMOTE_IAP_BANNER_NEXT_POPUP_DURATION", 0L)
    /**
     * Both launch counters default to 1 rather than 0, so a never-written counter already reads 1.
     * The second key shares the first key's prefix but is a separate entry.
     */
    private val viewLauncherTimesPreference = IntPreference(prefs, "PROMOTE_IAP_DIALOG_VIEW_LAUNCHER_TIME", 1)
    private val dailyAppLaunchCountForBannerPreference = IntPreference(prefs,"PROMOTE_IAP_DIALOG_VIEW_LAUNCHER_TIME_FOR_COUNTDOWN_BANNER", 1)
    private val promoteIapBannerCountryPreference = StringPreference(prefs, "PROMOTE_IAP_BANNER_COUNTRY", "")
    /**
     * The last request time and two country codes sit beside the colour itself as four independent
     * keys, so keeping them consistent is up to the code that writes them.
     */
    private val getBuildInColorLastRequestTimePreference = LongPreference(prefs, "PREF_GET_BUILD_IN_COLOR_LAST_REQUEST_TIME", 0L)
    private val getBuildInColorLastCountryCodePreference = StringPreference(prefs, "PREF_GET_BUILD_IN_COLOR_LAST_COUNTRY_CODE", "")
    private val getBuildInColorLastSettingCountryCodePreference = StringPreference(prefs, "PREF_GET_BUILD_IN_COLOR_LAST_SETTING_COUNTRY_CODE", "")
    private val buildInColorPreference = StringPreference(prefs, "PREF_BUILD_IN_COLOR", "")

    /**
     * The key string is broader than the property name; any other code using the same key shares
     * this value.
     */
    private val lastShownSuperHighCreditSaleBannerTypePreference = StringPreference(prefs, "PREF_LAST_SHOWN_BANNER_TYPE", "")
    private val lastAppSessionStartTimePreference = LongPreference(prefs, "PREF_LAST_APP_SESSION_START_TIME", 0L)
    private val hasShownBannerBeforePreference = BooleanPreference(prefs, "PREF_HAS_SHOWN_BANNER_BEFORE", false)

    /**
     * Holds the last shown date plus one next-popup time per banner kind (subscription, credit
     * sale, credit page), each matched by a shown-today flag below. Nothing in this class resets
     * those flags, so any daily reset has to come from callers.
     */
    private val lastBannerShownDatePreference = LongPreference(prefs, "PREF_LAST_BANNER_SHOWN_DATE", 0L)
    private val nextSubscriptionBannerPopupTimePreference = LongPreference(prefs, "PREF_NEXT_SUBSCRIPTION_BANNER_POPUP_TIME", 0L)
    private val nextCreditSaleBannerPopupTimePreference = LongPreference(prefs, "PREF_NEXT_CREDIT_SALE_BANNER_POPUP_TIME", 0L)
    private val nextCreditPageBannerPopupTimePreference = LongPreference(prefs, "PREF_NEXT_CREDIT_PAGE_BANNER_POPUP_TIME", 0L)
    private val shownSubscriptionBannerTodayPreference = BooleanPreference(prefs, "PREF_SHOWN_SUBSCRIPTION_BANNER_TODAY", false)
    private val shownCreditSaleBannerTodayPreference = BooleanPreference(prefs, "PREF_SHOWN_CREDIT_SALE_BANNER_TODAY", false)
    private val shownCreditPageBannerTodayPreference = BooleanPreference(prefs, "PREF_SHOWN_CREDIT_PAGE_BANNER_TODAY", false)
    private val lastBannerTrackingDatePreference = LongPreference(prefs, "PREF_LAST_BANNER_TRACKING_DATE", 0L)
    private val hasNavigatedAwayFromLauncherPreference = BooleanPreference(prefs, "PREF_HAS_NAVIGATED_AWAY_FROM_LAUNCHER", false)
    /**
     * Starts at 0, unlike the launch counters above, which start at 1.
     */
    private val launcherVisitCountPreference = IntPreference(prefs, "PREF_LAUNCHER_VISIT_COUNT", 0)

    /**
     * Every access goes through the wrapper with no caching here. The getter and setter must name
     * the same wrapper, or reads and writes would reach different keys.
     */
    var priceABResult: String
        get() = priceABResultPreference.getValue(this, ::priceABResult)
        set(value) = priceABResultPreference.setValue(this, ::priceABResult, value)

    var forcePriceABGroup: Int
        get() = forcePriceABGroupPreference.getValue(this, ::forcePriceABGroup)
        set(value) = forcePriceABGroupPreference.setValue(this, ::forcePriceABGroup, value)

    var creditIapLayoutABResult: String
        get() = creditIapLayoutABResultPreference.getValue(this, ::creditIapLayoutABResult)
        set(value) = creditIapLayoutABResultPreference.setValue(this, ::creditIapLayoutABResult, value)

    var forceCreditIapLayoutABGroup: Int
        get() = forceCreditIapLayoutABGroupPreference.getValue(this, ::forceCreditIapLayoutABGroup)
        set(value) = forceCreditIapLayoutABGroupPreference.setValue(this, ::forceCreditIapLayoutABGroup, value)

    var launcherTextABResult: String
        get() = launcherTextABResultPreference.getValue(this, ::launcherTextABResult)
        set(value) = launcherTextABResultPreference.setValue(this, ::launcherTextABResult, value)

    var forceLauncherTextABGroup: Int
        get() = forceLauncherTextABGroupPreference.getValue(this, ::forceLauncherTextABGroup)
        set(value) = forceLauncherTextABGroupPreference.setValue(this, ::forceLauncherTextABGroup, value)

    var resultPageABResult: String
        get() = resultPageABResultPreference.getValue(this, ::resultPageABResult)
        set(value) = resultPageABResultPreference.setValue(this, ::resultPageABResult, value)

    var forceResultPageABGroup: Int
        get() = forceResultPageABGroupPreference.getValue(this, ::forceResultPageABGroup)
        set(value) = forceResultPageABGroupPreference.setValue(this, ::forceResultPageABGroup, value)

    var promoteIapDialogLastShowTime: Long
        get() = promoteIapDialogLastShowTimePreference.getValue(this, ::promoteIapDialogLastShowTime)
        set(value) = promoteIapDialogLastShowTimePreference.setValue(this, ::promoteIapDialogLastShowTime, value)

    /**
     * Unlike its neighbours, this Long is named as a duration rather than a point in time; its
     * unit is set by callers.
     */
    var nextIapBannerPopupDuration: Long
        get() = nextIapBannerPopupDurationPreference.getValue(this, ::nextIapBannerPopupDuration)
        set(value) = nextIapBannerPopupDurationPreference.setValue(this, ::nextIapBannerPopupDuration, value)

    var viewLauncherTimes: Int
        get() = viewLauncherTimesPreference.getValue(this, ::viewLauncherTimes)
        set(value) = viewLauncherTimesPreference.setValue(this, ::viewLauncherTimes, value)

    var dailyAppLaunchCountForBanner: Int
        get() = dailyAppLaunchCountForBannerPreference.getValue(this, ::dailyAppLaunchCountForBanner)
        set(value) = dailyAppLaunchCountForBannerPreference.setValue(this, ::dailyAppLaunchCountForBanner, value)

    var promoteIapBannerCountry: String
        get() = promoteIapBannerCountryPreference.getValue(this, ::promoteIapBannerCountry)
        set(value) = promoteIapBannerCountryPreference.setValue(this, ::promoteIapBannerCountry, value)

    var getBuildInColorLastRequestTime: Long
        get() = getBuildInColorLastRequestTimePreference.getValue(this, ::getBuildInColorLastRequestTime)
        set(value) = getBuildInColorLastRequestTimePreference.setValue(this, ::getBuildInColorLastRequestTime, value)

    var getBuildInColorLastCountryCode: String
        get() = getBuildInColorLastCountryCodePreference.getValue(this, ::getBuildInColorLastCountryCode)
        set(value) = getBuildInColorLastCountryCodePreference.setValue(this, ::getBuildInColorLastCountryCode, value)

    var getBuildInColorLastSettingCountryCode: String
        get() = getBuildInColorLastSettingCountryCodePreference.getValue(this, ::getBuildInColorLastSettingCountryCode)
        set(value) = getBuildInColorLastSettingCountryCodePreference.setValue(this, ::getBuildInColorLastSettingCountryCode, value)

    var buildInColor: String
        get() = buildInColorPreference.getValue(this, ::buildInColor)
        set(value) = buildInColorPreference.setValue(this, ::buildInColor, value)

    var lastShownSuperHighCreditSaleBannerType: String
        get() = lastShownSuperHighCreditSaleBannerTypePreference.getValue(this, ::lastShownSuperHighCreditSaleBannerType)
        set(value) = lastShownSuperHighCreditSaleBannerTypePreference.setValue(this, ::lastShownSuperHighCreditSaleBannerType, value)

    var lastAppSessionStartTime: Long
        get() = lastAppSessionStartTimePreference.getValue(this, ::lastAppSessionStartTime)
        set(value) = lastAppSessionStartTimePreference.setValue(this, ::lastAppSessionStartTime, value)

    /**
     * Once set to true it stays true across launches until a caller writes false.
     */
    var hasShownBannerBefore: Boolean
        get() = hasShownBannerBeforePreference.getValue(this, ::hasShownBannerBefore)
        set(value) = hasShownBannerBeforePreference.setValue(this, ::hasShownBannerBefore, value)

    var lastBannerShownDate: Long
        get() = lastBannerShownDatePreference.getValue(this, ::lastBannerShownDate)
        set(value) = lastBannerShownDatePreference.setValue(this, ::lastBannerShownDate, value)

    var nextSubscriptionBannerPopupTime: Long
        get() = nextSubscriptionBannerPopupTimePreference.getValue(this, ::nextSubscriptionBannerPopupTime)
        set(value) = nextSubscriptionBannerPopupTimePreference.setValue(this, ::nextSubscriptionBannerPopupTime, value)

    var nextCreditSaleBannerPopupTime: Long
        get() = nextCreditSaleBannerPopupTimePreference.getValue(this, ::nextCreditSaleBannerPopupTime)
        set(value) = nextCreditSaleBannerPopupTimePreference.setValue(this, ::nextCreditSaleBannerPopupTime, value)

    var nextCreditPageBannerPopupTime: Long
        get() = nextCreditPageBannerPopupTimePreference.getValue(this, ::nextCreditPageBannerPopupTime)
        set(value) = nextCreditPageBannerPopupTimePreference.setValue(this, ::nextCreditPageBannerPopupTime, value)

    /**
     * This flag and the two below only change when callers write them, so "today" holds only if
     * callers clear them on a new day.
     */
    var shownSubscriptionBannerToday: Boolean
        get() = shownSubscriptionBannerTodayPreference.getValue(this, ::shownSubscriptionBannerToday)
        set(value) = shownSubscriptionBannerTodayPreference.setValue(this, ::shownSubscriptionBannerToday, value)

    var shownCreditSaleBannerToday: Boolean
        get() = shownCreditSaleBannerTodayPreference.getValue(this, ::shownCreditSaleBannerToday)
        set(value) = shownCreditSaleBannerTodayPreference.setValue(this, ::shownCreditSaleBannerToday, value)

    var shownCreditPageBannerToday: Boolean
        get() = shownCreditPageBannerTodayPreference.getValue(this, ::shownCreditPageBannerToday)
        set(value) = shownCreditPageBannerTodayPreference.setValue(this, ::shownCreditPageBannerToday, value)

    var lastBannerTrackingDate: Long
        get() = lastBannerTrackingDatePreference.getValue(this, ::lastBannerTrackingDate)
        set(value) = lastBannerTrackingDatePreference.setValue(this, ::lastBannerTrackingDate, value)

    var hasNavigatedAwayFromLauncher: Boolean
        get() = hasNavigatedAwayFromLauncherPreference.getValue(this, ::hasNavigatedAwayFromLauncher)
        set(value) = hasNavigatedAwayFromLauncherPreference.setValue(this, ::hasNavigatedAwayFromLauncher, value)

    /**
     * launcherVisitCount++ expands to a separate get and set through the wrapper, not one atomic
     * step.
     */
    var launcherVisitCount: Int
        get() = launcherVisitCountPreference.getValue(this, ::launcherVisitCount)
        set(value) = launcherVisitCountPreference.setValue(this, ::launcherVisitCount, value)

    companion object {

        // @Volatile makes a published instance visible to every thread, which the unlocked first
        // check in obtain depends on.
        @Volatile
        private var instance: LauncherPrefs? = null

        // Private, so only the lazy holder in each instance calls it. Every instance opens the
        // same store name, and the result must be a SharedPreferences because prefs is typed
        // Lazy<SharedPreferences>.
        private fun createPrefs(context: Context) =
            PreferenceStore(context, "YMK_LAUNCHER", Context.MODE_PRIVATE)

        // @JvmStatic lets Java callers write LauncherPrefs.obtain(context) without going through
        // Companion.
        @JvmStatic
        fun obtain(context: Context): LauncherPrefs {
            // Double-checked locking: an existing instance is returned without locking. On a miss
            // the companion object is locked and instance checked again, so two threads racing on
            // first use still end up sharing one object.
            return instance ?: synchronized(this) {
                // Only the first creating caller's context is kept, through the lazy lambda; for
                // example, obtain(a) then obtain(b) both return the instance built with a, and b
                // is ignored.
                instance ?: LauncherPrefs(context).also { instance = it }
            }
        }

    }

}
