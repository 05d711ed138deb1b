package app.taller

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

/**
 * The taller room's premium state, read from the stored purchase state only: taller is locked (the
 * store opens instead of applying, and the premium button shows) for users without a purchase, in
 * the Ymk package and outside the China store, as the other rooms' features are.
 */
object TallerIapHelper {
    @JvmStatic
    fun isLocked(): Boolean =
        !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun shouldShowPremiumButton(): Boolean = isLocked()
}
