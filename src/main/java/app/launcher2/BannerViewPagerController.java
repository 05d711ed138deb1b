/*
 * Rotates the launcher banners automatically by moving a main and a shadow pager to the same item
 * on a timer posted through Globals. Each rotateTask run steps one page forward, or jumps back to
 * the middle of the repeated range at the last page. It then marks the shown banner selected and
 * reschedules itself using that banner's display duration. Video banners schedule nothing, so
 * rotation waits until advanceNow or resume is called. release cancels the timers, clears both
 * adapters' retained fragments and page listeners, and removes the shared layout listener.
 */
package app.launcher2;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.torletro.youcammakeup.Globals;
import com.pf.common.utility.ActivityState;
import com.pf.common.utility.Log;

/**
 * Controller class for banner view pager.
 * It maintains two view pagers, a main one and a shadow one, and keeps both at the same item.
 */
public class BannerViewPagerController {
    public final String tag = "LauncherBannerViewPagerCtrl";
    public final ViewPager bannerPager;
    public final ViewPager shadowPager;
    public final BannerAdapter bannerAdapter;
    public final BannerAdapter shadowAdapter;
    public final Activity activity;

    public BannerViewPagerController(Activity activity,
                              ViewPager bannerPager,
                              ViewPager shadowPager,
                              BannerAdapter adapter,
                              BannerAdapter shadowAdapter) {
        this.activity = activity;
        this.bannerPager = bannerPager;
        this.shadowPager = shadowPager;
        this.bannerAdapter = adapter;
        this.shadowAdapter = shadowAdapter;
    }

    /**
     * Advances one page without rescheduling; the checks keep it from acting on a dead activity or
     * a single-page pager.
     */
    public final Runnable initialRotateTask = new Runnable() {
        @Override
        public void run() {
            if(ActivityState.activityCondition(activity).isAlive()
                    && null != bannerPager.getAdapter()
                    && bannerPager.getAdapter().getCount() > 1) {
                advanceBannerPager();
            }
        }
    };

    public final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if(ActivityState.activityCondition(activity).isAlive()
                    && null != bannerPager.getAdapter()
                    && bannerPager.getAdapter().getCount() > 1) {
                if ((bannerAdapter.getCount() - 1) <= bannerPager.getCurrentItem()) {
                    // At the end of the adapter, jump back to the middle of the page range.
                    int midPoint = bannerAdapter.banners.size() * 10;
                    bannerPager.setCurrentItem(midPoint, false);
                    shadowPager.setCurrentItem(midPoint, false);
                } else {
                    // A hidden pager keeps its item, but the task still reschedules below.
                    if (bannerPager.isShown()) {
                        int nextItem = bannerPager.getCurrentItem() + 1;
                        bannerPager.setCurrentItem(nextItem, false);
                        shadowPager.setCurrentItem(nextItem, false);
                    }
                }

                showCurrentBanner();
                scheduleRotation();

            }
        }
    };

    public void release() {
        cancelRotation();
        bannerAdapter.clearRetainedFragments();
        shadowAdapter.clearRetainedFragments();
        bannerPager.clearOnPageChangeListeners();
        shadowPager.clearOnPageChangeListeners();
        if (LauncherBannerManager.layoutListener != null) {
            bannerPager.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(LauncherBannerManager.layoutListener);
            shadowPager.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(LauncherBannerManager.layoutListener);
            LauncherBannerManager.layoutListener = null;
        }
    }

    public final void advanceBannerPager() {
        // A hidden pager is not moved and no banner is selected.
        if (!bannerPager.isShown()) {
            return;
        }
        int nextItem = bannerPager.getCurrentItem() + 1;
        bannerPager.setCurrentItem(nextItem, false);
        shadowPager.setCurrentItem(nextItem, false);
        showCurrentBanner();
    }

    public void scheduleRotation() {
        // A video banner gets no timer; rotation continues only through advanceNow or resume.
        if (!bannerAdapter.isVideoBanner(bannerPager.getCurrentItem())) {
            scheduleNextBanner();
        }
    }

    public final void scheduleNextBanner() {
        long nextBannerDu = bannerAdapter.getRotatePeriod(bannerPager.getCurrentItem());
        // A duration of zero or less schedules nothing, so such a banner stays until it is moved
        // another way.
        if (nextBannerDu > 0) {
            // Cancelling first keeps only one rotation pending, and it also removes a pending
            // initialRotateTask.
            cancelRotation();
            Globals.postDelayed(rotateTask, nextBannerDu);
            Log.w(tag, "Show next banner. RotatePeriod: " + nextBannerDu + ". Pager index: " + bannerPager.getCurrentItem());
        }
    }

    public void advanceNow() {
        advanceBannerPager();
        scheduleRotation();
    }

    public void startRotation() {
        long initialRotateDu = bannerAdapter.getRotatePeriod(bannerPager.getCurrentItem());
        // scheduleNextBanner below cancels both tasks before posting, so with a positive period
        // the initial task is replaced by rotateTask with the same delay.
        Globals.postDelayed(initialRotateTask, initialRotateDu);
        scheduleNextBanner();
    }

    public void resume() {
        showCurrentBanner();
        scheduleRotation();
    }

    public void cancelRotation() {
        Globals.removeCallbacks(rotateTask);
        Globals.removeCallbacks(initialRotateTask);
    }

    public final void showCurrentBanner() {
        // Guards the modulo below, which would throw on an empty banner list.
        if (bannerAdapter.getCount() <= 0) {
            return;
        }
        LauncherBanner banner = bannerAdapter.banners.get(bannerPager.getCurrentItem() % bannerAdapter.banners.size());
        bannerAdapter.onBannerSelected(bannerPager.getCurrentItem(), banner);
    }


}
