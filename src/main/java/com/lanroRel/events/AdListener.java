package com.lanroRel.events;

/**
 * What AdManager tells its owner about the ad it manages. Each event does nothing by default, so a
 * listener overrides only the ones it needs. The int is the ad type the event is about.
 */
public abstract class AdListener {
    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed(int adType) {
    }

    public void onAdClicked(int adType) {
    }

    public void onAdLoaded(int adType) {
    }

    public void onAdLoadFailed(int adType) {
    }

    /** The ad of that type is showing but has reported no impression yet. */
    public void onImpressionPending(int adType) {
    }
}
