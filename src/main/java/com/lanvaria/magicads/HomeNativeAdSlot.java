/*
 * Shows one Google Mobile Ads native ad in a card inside a frame that hides itself when it has no
 * ad, and uses a main-thread polling loop to decide when to request, expire or drop that ad.
 * Attaching to a window resets the slot and starts a run loop that ticks once per second. Each run
 * makes at most one load per attachment, and the Events listener passes the result to received,
 * which builds the card through render and shows the frame. A generation counter is bumped on
 * attach, on detach and on timeout, and each request carries it as a token, so a result from an
 * older request is destroyed instead of shown. The slot reads consent, tier and full-screen state
 * from the LocalAds singleton, and release destroys both the ad and its view whenever the slot
 * collapses.
 */
package com.lanvaria.magicads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;

/**
 * The view is its own Runnable, so handler.removeCallbacks(this) can cancel any queued tick before
 * a new one is posted, which keeps a single loop running.
 */
public final class HomeNativeAdSlot extends FrameLayout implements Runnable {
    private static final String UNIT = "YOUR_NATIVE_AD_UNIT_ID";

    /**
     * One instance serves as both the loaded and the failure listener for a single request. It
     * holds the slot weakly so a load in flight does not keep a detached view alive, and it
     * records the generation that was current when the request was made.
     */
    public static final class Events extends AdListener
            implements NativeAd.OnNativeAdLoadedListener {
        private final WeakReference<HomeNativeAdSlot> owner;
        private final int token;

        Events(HomeNativeAdSlot slot, int token){
            owner = new WeakReference<>(slot);
            this.token = token;
        }

        @Override
        public void onNativeAdLoaded(NativeAd native_) {
            HomeNativeAdSlot slot = owner.get();
            // With the slot gone, nothing will display or destroy this ad later, so it is
            // destroyed here.
            if (slot == null) native_.destroy();
            else slot.received(native_, token);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            HomeNativeAdSlot slot = owner.get();
            // A stale result is ignored, for example a request made under generation 3 that fails
            // after a detach moved the slot to 4. Otherwise it could clear the loading flag of a
            // newer request.
            if (slot == null || !slot.attached ||
                    slot.generation != token) return;
            slot.loading = false;
            slot.release();
            Log.w("HomeNativeAd", "Native load failed: " + error);
        }
    }

    /**
     * The main-looper handler runs every tick on the UI thread, where this view's fields are read
     * and changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAd ad;
    private NativeAdView adView;
    private boolean attached;
    /**
     * attempted limits the slot to one load request per attachment. loading is true only from that
     * request until its result, its failure or the 30-second timeout.
     */
    private boolean attempted;
    private boolean loading;
    /**
     * Token source: any callback whose token differs from this value belongs to an older request.
     */
    private int generation;
    /**
     * Both times come from SystemClock.elapsedRealtime in milliseconds, so changes to the wall
     * clock do not affect the timeout or the expiry.
     */
    private long requestTime;
    private long loadedTime;

    public HomeNativeAdSlot(Context context, AttributeSet attrs){
        super(context, attrs);
        // The slot stays collapsed until received has rendered an ad and made it visible.
        setVisibility(GONE);
        setPadding(0, dp(8), 0, dp(8));
    }

    /**
     * Converts dp to pixels. At density 2.0, dp(8) is 16 px; at density 1.5, dp(15) is 22.5, which
     * Math.round turns into 23.
     */
    private int dp(int value){
        return Math.round(value *
                getResources().getDisplayMetrics().density);
    }

    /**
     * Ads may load only when the LocalAds singleton exists, Mobile Ads has been initialized, and
     * allowed() passes. allowed() requires that no consent form is showing, that the user is on
     * the free tier and that consent permits ad requests.
     */
    private boolean permitted(){
        LocalAds helper = LocalAds.instance;
        return helper != null && helper.initialized &&
                helper.allowed();
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        attached = true;
        // Clearing attempted lets each new attachment make one fresh request.
        attempted = false;
        // Bumping the generation here invalidates any result still arriving for a previous
        // attachment.
        generation++;
        // Removing before posting keeps a second loop from starting if a tick was already queued.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    protected void onDetachedFromWindow(){
        attached = false;
        // The generation is bumped before release, so a load still in flight is destroyed by
        // received or ignored by onAdFailedToLoad.
        generation++;
        loading = false;
        handler.removeCallbacks(this);
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility){
        super.onWindowVisibilityChanged(visibility);
        // handler is still null if this runs during the superclass constructor
        if (handler == null) return;
        handler.removeCallbacks(this);
        // run stops rescheduling while the window is hidden, so only this repost restarts the loop
        // once the window is visible again.
        if (attached && visibility == VISIBLE) handler.post(this);
    }

    @Override
    public void run(){
        if (!attached) return;
        Activity host = LocalAds.activity(getContext());
        // A finishing or destroyed host activity collapses the slot and ends the loop without a
        // repost.
        if (!LocalAds.alive(host)) {
            release();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        boolean allowed = permitted();
        // 60L * 60L * 1000L is 3,600,000 ms. An ad shown for an hour or more is torn down, and so
        // is any ad once ads stop being permitted.
        if (ad != null && (!allowed || now - loadedTime >= 60L * 60L * 1000L))
            release();
        // After 30,000 ms with no result, bumping the generation makes any late result stale.
        // attempted stays true, so no retry happens during this attachment, and with no ad the
        // loop ends at the reschedule check.
        if (loading && now - requestTime >= 30_000L) {
            loading = false;
            generation++;
            Log.w("HomeNativeAd", "Native load timed out; slot collapsed");
        }
        // A hidden window returns before the reschedule check. Expiry and timeout checks above
        // still ran on this tick.
        if (getWindowVisibility() != VISIBLE) {
            return;
        }
        LocalAds helper = LocalAds.instance;
        // allowed is tested first, so helper is known to be non-null before its showing and
        // formShowing fields are read. No request starts while a full-screen ad or the consent
        // form is up, or before the window has focus.
        if (!attempted && allowed && !helper.showing &&
                !helper.formShowing && hasWindowFocus()){
            attempted = true;
            loading = true;
            requestTime = now;
            // The token is captured now, so a later bump of generation marks this request as
            // stale.
            int token = generation;
            Events events = new Events(this, token);
            try {
                new AdLoader.Builder(host, UNIT)
                        .forNativeAd(events)
                        .withAdListener(events)
                        .build()
                        .loadAd(new AdRequest.Builder().build());
                Log.d("HomeNativeAd", "Test native request started");
            } catch (RuntimeException error) {
                // A request that fails synchronously clears loading. attempted stays set, so this
                // attachment makes no retry.
                loading = false;
                Log.e("HomeNativeAd", "Native request failed", error);
                release();
            }
        }
        // Keeps ticking while no request has been made yet, while one is pending (for the timeout
        // check), or while an ad is shown (for expiry and permission). After a failure or a
        // timeout with no ad, none of these hold and polling stops.
        if (!attempted || loading || ad != null)
            handler.postDelayed(this, 1_000L);
    }

    /**
     * Can be called repeatedly: null fields skip their destroy calls, and the frame is emptied and
     * hidden every time.
     */
    private void release(){
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        removeAllViews();
        setVisibility(GONE);
    }

    private void received(NativeAd native_, int token){
        // A result is rejected if the slot is detached, the token is stale, no load is pending,
        // ads are no longer permitted or the host activity is finishing. A rejected ad is
        // destroyed because nothing else owns it.
        if (!attached || token != generation || !loading ||
                !permitted() || !LocalAds.alive(LocalAds.activity(
                getContext()))) {
            native_.destroy();
            return;
        }
        loading = false;
        // release runs before the new ad is stored, so any previous ad and its view are destroyed
        // and the frame stays hidden until render succeeds.
        release();
        ad = native_;
        loadedTime = SystemClock.elapsedRealtime();
        try {
            render(native_);
            setVisibility(VISIBLE);
            Log.d("HomeNativeAd", "Native loaded and registered");
        } catch (RuntimeException error) {
            Log.e("HomeNativeAd", "Native render failed", error);
            release();
        }
    }

    /**
     * Builds a plain TextView. sizeSp goes through setTextSize, which takes its value in sp.
     */
    private TextView text(String value, int sizeSp, int color){
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Sets the text, then hides the view when the value is null or empty so that no blank space is
     * laid out.
     */
    private void optional(TextView view, String value){
        view.setText(value);
        view.setVisibility(value == null || value.length() == 0 ?
                GONE : VISIBLE);
    }

    /**
     * Builds the tree NativeAdView > bordered card > "Ad" label and a row that holds an optional
     * image on the left and a text column on the right. It then registers each asset view with the
     * NativeAdView and binds the ad last, after every asset view is registered and in the
     * hierarchy.
     */
    private void render(NativeAd native_){
        Context context = getContext();
        NativeAdView root = new NativeAdView(context);
        // adView is stored before the rest is built, so if a later step throws, release can still
        // destroy this partial view.
        adView = root;

        LinearLayout p = new LinearLayout(context);
        p.setOrientation(LinearLayout.VERTICAL);
        p.setPadding(dp(8), dp(6), dp(8), dp(6));
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xffffffff);
        card.setCornerRadius(dp(12));
        card.setStroke(dp(1), 0xffedcbd3);
        p.setBackground(card);
        root.addView(p, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This local shadows the ad field inside render; the field itself is left unchanged.
        TextView ad = text("Ad", 12, 0xff444444);
        ad.setMinWidth(dp(15));
        ad.setMinHeight(dp(15));
        ad.setPadding(0, 0, dp(48), dp(2));
        p.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        p.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MediaContent media = native_.getMediaContent();
        boolean hasMedia = media != null;
        // The icon view is always created but is added and registered only when the ad supplies an
        // icon drawable.
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NativeAd.Image nativeIcon = native_.getIcon();
        boolean hasIcon = nativeIcon != null &&
                nativeIcon.getDrawable() != null;
        if (hasIcon) icon.setImageDrawable(nativeIcon.getDrawable());

        if (hasMedia) {
            MediaView mediaView = new MediaView(context);
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            // The side is the larger of 120 dp and 256 px. At density 1.0 that is 256 px; at
            // density 3.0 it is 360 px.
            int side = Math.max(dp(120), 256);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(side, side);
            params.rightMargin = dp(8);
            top.addView(mediaView, params);
            mediaView.setMediaContent(media);
            root.setMediaView(mediaView);
        } else if (hasIcon) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dp(80), dp(80));
            params.rightMargin = dp(8);
            top.addView(icon, params);
            root.setIconView(icon);
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the column fill whatever the left image leaves; -2 is
        // WRAP_CONTENT.
        top.addView(content, new LinearLayout.LayoutParams(
                0, -2, 1f));

        // When media fills the left spot, the icon moves into the text column at 32 dp.
        if (hasMedia && hasIcon) {
            content.addView(icon, new LinearLayout.LayoutParams(
                    dp(32), dp(32)));
            root.setIconView(icon);
        }

        TextView headline = text(native_.getHeadline(), 15, 0xff242424);
        headline.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        content.addView(headline, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Double rating = native_.getStarRating();
        // Only a rating from 0 to 5 that is not NaN is drawn. The bar shows it in half-star steps
        // as a non-focusable indicator.
        if (rating != null && !rating.isNaN() &&
                rating >= 0.0 && rating <= 5.0) {
            RatingBar bar = new RatingBar(context, null,
                    android.R.attr.ratingBarStyleSmall);
            bar.setNumStars(5);
            bar.setStepSize(0.5f);
            bar.setIsIndicator(true);
            bar.setRating(rating.floatValue());
            bar.setFocusable(false);
            content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setStarRatingView(bar);
        }

        TextView action = text(native_.getCallToAction(), 15, 0xffffffff);
        action.setGravity(Gravity.CENTER);
        action.setMinHeight(dp(48));
        action.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable button = new GradientDrawable();
        button.setColor(0xfff06c89);
        button.setCornerRadius(dp(8));
        action.setBackground(button);
        // The call-to-action button is hidden when the ad has no call-to-action text.
        optional(action, native_.getCallToAction());
        LinearLayout.LayoutParams actionParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionParams.topMargin = dp(4);
        content.addView(action, actionParams);
        root.setHeadlineView(headline);
        root.setCallToActionView(action);
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ad is bound only after all asset views are registered and the tree is attached to
        // this frame.
        root.setNativeAd(native_);
    }
}
