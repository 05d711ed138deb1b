package com.lanroRel.events;

import com.lanroRel.AnimationSelectionCallback;

/**
 * What AdManager hears from its ad adapter. The adapters report through the
 * AnimationSelectionCallback.PatternPaletteExtra names; those arrive here as the same events.
 */
public interface AdCallback extends AnimationSelectionCallback.PatternPaletteExtra {
    void onAdImpression(String placementId);

    void onAdClosed(int adType, String placementId);

    void onAdOpened();

    void onAdClicked(int adType, String placementId);

    @Override
    void onAdRequested(int adType, String placementId, int responseSilenceTime);

    @Override
    void onAdLoadFailed(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes, boolean isNetworkError, String errorDescription);

    void onAdLoaded(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes);

    @Override
    default void onAdLoadSuccess(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes) {
        onAdLoaded(adType, placementId, pubSilenceTime, pubLoadFailTimes);
    }

    @Override
    default void onAdShown(String placementId) {
        onAdImpression(placementId);
    }

    /** The adapters close without naming their type or placement. */
    @Override
    default void onAdClosed() {
        onAdClosed(0, null);
    }
}
