/*
 * Wraps a NativeAd2 for the AdAdapter framework and keeps up to two ads: currentAd, which is
 * loading or on screen, and pendingAd, the previous one kept as a fallback. After ads SDK
 * initialization, onComplete on the main thread either takes a stored ad from CachedAd for the
 * placement or starts a new load. NativeAd2 reports back through the NativeAdBase.Listener
 * callbacks, which restore pendingAd on failure, release it once the new ad is displayed, and
 * forward events to the listener with type code 26. destroy may store the current ad in CachedAd
 * for reuse instead of fully releasing it.
 */
package ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.pf.common.utility.Log;
import com.lanroRel.AdAdapter;
import com.lanroRel.AdManager;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import app.ads.AdInitializeUtil;
import app.ads.AdUtils;
import app.ads.CachedAd;
import threading.ThreadUtils;
import app.ads.nativead.NativeAd2;
import app.ads.nativead.NativeAdBase;

import java.lang.ref.WeakReference;

public class NativeAdMediateAdapter extends AdAdapter implements NativeAdBase.Listener, AdInitializeUtil.AppStateListener
{
    /**
     * Weak reference to the last view that buildView built successfully; setContainerView and
     * release use it to destroy the NativeAdView inside it.
     */
    public WeakReference<View> containerRef;
    public NativeAd2 currentAd = null;
    public NativeAd2 pendingAd = null;
    /**
     * Milliseconds set by onAdDisplayed or copied from a cached ad, and 0 until then; hasValidAd
     * and buildView test expiry against it.
     */
    public long loadTime;
    /**
     * True from loadNewAd until onAdReady or onAdDisplayed; show starts a new load only while it
     * is false.
     */
    public boolean loading = false;

    public NativeAdMediateAdapter(@NonNull Context context, @NonNull PFADInitParam initParam, @Nullable AdManager.AdListener2 listener)
    {
        super(context, initParam, listener);
        AdInitializeUtil.initializeAds(context.getApplicationContext(), this);
    }

    public final void destroyNativeView(View nativeView)
    {
        if (nativeView != null && adSettings != null)
        {
            // adSettings.version is the id of the NativeAdView in the built layout, which is
            // destroyed before its media and child views are cleared.
            NativeAdView adView = nativeView.findViewById(adSettings.version);
            if (adView != null)
            {
                adView.destroy();
                ViewGroup mediaContainer = adView.getMediaView();
                if (mediaContainer != null)
                    mediaContainer.removeAllViews();
                adView.removeAllViews();
            }
        }
    }

    public final void releaseCurrentAd(boolean cache)
    {
        // The listener is detached so late callbacks from the released ad no longer reach this
        // adapter; cache is passed through to NativeAd2.release.
        if (currentAd != null)
        {
            currentAd.release(cache);
            currentAd.setListener(null);
            currentAd = null;
        }
    }

    public final void releasePendingAd()
    {
        if (pendingAd != null)
        {
            pendingAd.release(false);
            pendingAd.setListener(null);
            pendingAd = null;
        }
    }

    public void loadNewAd()
    {
        setShown(false);
        setAttached(false);

        // The previous ad is kept as a fallback until the new one finishes loading.
        releasePendingAd();
        // Becomes null when there was no current ad, so a failed load then leaves no ad at all.
        pendingAd = currentAd;
        loaded = false;

        currentAd = new NativeAd2(initParam);
        currentAd.setListener(this);
        currentAd.load(context);

        loading = true;
    }

    public final void loadCachedAd()
    {
        setShown(false);
        setAttached(false);
        releasePendingAd();

        CachedAd cached = CachedAd.takeAd(initParam.placement);
        // The stored entry is used only if it holds an ad that has not expired; otherwise it goes
        // to releaseAd, even when it is null, and a fresh load starts.
        if (cached != null && cached.ad != null && !cached.isExpired())
        {
            currentAd = cached.ad;
            // The reused ad takes this adapter's initParam and listener, and its load time, loaded
            // and shown state carry over.
            currentAd.setInitParam(initParam);
            currentAd.setListener(this);
            loadTime = cached.loadTime;
            loaded = currentAd.isLoaded();
            setShown(currentAd.isShown());
        }
        else
        {
            CachedAd.releaseAd(cached);
            loadNewAd();
        }
    }

    public boolean hasValidAd()
    {
        return currentAd != null && !AdUtils.isExpired(loadTime);
    }

    public final boolean shouldCacheAd()
    {
        // Caching needs an ad that was never attached on a forChild adapter with a non-empty
        // placement; with testAds it also requires loaded to be false.
        boolean result = !isAttached() && initParam != null
                && initParam.forChild && !TextUtils.isEmpty(initParam.placement);
        if (result && initParam.testAds)
            result = !loaded;
        return result;
    }

    public final void setContainerView(View container)
    {
        View old = containerRef != null ? containerRef.get() : null;
        // The old view is destroyed only when a different view replaces it, so rebuilding into the
        // same view keeps its NativeAdView.
        if (container != old)
            destroyNativeView(old);
        containerRef = container != null ? new WeakReference<>(container) : null;
    }

    @Override
    public void onAdImpressed(NativeAdBase ad)
    {
        // Reports only while loaded is false; loadNewAd resets it, and onAdReady may set it true
        // first if the ad is already loaded.
        if (!loaded)
        {
            loaded = true;
            if (listener != null)
                listener.onClicked(ad.getAdUnitId());
        }
    }

    @Override
    public void onAdReady(NativeAdBase ad, boolean success, String error)
    {
        if (!success)
        {
            // Loading failed: fall back to the previously held ad.
            releaseCurrentAd(false);
            currentAd = pendingAd;
            pendingAd = null;

            // A restored ad that was already shown gets the shown flag back; otherwise, including
            // when no fallback exists, the adapter is marked attached.
            if (currentAd != null && currentAd.isShown())
                setShown(true);
            else
                setAttached(true);
        }

        // Recomputed from whichever ad is now current, so a failure with no fallback leaves loaded
        // false.
        loaded = currentAd != null && currentAd.isLoaded();
        if (currentAd != null)
            currentAd.setListener(this);

        loading = false;
        if (listener != null)
            listener.onImpression(26, ad.getAdUnitId(), 1, 0, success, error);
    }

    @Override
    public void onAdShowing(NativeAdBase ad)
    {
        if (listener != null)
            listener.onError(26, ad.getAdUnitId());
    }

    @Override
    public void onComplete()
    {
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                active.set(false);
                // Any exception from loading is swallowed so the main-thread runnable cannot crash
                // the app.
                try
                {
                    if (initParam != null)
                    {
                        // Stored ads are reused only by forChild adapters.
                        if (initParam.forChild && CachedAd.hasAd(initParam.placement))
                            loadCachedAd();
                        else
                            loadNewAd();
                    }
                } catch (Throwable ignored)
                {
                }
            }
        });
    }

    @Override
    public void onAdExpired(NativeAdBase ad)
    {
        if (listener != null)
            listener.onProgress(26, ad.getAdUnitId(), 1);
    }

    @Override
    public void onAdDisplayed(NativeAdBase ad)
    {
        setShown(true);
        loading = false;
        loadTime = System.currentTimeMillis();
        if (listener != null)
            listener.onRequestFailed(26, ad.getAdUnitId(), 1, 1);
        // The new ad is on screen, so the fallback ad is no longer needed.
        releasePendingAd();
    }

    @Override
    public PFAdViewResult buildView(@NonNull ViewGroup rootView, @Nullable View container)
    {
        if (currentAd == null)
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_NULL);
        if (AdUtils.isExpired(loadTime))
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_EXPIRED);
        PFAdViewResult result = currentAd.buildView(rootView, container);
        // The container is recorded only when the build succeeded, so failed builds leave the
        // previous view in place.
        if (PFAdViewResult.ViewError.NO_ERROR == result.error)
            setContainerView(result.view);
        return result;
    }

    @Override
    public View inflateView(ViewGroup rootView, int adLayout)
    {
        return currentAd != null ? currentAd.inflateView(rootView, adLayout) : null;
    }

    @Override
    public void release()
    {
        AdInitializeUtil.removeCallback(this);
        View nativeView = containerRef != null ? containerRef.get() : null;
        // Only the native view is destroyed here; currentAd and pendingAd are released in destroy.
        destroyNativeView(nativeView);
        super.release();
    }

    @Override
    public void load()
    {
        // Never starts a load; it only reports a ready, unexpired ad through onWarning.
        if (loaded && hasValidAd())
        {
            if (listener != null && currentAd != null)
                listener.onWarning(26, currentAd.getAdUnitId());
        }
    }

    @Override
    public void show()
    {
        if (active.get())
        {
            Log.debug("AdMobMediateAdapter", "[reloadAd][Reject] Native ad wait for MobileAds.initialize() complete");
            return;
        }

        // A load in progress is never restarted; show starts one only when none is running.
        if (!loading)
            loadNewAd();
    }

    @Override
    public void destroy()
    {
        // Decided before releaseCurrentAd because that call nulls currentAd; a stored ad is then
        // released with cache set to true.
        boolean cache = shouldCacheAd();
        if (cache)
            CachedAd.create().setAd(currentAd).setLoadTime(loadTime).store(initParam.placement);
        releaseCurrentAd(cache);
        releasePendingAd();
    }
}
