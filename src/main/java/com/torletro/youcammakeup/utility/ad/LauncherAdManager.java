/*
 * Drives the launcher's ad from the host fragment's visibility. create returns a working manager
 * only when AdController.isNetworkAdAllowed() holds at that moment; otherwise it returns a manager
 * whose calls do nothing. The working manager tracks load, show and click flags set by its
 * listener callbacks, publishes ad visibility through a one-element replay subject, and uses a
 * static timer to rerun a reload after failures. Callers call onShow and onHide as the launcher
 * appears and disappears, and release last. After release the controller is null, so onShow,
 * loadAd and the timer task return early.
 */
package com.torletro.youcammakeup.utility.ad;

import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.RunnableTimer;
import com.lanroRel.AdAdapter;

import io.reactivex.subjects.ReplaySubject;

import app.ads.CacheDurations;

/**
 * A class to manage the ad displayed in launcher activity. The ad display and hide will be controlled by the launcher activity
 * lifecycle.
 *
 */
public abstract class LauncherAdManager {
    /**
     * use to trigger ad loading.
     */
    public abstract void onShow();

    /**
     * use to stop ad loading.
     */
    public abstract void onHide();

    /**
     * Once this is called, the instance should be invalid and not able to use anymore.
     */
    public abstract void release();

    /**
     * The check runs only here, so a disabled manager stays inert even if ads become allowed
     * later.
     */
    public static LauncherAdManager create(Fragment fragment) {
        if (AdController.isNetworkAdAllowed()) {
            return new ActiveLauncherAdManager(fragment);
        } else { // stop loading ad.
            return new DisabledLauncherAdManager();
        }
    }

    public static class DisabledLauncherAdManager extends LauncherAdManager {
        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void release() {

        }
    }

    /**
     * The timer is static and shared by every instance. Each constructor replaces its task with
     * that instance's checkVisibleTask, and any instance's release clears it.
     */
    public static class ActiveLauncherAdManager extends LauncherAdManager {
        // restarts ad loading after a failed or rejected load
        public static final RunnableTimer timer = new RunnableTimer(CacheDurations.timeoutMillis);

        // debug logging is disabled
        public static void logDebug(String msg) {
        }

        /**
         * Holds only the latest value, so a late subscriber receives the most recent true or false
         * rather than the whole history.
         */
        public final ReplaySubject<Boolean> visibilitySubject = ReplaySubject.createWithSize(1);

        public final Fragment fragment;
        /**
         * Set by onShow and cleared by onHide; showIfVisible and the reward callback check it
         * before resuming the timer.
         */
        public boolean launcherVisible;

        /**
         * Set when the listener's onAdShown fires; the next onShow consumes it to force an
         * immediate reload.
         */
        public boolean adClicked;

        /**
         * adLoaded is set by onAdClosed or by a successful check in loadAd, and lets loadAd skip
         * loading again; adShown is set by onAdReward.
         */
        public boolean adLoaded;
        public boolean adShown;

        public AdController adController = new AdController();

        public final AdEventListener adListener = new AdEventListener() {
            @Override
            public void onAdLoaded() {
                logDebug("onAdImpression");
            }

            @Override
            public void onAdError(int code) {
                logDebug("onAdLoadFailed");
                resetAd();
            }

            // Handles this callback as a click: it marks adClicked and sends a launcher tile click
            // event.
            @Override
            public void onAdShown( int screen) {
                logDebug("onAdClick");
                adClicked = true;
                new YMKLauncherEvent.LauncherEventBuilder()
                        .withTileType(YMKLauncherEvent.TileType.AD_TILE)
                        .withOperation(YMKLauncherEvent.Operation.CLICK)
                        .withSection(YMKLauncherEvent.Section.TILE)
                        .send();
            }

            // Marks the ad as shown and publishes true, then resumes the timer if the launcher is
            // visible.
            @Override
            public void onAdReward( int amount) {
                logDebug("onAdShow");
                adShown = true;
                visibilitySubject.onNext(true);
                if (launcherVisible) {
                    showIfVisible();
                }
            }

            @Override
            public void onAdFailed( int error) {
                logDebug("onRejectLoad");
                resetAd();
            }

            @Override
            public void onAdExpired( int errorCode) {
                logDebug("onAdExpired");
            }

            // A server callback is the only path in this class that calls loadAd.
            @Override
            public void onServerCallback() {
                logDebug("onServerCallback");
                loadAd();
            }

            @Override
            public void onAdClosed( int errorCode) {
                logDebug("onAdLoaded");
                adLoaded = true;
            }

            // Used by both failure callbacks: starts the static timer so checkVisibleTask retries
            // later, and publishes false to subscribers.
            public final void resetAd() {
                timer.start();
                visibilitySubject.onNext(false);
            }
        };

        /**
         * Runs from the timer or directly from onShow. It reloads only while the controller still
         * exists and the fragment passes the guard, so a released manager or an invalid fragment
         * is skipped.
         */
        public final Runnable checkVisibleTask = new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    if (ConditionalGuards.fragmentCondition(fragment).isValid()) {
                        adController.reloadAd();
                    }
                }
            }
        };

        public ActiveLauncherAdManager(Fragment fragment) {
            this.fragment = fragment;
            timer.setTask(checkVisibleTask);
        }

        @Override
        public void onShow() {
            logDebug("Launcher Show");

            launcherVisible = true;
            if (adController == null) {
                return;
            }
            // After a click, the next onShow stops the pending timer and reloads at once instead
            // of reusing the clicked ad.
            if (adClicked) {
                adClicked = false;
                timer.stop();
                checkVisibleTask.run();

            } else {
                if (adShown) {
                    showIfVisible();
                } else {
                    // Nothing has been shown yet, so the controller is asked to show whatever it
                    // has ready.
                    adController.showAdIfReady(adListener);
                }
            }
        }

        @Override
        public void onHide() {
            launcherVisible = false;
            logDebug("Launcher Hide");
            // Pauses rather than stops, so showIfVisible can resume the timer when the launcher
            // returns.
            timer.pause();
        }

        /**
         * Releases and nulls the controller only once, so a second release skips that step; later
         * onShow, loadAd and timer runs see null and return.
         */
        @Override
        public void release() {
            if (adController != null) {
                adController.release(null);
                adController = null;
            }
            timer.setTask(null);
        }

        /**
         * Returns early when ads are not allowed, the manager has been released, or the fragment
         * fails the guard.
         */
        public final void loadAd() {
            if (!AdController.isNetworkAdAllowed())
                return ;
            if (adController == null) {
                return ;
            }
            if (!ConditionalGuards.fragmentCondition(fragment).isValid()) {
                return ;
            }
            // 已經載入過不用再呼叫廣告。
            if (adLoaded) {
                adController.setAdListener(adListener);
                adController.showAdIfReady(adListener);
                return ;
            }

            // The adapter is checked right after loadMainAd. If it is not loaded yet, false is
            // published and the listener is not attached here.
            adController.loadMainAd();

            AdAdapter adapter = adController.getPfAdView();
            if (adapter != null && adapter.isLoaded()) {
                adLoaded = true;
                adController.setAdListener(adListener);
                adController.showAdIfReady(adListener);
            } else {
                visibilitySubject.onNext(false);
            }
        }

        /**
         * Resumes the timer only when the launcher is visible and the ad has been shown; otherwise
         * it does nothing.
         */
        public final void showIfVisible() {
            if (launcherVisible && adShown) {
                timer.resume();
            }
        }
    }
}
