/*
 * Listener for ad lifecycle events reported by ad type, plus the server callback inherited from
 * AdConfig.
 */
package com.torletro.youcammakeup.utility.ad;

public interface AdEventListener extends AdConfig.ServerCallback {
    void onAdShown(int adType);

    void onAdClosed(int adType);

    void onAdExpired(int adType);

    void onAdLoaded();

    void onAdFailed(int adType);

    void onAdReward(int adType);

    void onAdError(int adType);
}
