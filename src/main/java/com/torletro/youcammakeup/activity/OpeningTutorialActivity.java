/*
 * Runs the first-run tutorial screen. It shows a ViewPager of tutorial pages on top of the web
 * view inherited from IAPWebViewActivity, with dot indicators, timed auto-advance and sign-up
 * buttons. onCreate builds the pages: one for upgrade users, four for new users, plus whatever
 * addIapTutorial appends. Every page change goes through pageChangeListener, which updates the
 * dots, logs show events, controls video playback and auto-scroll, and hands off to the launcher
 * once the final page is selected. Skip, get-started, back and single taps all end in
 * proceedAfterTutorial, which follows a pending action URL before falling back to the launcher.
 */
package com.torletro.youcammakeup.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.js.BcJsEvent;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.SigninPageEvent;
import com.torletro.youcammakeup.clflurry.SubscribePopupEvent;
import com.torletro.youcammakeup.clflurry.YMKOpeningTutorialEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.interstitial.Usage;
import com.torletro.youcammakeup.view.OpeningTutorialPostContentTextView;
import com.torletro.youcammakeup.widgetpool.wigpreviewview.TapGestureDetector;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.event.SignInPageEvent;
import com.renvivel.model.Model;
import com.renvivel.signup.SignUpEmailActivity;
import com.renvivel.utils.FlowEventBinder;
import com.renvivel.utils.YceDialogHelper;
import com.renvivel.viewmodel.BottomSheetSignUpViewModel;
import com.renvivel.yce.model.ApiFailure;
import com.renvivel.yce.model.YceUserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;

import actionurl.ActionUrlHolder;
import app.context.PfCommon;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;
import app.preferences.PromoteSubscriptionPreferences;
import futures.FutureUtils;
import futures.TaskCallback;
import com.torletro.beautycircle.Intents;
import interstitial.InterstitialHelper;
import request.signing.YcePreferences;
import ui.feedback.ParallaxPageTransformer;
import app.ui.AdLogger;
import app.ui.DeviceCheck;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import w.dialogs.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Each lifecycle override forwards to activitySupport, and the analytics calls share currentPage,
 * the shown-guid set and the timing fields declared below.
 */
public class OpeningTutorialActivity extends IAPWebViewActivity {
    /**
     * Lifecycle helper bound to this activity. Start, resume, pause, stop, focus and save-state
     * are forwarded to it, and onDestroy releases it before calling super.
     */
    public final BaseFragmentActivity.Support activitySupport = new BaseFragmentActivity.Support((Activity) this);
    /**
     * Logs SKIP before leaving, so the banner guid is read while currentPage still points at the
     * page the user saw.
     */
    public final View.OnClickListener skipClickListener = view -> {
        new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.SKIP)
                .setBannerId(getCurrentBannerGuid())
                .setUpgrade(isUpgradeUser())
                .log();
        this.skipTutorial();
    };

    /**
     * Routes to the same path as a single tap on the last page when an account token exists:
     * proceedAfterTutorial(false).
     */
    public final View.OnClickListener getStartClickListener = view -> {
        onGetStartedClick(view);
    };

    public final View.OnClickListener tryNowClickListener = new View.OnClickListener() {
        // Maps a page position to a deep link. Only position 0 has a target; positions 1, 2 and
        // any other value return Uri.EMPTY.
        private Uri resolveUri(int pos) {
            Uri uri = Uri.EMPTY;
            switch (pos) {
                case 0:
                    uri = Uri.parse("ymk://action/pickphoto/ai_aging");
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
            return uri;
        }

        private void openDeepLink(int pos) {
            Uri directionUri = this.resolveUri(pos);
            // A reference comparison is enough here, because resolveUri returns the Uri.EMPTY
            // constant itself whenever no case sets a link.
            if (Uri.EMPTY != directionUri) {
                Intent intent = new Intent(getApplicationContext(), DeepLinkActivity.class);
                intent.setData(directionUri);
                startActivity(intent);
                finish();
            } else {
                // With no deep link for the page, try-now behaves like get-started.
                startGetStarted();
            }
        }

        @Override
        public void onClick(View v) {
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.TRY_NOW)
                    .setBannerId(getCurrentBannerGuid())
                    .setUpgrade(isUpgradeUser())
                    .log();
            // Uses the page visible at tap time. For example, tapping on page 0 opens the
            // pickphoto deep link, while page 2 falls back to get-started.
            openDeepLink(currentPage);
        }
    };

    /**
     * Gates trackWebReady. Nothing shown here sets it, so it stays at its default of false.
     */
    public boolean autoSwipeEnabled;

    public TutorialContentFragment.TutorialPagerAdapter tutorialAdapter;
    public ViewPager tutorialPager;
    /**
     * Stays null until loadUpgradeState runs in onCreate. isUpgradeUser() unboxes it, so no caller
     * may run before that point.
     */
    public Boolean isUpgradeUser = null;

    /**
     * Set in onCreate. Both durations below are measured from this value.
     */
    public long startTimeMillis = -1;
    /**
     * Stays -1 until completeTutorialContent runs. reportLeaveEvent then logs "na" instead of a
     * number.
     */
    public long tutorialDurationMillis = -1;
    /**
     * Time from start until the tutorial is left, filled in just before each reportLeaveEvent
     * call.
     */
    public long totalDurationMillis = -1;
    /**
     * Because inflate is called with attachToRoot true, it returns the container, so this holds
     * layout_preview_container with the tutorial layout inside. setIndicatorVisible fades this
     * whole view.
     */
    public View tutorialView;
    public LinearLayout indicatorLayout;
    public boolean isFromSplash;
    public boolean skipPromoteForNewUser;
    public boolean skipPromoteForChurnUser;
    public boolean tutorialContentReady;
    /**
     * Guards LEAVE so it is logged once per activity. Both the final page change and onDestroy try
     * to send it.
     */
    public boolean leaveEventSent = false;
    /**
     * Suppresses the extra show event on the first onResume, since that resume already triggers
     * onPageSelected(0), which reports it.
     */
    public boolean firstResume;
    public int currentPage;
    /**
     * Ensures preloadInterstitialAd prepares the ad only once, although both checkAndLoadUrl and
     * onWebEventReceived call it.
     */
    public boolean interstitialPreloadRequested;
    public ActionUrlHolder actionUrlHolder;
    /**
     * Top system-bar inset in pixels. A value of 0 means no insets have been seen yet, and
     * adjustFragmentSafePadding then queries them itself.
     */
    public int systemWindowTopInset = 0;
    /**
     * Starts false, so the first setIndicatorVisible(true) actually runs a fade-in.
     */
    public boolean tutorialViewVisible;
    /**
     * Set in onCreate and cleared on the first onResume, which replays selection of page 0.
     */
    public boolean pageListenerPending;
    public BottomSheetSignUpViewModel signUpViewModel;
    /**
     * Non-null only while the sign-up loading dialog is showing. Dismissing it resets this field
     * to null, so the next progress signal builds a fresh dialog.
     */
    public Dialog loadingDialog2;
    /**
     * Advances the pager by one page and never wraps past the last page. setCurrentItem fires
     * onPageSelected, which either schedules the next run through startAutoScroll or stops the
     * chain.
     */
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // No-op on the last page, so auto-scroll cannot wrap from the final page back to the
            // first.
            if (tutorialPager != null && currentPage < tutorialAdapter.getCount() - 1) {
                currentPage++;
                currentPage %= tutorialAdapter.getCount();
                if (currentPage >= 0) {
                    tutorialPager.setCurrentItem(currentPage, true);
                }
            }
        }
    };
    /**
     * Central page-change handler. It updates the dots, logs the show event, manages videos and
     * auto-scroll, and ends the tutorial when the final page is selected.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The indicator's tag stores the last selected position. Reselecting the same position
            // returns early, so events and playback are not repeated.
            Integer lastPos = (Integer) indicatorLayout.getTag();
            if (lastPos != null && lastPos == position) {
                return;
            }
            // The final page has no dot, because updateIndicatorDots is given count-1. Selecting
            // it skips the dot update but still runs the rest.
            if (position < indicatorLayout.getChildCount()) {
                int resId = R.drawable.welcome_indicator_dot;
                // Both dots get the same drawable; only the selected flag differs between them.
                if (isUpgradeUser()) {
                    resId = R.drawable.upgrade_tutorial_indicator_dot;
                }
                if (lastPos != null) {
                    ImageView lastDot = (ImageView) indicatorLayout.getChildAt(lastPos);
                    if (lastDot != null) {
                        lastDot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        lastDot.setImageResource(resId);
                        lastDot.setSelected(false);
                    }
                }
                ImageView currentDot = (ImageView) indicatorLayout.getChildAt(position);
                if (currentDot != null) {
                    currentDot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    currentDot.setImageResource(resId);
                    currentDot.setSelected(true);
                }
            }

            indicatorLayout.setTag(position);
            currentPage = position;

            reportShowEvent();

            // Pauses every video page and remembers the one at currentPage (if it is a video), so
            // only the visible page plays.
            TutorialContentFragment tutorialFragment = null;
            for (int i = 0; i < tutorialAdapter.getCount(); i++) {
                TutorialContentFragment fragment = (TutorialContentFragment) tutorialAdapter.getItem(i);
                if (fragment.getTutorial() != null && fragment.getTutorial().isVideo) {
                    if (fragment.videoView != null) {
                        fragment.videoView.pausePlayback();
                    }
                    if (currentPage == i) {
                        tutorialFragment = fragment;
                    }
                }
            }

            // With content ready, the threshold is count-2, the last real tutorial page before the
            // appended one. For example, with 5 pages, selecting page 3 or 4 stops auto-scroll and
            // starts that page's video if it has one.
            if (tutorialPager.getAdapter() != null && currentPage >= tutorialPager.getAdapter().getCount() - (tutorialContentReady ? 2 : 1)) {
                stopAutoScroll();
                if (null != tutorialFragment && null != tutorialFragment.videoView) {
                    tutorialFragment.videoView.start();
                }
            } else if (null != tutorialFragment) {
                stopAutoScroll();
                if (null != tutorialFragment.videoView) {
                    tutorialFragment.videoView.start();
                }
            } else {
                startAutoScroll();
            }

            // Reaching the final page ends the tutorial. It records the total stay time, logs
            // LEAVE once and replaces the task with the launcher.
            if (tutorialContentReady && currentPage >= tutorialPager.getAdapter().getCount() - 1) {
                totalDurationMillis = System.currentTimeMillis() - startTimeMillis;
                reportLeaveEvent();

                launchLauncherAndFinish();
            } else {
                setIndicatorVisible(true);
            }
        }

        // Fades the tutorial container in or out, but only when the visibility actually changes.
        private void setIndicatorVisible(final boolean isVisible) {
            if (tutorialViewVisible != isVisible) {
                Animation animation = AnimationUtils.loadAnimation(OpeningTutorialActivity.this, isVisible ? R.anim.bc_fade_in_short : R.anim.bc_fade_out_short);
                animation.setInterpolator(new DecelerateInterpolator());

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After a fade-out, the container is removed from layout and the web view
                        // becomes reachable by accessibility services again.
                        if (!isVisible) {
                            tutorialView.setVisibility(View.GONE);
                            //set back to automatic after indicator invisible
                            if (null != webView) {
                                webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                            }
                        } else {
                            // While the tutorial overlay is visible, the web view underneath is
                            // hidden from accessibility, so screen readers only see the overlay.
                            if (null != webView) {
                                webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (isVisible) {
                            tutorialView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                tutorialView.startAnimation(animation);
                // The flag is updated when the animation starts, not when it ends, so a second
                // identical call during the animation does nothing.
                tutorialViewVisible = isVisible;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public boolean isWebViewOptional() {
        return true;
    }

    @Override
    public boolean isTaskRoot() {
        // Delegates to the support helper instead of reporting the real task position.
        return activitySupport.isDeviceFlagged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("OpeningTutorialActivity", "onCreate start");
        super.onCreate(savedInstanceState);
        activitySupport.onCreateSupport(savedInstanceState);
        // Registers the sign-up observers and binds the sign-in flow before any view exists; the
        // observers only act on later LiveData changes.
        initViewModel();

        // Start timestamp for both the preload and the stay-time metrics.
        startTimeMillis = System.currentTimeMillis();
        actionUrlHolder = new ActionUrlHolder((Activity) this);
        actionUrlHolder.initialize();

        // Inject into layout_preview_container
        ViewGroup root = (ViewGroup) findViewById(R.id.layout_preview_container);
        root.setVisibility(View.VISIBLE);
        // The tutorial layout is placed inside the web view activity's preview container, so the
        // pager sits over the web content.
        tutorialView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_opening_tutorial, root, true);
        // Forces an insets pass, so onApplyWindowInsets can push the top controls below the status
        // bar.
        ViewCompat.requestApplyInsets(findViewById(R.id.webview_root));

        // Flags forwarded from the caller. They decide in navigateAfterSplash whether the
        // subscription promotion is shown or skipped, and are passed on to the launcher.
        isFromSplash = getIntent().getBooleanExtra("is_from_splash", false);
        skipPromoteForNewUser = getIntent().getBooleanExtra("skip_promote_subscription_for_new_user", false);
        skipPromoteForChurnUser = getIntent().getBooleanExtra("skip_promote_subscription_for_churn_user", false);

        tutorialPager = tutorialView.findViewById(R.id.tutorialPager);
        // Keeps accessibility focus off the pager itself; the skip button and indicator are
        // announced instead.
        tutorialPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        tutorialPager.setBackgroundColor(Color.BLACK);

        // Moves each page's media container at 0.75 of the swipe speed, giving a parallax effect.
        ParallaxPageTransformer pageTransformer = new ParallaxPageTransformer(R.id.opening_tutorial_media_container);
        pageTransformer.setParallaxFactor(0.75f);
        tutorialPager.setPageTransformer(false, pageTransformer);

        // Must run after tutorialPager is assigned, because the replacement scroller is built from
        // the pager's context.
        replaceViewPagerScroller();

        tutorialAdapter = new TutorialContentFragment.TutorialPagerAdapter(getSupportFragmentManager());
        tutorialAdapter.setViewPager(tutorialPager);

        // Must precede every isUpgradeUser() call below, since the Boolean field is still null
        // before this line.
        loadUpgradeState();
        AppSettings.setHadShownOpeningTutorial(true);

        // An upgrade user gets one page; a new user gets four, three of them video-backed unless
        // video playback is disabled on the device. The guid strings identify each page as the
        // banner id in analytics.
        if (isUpgradeUser()) {
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial("PFA260520-0028_1893", R.drawable.opening_tutorial_upgrade_user_1,
                    R.string.opening_tutorial_ai_aging, R.string.opening_tutorial_ai_aging_description, R.raw.opening_tutorial_upgrade_user_1, isVideoPlaybackDisabled()).withColor(R.color.black));
        } else {
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial("PFA240606-0012_1502", R.drawable.opening_tutorial_video_1_placeholder,
                    R.string.tutorial_generic_new_user_title_1, R.string.tutorial_generic_new_user_description_1, R.raw.opening_tutorial_video_1, isVideoPlaybackDisabled()));
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial("PFA240606-0012_1503", R.drawable.opening_tutorial_video_2_placeholder,
                    R.string.tutorial_generic_new_user_title_2, R.string.tutorial_generic_new_user_description_2, R.raw.opening_tutorial_video_2, isVideoPlaybackDisabled()));
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial("PFA240606-0012_1504", R.drawable.opening_tutorial_new_user_3,
                    R.string.tutorial_generic_new_user_title_3, R.string.tutorial_generic_new_user_description_3));
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial("PFA240606-0012_1505", R.drawable.opening_tutorial_video_4_placeholder,
                    R.string.tutorial_generic_new_user_title_4, R.string.tutorial_generic_new_user_description_4, R.raw.opening_tutorial_video_4, isVideoPlaybackDisabled()));
        }
        // Content is marked ready before the appended page is added. That makes the count-2 and
        // count-1 thresholds in onPageSelected apply from the first selection on.
        tutorialContentReady = true;
        tutorialAdapter.addIapTutorial();
        // Tags later subscription popup events with "tutorial_upgrade" or "tutorial_new".
        SubscribePopupEvent.setSource2(getTutorialPageName());
        tutorialPager.setBackgroundColor(Color.WHITE);
        // All action buttons start hidden; only bindLoginPanel makes any of them visible.
        findViewById(R.id.tutorial_login_panel).setVisibility(View.GONE);
        findViewById(R.id.tryNowBtn).setVisibility(View.GONE);
        findViewById(R.id.getStartBtn).setVisibility(View.GONE);
        // The adapter is attached only after every page is added, so the pager sees the full count
        // at once.
        tutorialPager.setAdapter(tutorialAdapter);

        TextView skipBtn = findViewById(R.id.tutorialSkipBtn);
        skipBtn.setOnClickListener(skipClickListener);
        skipBtn.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        // Makes screen readers reach the skip button before the page title.
        skipBtn.setAccessibilityTraversalBefore(R.id.opening_tutorial_title);
        skipBtn.setAccessibilityDelegate(accessibilityDelegate);

        indicatorLayout = (LinearLayout) findViewById(R.id.bc_view_indicator);
        // Needs indicatorLayout to be assigned already; with a null layout it would do nothing.
        updateIndicatorMargin();

        // Reset before the listener is added, so the first replayed selection of page 0 starts
        // from a known page.
        currentPage = 0;
        tutorialPager.addOnPageChangeListener(pageChangeListener);
        // One dot per page except the final one. For example, 5 pages give 4 dots.
        updateIndicatorDots(tutorialAdapter.getCount() - 1);
        ViewPagerGesture viewPagerGesture = new ViewPagerGesture();
        // A transparent overlay forwards touches to the pager and also detects single taps, which
        // the pager alone does not report.
        findViewById(R.id.tutorialGestureView).setOnTouchListener(viewPagerGesture);

        CountryPickerActivity.applyAccountCountry(this, activitySupport);
        firstResume = true;
        // The pager does not report selection of its initial page, so onResume replays
        // onPageSelected(0) once.
        pageListenerPending = true;

        if (webView != null) {
            // Kept hidden until completeTutorialContent shows it.
            webView.setVisibility(View.INVISIBLE);
        }

        // From Android 13 (API 33), notifications need a runtime permission. It is requested only
        // when it is not already granted, and the result is not handled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionRequest.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }

        Log.d("OpeningTutorialActivity", "onCreate end");
    }

    @Override
    public void onDestroy() {
        Log.d("OpeningTutorialActivity", "onDestroy start");
        // Stay time up to destruction. The LEAVE event is still sent only if the final page did
        // not already send it.
        totalDurationMillis = System.currentTimeMillis() - startTimeMillis;
        reportLeaveEvent();

        if (tutorialAdapter != null) {
            // Drops the adapter's fragment references before the activity goes away.
            tutorialAdapter.clearFragments();
        }

        if (tutorialPager != null) {
            tutorialPager.removeOnPageChangeListener(pageChangeListener);
        }

        // Clears process-wide callbacks that point at this activity, so later A/B or cloud-setting
        // updates do not reach a destroyed screen.
        AbTestManager.setListener(null);

        CloudSettingUtils.INSTANCE.setCompletionCallback(null);

        activitySupport.release();

        super.onDestroy();
        // Releases the opening-tutorial interstitial preload, whether or not one was requested.
        InterstitialHelper.onUsageFinished(Usage.PRELOAD_INTERSTITIAL_OPENING_TUTORIAL);
        Log.d("OpeningTutorialActivity", "onDestroy end");
    }

    @Override
    public void onPause() {
        Log.d("OpeningTutorialActivity", "onPause start");
        Globals.getInstance().setPausedViewName("openingTutorial");
        // Auto-scroll is cancelled while the screen is hidden; onResume restarts it.
        stopAutoScroll();
        activitySupport.onPaused();
        super.onPause();
        Log.d("OpeningTutorialActivity", "onPause end");
    }

    @Override
    public void onResume() {
        Log.d("OpeningTutorialActivity", "onResume start");
        activitySupport.onResumed();
        super.onResume();
        Globals.getInstance().setPausedViewName(null);

        // First resume only: replays selection of page 0 to set the first dot, log the first show
        // event and start video or auto-scroll.
        if (pageListenerPending) {
            pageChangeListener.onPageSelected(0);
            pageListenerPending = false;
        }
        // Restarts auto-scroll for a non-final image page after any resume. Video pages are left
        // to their own playback.
        TutorialContentFragment fragment = (TutorialContentFragment) tutorialAdapter.getItem(currentPage);
        if (currentPage < tutorialAdapter.getCount() - 1) {
            if (fragment.getTutorial() != null && !fragment.getTutorial().isVideo) {
                startAutoScroll();
            }
        }

        // Later resumes count as a new show of the current page. reportShowEvent still logs SHOW
        // only for guids not seen before.
        if (!firstResume) {
            reportShowEvent();
        }
        firstResume = false;

        // Logs a sign-in page show on every resume, with no channel attached.
        new SigninPageEvent.Builder(SignInPageEvent.Operation.show)
                .setSource(SignInPageEvent.Source.opening_tutorial)
                .setChannel(null)
                .send();

        Log.d("OpeningTutorialActivity", "onResume end");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activitySupport.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        activitySupport.onStarted();
    }

    @Override
    public void onStop() {
        activitySupport.onStopped();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        activitySupport.onWindowFocus(hasFocus);
    }

    @Override
    public boolean isLoadingComplete() {
        return false;
    }

    public final boolean isLoggedInOrEligible() {
        // True when the subscription promotion applies, the user is an upgrade user, or any
        // account token exists. It picks the indicator margin and which buttons bindLoginPanel
        // shows.
        return isPromoteEligible() || isUpgradeUser() || (AccountManager.getAccountToken() != null);
    }

    /**
     * Link span carrying a source tag (the privacy or terms title, or null) that is passed to
     * Intents.openUrl when the link is clicked.
     */
    public static final class OpeningTutorialUrlSpan extends URLSpan {
        @Nullable
        public final String sourceTag;

        public OpeningTutorialUrlSpan(@NonNull String url, @Nullable String sourceTag) {
            super(url);
            this.sourceTag = sourceTag;
        }

        @Nullable
        public static Activity findActivity(Context context) {
            // Unwraps nested ContextWrappers until an Activity is found, because a view's context
            // may wrap the activity one or more levels deep.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Handles a base context that ends the chain; any non-Activity result gives null.
            return context instanceof Activity ? (Activity) context : null;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Activity activity = findActivity(widget.getContext());
            if (activity == null) {
                // Without an activity, it falls back to the platform's default link handling.
                super.onClick(widget);
                return;
            }
            // Opens the link through the app's own URL handler, passing the source tag.
            Intents.openUrl(activity, getURL(), 0, 0L, sourceTag, false);
        }
    }

    /**
     * Parses the HTML into spans, then replaces every plain URLSpan with an OpeningTutorialUrlSpan
     * over the same range and with the same flags.
     */
    public final CharSequence linkifyUrlSpans(String html) {
        Spanned spannedHtml = Html.fromHtml(html);

        SpannableStringBuilder buffer = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urlSpans = buffer.getSpans(0, buffer.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);
            int flags = buffer.getSpanFlags(span);
            // Each old span is removed before its replacement is attached, so the platform handler
            // and the custom handler never both fire for one link.
            buffer.removeSpan(span);

            // A privacy or terms URL gets its matching title as the source tag; any other URL gets
            // null.
            OpeningTutorialUrlSpan opeingTutorialUrlSpan = new OpeningTutorialUrlSpan(span.getURL(), getPrivacyOrTermsTitle(span.getURL()));
            buffer.setSpan(opeingTutorialUrlSpan, start, end, flags);
        }

        return buffer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only when both the request code and the result code match these exact values;
        // any other result is ignored.
        if (requestCode != 48129 || resultCode != 48256) {
            return;
        }
        if (PackageUtils.isNotGooglePlay()) {
            launchLauncherActivity();
        } else {
            launchLauncherActivity();
        }
    }

    public final boolean isPromoteEligible() {
        // Requires the YMK package, a build for which isNotGooglePlay is true, and a user who is
        // not an upgrade user.
        return PackageUtils.isYmk() && PackageUtils.isNotGooglePlay() && !isUpgradeUser();
    }

    public final boolean isNotSubscribed() {
        return !IAPInfo.getInstance().hasPurchased();
    }

    public final boolean isVideoPlaybackDisabled() {
        // Passed to each video-backed tutorial page as its playback-disabled flag.
        return DeviceCheck.isEnabled();
    }

    public final void reloadWebViewIfNotLast() {
        // Skips the reload on the final page. Reloads the price group first so the page picks up
        // the new A/B values.
        if (webView != null && tutorialPager.getAdapter() != null &&
                currentPage != tutorialPager.getAdapter().getCount() - 1) {
            AbTestManager.loadPriceGroup();
            // Posted to the main thread, because this runs as the AbTestManager listener and the
            // web view must be touched on the main thread.
            PfCommon.postToMainThread(OpeningTutorialActivity.this::reloadWebView);
        }
    }

    public final void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void checkAndLoadUrl(String url) {
        // Only a user with no purchase and an empty or "about:blank" URL fetches a store URL.
        // Everyone else goes straight to the interstitial preload.
        if (isNotSubscribed() && (TextUtils.isEmpty(url) || url.equals("about:blank"))) {
            urlCheckTask = FutureUtils.addCallback(NetworkTaskManagerProvider.getNetworkTaskManager().fetchToken(), new TaskCallback<String>() {
                @Override
                public void onSuccess(@Nullable String cloudSettings) {
                    // Success and failure take the same path; the store URL is resolved either
                    // way.
                    handleResult();
                }

                @Override
                public void onFailure(Throwable e) {
                    handleResult();
                }

                private void handleResult() {
                    // check store url
                    redirectUrl = IAPWebStoreHelper.getStoreUrl(getTutorialPageName());
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        HttpRequest request = new HttpRequest(redirectUrl);
                        // Rebuilds the URL with HttpRequest's parameters appended.
                        redirectUrl = request.buildUrlWithParams();
                    }
                    // An empty store URL loads nothing and schedules neither reload hook.
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        initPerfTracker();
                        loadCurrentUrl();
                        scheduleWebReload();
                        scheduleCloudCallback();
                    }
                }
            });
        } else {
            // Runs on the paths that need no store URL.
            preloadInterstitialAd();
        }
    }

    public final void scheduleWebReload() {
        // Returns early whenever isNotGooglePlay is true; only the other builds reload on A/B test
        // updates.
        if (PackageUtils.isNotGooglePlay()) {
            return;
        }
        // Replaces any earlier AbTestManager listener. onDestroy sets it back to null.
        AbTestManager.setListener(this::reloadWebViewIfNotLast);
    }

    public final void scheduleCloudCallback() {
        // Only upgrade users reload the web view when cloud settings complete.
        if (!isUpgradeUser()) {
            return;
        }
        // The callback is cleared by handleCloudSettingsUpdate on its first call and again in
        // onDestroy.
        CloudSettingUtils.INSTANCE.setCompletionCallback(this::handleCloudSettingsUpdate);
    }

    public final void reloadWebViewOnCloudUpdate() {
        Log.d("OpeningTutorialActivity", "addCloudSettingsCallback: cloud settings updated, webContentReady=" + isWebContentReady + " webView=" + (webView != null));
        // Reloads only while the activity is alive and not on the final page.
        if (null != webView &&
                !isFinishing() && !isDestroyed() &&
                tutorialPager.getAdapter() != null &&
                currentPage != tutorialPager.getAdapter().getCount() - 1) {
            Log.d("OpeningTutorialActivity", "addCloudSettingsCallback: reloading webview");
            webView.reload();
        }
    }

    public final void handleCloudSettingsUpdate() {
        // Unregisters itself first, so one completion causes at most one reload.
        CloudSettingUtils.INSTANCE.setCompletionCallback(null);
        PfCommon.postToMainThread(OpeningTutorialActivity.this::reloadWebViewOnCloudUpdate);
    }

    public final void updateIndicatorMargin() {
        if (indicatorLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
            // The indicator sits 124dp above the bottom when isLoggedInOrEligible is true, and
            // 36dp otherwise.
            params.bottomMargin = ResourceUtils.getDimensionPixels(isLoggedInOrEligible() ? R.dimen.t124dp : R.dimen.t36dp);
            indicatorLayout.setLayoutParams(params);
        }
    }

    public final void preloadInterstitialAd() {
        // The first caller prepares the interstitial and syncs the banner unit type; later calls
        // do nothing.
        if (!interstitialPreloadRequested) {
            interstitialPreloadRequested = true;
            InterstitialHelper.prepare(Usage.PRELOAD_INTERSTITIAL_OPENING_TUTORIAL);
            InterstitialHelper.syncBannerAdUnitType(BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION);
        }
    }

    public final void updateIndicatorDots(int count) {
        if (indicatorLayout != null) {
            if (ConditionalGuards.activityCondition(this).isActive()) {
                // Adds or removes dots to match count. For example, 0 children and count 4 inflate
                // 4 dots; 6 children and count 4 remove the last 2 through removeViews(4, 2).
                // Nothing changes while the activity condition is not active.
                int diff = count - indicatorLayout.getChildCount();
                if (diff > 0) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (int i = 0; i < diff; i++) {
                        if (inflater != null) {
                            ImageView image = (ImageView) inflater.inflate(isUpgradeUser() ? R.layout.upgrade_tutorial_dot : R.layout.tutorial_dot, indicatorLayout, false);
                            image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            indicatorLayout.addView(image);
                        }
                    }
                } else if (diff < 0) {
                    // delete the extra child view
                    indicatorLayout.removeViews(indicatorLayout.getChildCount() + diff, -diff);
                }

                // With one dot or none, the indicator is hidden.
                if (indicatorLayout.getChildCount() > 1) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                } else {
                    indicatorLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void startAutoScroll() {
        // Needs more than one page. Removing the callback first leaves at most one advance
        // pending, 3 seconds after the latest call.
        if (tutorialPager != null && tutorialAdapter.getCount() > 1) {
            tutorialPager.removeCallbacks(autoScrollRunnable);
            tutorialPager.postDelayed(autoScrollRunnable, 3000L);
        }
    }

    private void reportShowEvent() {
        // The page-tracking hook runs only when no account token exists.
        if (AccountManager.getAccountToken() == null) {
            onPageTracked(currentPage);
        }
        String bannerGuid = getCurrentBannerGuid();
        // SHOW is logged once per distinct non-empty guid for the life of this activity, however
        // many times a page is revisited.
        if (isNewBannerGuid(bannerGuid)) {
            addShownGuid(bannerGuid);
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.SHOW)
                    .setUpgrade(isUpgradeUser())
                    .setBannerId(bannerGuid)
                    .log();
        }
    }

    // No-op hook for page tracking.
    public static void onPageTracked(int page) {
    }

    /**
     * Guids already logged with SHOW. It starts empty for every activity instance.
     */
    public HashSet<String> shownGuids = new HashSet<>();

    public final boolean isNewBannerGuid(String bannerGuid) {
        // Empty guids never count as new, so a page whose guid lookup failed is never logged.
        return !StringUtils.isEmpty(bannerGuid) && !shownGuids.contains(bannerGuid);
    }

    public final void addShownGuid(String bannerGuid) {
        shownGuids.add(bannerGuid);
    }

    public final void reportLeaveEvent() {
        // Sets the guard before logging, so the later call from onDestroy does nothing.
        if (!leaveEventSent) {
            leaveEventSent = true;
            YMKOpeningTutorialEvent.OpeningTutorialBuilder builder = new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.LEAVE)
                    .setUpgrade(isUpgradeUser())
                    .setNetworkAvailable(true);
            // The preload time is "na" until completeTutorialContent records it. Stay time is
            // whatever totalDurationMillis the caller just set.
            builder.setPreloadIapTime(tutorialDurationMillis < 0 ? "na" : String.valueOf(tutorialDurationMillis))
                    .setStayTime(String.valueOf(totalDurationMillis)).log();
        }
    }

    /**
     * Touch handler for the overlay view. It feeds each event to the pager right away and passes a
     * copy to the tap detector through a Handler message.
     */
    public class ViewPagerGesture implements View.OnTouchListener, TapGestureDetector.OnTapListener {
        public final TapGestureDetector gestureDetector;
        public final Handler messageHandler;

        public ViewPagerGesture() {
            gestureDetector = new TapGestureDetector(getResources());
            gestureDetector.setListener(this);
            messageHandler = new Handler(new TouchEventCallback());
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                // Pager errors are logged rather than allowed to crash the touch stream.
                tutorialPager.dispatchTouchEvent(motionEvent);
            } catch (Throwable t) {
                Log.e("OpeningTutorialActivity", "ViewPagerGesture#onTouch", t);
            }

            // Sends a copy, because the framework recycles the original event after dispatch. The
            // copy is processed a moment later and recycled in TouchEventCallback.
            Message msg = messageHandler.obtainMessage(2, MotionEvent.obtain(motionEvent));
            messageHandler.sendMessage(msg);

            // Consuming every event keeps the overlay receiving the rest of each gesture after
            // ACTION_DOWN.
            return true;
        }

        @Override
        public void onSingleTapConfirmed(MotionEvent motionEvent) {
            // Taps do something only on the final page. With no account token, they skip;
            // otherwise they act like get-started.
            if (currentPage >= tutorialPager.getAdapter().getCount() - 1) {
                if (TextUtils.isEmpty(AccountManager.getAccountToken())) {
                    skipTutorial();
                } else {
                    startGetStarted();
                }
            }
        }

        public class TouchEventCallback implements Handler.Callback {
            @Override
            public boolean handleMessage(Message msg) {
                // Only message code 2, used by onTouch, carries an event. It is passed to the
                // detector and then recycled, which balances the obtain call.
                if (msg.what == 2) {
                    MotionEvent event = (MotionEvent) msg.obj;
                    gestureDetector.onTouchEvent(event);
                    event.recycle();
                    return true;
                }

                return false;
            }
        }
    }

    /**
     * Scroller that ignores the requested duration and always animates over durationMs.
     */
    public static class FixedDurationScroller extends Scroller {

        public final int durationMs;

        public FixedDurationScroller(Context context, int durationMs) {
            super(context);
            this.durationMs = durationMs;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Every page change, swiped or programmatic, lasts the fixed duration; here that is
            // 1000 ms.
            super.startScroll(startX, startY, dx, dy, durationMs);
        }
    }

    public final void replaceViewPagerScroller() {
        try {
            // Looks up a declared ViewPager field by this exact name. If the field is missing or
            // not assignable, the exception is logged and the pager keeps its own scroller.
            final String scrollerFieldName = "I";
            Field scrollerField = ViewPager.class.getDeclaredField(scrollerFieldName);
            scrollerField.setAccessible(true);
            Scroller scroller = new FixedDurationScroller(tutorialPager.getContext(), 1000); // ms
            scrollerField.set(tutorialPager, scroller);
        } catch (Exception e) {
            Log.e("OpeningTutorialActivity", "error of change scroller ", e);
        }
    }

    /**
     * Shared exit for skip (true) and get-started (false). Get-started first tries to move to the
     * final page; otherwise a stored action URL wins over the launcher.
     */
    public final void proceedAfterTutorial(boolean skipped) {
        if (!skipped) {
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.GET_STARTED)
                    .setBannerId(getCurrentBannerGuid())
                    .setUpgrade(isUpgradeUser())
                    .log();
            // Jumping to the final page ends here. When content is ready, onPageSelected then
            // reports LEAVE and opens the launcher.
            if (advanceToLastPage()) {
                return;
            }
        }

        String actionUrl = actionUrlHolder.getActionUrl();
        if (!StringUtils.isEmpty(actionUrl)) {
            try {
                // Follows the stored action URL and closes this screen. If the call throws, the
                // launcher fallback below runs instead.
                ActionUrlHelper.startActivityByActionUrl(actionUrl, this, new Intent(), false);
                finish();
                return;
            } catch (Throwable e) {
                Log.e("OpeningTutorialActivity", "ActionUrlHelper.startActivityByActionUrl failed", e);
            }
        }

        launchLauncherAndFinish();
    }

    public final boolean advanceToLastPage() {
        // Returns true only if it actually moved. For example, with 5 pages and the user on page
        // 1, it jumps to page 4; already on page 4, it returns false.
        if (tutorialContentReady && tutorialPager.getCurrentItem() < tutorialAdapter.getCount() - 1) {
            tutorialPager.setCurrentItem(tutorialAdapter.getCount() - 1);
            return true;
        }
        return false;
    }

    public final boolean isUpgradeUser() {
        // Unboxes the field, which loadUpgradeState fills in onCreate.
        return isUpgradeUser;
    }

    public final void loadUpgradeState() {
        // The upgrade flag comes from VersionUtils.shouldShowOpeningTutorial().
        isUpgradeUser = VersionUtils.shouldShowOpeningTutorial();
    }

    public final void navigateAfterSplash() {
        // Coming from splash with a promotion due, the promote screen opens unless either skip
        // flag is set.
        if (isFromSplash && BannerUtils.shouldPromoteSubscription()) {
            if (!skipPromoteForNewUser && !skipPromoteForChurnUser) {
                Intent promoteIntent = new Intent(getApplicationContext(), PromoteSubscribeActivity.class);
                promoteIntent.putExtra("is_from_splash", true);

                InterstitialHelper.startPromoteSubscribeActivity(this, promoteIntent, Usage.SHOW_INTERSTITIAL_PAGE);
                finish();
                return;
            }
        }

        // Otherwise the launcher opens, and both skip flags are forwarded to it.
        Intent launcherIntent = new Intent(getApplicationContext(), LauncherActivity.class);
        launcherIntent.putExtra("skip_promote_subscription_for_new_user", skipPromoteForNewUser);
        launcherIntent.putExtra("skip_promote_subscription_for_churn_user", skipPromoteForChurnUser);
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
        this.startActivity(launcherIntent);
        finish();
    }

    public final String getTutorialPageName() {
        // Page name used for the store URL and for the subscription popup source.
        return isUpgradeUser() ? "tutorial_upgrade" : "tutorial_new";
    }

    public final String getCurrentBannerGuid() {
        try {
            TutorialContentFragment fragment = (TutorialContentFragment) tutorialAdapter.getItem(currentPage);
            // Any failure, such as an out-of-range page or a page with no tutorial, yields an
            // empty guid instead of an exception.
            return !StringUtils.isEmpty(fragment.getTutorial().guid) ? fragment.getTutorial().guid : "";
        } catch (Throwable t) {
            Log.e("OpeningTutorialActivity", "event set banner id exception: " + t);
            return "";
        }
    }

    public final void launchLauncherAndFinish() {
        launchLauncherActivity();
    }

    public final void launchLauncherActivity() {
        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        // Clears the whole task, so back from the launcher cannot return to the tutorial.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
        finish();
    }

    @Override
    public void showOfflineDialog() {
        // The offline dialog is not shown on this screen.
    }

    @Override
    public boolean handleBackPressed() {
        // The first back press jumps to the final page, which when content is ready leaves through
        // the launcher. Returning false here follows the same convention as the action-URL branch.
        if (advanceToLastPage()) {
            return false;
        }

        String actionUrl = actionUrlHolder.getActionUrl();
        if (!StringUtils.isEmpty(actionUrl)) {
            try {
                ActionUrlHelper.startActivityByActionUrl(actionUrl, this, new Intent(), false);
                finish();
                return false;
            } catch (Throwable e) {
                Log.e("OpeningTutorialActivity", "ActionUrlHelper.startActivityByActionUrl failed", e);
            }
        }

        return super.handleBackPressed();
    }

    public boolean isAutoSwipeEnabled() {
        return autoSwipeEnabled;
    }

    @Override
    public void trackWebReady() {
        // Records the subscription-page entry time only when auto-swipe is on and the web content
        // is ready.
        if (autoSwipeEnabled && isWebContentReady) {
            PromoteSubscriptionPreferences.updatePreviousEnterSubscriptionPageTime();
        }
    }

    @Override
    @NonNull
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets initialPadding, @NonNull WindowInsetsCompat insets) {
        // Keeps the top inset for pages that are attached later and pass through
        // adjustFragmentSafePadding.
        systemWindowTopInset = initialPadding.top;
        WindowInsetsCompat result = super.onApplyWindowInsets(v, initialPadding, insets);

        if (tutorialView != null) {
            // Each control's top margin is its base dimension plus the status-bar inset.
            applyTopMargin(tutorialView.findViewById(R.id.tutorialSkipBtn), systemWindowTopInset, R.dimen.t20dp);
            applyTopMargin(tutorialView.findViewById(R.id.tutorialBackButton), systemWindowTopInset, R.dimen.t9dp);
            applyTopMargin(tutorialView.findViewById(R.id.tutorialCancelBtn), systemWindowTopInset, R.dimen.t9dp);
        }

        if (this.tutorialPager != null) {
            // Only pages attached at this moment are adjusted; others get the same margin from
            // adjustFragmentSafePadding.
            for (int i = 0; i < this.tutorialPager.getChildCount(); i++) {
                final View child = this.tutorialPager.getChildAt(i);
                applyTopMargin(child.findViewById(R.id.opening_tutorial_title), systemWindowTopInset, R.dimen.t47dp);
            }
        }

        return result;
    }

    public void adjustFragmentSafePadding(View rootView) {
        if (rootView == null) {
            return;
        }
        // A zero inset means none has been applied yet, so it is read straight from the root
        // window insets of the system bars.
        if (systemWindowTopInset == 0) {
            // this will be 0 if not initialized yet.
            View webViewRoot = findViewById(R.id.webview_root);
            if (webViewRoot != null) {
                WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(webViewRoot);
                if (rootWindowInsets != null) {
                    systemWindowTopInset = rootWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                }
            }
        }
        // Page titles use the same 47dp base as in onApplyWindowInsets, so both paths give the
        // same result.
        applyTopMargin(rootView.findViewById(R.id.opening_tutorial_title), systemWindowTopInset, R.dimen.t47dp);
    }

    public final void applyTopMargin(View v, int topMargin, int baseMarginDimenResId) {
        if (v == null) {
            return;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Example: a 63 px inset plus t47dp at a density of 3 (141 px) gives a 204 px top margin.
        // The view's layout params must be MarginLayoutParams.
        int totalMargin = getResources().getDimensionPixelSize(baseMarginDimenResId) + topMargin;
        // Layout params are reassigned only when the value changes, which avoids a layout pass on
        // every insets callback.
        if (lp.topMargin != totalMargin) {
            lp.topMargin = totalMargin;
            v.setLayoutParams(lp);
        }
    }

    public void sendAutoSwipeEvent(boolean enabled) {
        // Tells the web page, through the JS bridge, whether auto-swipe is enabled.
        IAPStruct.WebEventAppRequest event = new IAPStruct.WebEventAppRequest();
        event.eid = "nf.iap.auto.swipe";
        event.payload = enabled;
        BcJsEvent.sendBcEvent(jsEventHandler, event);
    }

    @Override
    public void onWebEventReceived(String callback, String eid, Model reqModel) {
        // "action_skip" from the page skips the tutorial; every other event goes to the parent.
        if ("action_skip".equals(eid)) {
            skipTutorial();
        } else {
            super.onWebEventReceived(callback, eid, reqModel);
        }
        // The first web event that arrives once the web content is ready and the tutorial content
        // is not yet ready finishes the content, turns off web auto-swipe and preloads the
        // interstitial.
        if (isWebContentReady && !tutorialContentReady) {
            completeTutorialContent();
            sendAutoSwipeEvent(false);
            preloadInterstitialAd();
        }
    }

    public final void completeTutorialContent() {
        TutorialContentFragment.TutorialPagerAdapter adapter = this.tutorialAdapter;
        if (adapter != null) {
            // Sets the ready flag before adding the page, so onPageSelected applies the count-2
            // and count-1 thresholds to the new total.
            tutorialContentReady = true;
            adapter.addIapTutorial();
            updateIndicatorDots(this.tutorialAdapter.getCount() - 1);
            // Records how long the content took to become ready; LEAVE reports this as the preload
            // time.
            tutorialDurationMillis = System.currentTimeMillis() - startTimeMillis;
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            SubscribePopupEvent.setSource2(getTutorialPageName());
        }
    }

    public final void skipTutorial() {
        proceedAfterTutorial(true);
    }

    public final void startGetStarted() {
        proceedAfterTutorial(false);
    }

    public final void onGetStartedClick(View view) {
        startGetStarted();
    }

    public final void stopAutoScroll() {
        if (null != tutorialPager) {
            tutorialPager.removeCallbacks(autoScrollRunnable);
        }
    }

    @Nullable
    public final String getPrivacyOrTermsTitle(@NonNull String url) {
        // Matches the URL against the privacy and terms templates, each formatted with the current
        // locale tag; anything else returns null.
        if (TextUtils.equals(url, String.format(ResourceUtils.getString4(R.string.bc_url_privacy_policy), LocaleDefaults.getCurrentLocaleTag()))) {
            return ResourceUtils.getString4(R.string.bc_user_profile_privacy);
        }

        if (TextUtils.equals(url, String.format(ResourceUtils.getString4(R.string.bc_url_terms_of_service), LocaleDefaults.getCurrentLocaleTag()))) {
            return ResourceUtils.getString4(R.string.bc_user_profile_terms);
        }
        return null;
    }

    public final void bindLoginPanel() {
        View loginPanelView = findViewById(R.id.bc_login_panel);
        if (loginPanelView != null) {
            // Eligible or signed-in users get one action button: try-now for upgrade users,
            // get-started otherwise. Everyone else gets the sign-up panel.
            if (isLoggedInOrEligible()) {
                if (isUpgradeUser()) {
                    final View tryNowBtn = loginPanelView.findViewById(R.id.tryNowBtn);
                    tryNowBtn.setOnClickListener(tryNowClickListener);
                    tryNowBtn.setAccessibilityDelegate(accessibilityDelegate);
                    tryNowBtn.setVisibility(View.VISIBLE);
                } else {
                    final View getStartBtn = loginPanelView.findViewById(R.id.getStartBtn);
                    getStartBtn.setOnClickListener(getStartClickListener);
                    getStartBtn.setAccessibilityDelegate(accessibilityDelegate);
                    getStartBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // Sign-up path: shows the panel, sets content descriptions and click handlers, and
                // builds the consent text.
                final View signUpWithGoogleBtn = findViewById(R.id.signUpWithGoogleBtn);
                final View signUpWithEmailBtn = findViewById(R.id.signUpWithEmailBtn);

                findViewById(R.id.tutorial_login_panel).setVisibility(View.VISIBLE);

                signUpWithGoogleBtn.setContentDescription(this.getString(R.string.yce_sign_up_continue_with_google));
                signUpWithEmailBtn.setContentDescription(this.getString(R.string.yce_sign_up_continue_with_email));

                signUpWithGoogleBtn.setAccessibilityDelegate(accessibilityDelegate);
                signUpWithEmailBtn.setAccessibilityDelegate(accessibilityDelegate);

                signUpWithGoogleBtn.setOnClickListener(googleSignInClickListener);
                signUpWithEmailBtn.setOnClickListener(emailSignInClickListener);

                final OpeningTutorialPostContentTextView welcomeDescriptionTextView = (OpeningTutorialPostContentTextView)
                        findViewById(R.id.welcome_description);
                // Fills the sign-up description with locale-tagged terms and privacy URLs, then
                // turns its links into OpeningTutorialUrlSpans.
                welcomeDescriptionTextView.setText(linkifyUrlSpans(String.format(LocaleDefaults.getCurrentLocale(), ResourceUtils.getString4(R.string.bc_register_desc_sign_up),
                        String.format(ResourceUtils.getString4(R.string.bc_url_terms_of_service), LocaleDefaults.getCurrentLocaleTag()),
                        String.format(ResourceUtils.getString4(R.string.bc_url_privacy_policy), LocaleDefaults.getCurrentLocaleTag()))));
                welcomeDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                welcomeDescriptionTextView.setLinksClickable(true);
                welcomeDescriptionTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // Links open through OpeningTutorialUrlSpan rather than the view's own session
                // handling.
                welcomeDescriptionTextView.setLinkBcSession(false);

                // set focus on terms description
                welcomeDescriptionTextView.setFocusable(true);
                // Focusable for accessibility navigation, but a touch does not take focus, so taps
                // reach the links.
                welcomeDescriptionTextView.setFocusableInTouchMode(false);
            }
        }
    }

    public final View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // Screen readers announce every view using this delegate as a button.
            info.setClassName(Button.class.getName());
        }
    };

    public static boolean hasTrialAvailable() {
        // Returns false at once when no purchase SKUs are cached.
        Set<String> purchaseIdSet = new HashSet<>(IAPPrefHelper.getCachePurchaseSkuList());
        if (purchaseIdSet.isEmpty()) {
            return false;
        }
        for (IAPStruct.IapStateItem item : IAPUtils.copySubscriptionItems()) {
            for (IAPStruct.PurchaseId purchaseId : item.purchaseIds) {
                // True as soon as any subscription purchase id can trial and appears in the cached
                // SKU set.
                if (purchaseId.canTrial && purchaseIdSet.contains(purchaseId.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Unit onSignInCreditCallback() {
        finishToLauncher();
        return null;
    }

    public final void onUserInfoUpdated(YceUserInfo yceUserInfo) {
        // A non-null user is stored. A sign-in credit popup is shown if a config exists, and the
        // launcher opens after it or right away.
        if (yceUserInfo != null) {
            YcePreferences.setUserInfo(yceUserInfo);
            GetCloudSettingsResponse.SignInFreeCreditConfig signInFreeCreditConfig = CloudSettingUtils.INSTANCE.getSignInFreeCreditConfig();
            if (signInFreeCreditConfig != null) {
                YceDialogHelper.INSTANCE.showSignInCreditsPopup(this, signInFreeCreditConfig.sign_in_free_credit,
                        this.tutorialView, false, this::onSignInCreditCallback);
            } else {
                finishToLauncher();
            }
        } else {
            // A null user resets every stored sign-in value before going to the launcher.
            YcePreferences.setSignIn(false);
            YcePreferences.setUserAuth(null);
            YcePreferences.setUserInfo(null);
            YcePreferences.setSignUpFromVerifiedBcAccount(false);
            finishToLauncher();
        }
    }

    public final void initViewModel() {
        // The saved-state factory lets the view model survive recreation together with its saved
        // state.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(getApplication(), this);
        ViewModelProvider p = new ViewModelProvider(this, factory);
        signUpViewModel = p.get(BottomSheetSignUpViewModel.class);
        // Observers are tied to this activity's lifecycle: loading toggles the dialog, user info
        // finishes sign-in, and failure shows a message.
        signUpViewModel.getLoading().observe(this, this::onSignUpProgress);
        signUpViewModel.getUserInfo().observe(this, this::onUserInfoUpdated);

        signUpViewModel.getFailure().observe(this, this::onSignUpFailure);

        // Connects the view model's sign-in flows to event logging, with opening_tutorial as the
        // source.
        FlowEventBinder.INSTANCE.bindGoogleSignInEvents(this, signUpViewModel.getSignInFlow(),
                signUpViewModel.getSignUpStateFlow(), SignInPageEvent.Source.opening_tutorial);
    }

    public final void onSignUpFailure(ApiFailure apiFailure) {
        // Logs the failure under this class's simple name and shows its message to the user.
        apiFailure.logFailure(getClass().getSimpleName());
        AdLogger.show(apiFailure.getMessage());
    }

    public final void showLoadingDialog2() {
        // Builds and shows the dialog only if none is showing, so repeated progress signals do not
        // stack dialogs.
        if (loadingDialog2 == null) {
            loadingDialog2 = new Dialog(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null, false);
            loadingDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog2.setContentView(dialogView);
            Window window = loadingDialog2.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent));
            }
            // The dialog cannot be dismissed by the user; only a false progress value closes it.
            loadingDialog2.setCancelable(false);
            loadingDialog2.setCanceledOnTouchOutside(false);
            loadingDialog2.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            // Cleared so showLoadingDialog2 builds a new dialog next time.
            loadingDialog2 = null;
        }
    }

    public final void onSignUpProgress(Boolean val) {
        // A null value is ignored; true shows the dialog and false dismisses it.
        if (val != null) {
            if (val) {
                showLoadingDialog2();
            } else {
                dismissLoadingDialog();
            }
        }
    }

    public final void finishToLauncher() {
        launchLauncherActivity();
    }

    public final void showNetworkErrorDialog() {
        new w.dialogs.AlertDialog.ThemedBuilder(this)
                .setNoTitleStyle()
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.dialog_Ok, null)
                .setCancelable(false)
                .show4();
    }

    public final View.OnClickListener googleSignInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network, only the error dialog appears and nothing is logged or launched.
            if (!NetworkUtils.isNetworkAvailable()) {
                showNetworkErrorDialog();
                return;
            }

            new SigninPageEvent.Builder(SignInPageEvent.Operation.click)
                    .setSource(SignInPageEvent.Source.opening_tutorial)
                    .setChannel(SignInPageEvent.Channel.google)
                    .send();
            BottomSheetSignUpViewModel viewModel = signUpViewModel;
            // Starts the view model's credential-manager sign-in. The activity reacts through the
            // observers registered in initViewModel.
            viewModel.launchCredentialManager(OpeningTutorialActivity.this);
        }
    };

    public final View.OnClickListener emailSignInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showNetworkErrorDialog();
                return;
            }
            new SigninPageEvent.Builder(SignInPageEvent.Operation.click)
                    .setSource(SignInPageEvent.Source.opening_tutorial)
                    .setChannel(SignInPageEvent.Channel.email)
                    .send();
            // Result arrives in onSignUpResult through signUpEmailLauncher.
            signUpEmailLauncher.launch(SignUpEmailActivity.createIntent(OpeningTutorialActivity.this, SignInPageEvent.Source.opening_tutorial, null));
        }
    };

    public final void onSignUpResult(ActivityResult result) {
        // Only RESULT_OK acts; any other result leaves the user on the tutorial.
        if (result.getResultCode() == Activity.RESULT_OK) {
            GetCloudSettingsResponse.SignInFreeCreditConfig signInFreeCreditConfig = CloudSettingUtils.INSTANCE.getSignInFreeCreditConfig();
            // With no credit config, or while finishing, it goes straight to the launcher instead
            // of showing the popup.
            if (signInFreeCreditConfig == null || isFinishing()) {
                finishToLauncher();
                return;
            }
            YceDialogHelper.INSTANCE.showSignInCreditsPopup(this, signInFreeCreditConfig.sign_in_free_credit, this.tutorialView,
                    false, this::onSignInCreditComplete);
        }
    }

    public final Unit onSignInCreditComplete() {
        finishToLauncher();
        return null;
    }

    public final void onSubscriptionResult(Boolean isSubscribedSuccess) {
        // The subscription outcome is not used; navigation after splash runs the same way either
        // way.
        navigateAfterSplash();
    }

    /**
     * Launchers are created as field initializers, so registration happens before the activity is
     * started, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher<String> subscribeResultLauncher = registerForActivityResult(new ActivityResultContract<String, Boolean>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String input) {
            return IapStoreActivity.createIntent(context, input);
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            // Success needs RESULT_OK, a non-null intent and a true is_subscribe_success extra;
            // anything else maps to false.
            return resultCode == Activity.RESULT_OK && intent != null && intent.getBooleanExtra("is_subscribe_success", false);
        }
    }, this::onSubscriptionResult);

    /**
     * Plain start-for-result launcher used by the email sign-up button.
     */
    public final ActivityResultLauncher<Intent> signUpEmailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSignUpResult);
}
