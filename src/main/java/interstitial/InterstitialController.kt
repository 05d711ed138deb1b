/*
 * Declares the operations through which the helper drives one interstitial implementation: storing
 * the banner ad unit type from the server, preparing and finishing a usage, launching the
 * promote-subscribe screen, and creating a player session inside a fragment container. Every call
 * is annotated for the main thread.
 */
package interstitial

import android.content.Context
import android.content.Intent
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.interstitial.Usage

internal interface InterstitialController {

    /**
     * Each implementation keeps this as mutable state. The player property reads and writes the
     * same value, so setting either one changes both.
     */
    var bannerAdUnitType: BannerUtils.BannerAdUnitType

    // forwards to bannerAdUnitType
    var playerBannerAdUnitType: BannerUtils.BannerAdUnitType
        get() = bannerAdUnitType
        set(value) {
            bannerAdUnitType = value
        }

    @MainThread
    fun syncFromServer(bannerAdUnitType: BannerUtils.BannerAdUnitType)

    @MainThread
    fun prepare(usage: Usage)

    @MainThread
    fun startPromoteSubscribeActivity(context: Context, intent: Intent, usage: Usage)

    @MainThread
    fun createPlayer(
        usage: Usage,
        stateCallback: BannerShowCallback,
        eventCallback: InterstitialCallback,
        containerId: Int,
        activity: FragmentActivity,
        support: BaseFragmentActivity.Support
    ): InterstitialSession

    @MainThread
    fun onUsageFinished(usage: Usage)
}
