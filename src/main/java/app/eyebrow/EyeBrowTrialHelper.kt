package app.eyebrow

import com.torletro.youcammakeup.utility.CloudExportHelper
import eyebrow.EyebrowFeature

/**
 * The eyebrow free trial as the eyebrow panels see it (photo EyebrowsPanel / EyebrowsPaletteAdapter,
 * camera LiveEyebrowPanel). Eligibility is eyebrow.EyebrowFeature's; the allowance is the server's
 * eyebrow status. No eyebrow use is recorded (PremiumFeatureFreeTrialUtils keeps no eyebrow feature,
 * unlike the eyeliner one of app.eyeliner.trial.EyeLinerTrialHelper).
 */
object EyeBrowTrialHelper {

    /** The user may get an eyebrow trial at all (server status set, not purchased, YMK, not China). */
    @JvmStatic
    fun isFreeTrialSupported(): Boolean = EyebrowFeature.isSupported()

    /** A supported trial that grants at least one free use. */
    @JvmStatic
    fun isTrialEnabled(): Boolean = EyebrowFeature.isEnabled()

    /** At least one free use has been recorded for a supported trial. */
    @JvmStatic
    fun isTrialStarted(): Boolean = isFreeTrialSupported() && getUsedCount() > 0

    /**
     * Free uses left: the server's allowance minus the recorded uses; 0 or less once used up
     * (FreeTrialToastHelper.formatText shows it).
     */
    @JvmStatic
    fun getTrialCount(): Int = CloudExportHelper.eyebrowStatus - getUsedCount()

    /** Recorded eyebrow uses: none, as no eyebrow use counter stands. */
    private fun getUsedCount(): Int = 0
}
