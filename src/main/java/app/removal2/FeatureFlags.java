package app.removal2;

import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.pf.common.android.PackageUtils;

/**
 * Object removal's free trial, read from the stored state as the other features' trials are
 * (app.dradezo's XFeature objects): the cloud export count minus the uses recorded for
 * OBJECT_REMOVAL; only users without a purchase, in the Ymk package and outside the China store
 * have a trial.
 */
final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * The trials left (the toast's count); zero or less when none are.
     */
    static int getFreeTrialInfo() {
        return CloudExportHelper.getRemovalStatus()
                - Integer.parseInt(PremiumFeatureFreeTrialUtils.INSTANCE.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL));
    }

    static boolean isEligible() {
        return !CloudExportHelper.isRemovalUnset() && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina();
    }

    static boolean isTrialAvailable() {
        return isEligible() && getFreeTrialInfo() > 0;
    }

    static boolean isTrialUsedUp() {
        return isEligible() && getFreeTrialInfo() <= 0;
    }

    /**
     * Reads the stored cloud export counts again.
     */
    static void refresh() {
        CloudExportHelper.INSTANCE.updateCloudExportStatus();
    }
}
