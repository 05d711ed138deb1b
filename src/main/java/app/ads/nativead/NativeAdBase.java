package app.ads.nativead;

/** A native ad of one ad unit, and what its holder (NativeAdMediateAdapter) hears from it. */
public abstract class NativeAdBase {

    public interface Listener {
        /** The ad was seen. */
        void onAdImpressed(NativeAdBase ad);

        /** Loading failed: success false and the error's message. */
        void onAdReady(NativeAdBase ad, boolean success, String error);

        /** The ad was clicked or opened. */
        void onAdShowing(NativeAdBase ad);

        void onAdExpired(NativeAdBase ad);

        /** A new ad was loaded and can be shown. */
        void onAdDisplayed(NativeAdBase ad);
    }

    public abstract String getAdUnitId();
}
