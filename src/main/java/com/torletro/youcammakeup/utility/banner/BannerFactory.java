/*
 * Maps an ad unit type to a banner: only the two promote-subscription types yield one, and only
 * while IAPInfo says the banner should show, so callers must handle null for every other case.
 */
package com.torletro.youcammakeup.utility.banner;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.iap.IAPInfo;

public class BannerFactory {

    @Nullable
    public static BannerPrototype create(BannerUtils.BannerAdUnitType type) {
        switch (type) {
        case LAUNCHER_PROMOTE_SUBSCRIPTION:
        case PHOTOPICKER_PROMOTE_SUBSCRIPTION:
            return IAPInfo.getInstance().shouldShowBanner() ? new PromoteSubscriptionBanner(type) : null;
        default:
            return null;
        }
    }
}
