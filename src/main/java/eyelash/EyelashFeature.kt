package eyelash

import com.pf.common.android.PackageUtils
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo

/**
 * Free-trial gate for eyelashes, by the same rules as the other per-feature gates
 * (app.dradezo.LipPlumperFeature): the cloud status says how many free exports a user gets
 * (-1 = not set by the server).
 */
object EyelashFeature {
    /** A trial can exist: the server set a status, no purchase, a YMK build outside China. */
    @JvmStatic
    fun isSupported(): Boolean =
        !CloudExportHelper.isEyelashUnset && !IAPInfo.getInstance().hasPurchased() &&
                PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    /** A supported trial that grants at least one free use. */
    @JvmStatic
    fun isEnabled(): Boolean = isSupported() && CloudExportHelper.eyelashStatus > 0
}
