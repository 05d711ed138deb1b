package adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanroRel.AdManager;
import com.lanroRel.PFADInitParam;
import com.lanroRel.events.AdCallback;

import ads.adapter.BannerMediateAdapter;

/**
 * The ad slot's default adapter (AdManager's types 20 and 29): the banner adapter, whose events
 * reach the slot's AdCallback through {@link CallbackListener}.
 */
public class DefaultAdAdapter extends BannerMediateAdapter {

    public DefaultAdAdapter(@NonNull Activity activity, @NonNull PFADInitParam initParam, @Nullable AdCallback callback) {
        super(activity, initParam, callback != null ? new CallbackListener(callback) : null);
    }

    /**
     * Hands an adapter's listener events on to an AdCallback. The adapters report under the
     * listener's names (BannerMediateAdapter, NativeAdMediateAdapter): onProgress when an ad is
     * requested, onRequestFailed when one is loaded, onImpression when loading failed, onClicked when
     * the ad is seen, onError when it is clicked or opened, onWarning when a load finds an ad still
     * loaded.
     */
    public static final class CallbackListener extends AdManager.AdListener2 {
        private final AdCallback callback;

        public CallbackListener(@NonNull AdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoaded() {
            // No adapter reports it; it names no ad type or slot.
        }

        @Override
        public void onRequestFailed(int adType, String placementId, int silenceTime, int failTimes) {
            callback.onAdLoaded(adType, placementId, silenceTime, failTimes);
        }

        @Override
        public void onImpression(int adType, String placementId, int silenceTime, int failTimes, boolean networkError, String error) {
            callback.onAdLoadFailed(adType, placementId, silenceTime, failTimes, networkError, error);
        }

        @Override
        public void onClicked(String placementId) {
            callback.onAdImpression(placementId);
        }

        @Override
        public void onError(int adType, String placementId) {
            callback.onAdClicked(adType, placementId);
        }

        @Override
        public void onWarning(int adType, String placementId) {
            callback.onAdLoaded(adType, placementId, 0, 0);
        }

        @Override
        public void onProgress(int adType, String placementId, int silenceTime) {
            callback.onAdRequested(adType, placementId, silenceTime);
        }
    }
}
