/*
 * Controller used when interstitials are unsupported. Syncing, preparing and finishing do nothing,
 * and players are no-op sessions. The promote-subscribe screen still launches, but each launch is
 * logged.
 */
package interstitial

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.pf.common.debug.NotAnError
import com.pf.common.utility.Log

/**
 * This tag is file-private and equal to the helper's tag, so this class logs under the helper's
 * name.
 */
private const val TAG = "InterstitialHelper"

internal class NopInterstitialController : InterstitialController {
    override var bannerAdUnitType: BannerUtils.BannerAdUnitType =
        BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION

    override fun syncFromServer(bannerAdUnitType: BannerUtils.BannerAdUnitType) {
        // nop
    }

    override fun prepare(usage: Usage) {
        // nop
    }

    override fun startPromoteSubscribeActivity(context: Context, intent: Intent, usage: Usage) {
        // The NotAnError throwable is attached so the debug log records the calling stack. The
        // launch then proceeds exactly as in the native controller, usage ordinal included.
        Log.debugWithThrowable(TAG, "should not start promote subscribe at china or y4b!", NotAnError())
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
        return NoOpPlayerLifecycle()
    }

    override fun onUsageFinished(usage: Usage) {
        // nop
    }

}
