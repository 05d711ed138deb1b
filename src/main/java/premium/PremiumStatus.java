package premium;

import com.torletro.youcammakeup.utility.iap.IAPInfo;

/** Whether the user has the app's premium features: a purchase or a running subscription (see IAPInfo). */
public final class PremiumStatus {

    private PremiumStatus() {
    }

    public static boolean isPremium() {
        return !IAPInfo.getInstance().isFreeTier();
    }

    /** Same as {@link #isPremium()}. */
    public static boolean isUnlocked() {
        return isPremium();
    }
}
