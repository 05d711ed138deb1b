/*
 * load asks AdLoader for one ad of the slot's native unit; the loaded ad is kept in a field and
 * reported through onAdDisplayed, while failure, impression and click go to onAdReady,
 * onAdImpressed and onAdShowing. buildView needs that stored ad: it inflates the layout, binds the
 * headline and call-to-action when their ids are set, attaches the ad to the NativeAdView and
 * marks the ad shown. release and setActive(false) destroy the ad, after which isLoaded is false
 * and buildView fails with AD_NULL until a new load delivers one.
 */
package app.ads.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

/**
 * One Google native ad of the slot's native unit (PFADInitParam.nativeUnitId), loaded with
 * AdLoader and shown in the unit's Google native layout (targeting.second), whose NativeAdView has
 * the id that the view binder keeps in settings.version.
 */
public class NativeAd2 extends NativeAdBase {
    /**
     * Not final: setInitParam swaps it, and getAdUnitId and buildView read whichever value is
     * current when they run.
     */
    private PFADInitParam initParam;
    @Nullable
    private Listener listener;
    @Nullable
    private NativeAd ad;
    /**
     * Set only by a successful buildView and never cleared, not even when release destroys the ad.
     */
    private boolean shown;

    public NativeAd2(@NonNull PFADInitParam initParam) {
        this.initParam = initParam;
    }

    public void setInitParam(@NonNull PFADInitParam initParam) {
        this.initParam = initParam;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getAdUnitId() {
        return initParam.nativeUnitId;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public boolean isShown() {
        return shown;
    }

    public void load(Context context) {
        // Each call builds a new loader and request; whichever ad arrives last overwrites the
        // stored one.
        new AdLoader.Builder(context, getAdUnitId())
                .forNativeAd(nativeAd -> {
                    ad = nativeAd;
                    // The listener is read when the callback fires, so one set after load still
                    // hears these events.
                    if (listener != null) {
                        listener.onAdDisplayed(this);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (listener != null) {
                            // Only failure reaches onAdReady, always with false; a successful load
                            // is reported through onAdDisplayed.
                            listener.onAdReady(NativeAd2.this, false, error.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (listener != null) {
                            listener.onAdImpressed(NativeAd2.this);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onAdShowing(NativeAd2.this);
                        }
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public PFAdViewResult buildView(@NonNull ViewGroup rootView, @Nullable View container) {
        if (ad == null) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_NULL);
        }
        // A layout id of 0 means no layout is configured, so this returns INVALID_PARAMETER before
        // anything is inflated.
        if (initParam.targeting.second == 0) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.INVALID_PARAMETER);
        }
        View view = inflateView(rootView, initParam.targeting.second);
        NativeAdView adView = view.findViewById(initParam.settings.version);
        // NO_VIEW_HOLDER when the inflated layout has no NativeAdView under the binder's id.
        if (adView == null) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_VIEW_HOLDER);
        }
        // An id of 0 skips the lookup, and a view that is missing leaves that asset unbound
        // without failing.
        TextView headline = initParam.settings.titleId != 0 ? view.findViewById(initParam.settings.titleId) : null;
        if (headline != null) {
            headline.setText(ad.getHeadline());
            adView.setHeadlineView(headline);
        }
        TextView callToAction = initParam.settings.callToActionId != 0 ? view.findViewById(initParam.settings.callToActionId) : null;
        if (callToAction != null) {
            callToAction.setText(ad.getCallToAction());
            adView.setCallToActionView(callToAction);
        }
        // Called after the asset views are assigned, so the ad is attached with those views
        // already set on the NativeAdView.
        adView.setNativeAd(ad);
        shown = true;
        return PFAdViewResult.create().setView(view);
    }

    public View inflateView(ViewGroup rootView, int layoutId) {
        // attachToRoot is false: rootView only supplies layout params, and the caller adds the
        // view itself.
        return LayoutInflater.from(rootView.getContext()).inflate(layoutId, rootView, false);
    }

    /** CachedAd's release of an ad it will not hand out: false destroys the ad. */
    public void setActive(boolean active) {
        if (!active) {
            // setActive(true) does nothing.
            release(false);
        }
    }

    /** Destroys the ad unless it is being cached for its placement (CachedAd). */
    public void release(boolean cache) {
        if (!cache && ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
