/*
 * Decides whether the consent dialog is needed and shows at most one at a time. It is needed only
 * when not suppressed, in a restricted region and not yet agreed; otherwise the listener gets
 * onSkipped. The dialog reference stays set until the dismiss listener clears it, which is what
 * allows a later showDialog call to create a new one.
 */
package app.lanmelor

import android.app.Activity
import android.content.DialogInterface
import app.region.RegionCheck
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.LocaleDefaults

class BipaConsentManager {
    private var dialog: BipaConsentDialog? = null

    private fun onDialogDismissed(dialog: DialogInterface?) {
        this.dialog = null
    }

    /**
     * A missing flag reads as false, so a fresh install counts as not agreed.
     */
    val agreed: Boolean
        get() = BipaPreferences.prefs.getBoolean(BipaConsentManager.Companion.AGREED_KEY, false)

    val isInRestrictedRegion: Boolean
        get() {
            val userCountry = LocaleDefaults.getDefaultLocale().country
            // True for mainland per RegionCheck, for CN, HK or MO from the default locale, or for
            // any non-Google Play build regardless of country.
            return RegionCheck.isMainland(userCountry) ||
                    BipaConsentManager.Companion.RESTRICTED_REGIONS.contains(userCountry) || PackageUtils.isNotGooglePlay()
        }

    fun shouldShowConsent(): Boolean {
        return !BipaConsentManager.Companion.suppressed && isInRestrictedRegion && !agreed
    }

    fun show(activity: Activity, listener: ConsentDialogListener?) {
        // Always uses the fade variant of the theme.
        showIfNeeded(activity, listener, true)
    }

    fun showIfNeeded(activity: Activity, listener: ConsentDialogListener?, fadeInOut: Boolean) {
        if (shouldShowConsent()) {
            showDialog(activity, listener, fadeInOut)
        } else {
            listener?.onSkipped()
        }
    }

    fun showDialog(activity: Activity, listener: ConsentDialogListener?, fadeInOut: Boolean) {
        // Skips silently if the activity is not alive or a dialog is already open. It does not
        // check shouldShowConsent itself.
        if (ConditionalGuards.isActivityAlive(activity) && dialog == null) {
            dialog = BipaConsentDialog(activity, listener, fadeInOut)
            dialog!!.setOnDismissListener { dialog ->
                onDialogDismissed(
                    dialog
                )
            }
            dialog!!.show()
        }
    }

    companion object {
        private val RESTRICTED_REGIONS = arrayOf("CN", "HK", "MO")

        internal const val AGREED_KEY = "PREF_KEY_BIPA_AGREE"

        private var suppressed = false


    }
}
