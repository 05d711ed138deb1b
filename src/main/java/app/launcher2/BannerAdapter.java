/*
 * Feeds banner fragments to a view pager that repeats the banner list twenty times so the pager
 * can keep moving forward. Every pager position maps to a banner by taking the position modulo the
 * list size. Each instantiated fragment is recorded by position in fragments, and onBannerSelected
 * uses that map to start video on the chosen page. When liveEnabled is set, live-type banners keep
 * one fragment per banner index in retainedFragments. destroyItem leaves those fragments attached
 * and instantiateItem hands the same one back, so only clearRetainedFragments removes them.
 */
package app.launcher2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torletro.youcammakeup.utility.banner.launcher.Type;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter class for banner view pager
 */
public class BannerAdapter extends FragmentStatePagerAdapter {
    public final List<LauncherBanner> banners;

    public final FragmentManager fragmentManager;
    // Instantiated fragments, keyed by pager position.
    public final Map<Integer, Fragment> fragments = new ConcurrentHashMap<>();
    // Live banner fragments kept across page changes, keyed by banner index.
    public final Map<Integer, Fragment> retainedFragments = new ConcurrentHashMap<>();
    public final boolean liveEnabled;
    public LauncherBanner currentBanner;

    public BannerAdapter(Fragment fragment, Collection<LauncherBanner> banners, boolean liveEnabled) {
        super(fragment.getChildFragmentManager());
        // Guava's ImmutableList.copyOf takes a snapshot of the collection and rejects null
        // elements, so later changes to the caller's collection do not reach the pager.
        this.banners = ImmutableList.copyOf(banners);
        this.fragmentManager = fragment.getChildFragmentManager();
        this.liveEnabled = liveEnabled;
    }

    public long getRotatePeriod(int pagerPosition) {
        // Looks up the banner behind the pager position; with 3 banners, position 7 reads banner
        // 1's display duration.
        return banners.get(toBannerIndex(pagerPosition)).getDisplayDuration();
    }

    public boolean isVideoBanner(int pagerPosition) {
        return banners.get(toBannerIndex(pagerPosition)).hasVideo;
    }

    public final boolean isLiveBanner(int position) {
        // Only true when live banners are enabled for this adapter, so with liveEnabled false no
        // fragment is ever retained.
        return liveEnabled && Type.LIVE_BANNER == banners.get(toBannerIndex(position)).getType();
    }

    public void pauseCurrentVideo() {
        if (currentBanner != null) {
            currentBanner.stopVideo();
        }
    }

    public void resumeCurrentVideo() {
        if (currentBanner != null) {
            currentBanner.resumeVideo();
        }
    }

    public void clearRetainedFragments() {
        for (Fragment fragment : retainedFragments.values()) {
            // commitNowAllowingStateLoss removes each fragment synchronously, so the map can be
            // cleared right after, and it does not throw after the host state has been saved.
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        retainedFragments.clear();
    }

    public int indexOfBannerId(String id) {
        for (LauncherBanner launcherBanner : banners) {
            // The match ignores case and the first match wins; an ID found in no banner gives -1.
            if (launcherBanner.bannerId.equalsIgnoreCase(id)) {
                return banners.indexOf(launcherBanner);
            }
        }
        return -1;
    }

    // The names LauncherBannerManager uses for the members here and the pager adapter's.
    public int indexOf(String id) {
        return indexOfBannerId(id);
    }

    /** Rebinds the pages to the banner list. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In the case the banner list contain only one item, we return the count as 1, not 20.
        // It means the banner doesn't need to rotate in the case.
        return banners.size() != 1 ? 20 * banners.size() : 1;
    }

    @Override
    public Fragment getItem(int pagerPosition) {
        final int bannerIndex = toBannerIndex(pagerPosition);
        return banners.get(bannerIndex).createFragment();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged, and so refresh, rebuild all
        // pages from the banner list.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int pagerPosition, Object object) {

        fragments.remove(pagerPosition);
        // Live banner fragments skip the superclass removal so they stay in the fragment manager
        // for instantiateItem to reuse; only the position entry is dropped.
        final boolean liveBanner = isLiveBanner(pagerPosition);
        if (!liveBanner) {
            super.destroyItem(container, pagerPosition, object);
        }
    }

    @NotNull
    @Override
    public Object instantiateItem(ViewGroup container, int pagerPosition) {
        final boolean liveBanner = isLiveBanner(pagerPosition);
        // A retained live fragment is returned as is, without the superclass restoring or creating
        // one, and is recorded under the new position.
        if (liveBanner && retainedFragments.containsKey(toBannerIndex(pagerPosition))) {
            final Fragment fragment = retainedFragments.get(toBannerIndex(pagerPosition));
            fragments.put(pagerPosition, Objects.requireNonNull(fragment));
            return fragment;
        }

        final Object item = super.instantiateItem(container, pagerPosition);
        if (item instanceof Fragment) {
            fragments.put(pagerPosition, (Fragment) item);
            if (liveBanner) {
                // The first fragment created for a live banner is kept by banner index, so any
                // later position of the same banner reuses it.
                retainedFragments.put(toBannerIndex(pagerPosition), (Fragment) item);
            }
        }
        return item;
    }

    public final int toBannerIndex(int pagerPosition) {
        // With 3 banners, positions 0, 3 and 6 all map to banner 0; an empty list makes this throw
        // ArithmeticException.
        return pagerPosition % banners.size();
    }

    public void setPrimaryBanner(int pagerPosition, @NonNull LauncherBanner banner) {
        onBannerSelected(pagerPosition, banner);
    }

    public void onBannerSelected(int pagerPosition, @NonNull LauncherBanner banner) {
        Log.w("BannerAdapter", "banner.isVideoBanner, id: " + banner.bannerId);
        if (banner.hasVideo) {
            // The fragment is found by pager position, so it is present only if instantiateItem
            // already ran for that page.
            final Fragment fragment = fragments.get(pagerPosition);
            if (fragment instanceof BannerFragment) {
                ((BannerFragment) fragment).playVideo();
            }
            // Reference comparison: reselecting the same banner keeps it primary and just resumes
            // its video.
            if (banner != currentBanner) {
                Log.w("BannerAdapter", "isDifferent");
                pauseCurrentVideo();
                if (null != currentBanner) {
                    currentBanner.setPrimary(false);
                }
            }
            else {
                Log.w("BannerAdapter", "is the same");
            }
            banner.resumeVideo();
        }
        else {
            // A non-video banner still stops video on the previously selected banner and clears
            // that banner's primary flag.
            if (null != currentBanner) {
                pauseCurrentVideo();
                currentBanner.setPrimary(false);
            }
        }
        // Both branches end here, so the selected banner is always made primary and becomes the
        // one that later pause and resume calls act on.
        banner.setPrimary(true);
        currentBanner = banner;
    }
}
