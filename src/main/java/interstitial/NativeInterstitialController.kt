/*
 * Native controller. Each player it creates is an InterstitialNativePlayer that receives the
 * current banner ad unit type. A server sync stores the new type and then builds the matching
 * banner on a computation thread. Preparing and finishing a usage do nothing, and the
 * promote-subscribe launch only tags the intent with the usage before starting it.
 */
package interstitial

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.utility.banner.BannerFactory
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.pf.common.utility.Log
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

internal class NativeInterstitialController : InterstitialController {
    override var bannerAdUnitType: BannerUtils.BannerAdUnitType = BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION

    /**
     * Sync the Banner unit with server configuration
     */
    override fun syncFromServer(bannerAdUnitType: BannerUtils.BannerAdUnitType) {
        Log.debug(TAG, "sync interstitial from server")
        // Banner creation is handed off through Completable and run on the scheduler from Schedulers, not
        // synchronously. bannerAdUnitType itself is updated here, before the hand-off.
        this.bannerAdUnitType = bannerAdUnitType
        Completable.fromAction { syncBannerAdUnitType(bannerAdUnitType) }
            .onErrorComplete()
            .subscribeOn(Schedulers.computation())
            .subscribe()
    }

    override fun prepare(usage: Usage) {
        // empty, do nothing
    }

    override fun startPromoteSubscribeActivity(context: Context, intent: Intent, usage: Usage) {
        Log.debug(TAG, "startPromoteSubscribeActivity")
        // The usage travels as its enum ordinal, so the receiving screen must map it back with the
        // same Usage order. Reordering the enum changes what is received.
        intent.putExtra("INTERSTITIAL_USAGE", usage.ordinal)
        context.startActivity(intent)
    }

    override fun createPlayer(
        usage: Usage,
        stateCallback: BannerShowCallback,
        eventCallback: InterstitialCallback,
        containerId: Int,
        activity: FragmentActivity, support: BaseFragmentActivity.Support
    ): InterstitialSession {
        Log.debug(TAG, "create NativePlayer")
        // playerBannerAdUnitType reads bannerAdUnitType, so a player gets the type stored by the
        // last syncFromServer even if that banner is still being built.
        return InterstitialNativePlayer(
            stateCallback, eventCallback, containerId, activity, support, playerBannerAdUnitType
        )
    }

    override fun onUsageFinished(usage: Usage) {
        // empty, do nothing
    }

    init {
        Log.debug(TAG, "create NativeInterstitialCtrl")
    }

    companion object {
        private const val TAG = "NativeInterstitialCtrl"

        fun syncBannerAdUnitType(bannerAdUnitType: BannerUtils.BannerAdUnitType) {
            BannerFactory.create(bannerAdUnitType)
        }
    }
}
