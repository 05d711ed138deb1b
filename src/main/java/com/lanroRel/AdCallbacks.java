package com.lanroRel;

import com.lanroRel.events.AdListener;

/** Listeners that screens hand to AdController, which passes them on to its AdManager. */
public final class AdCallbacks {
    private AdCallbacks() {
    }

    /**
     * AdManager's AdListener under the names the screens use: an impression, a click and a close
     * arrive as onImpression, onAdClick and onAdClosed.
     */
    public abstract static class Listener extends AdListener {
        public void onImpression() {
        }

        public void onAdClick(int adType) {
        }

        public void onAdClosed() {
        }

        public void onRejectLoad(int adType) {
        }

        public void onAdExpired(int adType) {
        }

        @Override
        public final void onAdImpression() {
            onImpression();
        }

        @Override
        public final void onAdClicked(int adType) {
            onAdClick(adType);
        }

        @Override
        public final void onAdClosed(int adType) {
            onAdClosed();
        }
    }
}
