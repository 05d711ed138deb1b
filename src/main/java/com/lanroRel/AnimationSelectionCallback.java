package com.lanroRel;

/** Callbacks that the ad adapters (app open, interstitial) report their ad's life through. */
public final class AnimationSelectionCallback {
    private AnimationSelectionCallback() {
    }

    /** Events of one adapter's ad; adType is the adapter's type (30 interstitial, 31 app open). */
    public interface PatternPaletteExtra {
        void onAdRequested(int adType, String placementId, int responseSilenceTime);

        void onAdLoadFailed(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes, boolean isNetworkError, String errorDescription);

        void onAdLoadSuccess(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes);

        void onAdShown(String placementId);

        void onAdClosed();
    }
}
