/*
 * Exposes Java-callable static entry points that gate each interstitial operation and forward it
 * to a single controller chosen once per process. Each entry point asserts the main thread. It
 * then skips the call unless IAPInfo says banners should show, and createPlayer also returns a
 * no-op session when usage is null. The controller is built lazily on the first forwarded call.
 * The choice between Flutter and native depends on a remote-config flag, a test override and a
 * device list, and the chosen mode is logged as an analytics event.
 */
package interstitial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import analytics.FirebaseUtils
import app.context.PfCommon
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.utility.DeviceInfo
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import threading.ThreadChecks

class InterstitialHelper {
    companion object {
        private const val TAG = "InterstitialHelper"

        /**
         * Kotlin's lazy is synchronized by default, so the selection and its tracking event happen
         * once, on the first read of controller.
         */
        private val instance = lazy { createInterstitialController() }
        private fun createInterstitialController(): InterstitialController {

            if (!isSupported()) {
                Log.debug(TAG, "InterstitialHelper use NOP since build is not YMK or is china build")
                return NopInterstitialController()
            }

            val useFlutterByRemoteConfig =
                FirebaseUtils.getBoolean(
                    PfCommon.isDebuggable(),
                    R.xml.remote_config_defaults, "A_use_flutter_interstitial", false
                )
            val useFlutterByTest: Boolean = TestConfigHelper.getInstance().isUseFlutterInterstitial
            val useNativeByDeviceModel =
                enabledFeatures.contains(DeviceInfo.DeviceModel.CURRENT)

            Log.debug(
                TAG,
                "InterstitialHelper remoteConfig use flutter=$useFlutterByRemoteConfig, test flutter=$useFlutterByTest, use native=$useNativeByDeviceModel"
            )

            // Both branches log the same event name, and only the mode value tells them apart.
            val bundle = Bundle()
            // && binds tighter than ||, so this reads as (remote && !native) || test. The test
            // override forces Flutter, and a listed device model overrides only the remote flag.
            // For example, remote=true, native=true, test=false gives native, while remote=false,
            // test=true gives Flutter.
            return if (useFlutterByRemoteConfig && !useNativeByDeviceModel || useFlutterByTest) {
                bundle.putString("mode", "Flutter_Interstitial_Mode")
                Log.debug(TAG, "event bundle=$bundle")
                FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), "Interstitial_Tracking", bundle)
                FlutterInterstitialHelper()
            } else {
                bundle.putString("mode", "Native_Interstitial_Mode")
                Log.debug(TAG, "event bundle=$bundle")
                FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), "Interstitial_Tracking", bundle)
                NativeInterstitialController();
            }
        }

        fun isSupported(): Boolean {
            return true
        }

        // isSupported under the name the promote-subscribe screen reads.
        val isInterstitialEnabled: Boolean
            get() = isSupported()

        /**
         * Reading this forces the lazy instance, so the first read is what triggers controller
         * selection.
         */
        private val controller: InterstitialController
            get() = instance.value

        // enabled devices of native interstitial
        val enabledFeatures = emptySet<DeviceInfo.DeviceModel>()

        @JvmStatic
        @MainThread
        fun createPlayer(
            usage: Usage?,
            stateCallback: BannerShowCallback,
            eventCallback: InterstitialCallback,
            containerId: Int, activity: FragmentActivity, support: BaseFragmentActivity.Support
        ): InterstitialSession {
            ThreadChecks.assertMainThread()
            // These checks short-circuit before controller is read, so a rejected call never
            // builds the controller.
            return if (!isSupported() || !IAPInfo.getInstance().shouldShowBanner() || usage == null) {
                NoOpPlayerLifecycle()
            } else controller.createPlayer(
                usage,
                stateCallback,
                eventCallback,
                containerId,
                activity,
                support
            )
        }

        @JvmStatic
        @MainThread
        fun prepare(usage: Usage) {
            ThreadChecks.assertMainThread()
            // Unlike createPlayer, this does not check isSupported. It depends on controller
            // selection having picked the no-op controller in that case.
            if (IAPInfo.getInstance().shouldShowBanner()) {
                controller.prepare(usage)
            }
        }

        @JvmStatic
        @MainThread
        fun onUsageFinished(usage: Usage) {
            ThreadChecks.assertMainThread()
            if (IAPInfo.getInstance().shouldShowBanner()) {
                controller.onUsageFinished(usage)
            }
        }

        // prepare/onUsageFinished under the names the splash screen calls (preload, then release).
        @JvmStatic
        @MainThread
        fun preload(usage: Usage) = prepare(usage)

        /**
         * Gated the same way as onUsageFinished, since it only calls that method.
         */
        @JvmStatic
        @MainThread
        fun release(usage: Usage) = onUsageFinished(usage)

        @JvmStatic
        @MainThread
        fun startPromoteSubscribeActivity(context: Context, intent: Intent, usage: Usage) {
            ThreadChecks.assertMainThread()
            if (IAPInfo.getInstance().shouldShowBanner()) {
                controller.startPromoteSubscribeActivity(
                    context,
                    intent,
                    usage
                )
            }
        }

        @JvmStatic
        @MainThread
        fun syncBannerAdUnitType(bannerAdUnitType: BannerUtils.BannerAdUnitType) {
            ThreadChecks.assertMainThread()
            // The controller keeps this type for players it creates later. While banners should
            // not show, the call is skipped and the stored type stays unchanged.
            if (IAPInfo.getInstance().shouldShowBanner()) {
                controller.syncFromServer(bannerAdUnitType)
            }
        }
    }
}
