/*
 * Hosts one 320x50 banner in a FrameLayout that stays hidden until a request starts. A run loop on
 * the main handler starts on attach and on window-visibility changes and repeats once per second.
 * It pauses or resumes the banner based on LocalAds permission, full-screen ads or forms, and
 * window focus. It makes the request once the parent offers at least 320dp of width. Events
 * reports load results back through a weak reference, and clear removes the banner on failure,
 * timeout, lost permission or detach.
 */
package com.lanvaria.magicads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

public final class HomeBannerAdSlot extends FrameLayout implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdView banner;
    private boolean attached;
    private boolean loading;
    /**
     * Allows one request per attachment; onAttachedToWindow resets it.
     */
    private boolean attempted;
    /**
     * Start time of the pending request, used for the 60-second timeout in run.
     */
    private long requestTime;
    private boolean paused;

    public HomeBannerAdSlot(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Starts GONE, so no empty space is reserved before a banner exists.
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        attempted = false;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(this);
        clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        schedule();
        // Pauses right away when the window hides, because run returns early while not visible and
        // would not pause the banner.
        if (banner != null && visibility != VISIBLE && !paused) {
            banner.pause();
            paused = true;
        }
    }

    @Override
    public void run() {
        if (!attached) return;
        Activity activity = LocalAds.activity(getContext());
        if (!LocalAds.alive(activity)) {
            clear();
            return;
        }
        if (getWindowVisibility() != VISIBLE) return;

        boolean permitted = permitted();
        // Losing permission destroys an existing banner. attempted stays true, so no new request
        // is made until the view is attached again.
        if (banner != null && !permitted) clear();
        LocalAds ads = LocalAds.instance;
        // The banner runs only while permitted, with no app-open ad or form on screen and the
        // window focused.
        boolean active = permitted
                && !ads.showing
                && !ads.formShowing
                && hasWindowFocus();

        if (banner != null) {
            if (active && paused) {
                banner.resume();
                paused = false;
            } else if (!active && !paused) {
                banner.pause();
                paused = true;
            }
        }

        // A load not reported within 60 s is abandoned. clear resets loading, so this fires only
        // once.
        if (loading && SystemClock.elapsedRealtime() - requestTime >= 60000L) {
            Log.w("HomeBannerAd", "Banner request timed out");
            clear();
        }

        // Request the banner once, when the slot is wide enough for 320dp.
        if (!attempted && active && getParent() instanceof View) {
            View parent = (View) getParent();
            // Available width is the parent's content width less this slot's margins. For example,
            // a 1080 px parent with 48 px padding on each side leaves 984 px, which is enough at
            // density 3, where 320dp is 960 px.
            int available = parent.getWidth()
                    - parent.getPaddingLeft()
                    - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) lp;
                available -= margins.leftMargin + margins.rightMargin;
            }
            if (available >= dp(320)) {
                attempted = true;
                loading = true;
                requestTime = SystemClock.elapsedRealtime();
                try {
                    banner = new AdView(activity);
                    AdView view = banner;
                    view.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                    view.setAdSize(new AdSize(320, 50));
                    view.setAdListener(new Events(this, view));
                    addView(view, new LayoutParams(dp(320), dp(50), Gravity.CENTER));
                    // Made visible before loadAd, so the slot is laid out while the ad loads.
                    setVisibility(VISIBLE);
                    view.loadAd(new AdRequest.Builder().build());
                    Log.d("HomeBannerAd", "320x50 test banner request started");
                } catch (RuntimeException error) {
                    Log.e("HomeBannerAd", "Banner request failed", error);
                    clear();
                }
            }
        }

        // Polling continues until a request is made, and afterwards only while a banner exists.
        // After a failed or cleared load, the loop stops until the view is attached again.
        if (!attempted || banner != null) {
            handler.postDelayed(this, 1000L);
        }
    }

    private boolean permitted() {
        LocalAds ads = LocalAds.instance;
        return ads != null && ads.initialized && ads.allowed();
    }

    /**
     * Resets state, removes and hides the view, then destroys the old banner. It also works when
     * no banner exists.
     */
    private void clear() {
        AdView view = banner;
        banner = null;
        loading = false;
        paused = false;
        removeAllViews();
        setVisibility(GONE);
        if (view != null) view.destroy();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void schedule() {
        // Guards against the handler field being uninitialized if this runs during the superclass
        // constructor, before field initializers.
        if (handler == null) return;
        handler.removeCallbacks(this);
        if (attached && getWindowVisibility() == VISIBLE) handler.post(this);
    }

    /**
     * Holds the slot weakly and compares slot.banner with its own view, so callbacks from a banner
     * that was already replaced or cleared are ignored.
     */
    public static final class Events extends AdListener {
        private final WeakReference<HomeBannerAdSlot> owner;
        private final AdView view;

        Events(HomeBannerAdSlot owner, AdView view) {
            this.owner = new WeakReference<>(owner);
            this.view = view;
        }

        @Override
        public void onAdLoaded() {
            HomeBannerAdSlot slot = owner.get();
            if (slot == null || !slot.attached || slot.banner != view) return;
            slot.loading = false;
            // Rechecks permission and the activity on load, since either may have changed while
            // the request was in flight.
            if (!slot.permitted() || !LocalAds.alive(LocalAds.activity(slot.getContext()))) {
                slot.clear();
                return;
            }
            Log.d("HomeBannerAd", "Test banner loaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            HomeBannerAdSlot slot = owner.get();
            if (slot == null || slot.banner != view) return;
            Log.w("HomeBannerAd", "Banner load failed: " + error);
            slot.clear();
        }
    }
}
