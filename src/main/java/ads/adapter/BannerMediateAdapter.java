/*
 * Wraps a Google Mobile Ads AdView as a banner for the AdAdapter framework. The constructor
 * registers for ads SDK initialization. When onComplete runs, it clears the active flag on the
 * main thread and calls loadBanner, which builds a fresh AdView with the shared listener and
 * request. Load results arrive through adListener, which updates the shown and attached flags and
 * forwards events to the AdListener2 listener with type code 29 and the ad unit id from
 * initParam.region. buildView later inflates the host layout and moves the AdView into it, show
 * requests again in place, and release detaches and destroys the view.
 */
package ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.pf.common.utility.Log;
import com.lanroRel.AdAdapter;
import com.lanroRel.AdManager;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import app.ads.AdErrorMessages;
import app.ads.AdInitializeUtil;
import app.ads.AdNetworkNames;
import app.ads.AdUtils;
import threading.ThreadUtils;
import app.ui.AdLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerMediateAdapter extends AdAdapter implements AdInitializeUtil.AppStateListener
{
    /**
     * Created by loadBanner and null before the first load, after a load that threw, and after
     * release; buildView, show, onPause and onResume all check it for null.
     */
    public AdView adView;
    /**
     * Resolved from the mediation adapter class name on each successful load; empty until then,
     * which onAdInteracted logs as "Unknown".
     */
    public String adType = "";
    /**
     * Set to true by the first interaction in onAdInteracted and back to false by onAdLoaded;
     * loadBanner and show never change it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * One listener instance is set on every AdView that loadBanner creates, so its callbacks
     * always act on the current adView field.
     */
    public final AdListener adListener = new AdListener()
    {
        // Reports the first click or open after each load only once.
        public final void onAdInteracted()
        {
            AdLogger.showDebug("Banner ad type : " + (!TextUtils.isEmpty(adType) ? adType : "Unknown"));
            if (listener != null && loading.compareAndSet(false, true))
                listener.onError(29, initParam.region);
        }

        @Override
        public void onAdClicked()
        {
            onAdInteracted();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError)
        {
            setShown(false);
            setAttached(true);
            // The preload argument is true only when the error code is 2; any other code passes
            // false.
            boolean preload = 2 == loadAdError.getCode();
            if (listener != null)
                listener.onImpression(29, initParam.region, 1, 0, preload, AdErrorMessages.getMessage(loadAdError.getCode()));
        }

        @Override
        public void onAdLoaded()
        {
            setShown(true);
            if (adView != null)
            {
                ResponseInfo info = adView.getResponseInfo();
                // getResponseInfo can return null, so the class name falls back to null and then
                // to the empty string before the network lookup.
                String className = info != null ? info.getMediationAdapterClassName() : null;
                AdUtils.logInfo("[BannerMediateAdapter] MediationAdapterClassName:" + className);
                className = className == null ? "" : className;
                adType = AdNetworkNames.getNetworkName(className);
            }

            // Re-arms onAdInteracted so the first click or open after this load is reported again.
            loading.set(false);
            if (listener != null)
                listener.onRequestFailed(29, initParam.region, 1, 1);
        }

        @Override
        public void onAdOpened()
        {
            onAdInteracted();
        }
    };

    /**
     * Built once and reused for every loadAd call, both in loadBanner and in show.
     */
    public final AdRequest adRequest = new AdRequest.Builder().build();
    /**
     * Held weakly so the adapter does not keep the Activity alive; once it is cleared, loadBanner
     * creates no view and reports a failed load.
     */
    public WeakReference<Activity> activityRef;
    public AdSize adSize;

    public BannerMediateAdapter(@NonNull Activity activity, @NonNull PFADInitParam initParam, @Nullable AdManager.AdListener2 listener)
    {
        super(activity.getApplicationContext(), initParam, listener);
        this.activityRef = new WeakReference<>(activity);
        AdInitializeUtil.initializeAds(activity.getApplicationContext(), this);
    }

    /**
     * Memoised: the first call fixes adSize, and later calls return it whatever arguments they
     * pass, so a later change to initParam.size has no effect. An unmapped size throws
     * IllegalArgumentException, which loadBanner catches and reports as a failed load.
     */
    public final AdSize getAdSize(PFADInitParam.BannerSize type, int retryCount)
    {
        if (adSize != null)
            return adSize;
        switch (type)
        {
            case LARGE_BANNER:
                adSize = AdSize.LARGE_BANNER;
                break;
            case BANNER:
                adSize = AdSize.BANNER;
                break;
            case FULL_BANNER:
                adSize = AdSize.FULL_BANNER;
                break;
            case MEDIUM_RECTANGLE:
                adSize = AdSize.MEDIUM_RECTANGLE;
                break;
            // The adaptive size depends on the display at the first call and is cached like the
            // fixed sizes.
            case ADAPTIVE:
                adSize = createAdaptiveSize(retryCount);
                break;
            default:
                Log.error("BannerMediateAdapter", "Unknown Ad size");
                throw new IllegalArgumentException("Banner size is not supported");
        }
        return adSize;
    }

    public final void detachAdView()
    {
        if (adView != null)
        {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null)
                parent.removeView(adView);
        }
    }

    // Width in dp: the given width in pixels, or the screen width when none is given.
    public final AdSize createAdaptiveSize(int retryCount)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Example: with 0 given, widthPixels 1080 and density 2.75 give 392 dp (392.7 truncated);
        // a given 720 gives 261 dp.
        int adWidth = retryCount > 0 ? retryCount : displayMetrics.widthPixels;
        int sizeWidth = (int) (adWidth / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, sizeWidth);
    }

    /**
     * Resets both flags, then creates a new AdView and starts loading it, reporting progress
     * afterwards and a failed impression when no view could be started.
     */
    public void loadBanner()
    {
        boolean load = false;
        setShown(false);
        setAttached(false);
        try
        {
            Activity activity = activityRef.get();
            if (activity != null)
            {
                // Uses the application context so the view does not hold the Activity.
                adView = new AdView(activity.getApplicationContext());
                adView.setAdListener(adListener);
                AdSize size = getAdSize(initParam.size, initParam.retryCount);
                adView.setAdSize(size);
                adView.setAdUnitId(initParam.region);
                adView.loadAd(adRequest);
                load = true;
            }
        } catch (Throwable e)
        {
            // Any throw, including the unsupported-size exception, destroys the partly built view
            // and reports progress plus a failed impression; the return skips the reporting below
            // so neither event is sent twice.
            try
            {
                if (adView != null)
                {
                    adView.destroy();
                    adView = null;
                }
            } finally
            {
                if (listener != null)
                {
                    listener.onProgress(29, initParam.region, 1);
                    listener.onImpression(29, initParam.region, 1, 0, false, "Load banner ad failed");
                }
            }
            return;
        }

        if (listener != null)
        {
            listener.onProgress(29, initParam.region, 1);
            // load stays false only when the Activity has already been collected.
            if (!load)
                listener.onImpression(29, initParam.region, 1, 0, false, "Load banner ad failed");
        }
    }

    @Override
    public void onComplete()
    {
        // AdView creation and loading happen inside this runnable on the main thread.
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing active lets later show calls get past their guard.
                active.set(false);
                if (initParam != null)
                    loadBanner();
            }
        });
    }

    @Override
    public PFAdViewResult buildView(@NonNull ViewGroup rootView, @Nullable View container)
    {
        // targeting.third is inflated below as a layout resource, so 0 means there is no layout to
        // build.
        if (initParam.targeting.third == 0)
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.INVALID_PARAMETER);
        if (adSettings == null)
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_VIEW_HOLDER);
        if (adView == null)
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_VIEW_HOLDER);
        View view = LayoutInflater.from(rootView.getContext()).inflate(initParam.targeting.third, rootView, false);
        // adSettings.depth is the id of the ViewGroup that receives the banner inside the inflated
        // layout.
        ViewGroup adHolder = view.findViewById(adSettings.depth);
        if (adHolder == null)
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.BANNER_CONTAINER_NOT_FOUND);
        // A View can have only one parent, so addView would throw IllegalStateException if the
        // AdView were still attached elsewhere.
        detachAdView();
        adHolder.addView(adView);
        PFAdViewResult result = PFAdViewResult.create().setView(view);
        if (listener != null)
            listener.onClicked(initParam.region);
        return result;
    }

    @Override
    public View inflateView(ViewGroup rootView, int adLayout)
    {
        // Only looks up an existing view by id inside rootView; nothing is inflated here.
        return rootView != null ? rootView.findViewById(adLayout) : null;
    }

    @Override
    public void load()
    {
    }

    @Override
    public void release()
    {
        AdInitializeUtil.removeCallback(this);
        detachAdView();
        if (adView != null)
        {
            adView.destroy();
            adView = null;
        }
        // After this, activityRef is null, so a later loadBanner throws inside its try and reports
        // a failed load.
        if (activityRef != null)
        {
            activityRef.clear();
            activityRef = null;
        }
        super.release();
    }

    @Override
    public void onResume()
    {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void show()
    {
        // active stays true until onComplete clears it, so show does nothing before SDK
        // initialization finishes.
        if (active.get())
        {
            Log.debug("BannerMediateAdapter", "[reloadAd][Reject] App open ad wait for MobileAds.initialize() complete");
            return;
        }
        // Without a view it does a full build; otherwise it reuses the AdView and requests again,
        // skipping the request while one is still loading.
        if(adView == null) {
            loadBanner();
        } else {
            if(!adView.isLoading()) {
                setShown(false);
                setAttached(false);
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void onPause()
    {
        if (adView != null)
            adView.pause();
    }
}
