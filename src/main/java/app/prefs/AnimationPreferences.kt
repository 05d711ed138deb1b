/*
 * Keeps animation-related preferences in a private SharedPreferences file that is created lazily
 * on first access. updateDailyUse resets the daily use count to zero and stamps the current time
 * once CommonUtils reports the last check time as expired.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.torletro.youcammakeup.Globals
import com.torletro.youperfect.utility.CommonUtils
import app.ui.AppPreferences

object AnimationPreferences : PreferenceStore() {
    override val preferences: SharedPreferences
        get() = PreferencesHolder.prefs

    fun updateDailyUse() {
        if (CommonUtils.isDateExpired(lastCheckTime)) {
            putPreference(DAILY_USE_TIMES, 0)
            putPreference(LAST_CHECK_TIME, System.currentTimeMillis())
        }
    }

    private const val LAST_CHECK_TIME = "LAST_CHECK_TIME"
    private const val DAILY_USE_TIMES = "DAILY_USE_TIMES"

    /**
     * Returns 0 when nothing has been stored, and updateDailyUse passes that value to the expiry
     * check.
     */
    val lastCheckTime: Long
        get() = getPreference(LAST_CHECK_TIME, 0L)

    object PreferencesHolder {
        val lazyPreferences = lazy { createPreferences() }

        private fun createPreferences() =
            AppPreferences(Globals.getAppContext(), "YOUPERFECT_ANIMATION_PREF", Context.MODE_PRIVATE)

        val prefs: AppPreferences
            get() = lazyPreferences.value
    }
}
