/*
 * Builds the ordered list of banners the launcher shows and numbers them. Banners with a local
 * drawable replace all others. Otherwise unavailable banners are dropped, as are
 * subscription-denied ones once a purchase exists, and the shared ad banner is slotted in when ad
 * overriding is enabled. The static LauncherBannerManager.pendingOverride flag records whether the
 * ad banner was added, and the model banner fills an otherwise empty result.
 */
package app.launcher2;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.ad.AdEventListener;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.LinkedList;
import java.util.List;

public class BannerFilter {
    public final List<LauncherBanner> banners;

    public BannerFilter(List<LauncherBanner> banners, AdEventListener adController, boolean isAdOverridingEnabled) {
        this.banners = filterBanners(banners, adController, isAdOverridingEnabled);
    }

    public List<LauncherBanner> assignPositions() {
        for (int i = 0; i < banners.size(); ++i) {
            final LauncherBanner e = banners.get(i);
            // Positions are 1-based and paired with the total, so 3 banners get (1,3), (2,3) and
            // (3,3); the banners are changed in place.
            e.setSize(i + 1, banners.size());
        }
        return banners;
    }

    public static List<LauncherBanner> filterBanners(Iterable<LauncherBanner> source, AdEventListener adController, boolean isAdOverridingEnabled) {
        List<LauncherBanner> availableBanners = new LinkedList<>();

        // Banners with a local drawable are used on their own.
        for (LauncherBanner e : source) {
            if (LauncherBannerManager.mapLocalBannerName(e.bannerId) != null) {
                availableBanners.add(e);
            }
        }

        if (!availableBanners.isEmpty()) {
            return availableBanners;
        }

        final List<String> launcherBannerLastSeenIdSequence = PreferenceHelper.getLauncherBannerLastSeenIdSequence();
        // The last entry of the stored sequence is taken as the last seen ID.
        String lastSeenId = CollectionUtils.isCollectionEmpty(launcherBannerLastSeenIdSequence) ? "" : launcherBannerLastSeenIdSequence.get(launcherBannerLastSeenIdSequence.size() - 1);

        // Reset before the scan so the flag reflects only this call.
        LauncherBannerManager.pendingOverride = false;

        // The ad banner follows the last seen banner, or goes first if none of them matched.
        for (LauncherBanner banner : source) {
            // && binds tighter than ||, so a banner is skipped when it is unavailable, or when it
            // is denied by subscription and a purchase exists.
            if (banner.isDeniedBySubscription() && IAPInfo.getInstance().hasPurchased() || !banner.isAvailable()) {
                continue;
            }
            availableBanners.add(banner);
            // The ad banner goes right after the banner whose ID equals the last seen one; for
            // example, last seen B in A, B, C gives A, B, ad, C.
            if (isAdOverridingEnabled && TextUtils.equals(banner.bannerId, lastSeenId)) {
                final LauncherBanner adBanner = LauncherBanner.adBanner;
                adBanner.setAdController(adController);
                availableBanners.add(adBanner);
                LauncherBannerManager.pendingOverride = true;
            }
        }

        // When no banner matched the last seen ID, the ad banner goes to index 0.
        if (!LauncherBannerManager.pendingOverride && isAdOverridingEnabled) {
            final LauncherBanner adBanner = LauncherBanner.adBanner;
            adBanner.setAdController(adController);
            availableBanners.add(0,adBanner);
            LauncherBannerManager.pendingOverride = true;
        }

        if (availableBanners.isEmpty()) {
            Log.w("LauncherBannerFilter", "available banner is empty, use default banner");
            availableBanners.add(LauncherBanner.modelBanner);
        }
        return availableBanners;
    }

}
