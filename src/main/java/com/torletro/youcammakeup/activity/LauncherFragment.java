/*
 * Runs the launcher screen as a post-list fragment: a ListView whose header rows hold the banner
 * pager, the feature tiles, the camera button and a server-ordered stack of cards, with the
 * trending post feed below them. Lifecycle hooks share the work: onCreateView builds the headers,
 * onActivityCreated binds the tiles and scroll listeners, a(int) runs on page selection to load
 * ads and cards, and onResume, onPause, g() and onStop re-arm or cancel per-visit state such as
 * one-shot tile flags and delayed refresh tasks. Analytics show events fire on transitions into
 * view, using visibility checkers and static flags shared by every instance. Navigation tiles
 * share tileClickBusy and setTilesClickable so one tap starts one action.
 */
package com.torletro.youcammakeup.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivel.signup.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.HoroscopePostAdapter;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.TrendingPostListAdapter;
import com.torletro.beautycircle.controller.cards.live.BrandScheduleCard;
import com.torletro.beautycircle.controller.cards.live.LiveScheduleCard;
import com.torletro.beautycircle.controller.clflurry.PageSourceTracker;
import com.torletro.beautycircle.controller.clflurry.PostViewEvent;
import com.torletro.beautycircle.controller.fragment.BasePostListFragment;
import com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkBrand;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;
import perf.listener.SessionListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.DisposableContainer;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LandscapeMarker;
import com.torletro.youcammakeup.Meri_Add_Wali_Class;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.appindex.AppIndexManager;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.YMKDailyHoroscopeEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherBannerEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherCardEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherPromoteTileEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherTileClicksEvent;
import com.torletro.youcammakeup.clflurry.YMKOneToOneConsultationEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSkincareLivecam;
import com.torletro.youcammakeup.VenusModelHelper;
import com.torletro.youcammakeup.debug.DebugTrace;
import com.torletro.youcammakeup.kernelctrl.Camera;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.pf.common.network.NetworkTaskManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.LauncherBannerRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetDownloadItemResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.ToolbarPreferences;
import com.torletro.youcammakeup.kernelctrl.sku.SkuQuery;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.pages.moreview.MoreViewController;
import com.torletro.youcammakeup.pages.moreview.ProgressDialogHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.skincare.unit.AcneDaily;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.ResultPageBCActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuCache;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.ErrorMessageHelper;
import com.torletro.youcammakeup.utility.LauncherStartupHelper;
import com.torletro.youcammakeup.utility.LauncherUtility;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.utility.ViewVisibilityChecker;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdUnitRequest;
import com.torletro.youcammakeup.utility.ad.NativeAdTileHelper;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.banner.TileBannerCache;
import com.torletro.youcammakeup.utility.banner.TileBannerProvider;
import com.torletro.youcammakeup.utility.iap.IAPHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.torletro.youcammakeup.videoconsultation.BAChatMenuActivity;
import com.torletro.youcammakeup.videoconsultation.VideoConsultationUserActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.DeviceSupport;
import com.torletro.youcammakeup.consultation.ConsultationLogger;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.android.BuildInfo;
import com.pf.common.android.DeviceUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.check.Checks;
import com.pf.common.database.KeyValueStore;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.glide.module.GlideApp;
import com.pf.common.network.request.DownloadManager;
import com.pf.common.network.result.DownloadResult;
import com.pf.common.opengl.GlInfo;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.rx.schedulers.MoreSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AnalyticsLogger;
import com.pf.common.utility.BaiduAutoUpdateUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.ConnectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ToastHelper;
import com.pf.makeupcam.utility.CameraUtility;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.Observable;
import io.reactivex.SingleSource;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.widget.HorizontalScrollView;
import w.IndicatorView;
import w.ScrollView;
import widget.TileScrollHelper;
import w.dialogs.AlertDialog;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.Completable;

/**
 * The fragment is registered as a badge listener with NetworkTaskManager in registerListeners and
 * removed in onDestroyView, so the registration lasts as long as the view does.
 */
public class LauncherFragment extends BasePostListFragment implements BaseArcMenuActivity.ArcMenuHost,
        NetworkTaskManager.BadgeListener {

    /**
     * One second, used as the duration of the slide-in animation that moves the cards layout from
     * cardsTranslationY to 0 in showCards.
     */
    private static final long translationDurationMs = TimeUnit.SECONDS.toMillis(1L);
    private static final String TAG = "LauncherFragment";
    /**
     * Created once when the class loads, so every fragment instance in the process reuses the same
     * id. onResume, the natural makeup click and the camera result path pass it to StatusManager
     * together with the session-scoped values they reset.
     */
    public static final UUID sessionId = UUID.randomUUID();

    /**
     * Static, so the count keeps growing across fragment instances in one process. onAdRefresh
     * increments it whenever AdController.g() holds, updateShowBannerAd compares it with
     * adShowLimit, and a(int) hands its current value to MoreViewController.
     */
    private static int adShowCount;
    /**
     * Static guard for checkSystemUpdate. It is set before the device rules are checked, so even a
     * rule list that throws cannot make the dialog appear twice in one process.
     */
    private static boolean abTestChecked;
    /**
     * Shared by all instances. onCreateView sets it to true, AnalyticsCallback clears it when a
     * session ends, and onAdRefresh overwrites it with its argument when ads apply.
     * updateShowBannerAd and requestBanner both read it, so the last writer decides how the next
     * banner request behaves.
     */
    private static boolean firstShow = true;
    /**
     * Static, so only the very first card animation in the process gets the overshoot
     * interpolator. showCards clears it right after starting the animator, whether or not it was
     * set.
     */
    private static boolean firstCardAnimation = true;

    private DailyHoroscopeFragment horoscopeFragment;
    private View horoscopeView;
    private View horoscopeNoNetworkView;
    private ObservableRelativeLayout promoteTile1;
    private ObservableRelativeLayout promoteTile2;
    private ObservableRelativeLayout skinCareTile;
    private View skinCareCamButton;
    private ObservableRelativeLayout brandWallTile;
    private ObservableRelativeLayout nativeAdTile;
    private ObservableRelativeLayout dfpTile;
    private ObservableRelativeLayout oneOnOneTile;
    private ObservableRelativeLayout oneOnOneBaTile;
    private ImageView oneToOneImage;
    private ImageView oneToOneBackground;
    private TextView oneToOneTitle;
    /**
     * Starting Y offset for the cards layout, read from the launcher_bottom_space dimension in
     * initCards. The cards stay pushed down by this amount until showCards animates them to 0.
     */
    private float cardsTranslationY;

    private ListView listView;
    private View extraTile;
    private ObservableRelativeLayout naturalMakeupTile;
    private View settingButton;
    private View makeupCamButton;
    private ViewPager bannerViewPager;
    private LiveViewPager liveViewPager;
    private IndicatorView bannerIndicator;
    private LinearLayout cardsLayout;
    private ResultPageBCActionUnit resultPageUnit;

    private View cameraHeaderView;
    private View mainHeaderView;
    private View liveShowCardView;
    /**
     * Set by the MoreViewController expand listener created in a(int). showCards checks it and
     * calls horoscopeFragment.a(false) before starting its animation.
     */
    private boolean cardsExpanded;

    /**
     * Tracks whether networkReceiver is registered. showCards sets it before registering, and both
     * the receiver itself and onDestroy clear it before unregistering, so a receiver is
     * unregistered at most once.
     */
    private boolean receiverRegistered;

    private MoreViewController moreViewHelper;
    /**
     * Guard for sendLauncherShowOnce. onPageShown clears it, so each page show can send one
     * launcher view event, either at once or on the first scroll away from item 0.
     */
    private boolean launcherShowSent;
    /**
     * Incremented at the very start of each onResume. A value of 1 marks the first resume of this
     * instance, which sendLauncherShowEvent then reports as not returning.
     */
    private int resumeCount;

    private boolean utilityInitialized; //for BC promote tiles

    /**
     * Bound and made visible only when neither consultation mode nor PreferenceHelper.aj() holds.
     * In every other case the field stays null.
     */
    TextView tryMoreButton;
    /**
     * Created in onActivityCreated and not added to a layout here. Its overridden a and b measure
     * a view against listView, so it serves as the exposure test for card and result-page events.
     */
    private VisibilityScrollView visibilityScrollView;
    private HorizontalScrollView tilesScrollView;

    /**
     * The helper is created with the fragment. Its views are bound in onActivityCreated and
     * released in onDestroyView.
     */
    private final NativeAdTileHelper adTileHelper = NativeAdTileHelper.a(this);

    private boolean skipFirstResume = true;

    /**
     * Each use is guarded by a null check. onDestroyView sets it to null right after detaching the
     * list adapter.
     */
    private PfBasePostListAdapter postAdapter;

    /**
     * Both schedule cards are created in initHoroscopeCards. a(int) passes true to each and g()
     * passes false, following page selection and deselection.
     */
    private BrandScheduleCard brandScheduleCard;
    private LiveScheduleCard liveScheduleCard;

    /**
     * Obtained in initAppIndex together with appIndexAction. onStart and onStop make paired calls
     * on the manager around that action.
     */
    private AppIndexManager appIndexManager;
    private AppIndexManager.Action appIndexAction;

    /**
     * Result of the last requestBanner call. onStop, onDestroy, g() and the refresh callback hand
     * it to LauncherBannerRequest.a, and setUserVisibleHint and onStop call b() on it when the
     * page is hidden or stopped.
     */
    private LauncherBannerRequest.BannerPagerController bannerRequest;
    /**
     * Built over the tiles region and every promotable tile. Later code queries it per tile to
     * decide whether a show event goes out now or waits for the next layout or scroll stop.
     */
    private ViewVisibilityChecker tileVisibilityChecker;
    private ViewVisibilityChecker bannerVisibilityChecker;
    /**
     * When true, the next launcher show event calls builder.a() and then clears the flag. It is
     * set again when the page is hidden and when the camera or natural makeup tile navigates away.
     */
    private boolean needTileRefresh;

    /**
     * Gate for rebuilding the cards. While it is false, a(int) and a() call initCardsLayout.
     * onDestroy clears it, and so does the horoscope callback when the network is down.
     */
    boolean cardsLoaded;
    /**
     * Set by every tile click that starts an action and checked first by each handler. onResume
     * clears it, and so do the upgrade dialog and permission error handlers, for flows that stay
     * on this screen.
     */
    boolean tileClickBusy;
    /**
     * Created in onCreateView with the current activity. The natural makeup click calls it just
     * before the activity finishes.
     */
    Meri_Add_Wali_Class meraAD;

    private View.OnLayoutChangeListener dfpLayoutListener;
    private ImageView tileBannerImage;
    /**
     * Time the current DFP banner was shown, in milliseconds. refreshDfpBanner subtracts it from
     * the current time and compares the whole seconds with the banner's refresh interval.
     */
    private long tileBannerShownAt;
    private TileBannerProvider dfpBannerController;
    /**
     * One-shot flag. While true, the next checkDfpTile call clears it and loads a banner. onPause
     * and g() set it back to true, so each visible period loads once.
     */
    private boolean dfpPending = true;
    private TileBannerCache.Banner dfpBanner;
    /**
     * Held in a field so the same Runnable object is posted and later passed to Globals.e. A
     * method reference that captures this creates a new object each time it is evaluated, so a
     * fresh one would not match the posted task.
     */
    private final Runnable dfpRefreshTask = this::refreshDfpBanner;

    private View.OnLayoutChangeListener oneOnOneLayoutListener;
    private long oneOnOneShownAt;
    private TileBannerProvider oneOnOneBannerController;
    /**
     * Same one-shot role as dfpPending, for the one-on-one tile. checkOneOnOneTile consumes it,
     * and onPause and g() set it again.
     */
    private boolean oneOnOnePending = true;
    private TileBannerCache.Banner oneOnOneBanner;
    private final Runnable oneOnOneRefreshTask = this::refreshOneOnOneBanner;

    private BroadcastReceiver networkReceiver;
    /**
     * Reloaded from PreferenceHelper.t for the banner ad unit each time updateShowBannerAd runs.
     * a(int) compares it with adRefreshLimit, and it reads 0 until updateShowBannerAd first runs.
     */
    private int launcherAdCount;
    private AdController adController;
    private String minAppVersion;
    private int minAge;
    /**
     * Defaults of 2 apply until loadAdLimits reads positive values from the ad unit config.
     * Non-positive config values also fall back to 2.
     */
    private int adShowLimit = 2;
    private int adRefreshLimit = 2;
    /**
     * Set in onActivityCreated. The first onStart after it consumes the flag and runs onAdRefresh,
     * even if the user-visible hint has not been set yet.
     */
    private boolean activityCreated;
    private boolean bannerAdPending;
    private boolean showBannerAd;
    /**
     * Mirrors the last value given to setUserVisibleHint. It gates the tile events in onPause, the
     * list position events, and the ad refresh in onStart and onResume.
     */
    private boolean userVisible;
    private Observable<Boolean> bindDisposable;

    /**
     * Server card names map to container views. Names missing from this map are ignored when
     * reordering.
     */
    private final Map<String, Integer> cardViewIds = new ImmutableMap.Builder<String, Integer>()
            .put("card_horoscope", Integer.valueOf(R.id.launcher_card_horoscope))
            .put("card_live_brand_schedule", Integer.valueOf(R.id.live_brand_schedule_cards))
            .put("card_live_schedule", Integer.valueOf(R.id.live_schedule_container))
            .put("card_target", Integer.valueOf(R.id.bcCardTarget))
            .put("card_feature_room", Integer.valueOf(R.id.bcCardFeatureRoom))
            .build();

    /**
     * Assigned once in the constructor. It is given to RefreshManager.d.a in onPause and g(), and
     * to RefreshManager.d.b in a(int) and onDestroy.
     */
    private final RefreshManager.Listener refreshListener;

    /**
     * Builds the two listeners that need this instance: the follow-state refresh listener and the
     * connectivity receiver. Every other field is initialised inline.
     */
    public LauncherFragment() {
        this.refreshListener = new RefreshManager.Listener() {
            @Override
            public void onEvent(Bundle data) {
                // A null bundle is ignored. The follow flag is applied only to a user the adapter
                // already tracks in followStates, but the adapter's e() runs for any non-null
                // bundle whenever the adapter exists.
                if (data != null) {
                    boolean followFlag = data.getBoolean("followFlag");
                    long userId = data.getLong("userId");
                    if (postAdapter != null
                            && postAdapter.followStates != null
                            && postAdapter.followStates.get(userId) != null) {
                        postAdapter.a(Long.valueOf(userId), Boolean.valueOf(followFlag));
                    }
                    if (postAdapter != null) {
                        postAdapter.e();
                    }
                }
            }
        };
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on the first connected broadcast, then retries
                // loading the cards once.
                if (ConnectionUtils.a() && context != null) {
                    receiverRegistered = false;
                    ConnectionUtils.b(context.getApplicationContext(), networkReceiver);
                    // Calls this fragment's a(). That rebuilds the cards while cardsLoaded is
                    // still false and the connection is up, and then runs the superclass a().
                    LauncherFragment.this.a();
                }
            }
        };
    }

    /**
     * Session listener whose only effect is clearing the shared firstShow flag when a session
     * ends. The next banner request in the same process is then not treated as a first show unless
     * onCreateView or onAdRefresh sets the flag again.
     */
    public static class AnalyticsCallback implements SessionListener {

        @Override
        public void onSessionEnd(String activityName, String fragName) {
            firstShow = false;
        }

        @Override
        public void onSessionStart(String activityName, String fragName) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugTrace.TraceSection trace = DebugTrace.a(TAG, "onCreateView");

        bindDisposable = adTileHelper.a();

        View view = inflater.inflate(R.layout.fragment_launcher, container, false);
        a(inflater, view, null, Integer.valueOf(R.layout.bc_view_pf_footer));
        hasCustomHeader = true;
        listView = (ListView) postListView;
        // Consultation mode inflates launcher_main_layout and launcher_camera_layout. Other modes
        // use the pair of new layouts, and their header heights are adjusted once the list has
        // been measured.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            mainHeaderView = inflater.inflate(R.layout.launcher_main_layout, listView, false);
            cameraHeaderView = inflater.inflate(R.layout.launcher_camera_layout, listView, false);
        } else {
            mainHeaderView = inflater.inflate(R.layout.launcher_main_new_layout, listView, false);
            cameraHeaderView = inflater.inflate(R.layout.launcher_camera_new_layout, listView, false);
            if (!LowMemoryRestriction.b()) {
            }
        }

        // The footer is removed in consultation mode or when LowMemoryRestriction.f() holds.
        // computeCameraHeight makes the same test through shouldHideFooter and then reserves no
        // bottom space.
        if (shouldHideFooter()) {
            listView.removeFooterView(footerView);
        }

        // Headers are added in order: main area, camera area, then the live show card if one
        // exists. initCardsLayout adds the cards layout later, so it sits after all of these.
        // Passing false makes the header rows unselectable.
        listView.addHeaderView(mainHeaderView, null, false);
        listView.addHeaderView(cameraHeaderView, null, false);

        if (liveShowCardView != null) {
            listView.addHeaderView(liveShowCardView, null, false);
        }

        listView.setHeaderDividersEnabled(false);
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            adjustHeaderHeights();
        }

        // Paired with AccountManager.b(loginListener) in onDestroy, so the login listener lives
        // from view creation until the fragment is destroyed.
        AccountManager.a(loginListener);

        // A new controller is made for each view. onDestroy and g() both call b(activity) and c()
        // on it.
        adController = new AdController();
        loadAdLimits();

        // Each new view starts as a first show for the banner ad logic. The analytics callback
        // clears this when the session ends.
        firstShow = true;
        trace.close();

        File feature_Downloaded_File = new File(DownloadFolderHelper.getAcneAnimationFolder());
        // The animation is downloaded only when the feature applies and the unzipped folder is
        // absent, so a finished unzip is not fetched again.
        if (AcneDaily.a() && !feature_Downloaded_File.exists()) {
            // The activity must implement DisposableContainer. A null activity passes the cast and
            // is skipped by the check below, but any other activity type would throw
            // ClassCastException.
            DisposableContainer activity = (DisposableContainer) getActivity();
            if (activity != null) {
                activity.a(downloadAcneAnimation());
            }
        }

        meraAD = new Meri_Add_Wali_Class(getActivity());
        return view;
    }

    /**
     * Starts a two-stage chain. The download-items request for the single item id is observed on
     * the computation scheduler, and its response callback passes the first item's URI to
     * downloadAndUnzip. Errors in either stage are only logged.
     */
    public static Disposable downloadAcneAnimation() {
        return new NetworkCacheFactory.DownloadItemsRequest(Lists.newArrayList("ymk_acne_turn_head_animation"))
                .a()
                .observeOn(Schedulers.computation())
                .subscribe((Consumer<GetDownloadItemResponse>) LauncherFragment::onDownloadItemResponse,
                        (Consumer<Throwable>) LauncherFragment::onDownloadItemError);
    }

    /**
     * Only the first download item is used. An empty response list throws inside this callback.
     */
    private static void onDownloadItemResponse(GetDownloadItemResponse response) throws Exception {
        Log.debug(TAG, "GetDownloadItemResponse success");
        // Field b of the first item is the URI handed on to downloadAndUnzip.
        GetDownloadItemResponse.Item item = (GetDownloadItemResponse.Item) response.a().get(0);
        downloadAndUnzip(item.b);
    }

    private static void onDownloadItemError(Throwable throwable) throws Exception {
        Log.e(TAG, "GetDownloadItemResponse error" + throwable);
    }

    /**
     * Downloads into the temp folder, and onDownloadSuccess then unzips that file into the
     * animation folder. The two paths differ, so a download that fails before unzipping leaves the
     * folder that onCreateView checks absent, and the next view creation tries again.
     */
    private static Disposable downloadAndUnzip(URI uri) {
        final File acneFile = new File(DownloadFolderHelper.getTempAcneAnimationFolder());
        return new DownloadManager()
                .a(uri)
                .a(acneFile)
                .b(NetworkRequest.a())
                .a(NetworkScheduler.a())
                .ai_()
                .observeOn(Schedulers.computation())
                .subscribe((Consumer<DownloadResult>) downloadResult -> onDownloadSuccess(acneFile, downloadResult),
                        (Consumer<Throwable>) LauncherFragment::onDownloadError);
    }

    /**
     * Receives the temp file captured by the lambda in downloadAndUnzip. The downloadResult
     * argument is not read.
     */
    private static void onDownloadSuccess(File acneFile, DownloadResult downloadResult) throws Exception {
        Log.debug(TAG, "download success");
        String preFixPath = DownloadFolderHelper.getAcneAnimationFolder();
        File unzipFile = new File(preFixPath);
        // The unzip target directory is created first, because extraction needs it to exist.
        if (!unzipFile.exists()) {
            unzipFile.mkdirs();
        }
        UnzipHelper.a(acneFile, unzipFile);
    }

    private static void onDownloadError(Throwable throwable) throws Exception {
        Log.e(TAG, "download error " + throwable);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreateView and onPause: the login listener here, and the
        // refresh listener through RefreshManager.d.b.
        AccountManager.b(loginListener);
        RefreshManager.d.b(refreshListener);

        // The flag is cleared before unregistering, the same order the receiver uses, so whichever
        // path runs second finds it false and does not unregister again.
        if (receiverRegistered) {
            receiverRegistered = false;
            ConnectionUtils.b(AppContext.c(), networkReceiver);
        }

        cardsLoaded = false;

        if (adController != null) {
            adController.b(getActivity());
            adController.c();
        }

        if (moreViewHelper != null) {
            moreViewHelper.b();
        }

        // The banner request is released here only when the activity's K() check is false. In
        // onStop it is released when the check is true.
        LauncherActivity launcherActivity = (LauncherActivity) getActivity();
        if (launcherActivity != null && !launcherActivity.K()) {
            if (bannerRequest != null) {
                LauncherBannerRequest.a(bannerRequest);
            }
        }

        super.onDestroy();
    }

    @Override
    public void k() {
        super.k();

        footerView.setBackgroundColor(Color.parseColor("#DFDFDF"));
    }

    /**
     * Adds the cards layout as the last list header on first use. On later calls the existing
     * layout is set GONE first, so outside consultation mode the visibility test below fails and
     * the cards are rebuilt. It is called from a(int) and a() while cardsLoaded is false.
     */
    private void initCardsLayout() {
        if (getContext() == null) {
            return;
        }

        if (cardsLayout == null) {
            cardsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_cards_layout, listView, false);
            listView.addHeaderView(cardsLayout, null, false);
        } else {
            cardsLayout.setVisibility(View.GONE);
        }
        // A layout already visible, or consultation mode, only resends card events. Otherwise the
        // horoscope and the other cards are built.
        if (cardsLayout.getVisibility() == View.VISIBLE || QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            sendCardEvents(true, true, true, true);
        } else {
            initHoroscopeCards();
            initCards();
        }
    }

    /**
     * Shared by onCreateView and computeCameraHeight, so footer removal and the bottom-space
     * reservation follow the same rule.
     */
    private boolean shouldHideFooter() {
        return QuickLaunchPreferenceHelper.ConsultationPreference.f() || LowMemoryRestriction.f();
    }

    /**
     * Header sizing waits for the list's first layout, because the camera area gets whatever
     * height is left after the main header and the bottom space, and that needs the measured list
     * height.
     */
    private void adjustHeaderHeights() {
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            final float ratioA = 1.1428572f;
            final float ratioB = 1.3333334f;        // 4 : 3

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                DebugTrace.TraceSection trace = DebugTrace.a(TAG, "mTrendingList.onLayoutChange");
                Activity activity = getActivity();

                // If the activity check fails, the listener stays attached and tries again on the
                // next layout change.
                if (ActivityUtils.b(activity)) {
                    // The main header height is the screen width divided by 8/7. For example, a
                    // 360 dp width gives about 315 dp, converted to pixels.
                    final int p1Height = (int) (ColorResolver.a(activity.getResources().getConfiguration().screenWidthDp) / ratioA);
                    final int headerHeight = computeCameraHeight(v, p1Height);

                    if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
                        setCameraHeaderHeight(headerHeight);
                    }
                    setMainHeaderHeight(p1Height);

                    // The listener removes itself after the first pass with a live activity, so
                    // the heights are set only once.
                    v.removeOnLayoutChangeListener(this);
                }
                trace.close();
            }

            private int computeCameraHeight(View v, int p1Height) {
                // When the footer is hidden, no bottom space is reserved.
                int bottomSpaceHeight = shouldHideFooter() ? 0 : (int) Globals.g().getResources().getDimension(R.dimen.launcher_bottom_space);
                // For example, a measured list of 1920 px, a main header of 945 px and a bottom
                // space of 100 px leave 875 px for the camera area.
                int height = v.getMeasuredHeight() - p1Height - bottomSpaceHeight;

                // If the space left for the camera area is below its minimum, the main height is
                // recomputed at a 4:3 width ratio. For example, 1080 px / 1.3333 gives 810 px,
                // which leaves more room.
                if (height < Globals.g().getResources().getDimension(R.dimen.launcher_camera_area_container_height)) {
                    // This fallback divides the pixel width directly, while p1Height goes through
                    // ColorResolver.a on the dp width. The recomputed height is returned even if
                    // it is still below the minimum.
                    final int p2Height = (int) (Globals.g().getResources().getDisplayMetrics().widthPixels / ratioB);
                    height = v.getMeasuredHeight() - p2Height - bottomSpaceHeight;
                }

                return height;
            }

            private void setCameraHeaderHeight(int headerHeight) {
                // setLayoutParams is skipped when the height already matches, which avoids
                // requesting another layout pass for no change.
                if (cameraHeaderView.getLayoutParams().height != headerHeight) {
                    final ViewGroup.LayoutParams lp = cameraHeaderView.getLayoutParams();
                    lp.height = headerHeight;
                    cameraHeaderView.setLayoutParams(lp);
                }
            }

            private void setMainHeaderHeight(final int p1Height) {
                // The header was inflated with listView as its parent, which gives it
                // AbsListView.LayoutParams, so this cast holds.
                final AbsListView.LayoutParams params = (AbsListView.LayoutParams) mainHeaderView.getLayoutParams();
                // The shared params object is changed now. The posted call only reapplies it so
                // the header lays out again.
                params.height = p1Height;
                // Layout params are applied in a posted call rather than during the layout
                // callback.
                Globals.d(new Runnable() {
                    @Override
                    public void run() {
                        mainHeaderView.setLayoutParams(params);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugTrace.TraceSection trace = DebugTrace.a(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        // Created with the fragment's context and not added to any layout here. Only its
        // overridden visibility tests are used.
        visibilityScrollView = new VisibilityScrollView(getContext());
        bannerViewPager = (ViewPager) findView(R.id.launcher_banner_viewpager);
        liveViewPager = (LiveViewPager) findView(R.id.liveOverlayPager);
        // The overlay pager forwards each touch to the banner pager as well, so a swipe on the
        // live overlay moves both pagers.
        liveViewPager.setDelegateView(bannerViewPager);
        bannerIndicator = (IndicatorView) findView(R.id.launcher_banner_viewpager_indicator);

        extraTile = findView(R.id.launcherExtra);
        settingButton = findView(R.id.launcherSettingButton);

        naturalMakeupTile = (ObservableRelativeLayout) findView(R.id.launcherNaturalMakeupBtn);
        oneOnOneTile = (ObservableRelativeLayout) findView(R.id.one_on_one);
        oneOnOneBaTile = (ObservableRelativeLayout) findView(R.id.one_on_one_ba);
        oneToOneImage = (ImageView) findView(R.id.one_to_one_tile_image_view);
        oneToOneBackground = (ImageView) findView(R.id.one_to_one_tile_background);
        oneToOneTitle = (TextView) findView(R.id.one_to_one_tile_title);
        dfpTile = (ObservableRelativeLayout) findView(R.id.launcher_dfp_parent);
        nativeAdTile = (ObservableRelativeLayout) findView(R.id.launcher_native_ad_tile);
        // Binds the helper to the native ad tile. onDestroyView and hideNativeAd call
        // adTileHelper.b().
        adTileHelper.a(nativeAdTile);
        promoteTile1 = (ObservableRelativeLayout) findView(R.id.launcherPromoteTile1);
        promoteTile2 = (ObservableRelativeLayout) findView(R.id.launcherPromoteTile2);
        initBrandWallTile();
        // Consultation mode goes through the skin care camera button, other modes through the skin
        // care tile. The skin care tile stays null in consultation mode, which
        // setPressStateListeners tolerates.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            initSkinCareCamButton();
        } else {
            initSkinCareTile();
        }

        // make up camera button
        makeupCamButton = findView(R.id.launcherMakeupCamBtn);
        // Both listeners are needed. The touch listener handles dimming and decides when a click
        // happens, and the click listener does the navigation.
        makeupCamButton.setOnTouchListener(makeupCamTouchListener);
        makeupCamButton.setOnClickListener(makeupCamClick);

        if (!(QuickLaunchPreferenceHelper.ConsultationPreference.f() || PreferenceHelper.aj())) {
            tryMoreButton = (TextView) findView(R.id.tryMoreCamBtn);
            // On KitKat and older the button shows the skin_makeup_try_them text instead of its
            // layout text.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                tryMoreButton.setText(R.string.skin_makeup_try_them);
            }
            tryMoreButton.setVisibility(View.VISIBLE);
        }

        tileBannerImage = (ImageView) findView(R.id.launcher_banner_tile);

        // Promote tile 1 gets its listener only through initPromoteTiles, promote tile 2 gets one
        // here and again there, and the DFP image and one-on-one tile get theirs when their
        // banners are shown.
        naturalMakeupTile.setOnClickListener(naturalMakeupClick);
        oneOnOneBaTile.setOnClickListener(beautyAdviserClick);

        promoteTile2.setOnClickListener(promoteTile2Action);
        extraTile.setOnClickListener(looksClick);

        settingButton.setOnClickListener(settingClick);

        // A ListView holds a single scroll listener, so this wrapper passes each callback to the
        // launcher listener first and then to the bottom bar listener.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private final List<OnScrollListener> listeners =
                    ImmutableList.of(new LauncherScrollListener(), new BottomBarScrollListener());

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                for (OnScrollListener l : listeners) {
                    l.onScrollStateChanged(absListView, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : listeners) {
                    l.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        tilesScrollView = (HorizontalScrollView) findView(R.id.launcherTilesScrollView);

        ViewGroup launcherTilesRegion = (ViewGroup) findView(R.id.launcherTilesRegion);
        final TileScrollHelper tileScrollingHelper = new TileScrollHelper(tilesScrollView, launcherTilesRegion, false, null, true);

        tilesScrollView.setOnTouchListener(tileScrollingHelper);

        // The checker covers the tiles region and every promotable tile, so per-tile show events
        // can be decided from one place.
        tileVisibilityChecker = new ViewVisibilityChecker(launcherTilesRegion, dfpTile,
                brandWallTile, nativeAdTile, promoteTile1, promoteTile2, oneOnOneTile, oneOnOneBaTile);
        bannerVisibilityChecker = new ViewVisibilityChecker(findView(R.id.launcher_main_area), bannerViewPager);

        // Starts as true so the first launcher show event after the view is built carries the tile
        // data.
        needTileRefresh = true;

        // Tile banner checks when the tile row stops scrolling run only outside consultation mode,
        // the same rule the list scroll listener and scrollToTop follow.
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            tileScrollingHelper.a(this::onTileScrollStateChanged);
        }

        if (!StoreProvider.CURRENT.isChina()) {
            YMKNetworkAPI.a(getActivity());
        }
        // Paired with unregisterListeners in onDestroyView.
        registerListeners();
        Log.debug(TAG, "setIntentFromCamera to false");
        // The shared StatusManager is cleared for the launcher: the list is emptied and the beauty
        // and makeup modes are reset to UNDEFINED before any tile can start a new flow.
        StatusManager.f().d(false);
        StatusManager.f().e(false);
        StatusManager.f().f(false);
        StatusManager.f().a((Collection) Collections.emptyList());
        StatusManager.f().a(BeautyMode.UNDEFINED);
        StatusManager.f().a(MakeupMode.UNDEFINED, true);
        int maxTextureSize = PreferenceHelper.b("TEXTURE_MAX_SIZE", 0);
        // A stored 0 means not yet measured. The GL limit is cached on first launch.
        if (maxTextureSize == 0) {
            maxTextureSize = GlInfo.a;
            PreferenceHelper.a("TEXTURE_MAX_SIZE", maxTextureSize);
        }
        Log.debug(TAG, "GL_MAX_TEXTURE_SIZE=" + maxTextureSize);

        if (PreferenceHelper.g()) {
            PreferenceHelper.a(PhotoQuality.HIGH);
            PreferenceHelper.k();
            PreferenceHelper.i();

            final Integer totalMemKb = DeviceUtils.getTotalMemoryKbCached();
            if (totalMemKb != null) {
                totalMemKb.toString();
            }
        }

        ConsultationModeUnit.a(findView(R.id.consultation_mode_preview_text));

        // When consultation mode is on but ConsultationModeUnit.d reports false for this activity,
        // the promotion flow may take over from the launcher.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f() && !hasConsultationMode()) {
            openConsultationPromotion();
        }

        initAppIndex();

        // The new adapter is not assigned here. Its d override turns off refreshing whenever
        // LowMemoryRestriction.g() holds, whatever the caller passes.
        new TrendingPostListAdapter(
                getActivity(), listView, R.layout.bc_view_item_following_post, null, null, new BasePostListFragment.AdapterListener()) {
            @Override
            public void d(boolean refreshView) {
                super.d(!LowMemoryRestriction.g() && refreshView);
            }
        };

        // Pull to refresh starts disabled. enableTrendingCard enables it when the server lists the
        // trending card.
        swipeRefreshLayout.setEnabled(false);
        BaiduAutoUpdateUtils.INSTANCE.checkUpdate(getActivity());

        // Startup work is chained to the activity's lifecycle observable instead of running inline
        // during view setup.
        subscribeLifecycle();

        trace.close();

        // Debug builds, or a test config that allows it, make the logo open the test settings
        // screen.
        if (BuildInfo.a() || TestConfigHelper.h().i()) {
            findView(R.id.launcherLogo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getAppContext(), TestSettingActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Only state 0 triggers the tile banner impression check and the refresh tasks, so scrolling
     * frames do not send events.
     */
    private void onTileScrollStateChanged(int scrollState) {
        if (scrollState == 0) {
            Log.debug("LauncherTileBanner", "send show event from OnScrollStateChangedListener");
            updateTileBanners();
        }
    }

    /**
     * Both subscriptions are held by the activity through DisposableContainer. The activity must
     * also implement LandscapeMarker, or the casts throw.
     */
    private void subscribeLifecycle() {
        final FragmentActivity activity = getActivity();

        if (ActivityUtils.b(activity)) {
            LandscapeMarker landscapeMarker = (LandscapeMarker) activity;
            DisposableContainer container = (DisposableContainer) activity;
            final Observable<Activity> lifeCycle = landscapeMarker.a();
            container.a(subscribeStartup(lifeCycle));
            container.a(subscribeBannerReady(lifeCycle));
        }

        ToastHelper.a(ColorResolver.c(R.color.alert_dialog_background_color_pink));
    }

    private Disposable subscribeStartup(Observable<Activity> lifeCycle) {
        // Startup work runs on the first lifecycle emission only. The banner-ready action runs on
        // every emission.
        return lifeCycle
                .take(1L)
                .compose(MoreSchedulers.getIoToMainTransformer())
                .subscribe(startupAction, Functions.emptyConsumer());
    }

    private Disposable subscribeBannerReady(Observable<Activity> lifeCycle) {
        return lifeCycle
                .compose(MoreSchedulers.getIoToMainTransformer())
                .subscribe(bannerReadyAction, Functions.emptyConsumer());
    }

    /**
     * Called only outside consultation mode. The inner mode check repeats the caller's test before
     * the tile is shown and wired.
     */
    private void initSkinCareTile() {
        skinCareTile = (ObservableRelativeLayout) findView(R.id.launcherSkinCareTile);
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            skinCareTile.setVisibility(View.GONE);
        } else {
            skinCareTile.setVisibility(View.VISIBLE);
            skinCareTile.setOnClickListener(skinCareClick);
        }
    }

    private void initSkinCareCamButton() {
        skinCareCamButton = findView(R.id.launcherSkinCareCamBtn);
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            skinCareCamButton.setVisibility(View.GONE);
        } else {
            skinCareCamButton.setVisibility(View.VISIBLE);
            skinCareCamButton.setOnClickListener(skinCareClick);
        }
    }

    private void initBrandWallTile() {
        brandWallTile = (ObservableRelativeLayout) findView(R.id.launcherBrandWallBtn);
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            brandWallTile.setVisibility(View.GONE);
        } else {
            brandWallTile.setOnClickListener(brandWallClick);
        }
    }

    /**
     * Shows the cached decision at once, then asks NetworkBrand for fresh data and stores and
     * applies the new decision. The cache key comes from AccountManager.f on a fixed name, and the
     * tile view is looked up again on each call.
     */
    private void refreshBrandWallTile() {
        brandWallTile = (ObservableRelativeLayout) findView(R.id.launcherBrandWallBtn);
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            return;
        }

        final String launcherCacheKey = AccountManager.f("CUSTOM_KEY_LAUNCHER_BRAND_CACHE");
        // The cached value lets the tile appear at once on later visits instead of waiting for the
        // brand request.
        if (KeyValueStore.c().f(launcherCacheKey)) {
            brandWallTile.setVisibility(View.VISIBLE);
        } else {
            brandWallTile.setVisibility(View.GONE);
        }

        NetworkBrand.b().a(new PromisedTask.Callback() {
            @Override
            protected void a_(Object result) {
                onBrandsLoaded((NetworkBrand) result);
            }

            protected void onBrandsLoaded(NetworkBrand brand) {
                // LauncherUtility.a(brand) gives the show decision. It is stored under the cache
                // key before it is applied, so the next visit starts from it.
                boolean needToShow = LauncherUtility.a(brand);
                KeyValueStore.c().a(launcherCacheKey, needToShow);
                brandWallTile.setVisibility(needToShow ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void a(final PromisedTask.TaskError error) {
                // On error nothing else changes, so the cached visibility set above stays in
                // place.
                super.a(error);
            }
        });
    }

    private void checkOneOnOneTile() {
        // The one-shot flag limits the request to once per visible period. It is re-armed in
        // onPause and g().
        if (oneOnOnePending) {
            oneOnOnePending = false;
            if (oneOnOneBannerController != null) {
                oneOnOneBannerController.e();
            }
            requestOneOnOneTile();
        }
    }

    /**
     * The user id is read before the network work starts, so the result is applied for the user at
     * request time. The chain initialises DoNetworkManager, runs loadServiceHours on io, and
     * delivers to onServiceHoursLoaded or onServiceHoursError on the main thread.
     */
    private void requestOneOnOneTile() {
        final Long userId = AccountManager.h();
        DisposableContainer container = (DisposableContainer) getActivity();
        // Without an activity to hold the subscription, no request is made and the tiles keep
        // their current state.
        if (container == null) {
            return;
        }
        container.a(DoNetworkManager.b()
                .g()
                .flatMap((Function<DoNetworkManager, SingleSource>) this::loadServiceHours)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) isServiceHours -> onServiceHoursLoaded(userId, isServiceHours),
                        (Consumer<Throwable>) this::onServiceHoursError));
    }

    /**
     * Runs on io as the flatMap step. It records minAppVersion and minAge from the init response,
     * throws when the device, the server flag or the age rule rejects consultation, and otherwise
     * zips service hours with server time.
     */
    private SingleSource loadServiceHours(DoNetworkManager doNetworkManager) throws Exception {
        if (!DeviceSupport.b()) {
            throw new Exception("Device not supported");
        }

        // A missing link anywhere in the response leaves minAppVersion and minAge unchanged and
        // skips the enableConsult check.
        if (doNetworkManager != null) {
            if (doNetworkManager.a != null) {
                if (doNetworkManager.a.misc != null) {
                    if (doNetworkManager.a.misc.appVer != null) {
                        this.minAppVersion = doNetworkManager.a.misc.appVer.minimum;
                        minAge = doNetworkManager.a.misc.minAge;
                        // Consultation disabled on the server is reported as an error, which hides
                        // both one-on-one tiles.
                        if (!doNetworkManager.a.enableConsult) {
                            throw new Exception("doNetworkManager.initResponse.enableConsult = " + doNetworkManager.a);
                        }
                    }
                }
            }
        }
        // Guest users are rejected when the age check applies, which hides the tile through the
        // error path.
        if (VideoConsultationUtility.s() && AccountManager.i() == null) {
            throw new Exception("Guest user under valid age");
        }

        // zip needs both requests to succeed, so a failure in either sends the chain to
        // onServiceHoursError and hides the tiles.
        return Single.zip(
                DoNetworkBrand.a().g(),
                DoNetworkMisc.a().g(),
                LauncherFragment::isServiceHours);
    }

    private static Boolean isServiceHours(DoNetworkBrand.ServiceHoursResult serviceHoursResult,
                                          DoNetworkMisc.ServerTime serverTime) throws Exception {
        // A missing service-hours result or server time fails the chain. The tile is then hidden
        // instead of showing wrong hours.
        if (serviceHoursResult == null || serverTime == null) {
            throw new IllegalArgumentException("serviceHoursResult == null || serverTime == null");
        }

        return VideoConsultationUtility.b(serviceHoursResult.b(), serverTime.b());
    }

    /**
     * Without a user id the plain tile shows directly. With an id, the BA lookup decides between
     * the BA tile, the plain tile and hiding.
     */
    private void onServiceHoursLoaded(Long userId, Boolean isServiceHours) throws Exception {
        if (userId == null) {
            showOneOnOneTile(isServiceHours);
        } else {
            checkBaAndShowTile(userId.longValue(), isServiceHours);
        }
    }

    private void onServiceHoursError(Throwable throwable) throws Exception {
        DoNetworkManager.a().e(TAG, "[checkOneOnOneTileShow] onError:" + throwable);
        // Hiding runs on the main thread because this error arrives from the network chain.
        AppContext.b(() -> hideOneOnOneTiles());
    }

    private void checkBaAndShowTile(long userId, final Boolean isServiceHours) {
        // minAge compared in the callback is the value loadServiceHours stored earlier in the same
        // chain, so that chain must finish first.
        DoNetworkBA.a(userId, true)
                .a(new PromisedTask.Callback() {
                    @Override
                    protected void a_(Object result) {
                        onResult((DoNetworkBA.Result) result);
                    }

                    protected void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                        // A BA result shows the BA tile. Otherwise the user's age must reach
                        // minAge from the server config.
                        if ((DoNetworkBA.IsBAResult) result.b() != null) {
                            // is BA
                            showBaTile();
                        } else if (AccountManager.a(new Date()) >= minAge) {
                            showOneOnOneTile(isServiceHours);
                            VideoConsultationUtility.r();
                        } else {
                            hideOneOnOneTiles();
                        }
                    }

                    @Override
                    protected void a(PromisedTask.TaskError error) {
                        DoNetworkManager.a().e(TAG, "[onError]isBA:" + error);
                        // If the BA lookup fails, the plain tile still shows when the network is
                        // up.
                        Globals.d(() -> showTileIfOnline(isServiceHours));
                    }

                    private void showTileIfOnline(Boolean serviceHours) {
                        if (YMKNetworkAPI.at()) {
                            showOneOnOneTile(serviceHours);
                        } else {
                            hideOneOnOneTiles();
                        }
                    }
                });
    }

    /**
     * The two consultation tiles are exclusive. Showing the BA tile hides the plain one, and
     * showOneOnOneTile does the reverse.
     */
    private void showBaTile() {
        oneOnOneBaTile.setVisibility(View.VISIBLE);
        oneOnOneTile.setVisibility(View.GONE);
    }

    /**
     * Called with the service-hours answer from the network chain, or with null from
     * refreshOneOnOneBanner. When the activity passes AccessChecker, a new provider picks the next
     * banner, and the tile shows either the default art or that banner. The tile becomes visible
     * even when the check fails, keeping its earlier content.
     */
    private void showOneOnOneTile(Boolean isServiceHours) {
        if (AccessChecker.a(getActivity()).pass()) {
            // The previous provider's count is carried into the new provider. This keeps rotation
            // through banners going across refreshes instead of restarting at zero.
            int count = oneOnOneBannerController != null ? oneOnOneBannerController.d() : 0;
            oneOnOneBannerController = new TileBannerProvider(BannerUtils.BannerAdUnitType.ONE_ON_ONE, count);
            TileBannerCache.Banner alternativeBanner = oneOnOneBannerController.c();
            if (alternativeBanner == null) {
                // Set default banner if there is no available promote banner.
                GlideApp.with(oneOnOneTile).load(Integer.valueOf(R.drawable.ico_tile_ba_01_n)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(oneToOneImage);
                oneToOneImage.setVisibility(View.VISIBLE);
                oneToOneTitle.setText(R.string.one_on_one_consultation_tile_default_new);
                // Clears any background left by an earlier banner, so the default art is not drawn
                // over it.
                oneToOneBackground.setImageDrawable(null);
                oneOnOneTile.setOnClickListener(new OneToOneClickListener(null));
                // A null banner makes sendPromoteTileEvent skip the show and click events for the
                // default content.
                oneOnOneBanner = null;
            } else {
                GlideApp.with(oneOnOneTile).load(alternativeBanner.b).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(oneToOneBackground);
                oneToOneImage.setVisibility(View.GONE);
                oneToOneTitle.setText(alternativeBanner.g);
                // The show time is what refreshOneOnOneBanner measures elapsed time from.
                oneOnOneShownAt = System.currentTimeMillis();
                oneOnOneBanner = alternativeBanner;
                // The click listener opens the banner's deep link, held in field a.
                oneOnOneTile.setOnClickListener(new OneToOneClickListener(alternativeBanner.a));
                Globals.e(oneOnOneRefreshTask);
                // The refresh delay depends on the banner's index (e - 1). Any earlier pending
                // refresh is removed first, so only one refresh task is ever queued.
                postRunnable(oneOnOneRefreshTask, BannerUtils.a(BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), oneOnOneBanner.e - 1));
            }
        }
        oneOnOneTile.setVisibility(View.VISIBLE);
        // If the tile is not laid out as visible yet, the SHOW event is deferred to the first
        // layout pass through a one-shot listener.
        if (tileVisibilityChecker.b(oneOnOneTile)) {
            YMKLauncherPromoteTileEvent.a(BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), true);
            sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), oneOnOneBanner);
            Log.debug("LauncherTileBanner", "send mOneOnOneBtn show event in showVideoConsultationUserTile");
        } else {
            if (oneOnOneLayoutListener == null) {
                oneOnOneLayoutListener = new OneOnOneLayoutListener();
            }
            oneOnOneTile.addOnLayoutChangeListener(oneOnOneLayoutListener);
        }

        final View newIcon = oneOnOneTile.findViewById(R.id.one_to_one_new_icon);
        if (newIcon != null) {
            boolean showNewIcon = LauncherUtility.a("TILE_NEW_BADGE_ONE_TO_ONE");
            newIcon.setVisibility(showNewIcon ? View.VISIBLE : View.GONE);
        }

        final View inServiceHours = oneOnOneTile.findViewById(R.id.in_service_hours_icon);
        if (inServiceHours != null && isServiceHours != null) {
            // The in-service badge shows only during service hours, and only when the "new" badge
            // is not showing. A null isServiceHours, as from a refresh, leaves the badge as it is.
            inServiceHours.setVisibility((!isServiceHours.booleanValue() || LauncherUtility.a("TILE_NEW_BADGE_ONE_TO_ONE")) ?
                    View.GONE : View.VISIBLE);
        }

        oneOnOneBaTile.setVisibility(View.GONE);
    }

    private void hideOneOnOneTiles() {
        oneOnOneBaTile.setVisibility(View.GONE);
        oneOnOneTile.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the host is a LauncherActivity. It runs after the cards animation ends,
     * and also when the result page unit is skipped under low memory.
     */
    private void preloadLeaveAd() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LauncherActivity) {
            DebugTrace.TraceSection trace = DebugTrace.a(TAG, "preloadLeaveAd");
            ((LauncherActivity) activity).L();
            trace.close();
        }
    }

    private void checkDfpTile() {
        if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            // In consultation mode the DFP tile is hidden and the one-shot flag is left as it is.
            dfpTile.setVisibility(View.GONE);
            return;
        }

        if (dfpPending) {
            dfpPending = false;
            // Resetting the provider index before loading restarts the DFP banner rotation on each
            // visit.
            if (dfpBannerController != null) {
                dfpBannerController.a(0);
            }
            loadDfpBanner();
        }
    }

    /**
     * Builds a fresh provider on each load, carrying over the previous provider's count, then
     * shows the cached banner and schedules the next refresh. refreshDfpBanner and the download
     * callback both call back into this method.
     */
    private void loadDfpBanner() {
        // tileBannerImage is bound in onActivityCreated. Before that there is nothing to load the
        // banner into.
        if (tileBannerImage == null) {
            return;
        }

        int count = dfpBannerController != null ? dfpBannerController.d() : 0;
        dfpBannerController = new TileBannerProvider(BannerUtils.BannerAdUnitType.DEDEFP, count);
        TileBannerCache.Banner dfpData = dfpBannerController.c();
        if (dfpData == null) {
            Log.debug("TileBanner", "No Data, Add Callback and wait");
            dfpTile.setVisibility(View.GONE);
            // With no cached banner, the tile stays hidden until the download callback fires. The
            // callback clears itself and reloads on the main thread.
            dfpBannerController.a(this::onDfpBannerDownloaded);
            return;
        }
        Log.debug("TileBanner", "Get banner: " + dfpData.b);
        showDfpBanner(dfpData);
        Globals.e(dfpRefreshTask);
        // This reads dfpBanner, which showDfpBanner has just set to dfpData. That call must stay
        // before this line.
        postRunnable(dfpRefreshTask, BannerUtils.a(BannerUtils.BannerAdUnitType.DEDEFP.a(), dfpBanner.e - 1));
    }

    private void onDfpBannerDownloaded() {
        Log.debug("TileBanner", "Banner Downloaded");
        // The callback is cleared before reloading, so a second download notice cannot queue
        // another reload.
        dfpBannerController.a(null);
        Globals.d(this::reloadDfpBanner);
    }

    private void reloadDfpBanner() {
        loadDfpBanner();
    }

    /**
     * Sets the image, click handler and deep-link tag, records the show time and current banner,
     * and then sends the show event now or defers it to the next layout.
     */
    private void showDfpBanner(TileBannerCache.Banner dfpData) {
        tileBannerImage.setImageDrawable(dfpData.a());
        dfpTile.setVisibility(View.VISIBLE);
        tileBannerImage.setOnClickListener(dfpBannerClick);
        if (dfpData.a != null) {
            tileBannerImage.setTag(dfpData.a);
        }
        tileBannerShownAt = System.currentTimeMillis();
        dfpBanner = dfpData;
        if (tileVisibilityChecker.b(dfpTile)) {
            YMKLauncherPromoteTileEvent.a(BannerUtils.BannerAdUnitType.DEDEFP.a(), true);
            sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, BannerUtils.BannerAdUnitType.DEDEFP.a(), dfpBanner);
            Log.debug("LauncherTileBanner", "send mDfpBtn show event in setupTileBannerContent");
        } else {
            if (dfpLayoutListener == null) {
                dfpLayoutListener = new DfpLayoutListener();
            }
            dfpTile.addOnLayoutChangeListener(dfpLayoutListener);
        }
    }

    /**
     * A null banner sends nothing, covering tiles that show default content.
     */
    private static void sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation operation, String tileName, TileBannerCache.Banner dfpData) {
        if (dfpData == null) {
            return;
        }
        if (operation == YMKLauncherPromoteTileEvent.Operation.SHOW) {
            // Send the show event only once per banner
            if (YMKLauncherPromoteTileEvent.i(tileName) == dfpData.e) {
                return;
            }
            // For example, if the stored index for the tile is 3, a banner with e = 3 sends
            // nothing, while a banner with e = 4 sends the event and stores 4.
            YMKLauncherPromoteTileEvent.a(tileName, dfpData.e);
        }

        // Only SHOW goes through the stored-index check, so every CLICK is reported.
        YMKLauncherPromoteTileEvent.Builder builder = new YMKLauncherPromoteTileEvent.Builder(operation).a(dfpData);
        new YMKLauncherPromoteTileEvent(builder).e();
    }

    /**
     * One-shot listener. On its first layout it removes itself and clears the field, then sends
     * the show event only if the tile is visible by then.
     */
    private class DfpLayoutListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Clearing the field lets the next showDfpBanner attach a new listener instead of
            // reusing this detached one.
            dfpTile.removeOnLayoutChangeListener(this);
            dfpLayoutListener = null;
            if (tileVisibilityChecker.b(dfpTile)) {
                sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, BannerUtils.BannerAdUnitType.DEDEFP.a(), dfpBanner);
            }
        }
    }

    private static void postRunnable(Runnable runnable, long time) {
        Globals.a(runnable, time);
    }

    private void refreshDfpBanner() {
        // With no banner shown yet there is nothing to rotate.
        if (dfpBanner == null) {
            return;
        }

        // Elapsed time and refresh interval are both compared in whole seconds. For example, 29
        // 999 ms elapsed against a 30 000 ms interval gives 29 < 30, so the banner is not reloaded
        // yet.
        if (tileVisibilityChecker.b(dfpTile)
                && (int) ((System.currentTimeMillis() - tileBannerShownAt) / 1000L)
                >= BannerUtils.a(BannerUtils.BannerAdUnitType.DEDEFP.a(), dfpBanner.e - 1) / 1000L) {
            loadDfpBanner();
        }
    }

    /**
     * Uses the same whole-second comparison as refreshDfpBanner, against the one-on-one interval,
     * and also requires the tile to be visible and a banner to be set.
     */
    private void refreshOneOnOneBanner() {
        if (tileVisibilityChecker.b(oneOnOneTile) && oneOnOneBanner != null
                && (int) ((System.currentTimeMillis() - oneOnOneShownAt) / 1000L)
                >= BannerUtils.a(BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), oneOnOneBanner.e - 1) / 1000L) {
            showOneOnOneTile(null);
        }
    }

    private boolean hasConsultationMode() {
        return ConsultationModeUnit.d(getActivity());
    }

    /**
     * The intent extra suppresses the jump to promotion. On a failed deep link, a dialog is shown
     * and the launcher stays open.
     */
    private void openConsultationPromotion() {
        if (getActivity() == null
                || getActivity().getIntent().getBooleanExtra("FLAG_PREVENT_GO_PROMOTION", false)) {
            return;
        }

        if (ConsultationModeUnit.getCurrentBrand().c()) {
            try {
                ActionUrlHelper.b(ConsultationModeUnit.getCurrentBrand().b(), getActivity(), new Intent());
                // The launcher finishes only if starting the action URL did not throw.
                getActivity().finish();
            } catch (Throwable t) {
                Log.debugWithThrowable(TAG, "ActionUrlHelper.startActivityByActionUrl failed", t);
                ConsultationLogger.a(TAG, "ActionUrlHelper.startActivityByActionUrl failed", t);
                ActionUrlHelper.a(getActivity(), R.string.Message_Dialog_unsupported_deeplink,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Registers the launcher deep link and its title with the app index manager. The Type
     * parameter is left empty and the source fields mark app indexing from the launcher.
     */
    private void initAppIndex() {
        appIndexManager = AppIndexManager.a();
        appIndexAction = appIndexManager.a(
                Uri.parse("android-app://"
                        + AppContext.c().getPackageName()
                        + "/ymk/"
                        + getResources().getString(R.string.host_launcher)
                        + "/?Type=&SourceType=appindexing"
                        + "&SourceId=launcher"),
                getResources().getString(R.string.appindex_title_launcher),
                "Face Beauty Makeup  - Makeover Studio");
    }

    private void registerListeners() {
        NetworkTaskManager manager = NetworkTaskManager.a();
        if (manager != null) {
            manager.a(this);
        }

        AccountManager.a(accountListener);
    }

    private void unregisterListeners() {
        NetworkTaskManager manager = NetworkTaskManager.a();
        if (manager != null) {
            manager.b(this);
        }

        AccountManager.b(accountListener);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and the listeners unregistered before the super call, while the
        // views still exist.
        listView.setAdapter(null);
        postAdapter = null;
        unregisterListeners();
        LauncherBannerRequest.b();
        adTileHelper.b();
        tileVisibilityChecker.c();
        bannerVisibilityChecker.c();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        DebugTrace.TraceSection trace = DebugTrace.a(TAG, "onResume");
        // Counted before anything else, so sendLauncherShowEvent below sees 1 on the first resume.
        this.resumeCount++;
        super.onResume();

        if (moreViewHelper != null) {
            moreViewHelper.a();
        }
        ToolbarPreferences.a().k();

        // Clears any pressed state left on the ad tiles from before the user left.
        dfpTile.setPressed(false);

        nativeAdTile.setPressed(false);

        // Reattaches the dimming listener and clears each tile's pressed state. Null tiles, such
        // as the skin care tile in consultation mode, are skipped.
        setPressStateListeners(naturalMakeupTile, oneOnOneBaTile, oneOnOneTile, skinCareTile, promoteTile1, promoteTile2, brandWallTile);

        initPromoteTiles();

        long now = System.currentTimeMillis();
        // A synthetic cancel is sent so the camera button does not stay dimmed after returning
        // with a press still recorded.
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, -1.0f, -1.0f, 0);
        makeupCamButton.dispatchTouchEvent(cancelEvent);

        if (userVisible || activityCreated) {
            // A resume counts as a return visit whenever it is not the fragment's first resume.
            sendLauncherShowEvent(resumeCount != 1);
        }

        if (isPageSelected) {
            // The first resume is skipped because page selection already ran onPageShown and the
            // card events.
            if (skipFirstResume) {
                skipFirstResume = false;
            } else {
                onPageShown(true);
                sendCardEvents(true, true, true, true);
            }
        }

        // The null value is written on resume, and onPause writes "launcher" to the same setting.
        Globals.g().a((String) null);
        // The tiles become clickable again and the busy flag set by the click that left the screen
        // is cleared.
        setTilesClickable(true);
        tileClickBusy = false;
        updateNewBadges();

        long imageId = StatusManager.f().i();
        ViewEngine.a().c(imageId);

        StatusManager.f().w();
        // The session-scoped status is reset so the next edit starts clean.
        StatusManager.f().a(-1L, sessionId);
        StatusManager.f().a(null, sessionId);
        BaseActivity.g("");

        // In live-demo mode, the landscape camera opens after 2 seconds and the launcher finishes.
        if (LiveDemoConfigHelper.h().d() && LiveDemoConfigHelper.h().l()) {
            Globals.a(new Runnable() {
                @Override
                public void run() {
                    final Intent liveCam = new Intent(getAppContext(), CameraLandscapeActivity.class);
                    startActivity(liveCam);
                    finishActivity();
                }
            }, 2000L);
        }

        // The login listener sets needRefresh, so a login while the page was not resumed reloads
        // the card list here.
        if (postAdapter != null && postAdapter.needRefresh) {
            loadCardList();
        }
        sendListPositionEvents();

        // Tiles are refreshed on each resume: the brand wall from cache and the network, and the
        // DFP tile once per visible period.
        refreshBrandWallTile();
        checkDfpTile();
        trace.close();
    }

    private void setPressStateListeners(ObservableRelativeLayout... layoutList) {
        for (ObservableRelativeLayout tile : layoutList) {
            if (tile != null) {
                tile.setOnPressStateChangeListener(pressStateListener);
                tile.setPressed(false);
            }
        }
    }

    /**
     * The card views live in the cards layout header, which findView searches last.
     */
    private void initCards() {
        horoscopeView = findView(R.id.daily_horo_fragment);
        horoscopeNoNetworkView = findView(R.id.launcher_horoscope_no_network);
        cardsTranslationY = Globals.g().getResources().getDimension(R.dimen.launcher_bottom_space);
        // The cards start pushed down by the bottom-space height and slide to 0 in showCards.
        cardsLayout.setTranslationY(cardsTranslationY);
        loadCardList();
    }

    /**
     * Fetches the ordered card names and applies them on the main thread. Errors are dropped and
     * the cards keep their current order.
     */
    private void loadCardList() {
        new NetworkCacheFactory.LauncherCardsRequest().a()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object cardList) throws Exception {
                        onCardListLoaded((List) cardList);
                    }

                    public void onCardListLoaded(List<String> cardList) throws Exception {
                        showCardsFromList(cardList);
                    }
                }, Functions.emptyConsumer());
    }

    /**
     * Returns false and changes nothing when the list is null or the cards layout does not exist
     * yet. Hiding runs before reordering.
     */
    private boolean showCardsFromList(Collection<String> cardList) {
        if (cardList == null || cardsLayout == null) {
            return false;
        }
        hideUnlistedCards(cardList);
        reorderCardViews(cardList);
        enableTrendingCard(cardList);
        return true;
    }

    /**
     * Server names absent from cardViewIds have no effect here. Map names absent from the server
     * list are hidden.
     */
    private void hideUnlistedCards(Collection<String> cardList) {
        if (liveScheduleCard != null) {
            // The live schedule card is toggled through its own controller instead of by
            // visibility, so it is skipped in the loop below.
            liveScheduleCard.b(new HashSet<>(cardList).contains("card_live_schedule"));
        }
        for (String s : cardViewIds.keySet()) {
            if (s.equals("card_live_schedule") || cardList.contains(s)) {
                continue;
            }
            Integer id = cardViewIds.get(s);
            if (id == null) {
                continue;
            }
            View view = cardsLayout.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * For example, the list [card_target, card_horoscope] moves card_target to the end and then
     * card_horoscope after it, so listed cards end up last, in list order, after any unlisted
     * views.
     */
    private void reorderCardViews(Iterable<String> cardList) {
        for (String s : cardList) {
            Integer id = cardViewIds.get(s);
            if (id == null) {
                continue;
            }
            View view = cardsLayout.findViewById(id);
            if (view == null) {
                continue;
            }
            // Re-adding moves the card to the end, following the list order
            cardsLayout.removeView(view);
            cardsLayout.addView(view);
        }
    }

    private void enableTrendingCard(Collection<String> cardList) {
        // The trending feed is enabled only if the server lists it and the device is not
        // memory-restricted or in consultation mode.
        if (cardList.contains("card_trending")
                && postAdapter != null
                && !LowMemoryRestriction.g()
                && !QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            postAdapter.d(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Creates the horoscope fragment once and wires its callbacks. Later calls only call a() on
     * it. The schedule cards, unlike the fragment, are created again on every call.
     */
    private void initHoroscopeCards() {
        if (LowMemoryRestriction.d() || !ActivityUtils.b(getActivity())) {
            return;
        }
        if (horoscopeFragment == null) {
            horoscopeFragment = new DailyHoroscopeFragment();
            // The first callback also reveals the horoscope view and includes horoscope events.
            // The second shows the cards without touching the horoscope view. Both mark the cards
            // loaded.
            horoscopeFragment.a(new Runnable() {
                @Override
                public void run() {
                    cardsLoaded = true;
                    showCards(true);
                    if (horoscopeView != null) {
                        horoscopeView.setVisibility(View.VISIBLE);
                    }
                    sendCardEvents(true, false, true, false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    cardsLoaded = true;
                    showCards(true);
                    sendCardEvents(true, false, false, false);
                }
            });
            horoscopeFragment.b(new Runnable() {
                @Override
                public void run() {
                    // With no network, the cards stay not loaded. This lets a later connectivity
                    // callback retry.
                    if (YMKNetworkAPI.at()) {
                        cardsLoaded = true;
                        initResultPageUnit();
                    } else {
                        cardsLoaded = false;
                        showCards(false);
                    }
                }
            });
            horoscopeFragment.a(new HoroscopePostAdapter.PostClickListener() {

                @Override
                public void a(Tags.RelatedPosts relatedPost) {
                    new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.CLICK_POST).c(YMKDailyHoroscopeEvent.Card.DAILY_HOROSCOPE).a();
                }

                @Override
                public void a(Post item) {
                    new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.SEE_MORE_HOROSCOPE).a();
                }
            });
            horoscopeFragment.a(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.SLIP).a();
                }
            });

            // Without a fragment manager the horoscope fragment is configured but not attached
            // here.
            if (getFragmentManager() != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.daily_horo_fragment, horoscopeFragment);
                // State loss is allowed because this commit can run after the activity has saved
                // its state.
                transaction.commitAllowingStateLoss();
            }
        } else {
            horoscopeFragment.a();
        }

        // Init Live Schedule and ScheduleCard
        brandScheduleCard = new BrandScheduleCard(getActivity(), (ViewGroup) findView(R.id.live_brand_schedule_cards));
        liveScheduleCard = new LiveScheduleCard(getActivity(),
                findView(R.id.live_schedule_container), new LiveScheduleCard.VisibilityListener() {
            @Override
            public void a() {
                sendCardEvents(true, false, false, true);
            }
        });
        liveScheduleCard.a(new LiveScheduleCard.ClickListener() {
            @Override
            public void a() {
                new YMKLauncherCardEvent(YMKLauncherCardEvent.Operation.CLICK).e();
            }
        });
    }

    /**
     * Each flag selects one group. resetShown clears the once-only flags so exposure can count
     * again, then each included card reports if it is exposed now. Only the scroll listener passes
     * resetShown false, so repeated scroll frames do not resend.
     */
    private void sendCardEvents(boolean resetShown, boolean includeResultPage, boolean includeHoroscope, boolean includeLiveSchedule) {
        if (includeHoroscope) {
            if (horoscopeView != null && horoscopeView.getVisibility() == View.VISIBLE) {
                if (resetShown) {
                    HoroscopeEventHelper.resetHoroscopeShown();
                }
                // The detail event needs the horoscope visible and its bottom edge inside the
                // list.
                boolean horoscopeVisible = visibilityScrollView.a(horoscopeView);
                HoroscopeEventHelper.sendHoroscopeShowEvents(horoscopeVisible,
                        horoscopeVisible && visibilityScrollView.b(horoscopeView));
            }
        }
        if (includeLiveSchedule) {
            if (liveScheduleCard != null && liveScheduleCard.b()) {
                if (resetShown) {
                    CardEventHelper.resetCardShown();
                }
                CardEventHelper.sendCardShowOnce(visibilityScrollView.a(liveScheduleCard.a()));
            }
        }
        if (includeResultPage && resultPageUnit != null) {
            if (resetShown) {
                resultPageUnit.b();
            }
            resultPageUnit.a(visibilityScrollView);
        }
    }

    /**
     * Static once-flags shared by every instance. The first exposure sends the card event, and the
     * first detail exposure sends the detail event, until resetHoroscopeShown runs.
     */
    private static class HoroscopeEventHelper {
        static boolean horoscopeShown;
        static boolean detailShown;

        static void resetHoroscopeShown() {
            horoscopeShown = false;
            detailShown = false;
        }

        static void sendHoroscopeShowEvents(boolean show, boolean detailExposed) {
            if (show && !horoscopeShown) {
                new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                        .a(YMKDailyHoroscopeEvent.Card.DAILY_HOROSCOPE).a();
                horoscopeShown = true;
            }
            if (show && detailExposed && !detailShown) {
                new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                        .b(YMKDailyHoroscopeEvent.Card.DAILY_HOROSCOPE).a();
                detailShown = true;
            }
        }
    }

    /**
     * Static once-flag for the live schedule card. A reset from sendCardEvents lets the next
     * exposure send one more SHOW.
     */
    private static class CardEventHelper {
        static boolean cardShown;

        static void resetCardShown() {
            cardShown = false;
        }

        static void sendCardShowOnce(boolean exposed) {
            if (exposed && !cardShown) {
                new YMKLauncherCardEvent(YMKLauncherCardEvent.Operation.SHOW).e();
                cardShown = true;
            }
        }
    }

    /**
     * Under LowMemoryRestriction.c() the unit is skipped and only the leave ad is preloaded.
     * Otherwise the unit is built from the stored error message, task ids and result id. Both the
     * horoscope callback and the animation end call this, and each call replaces resultPageUnit.
     */
    private void initResultPageUnit() {
        if (LowMemoryRestriction.c()) {
            preloadLeaveAd();
            return;
        }
        final LauncherActivity activity = (LauncherActivity) getActivity();
        if (!ActivityUtils.b(activity)) {
            return;
        }

        String errorMessage = PreferenceHelper.D();
        ArrayList taskIds = new ArrayList<>(PreferenceHelper.E());
        String resultId = PreferenceHelper.F();
        resultPageUnit = new ResultPageBCActionUnit(errorMessage, taskIds, resultId, activity.M());
        resultPageUnit.a(new Runnable() {
            @Override
            public void run() {
                showCards(true);
            }
        });
        resultPageUnit.a(activity, findView(R.id.launcher_cards_area), visibilityScrollView, false);
    }

    private void showCards(boolean show) {
        // The cards animate in only once. Later calls find the layout already visible and do
        // nothing.
        if (ActivityUtils.a(getActivity()).pass()
                && cardsLayout.getVisibility() != View.VISIBLE) {
            if (cardsExpanded) {
                horoscopeFragment.a(false);
            }
            // The animation is started from a callback given to the horoscope fragment, not
            // directly here.
            horoscopeFragment.a(new Runnable() {
                @Override
                public void run() {
                    if (!AccessChecker.a(getActivity()).pass()) {
                        return;
                    }
                    // Slides the cards from cardsTranslationY to 0 over one second, after a 100 ms
                    // delay.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(cardsLayout, View.TRANSLATION_Y, 0.0f).setDuration(translationDurationMs);
                    animator.setStartDelay(100L);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Once the cards are in place, the end listener builds the result page
                            // unit, preloads the leave ad and calls z() on the post adapter.
                            initResultPageUnit();
                            preloadLeaveAd();

                            if (postAdapter != null && !LowMemoryRestriction.g()) {
                                postAdapter.z();
                            }
                            super.onAnimationEnd(animation);
                        }
                    });
                    // The overshoot bounce is used only for the first card animation in the
                    // process.
                    if (firstCardAnimation) {
                        animator.setInterpolator(new OvershootInterpolator(4.0f));
                    }
                    animator.start();
                    firstCardAnimation = false;
                }
            });
            // Visibility is set before the animation callback runs. This is what makes later
            // showCards calls do nothing.
            cardsLayout.setVisibility(View.VISIBLE);
            // A false argument means no network. The offline view appears among the cards and a
            // connectivity receiver is armed below.
            horoscopeNoNetworkView.setVisibility(show ? View.GONE : View.VISIBLE);

            if (!show) {
                // Retry loading the cards once the network is back
                Context applicationContext = getAppContext();
                if (applicationContext != null) {
                    // The flag is set before registering, so onDestroy can unregister the receiver
                    // if it has not fired yet.
                    receiverRegistered = true;
                    ConnectionUtils.a(applicationContext, networkReceiver);
                }
            }
        }
    }

    /**
     * Drives a banner refresh. It optionally wraps a configured banner file download with a busy
     * indicator, asks LauncherBannerRequest to load, updates the banner ad decision when ads
     * apply, then requests the banner pager. When the file arrives, the success callback calls
     * requestBanner a second time.
     */
    public void onAdRefresh(boolean showAd) {
        if (bannerRequest != null) {
            bannerRequest.c();
        }

        ResultCallback callback = null;
        // A non-empty string from LauncherBannerRequest.a() arms the callback, and the same string
        // appears in the error dialog.
        if (!TextUtils.isEmpty(LauncherBannerRequest.a())
                && ActivityUtils.b(getActivity())) {
            // The indicator opened here is closed in the success or failure callback.
            final BusyIndicatorHandle busy = ((LauncherActivity) getActivity()).M().f();
            callback = new ResultCallback() {
                private boolean done;

                @Override
                public void onSuccess(Object result) {
                    onFileReady((File) result);
                }

                public void onFileReady(File file) {
                    Globals.c(new Runnable() {
                        @Override
                        public void run() {
                            // The done flag ensures the banner is requested and the busy indicator
                            // closed at most once, even if success is reported more than once.
                            if (!done && AccessChecker.a(getActivity()).pass()) {
                                done = true;
                                requestBanner();
                                busy.close();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final Throwable error) {
                    Globals.c(new Runnable() {
                        @Override
                        public void run() {
                            done = true;
                            if (ActivityUtils.b(getActivity())) {
                                new AlertDialog.AlertDialogBuilder(getActivity())
                                        .b((CharSequence) ("Error happens while downloading banner '"
                                                + LauncherBannerRequest.a() + "'\n"
                                                + error))
                                        .c(R.string.dialog_Ok, null)
                                        .h();
                            }
                            busy.close();
                        }
                    });
                }
            };
        }
        // A null callback means no custom banner file is configured, so no busy indicator or error
        // dialog is involved.
        LauncherBannerRequest.a(callback, LauncherBannerRequest.BannerCallback.a, refreshCallback);

        if (AdController.g()) {
            // The static show counter survives fragment recreation. It feeds the adShowLimit check
            // in updateShowBannerAd.
            adShowCount++;
            // firstShow is overwritten with the caller's flag before updateShowBannerAd reads it.
            firstShow = showAd;
            updateShowBannerAd();
        }

        // Runs whether or not ads apply, using showBannerAd as it was last computed.
        requestBanner();
    }

    public void hideNativeAd() {
        if (!IAPInfo.a().c()) {
            nativeAdTile.setVisibility(View.GONE);
            adTileHelper.b();
        }
    }

    public void refreshPostsDelayed() {
        if (!IAPInfo.a().c()) {
            listView.postDelayed(() -> reloadPosts(), 300L);
        }
    }

    private void reloadPosts() {
        if (postAdapter != null) {
            d(true);
            postAdapter.g_();
            postAdapter.f_();
        }
    }

    /**
     * Public entry that hides the native ad tile and reloads posts after 300 ms, both only when
     * IAPInfo.a().c() is false.
     */
    public void refreshAdState() {
        hideNativeAd();
        refreshPostsDelayed();
    }

    /**
     * AdController.b on the ad unit name decides whether the banner ad loads at all.
     */
    private void loadBannerAdIfEnabled() {
        if (!AdController.b("ymk_android_launcher_banner_ad2")) {
            return;
        }
        loadBannerAd();
    }

    private void loadBannerAd() {
        if (adController != null) {
            adController.a(getActivity(), adCallback,
                    AdConfig.e(), true);
            adController.b(adCallback);
        }
    }

    private void loadAdLimits() {
        AdConfig.AdUnitInfo adUnitInfo = AdController.a("ymk_android_launcher_banner_ad2");
        if (adUnitInfo == null) {
            return;
        }
        // A zero or negative limit from the config falls back to 2. A missing ad-unit config keeps
        // the current values.
        adShowLimit = adUnitInfo.h > 0 ? adUnitInfo.h : 2;
        adRefreshLimit = adUnitInfo.g > 0 ? adUnitInfo.g : 2;
    }

    private void updateShowBannerAd() {
        // Read from preferences each time, so a count changed elsewhere is seen on the next
        // refresh.
        launcherAdCount = PreferenceHelper.t("ymk_android_launcher_banner_ad2");

        boolean adAvailable = adController != null
                && adController.d() != null
                && adController.d().a();

        // The ad decision follows the first-show state. On a later refresh with an ad pending,
        // availability alone decides. On a first show, the count must also have reached
        // adShowLimit and the stored count must be under adRefreshLimit. For example, limits of 2
        // and 2, adShowCount 2 and a stored count of 1 show the ad.
        if (bannerAdPending && !firstShow) {
            showBannerAd = adAvailable;
        } else if (firstShow) {
            showBannerAd = adAvailable
                    && adShowCount >= adShowLimit
                    && launcherAdCount < adRefreshLimit;
        }
    }

    /**
     * Replaces bannerRequest with a new controller. The callers that drop the previous one hand it
     * to LauncherBannerRequest.a first.
     */
    private void requestBanner() {
        bannerRequest = LauncherBannerRequest.a(getActivity(), this, bannerViewPager, liveViewPager, bannerIndicator, adCallback, showBannerAd, firstShow);
    }

    /**
     * The URI comes from the tag set in showDfpBanner.
     */
    private final View.OnClickListener dfpBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openDeepLink((Uri) view.getTag());
            sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.CLICK, BannerUtils.BannerAdUnitType.DEDEFP.a(), dfpBanner);
        }
    };

    /**
     * Holds the banner's deep link, or null for the default tile, which sends the click through
     * the other consultation paths.
     */
    private class OneToOneClickListener implements View.OnClickListener {

        final Uri deepLinkUri;

        OneToOneClickListener(final Uri deepLinkUri) {
            this.deepLinkUri = deepLinkUri;
        }

        @Override
        public void onClick(View v) {
            final View newIcon = oneOnOneTile.findViewById(R.id.one_to_one_new_icon);
            if (newIcon != null) {
                newIcon.setVisibility(View.GONE);
            }
            LauncherUtility.b("TILE_NEW_BADGE_ONE_TO_ONE");

            // The new-badge is cleared even when the click is ignored because another tile action
            // is already in progress.
            if (tileClickBusy) {
                return;
            }
            // The busy flag and disabled tiles block a second tile action. They are reset on
            // resume, or in the dialog and error handlers for flows that stay on this screen.
            tileClickBusy = true;
            setTilesClickable(false);
            handleOneOnOneClick(deepLinkUri);
        }
    }

    /**
     * Picks one path: the banner deep link, an upgrade dialog when minAppVersion calls for it, a
     * brand lookup when AccountManager.f() is null, or the consultation screen. Only the upgrade
     * dialog path resets the busy state here.
     */
    private void handleOneOnOneClick(Uri deepLinkUri) {
        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.ONE_TO_ONE, YMKLauncherEvent.Operation.CLICK).send();
        sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.CLICK, BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), oneOnOneBanner);
        YMKOneToOneConsultationEvent.d(YMKOneToOneConsultationEvent.Source.LAUNCHER_TILE.a(), null);

        if (deepLinkUri != null) {
            openDeepLink(deepLinkUri);
        } else if (VideoConsultationUtility.a((CharSequence) minAppVersion)) {
            VideoConsultationUtility.d(this.getActivity(),
                    (dialog, which) -> onUpgradeDialogClick(dialog, which));
        } else if (AccountManager.f() == null) {
            // The brand lookup's result decides the next screen in onBrandListLoaded, and any
            // error goes to onBrandListError.
            final Activity activity = getActivity();
            if (ActivityUtils.b(activity)) {
                ((DisposableContainer) activity).a(
                        DoNetworkBrand.a(
                                AccountManager.b(),
                                0L, 2)
                                .g()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<DoNetworkBrand.ListBrandResult>) listBrandResult -> onBrandListLoaded(activity, listBrandResult),
                                        (Consumer<Throwable>) error -> onBrandListError(activity, error)));
            }
        } else {
            startActivity(new Intent(getAppContext(), VideoConsultationUserActivity.class));
            finishActivity();
        }
    }

    private void onUpgradeDialogClick(final DialogInterface dialog, int which) {
        tileClickBusy = false;
        setTilesClickable(true);
    }

    private void onBrandListLoaded(
            final Activity activity,
            final DoNetworkBrand.ListBrandResult result) throws Exception {
        if (result != null && !CollectionUtils.a((Collection) result.b())) {
            // A single brand opens the consultation screen directly. Several brands open the
            // camera flow instead. In both cases the launcher activity finishes.
            if (result.b().size() == 1) {
                activity.startActivity(new Intent(activity, VideoConsultationUserActivity.class));
            } else {
                CameraLauncher.a(getActivity(), false);
            }
            activity.finish();
            return;
        }
        // A null or empty brand list leaves the launcher open.
        VideoConsultationUtility.a(activity);
    }

    /**
     * Unlike the empty-list case, an error also finishes the activity.
     */
    private static void onBrandListError(
            final Activity activity,
            Throwable error) throws Exception {
        VideoConsultationUtility.a(activity);
        activity.finish();
    }

    private void openDeepLink(Uri uri) {
        Intents.handleActionUrl(getActivity(), uri, "deeplink", "launcher_banner");
    }

    /**
     * Becoming visible resets and resends card exposure. Becoming hidden flushes tile events,
     * calls b() on the banner request, and marks the tiles for the next show event.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            sendCardEvents(true, true, true, true);
        } else {
            if (tileBannerImage != null) {
                sendTileEvents();
            }
            if (bannerRequest != null) {
                bannerRequest.b();
            }
            needTileRefresh = true;
        }
    }

    private void sendListPositionEvents() {
        // Events are reported only once the list has posts and has scrolled past the first row.
        if (userVisible && postListAdapter != null && postListAdapter.getCount() > 0
                && listView.getLastVisiblePosition() > 0
                && listView.getLastVisiblePosition() >= listView.getFirstVisiblePosition()) {
            // Positions are reported one-based, with header rows excluded. For example, first
            // visible 5 with 3 headers reports 3.
            YMKLauncherEvent.a(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() + 1);
            YMKLauncherEvent.a(listView.getLastVisiblePosition() - listView.getHeaderViewsCount() + 1);
        }
    }

    /**
     * Sends the visible-tile summary, then clears the shared tileShown flag so the next visit
     * starts fresh.
     */
    private void sendTileEvents() {
        adTileHelper.d();
        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NONE, YMKLauncherEvent.Operation.NONE)
                .a(tileVisibilityChecker.b()).b().c();
        YMKLauncherEvent.tileShown = false;
    }

    /**
     * YMKLauncherEvent.j() runs first, then d is set from isReturning before the builder sends the
     * show event.
     */
    public void sendLauncherShowEvent(boolean isReturning) {
        YMKLauncherEvent.j();
        YMKLauncherEvent.d = isReturning;
        YMKLauncherEvent.Builder builder = new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.LAUNCHER, YMKLauncherEvent.Operation.SHOW);
        if (needTileRefresh) {
            builder.a();
            needTileRefresh = false;
        }
        builder.send();

        Bundle bundle = new Bundle();
        // Login status is logged as the string true or false, depending on whether
        // AccountManager.f() is null.
        bundle.putString("BC_login_status", (AccountManager.f() == null) ? "false" : "true");
        AnalyticsLogger.a().a("status", bundle);
    }

    /**
     * Marks the launcher as the current page in StatusManager, rebinds the app index action, and
     * refreshes ads when the page is visible or has just been created.
     */
    @Override
    public void onStart() {
        DebugTrace.TraceSection trace = DebugTrace.a(TAG, "onStart");
        super.onStart();

        StatusManager.f().d("launcher");
        StatusManager.f().b(true);

        if (appIndexManager != null) {
            appIndexManager.b();
            appIndexManager.a(appIndexAction);
        }

        if (userVisible || activityCreated) {
            activityCreated = false;
            onAdRefresh(firstShow);
        }
        trace.close();
    }

    @Override
    public void onStop() {
        if (appIndexManager != null) {
            appIndexManager.b(appIndexAction);
            appIndexManager.c();
        }

        // Called whatever K() returns. The K() check below only decides whether the request is
        // handed to LauncherBannerRequest.a here or later in onDestroy.
        if (bannerRequest != null) {
            bannerRequest.b();
        }

        LauncherActivity launcherActivity = (LauncherActivity) getActivity();
        if (launcherActivity != null && launcherActivity.K()) {
            if (bannerRequest != null) {
                LauncherBannerRequest.a(bannerRequest);
            }
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        // While paused, the listener is handed to the refresh manager through a(). The resume and
        // selection paths call b().
        RefreshManager.d.a(refreshListener);
        // Tile events are flushed here only while visible. setUserVisibleHint(false) flushes them
        // when the page is hidden.
        if (userVisible) {
            sendTileEvents();
        }
        if (isPageSelected) {
            sendPostImpressionEvents();
        }

        PreferenceHelper.a("HAS_SET_SEEN_LAUNCHER_SETTING", true);
        utilityInitialized = false;

        Globals.g().a("launcher");

        // Re-arming the one-shot flags and cancelling the refresh tasks makes the next visit
        // request fresh tile banners.
        dfpPending = true;
        Globals.e(dfpRefreshTask);
        oneOnOnePending = true;
        Globals.e(oneOnOneRefreshTask);
        // Pending layout listeners are removed, so a tile show event is not sent while the
        // launcher is off screen.
        if (dfpLayoutListener != null) {
            dfpTile.removeOnLayoutChangeListener(dfpLayoutListener);
            dfpLayoutListener = null;
        }
        if (oneOnOneLayoutListener != null) {
            oneOnOneTile.removeOnLayoutChangeListener(oneOnOneLayoutListener);
            oneOnOneLayoutListener = null;
        }
        super.onPause();
    }

    /**
     * Reads the shared badge state. ExtrasItem drives the extras icon and LauncherSettingItem
     * drives the notice dot. INVISIBLE keeps each badge's space in the layout.
     */
    private void updateNewBadges() {
        // update dot
        NetworkTaskManager manager = NetworkTaskManager.a();
        if (manager != null) {
            NewBadgeState state = manager.c();

            state.b(NewBadgeState.BadgeItemType.MoreItem);
            View newExtrasIcon = findView(R.id.launcherExtraNewIcon);
            if (newExtrasIcon != null) {
                boolean newExtras = state.a(NewBadgeState.BadgeItemType.ExtrasItem);
                if (newExtras) {
                    newExtrasIcon.setVisibility(View.VISIBLE);
                } else {
                    newExtrasIcon.setVisibility(View.INVISIBLE);
                }
            }

            View newManualDot = findView(R.id.launcherNoticeNewIcon);
            if (newManualDot != null) {
                boolean newMoreItem = state.a(NewBadgeState.BadgeItemType.LauncherSettingItem);
                newManualDot.setVisibility(newMoreItem ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The three steps run in order on the thread the transformer delivers to. Only the model init
     * moves to another pool.
     */
    private final Consumer<Object> startupAction = new Consumer<Object>() {

        @Override
        public void accept(Object s) throws Exception {
            runStartupCheck();
            initVenusModel();
            checkSystemUpdate();
        }

        private void runStartupCheck() {
            LauncherStartupHelper.a();
        }

        private void initVenusModel() {
            // Model init runs on a background pool. A failure is only logged.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        VenusModelHelper.b();
                    } catch (Throwable t) {
                        Log.e(TAG, "VenusModel init failed.", t);
                    }
                }
            });
        }
    };

    /**
     * Runs on every lifecycle emission. The account checks wait until
     * ErrorMessageHelper.FeatureFlags.e has run on io, while IAPHelper is called right away.
     */
    private final Consumer<Object> bannerReadyAction = new Consumer<Object>() {

        @Override
        public void accept(Object s) throws Exception {
            subscribeAccountReady();
            IAPHelper.instance.c();
        }

        private void subscribeAccountReady() {
            Completable.fromRunnable((Runnable) ErrorMessageHelper.FeatureFlags::e)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAccountReady, ErrorHandler.DEFAULT);
        }

        // A logged-in user is checked for a video consultation role, otherwise
        // VideoConsultationUtility.i() runs. The SKU query runs at most once per launch intent,
        // and SkuItems.X and SkuCache.e run every time.
        private void onAccountReady() throws Exception {
            UserInfo user = AccountManager.i();
            if (user != null) {
                checkVideoConsultationUser(user.id);
            } else {
                VideoConsultationUtility.i();
            }
            if (getActivity() != null && getActivity().getIntent() != null) {
                Intent intent = getActivity().getIntent();
                boolean shouldQuerySku = intent.getBooleanExtra("FLAG_QUERY_SKU", true);
                if (shouldQuerySku) {
                    // The flag is cleared on the intent, so SKU query runs once per launch intent
                    // and not on re-subscription.
                    intent.putExtra("FLAG_QUERY_SKU", false);
                    SkuQuery.a(getActivity());
                }
            }
            SkuItems.X();
            SkuCache.e();
        }
    };

    /**
     * Each badge type is tested with ProgressDialogHelper.a before its icon view is updated. The
     * notice dot also needs the seen-settings preference.
     */
    @Override
    public void E_() {
        // Load new icon
        if (ProgressDialogHelper.a(NewBadgeState.BadgeItemType.ExtrasItem)) {
            ProgressDialogHelper.a(
                    getActivity(),
                    findView(R.id.launcherExtraNewIcon),
                    NewBadgeState.BadgeItemType.ExtrasItem);
        }

        // Load new dot
        if (ProgressDialogHelper.a(NewBadgeState.BadgeItemType.NoticeItem)) {
            boolean isSeenSetting = PreferenceHelper.b("HAS_SET_SEEN_LAUNCHER_SETTING", false);
            if (isSeenSetting) {
                // The notice dot is shown only after the user has seen the settings screen once.
                // onPause records this.
                ProgressDialogHelper.a(
                        getActivity(),
                        findView(R.id.launcherNoticeNewIcon),
                        NewBadgeState.BadgeItemType.LauncherSettingItem);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code only refreshes the post adapter.
        if (requestCode == 48148) {
            if (postAdapter != null) {
                postAdapter.e();
            }
            return;
        }

        switch (requestCode) {
            // Request code 100 reads the file path held by Camera.a(). On RESULT_OK that file
            // opens in EditViewActivity as an ACTION_SEND stream.
            case 100:
                Log.e("onActivityResult", "resultCode = " + resultCode);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String filePath = Camera.a().b();
                        // The captured path is cleared before the editor opens, so a later result
                        // cannot reuse it.
                        if (filePath != null) {
                            Camera.a().a((String) null);
                            // set status and start EditView
                            StatusManager.f().d(true);
                            StatusManager.f().a(-9L, sessionId);
                            Intent intent = new Intent(getContext(), EditViewActivity.class);
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                            intent.setAction(Intent.ACTION_SEND);
                            startActivity(intent);
                        } else {
                            Log.e("onActivityResult", "capturedPath is null");
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    /**
     * Returns the list to the top, reloads posts if the user had scrolled past the headers, then
     * rechecks banner and tile impressions.
     */
    public void scrollToTop(final boolean isPullDown) {
        // A reload is needed only if the list was scrolled past all header rows.
        boolean shouldScroll = postAdapter != null && listView.getFirstVisiblePosition() > listView.getHeaderViewsCount();
        if (isPullDown) {
            listView.smoothScrollToPosition(0, 0);
            // A smooth scroll can stop short, so a hard jump to position 0 follows after 300 ms.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 300L);
        } else {
            listView.setSelection(0);
            listView.smoothScrollBy(0, 0);
        }
        if (shouldScroll) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (postAdapter != null) {
                        d(true);
                        postAdapter.f_();
                    }
                }
            }, 300L);
        }

        updateBannerVisibility();
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
            Log.debug("LauncherTileBanner", "send show event from scrollToTop");
            updateTileBanners();
        }
    }

    /**
     * Returns true after a toast when CameraUtility.a() fails. Click handlers stop when it returns
     * true.
     */
    final boolean checkDeviceUnsupported() {
        if (!CameraUtility.a()) {
            ToastHelper.c(R.string.Message_Dialog_Unsupport_Device);
            return true;
        }
        return false;
    }

    /**
     * The device check comes before the busy check, so an unsupported device gets the toast even
     * while another action is running.
     */
    private final View.OnClickListener skinCareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkDeviceUnsupported()) {
                return;
            }

            if (tileClickBusy || !ActivityUtils.b(getActivity())) {
                return;
            }

            YMKSkincareLivecam.a(YMKSkincareLivecam.Source.LAUNCHER);
            tileClickBusy = true;
            setTilesClickable(false);

            final PermissionRequest builder = PermissionHelper.a(getActivity(), R.string.permission_camera_fail)
                    .a(CameraCtrl.getCameraPermissions())
                    .b(CameraCtrl.getPromotionPermissions())
                    .c();
            // launchSkinCare runs from the granted callback and checks access again, because the
            // grant can arrive after the fragment has gone.
            builder.a().subscribe(new PermissionRequest.CodedPermissionCallback(builder, 1) {
                @Override
                public void a() {
                    launchSkinCare();
                }
            }, ErrorHandler.DEFAULT);
        }
    };

    /**
     * Unlike the other navigation tiles, this one does not finish the activity after starting the
     * camera with the brand wall URL.
     */
    private final View.OnClickListener brandWallClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (tileClickBusy || getContext() == null) {
                return;
            }
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.BRAND_WALL, YMKLauncherEvent.Operation.CLICK).send();
            tileClickBusy = true;
            setTilesClickable(false);

            String brandWallUrl = LauncherUtility.a();
            CameraLauncher.a(getContext(), brandWallUrl, null, null);
        }
    };

    private final AdUnitRequest adCallback = new AdUnitRequest() {
    };

    /**
     * Page-selection hook. It builds the more-view controller when a live show card exists,
     * refreshes ad limits and may load the banner ad, rebuilds the cards if needed, then runs the
     * page-shown and tile checks. The int argument goes only to the superclass.
     */
    @Override
    public void a(int y) {
        super.a(y);

        if (getActivity() != null && liveShowCardView != null) {
            moreViewHelper = new MoreViewController(getActivity(),
                    liveShowCardView, adShowCount, listView,
                    new MoreViewController.ExpandListener() {
                        @Override
                        public void a() {
                            if (horoscopeFragment != null) {
                                horoscopeFragment.a(false);
                            }
                            cardsExpanded = true;
                        }
                    });
        }

        loadAdLimits();
        // The banner ad loads only while the stored ad count is under the refresh limit.
        if (launcherAdCount < adRefreshLimit) {
            // With the default limit of 2, stored counts 0 and 1 reach this load and 2 does not.
            loadBannerAdIfEnabled();
        }

        RefreshManager.d.b(refreshListener);
        // The cards are built only once. A failed load clears cardsLoaded so this path retries
        // them.
        if (!cardsLoaded) {
            initCardsLayout();
        }
        // isFirstSelect makes onPageShown wait for the first lifecycle emission before the
        // visibility and tile checks.
        onPageShown(isFirstSelect);
        if (liveScheduleCard != null) {
            liveScheduleCard.a(true);
        }
        if (brandScheduleCard != null) {
            brandScheduleCard.a(true);
        }

        initPromoteTiles();
        refreshBrandWallTile();
        checkDfpTile();
    }

    private void initPromoteTiles() {
        // The promote tiles are set up once per visible period. onPause and g() clear the flag.
        if (!utilityInitialized) {
            LauncherUtility.a(getActivity(), promoteTile1, promoteTile1Action, LauncherUtility.a);
            LauncherUtility.a(getActivity(), promoteTile2, promoteTile2Action, LauncherUtility.b);
            utilityInitialized = true;
        }
    }

    /**
     * Guarded by the shared busy flag like the other navigation tiles.
     */
    private final LauncherUtility.PromoteTileClickListener promoteTile1Action = new LauncherUtility.PromoteTileClickListener() {
        @Override
        public void onClick(View v) {
            if (tileClickBusy) {
                return;
            }
            tileClickBusy = true;
            setTilesClickable(false);
            a().a(getActivity());
        }
    };

    private final LauncherUtility.PromoteTileClickListener promoteTile2Action = new LauncherUtility.PromoteTileClickListener() {
        @Override
        public void onClick(View v) {
            if (tileClickBusy) {
                return;
            }
            tileClickBusy = true;
            setTilesClickable(false);
            a().a(getActivity());
        }
    };

    /**
     * Page-deselection hook and the counterpart of a(int). It hands the refresh listener back,
     * passes false to the schedule cards, releases the banner request, sends post impressions,
     * re-arms the one-shot tile flags, drops pending listeners, and calls the ad controller and
     * more view.
     */
    @Override
    public void g() {
        super.g();
        RefreshManager.d.a(refreshListener);
        if (liveScheduleCard != null) {
            liveScheduleCard.a(false);
        }
        if (brandScheduleCard != null) {
            brandScheduleCard.a(false);
        }
        if (bannerRequest != null) {
            LauncherBannerRequest.a(bannerRequest);
            bannerRequest.c();
        }

        utilityInitialized = false;
        sendPostImpressionEvents();
        dfpPending = true;
        Globals.e(dfpRefreshTask);
        oneOnOnePending = true;
        Globals.e(oneOnOneRefreshTask);
        if (dfpLayoutListener != null) {
            dfpTile.removeOnLayoutChangeListener(dfpLayoutListener);
            dfpLayoutListener = null;
        }
        if (oneOnOneLayoutListener != null) {
            oneOnOneTile.removeOnLayoutChangeListener(oneOnOneLayoutListener);
            oneOnOneLayoutListener = null;
        }
        if (adController != null) {
            adController.b(getActivity());
            adController.c();
        }
        if (moreViewHelper != null) {
            moreViewHelper.b();
        }
    }

    private void onPageShown(boolean initialCheck) {
        launcherShowSent = false;
        // The show event is sent now only if the list is already scrolled. Otherwise the scroll
        // listener sends it on the first move.
        if (listView != null && listView.getFirstVisiblePosition() > 0) {
            sendLauncherShowOnce();
        }
        PageSourceTracker.a = "launcher";
        adTileHelper.c();
        // On the first selection the checks wait for the first lifecycle emission. Otherwise they
        // run at once.
        if (initialCheck) {
            final FragmentActivity activity = getActivity();
            if (ActivityUtils.b(activity)) {
                LandscapeMarker marker = (LandscapeMarker) activity;
                ((DisposableContainer) activity).a(marker.a().take(1L)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                updateVisibilityAndTiles();
                            }
                        }, Functions.emptyConsumer()));
            }
        } else {
            updateVisibilityAndTiles();
        }
    }

    /**
     * One-on-one tile requests and the startup task call run only on supported devices.
     */
    private void updateVisibilityAndTiles() {
        updateTileVisibility();
        updateBannerVisibility();

        if (DeviceSupport.b()) {
            checkOneOnOneTile();
            Globals.startupTasks.a(true).b();
        }
    }

    private void updateTileVisibility() {
        tileVisibilityChecker.a();
    }

    /**
     * The new visible state is stored before the comparison, so the previous value read just above
     * decides whether the impression is requested.
     */
    private void updateBannerVisibility() {
        bannerVisibilityChecker.a();
        boolean launcherVisible = bannerVisibilityChecker.b().contains(bannerViewPager);
        boolean launcherShown = YMKLauncherBannerEvent.j();
        YMKLauncherBannerEvent.c(launcherVisible);
        // The banner impression is requested only when the banner becomes visible after being
        // hidden.
        if (launcherVisible && !launcherShown) {
            if (bannerRequest != null) {
                bannerRequest.d();
            }
        }
    }

    /**
     * For example, a tile hidden at the last check and visible now sends SHOW, while a tile
     * visible at both checks sends nothing.
     */
    private void updateTileBannerByImpression(View tile, String tileName,
                                              TileBannerCache.Banner tileData) {
        boolean dfpVisible = tileVisibilityChecker.b(tile);
        boolean dfpShown = YMKLauncherPromoteTileEvent.h(tileName);
        YMKLauncherPromoteTileEvent.a(tileName, dfpVisible);
        // A tile's impression is sent on the transition into view. The visible state is stored for
        // the next check.
        if (dfpVisible && !dfpShown) {
            sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, tileName, tileData);
            if (tileData != null) {
                Log.debug("LauncherTileBanner", tileData.c + " send show event in in updateTileBannerByImpression");
            }
        }
    }

    private void updateTileBanners() {
        updateTileBannerByImpression(dfpTile, BannerUtils.BannerAdUnitType.DEDEFP.a(), dfpBanner);
        updateTileBannerByImpression(oneOnOneTile, BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), oneOnOneBanner);
        // Refresh tasks run right away after an impression check, so an expired banner rotates
        // once it is seen.
        Globals.d(dfpRefreshTask);
        Globals.d(oneOnOneRefreshTask);
    }

    /**
     * Connectivity retry hook, also called by the network receiver. It rebuilds the cards only
     * while they are not loaded and the connection is up, then runs the superclass a().
     */
    @Override
    public void a() {
        if (!cardsLoaded && ConnectionUtils.a()) {
            initCardsLayout();
        }
        super.a();
    }

    /**
     * Access is checked again because this runs from an asynchronous permission callback.
     */
    private void launchSkinCare() {
        if (AccessChecker.a(this).pass()) {
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.SKINCARE, YMKLauncherEvent.Operation.CLICK).send();
            CameraLauncher.g(getActivity());
            finishActivity();
        }
    }

    /**
     * Checks whether the user is a BA and, if so, starts the BA consultation setup. Errors and
     * non-BA results call VideoConsultationUtility.i(). The chain runs on io and is held by the
     * activity.
     */
    private void checkVideoConsultationUser(long userId) {
        final FragmentActivity activity = getActivity();
        if (AccessChecker.a(activity).pass() && activity instanceof DisposableContainer) {
            ((DisposableContainer) activity).a(Single.fromFuture(VideoConsultationUtility.a(userId, false))
                    .flatMap((Function<DoNetworkBA.Result, SingleSource>) LauncherFragment::startVideoConsultationForBa)
                    .subscribeOn(Schedulers.io())
                    .cache()
                    .subscribe(Functions.emptyConsumer(),
                            (Consumer<Throwable>) LauncherFragment::logVideoConsultError));
        }
    }

    private static SingleSource startVideoConsultationForBa(DoNetworkBA.Result result) throws Exception {
        if (result != null && result.b() != null) {
            return VideoConsultationUtility.h().a(((DoNetworkBA.IsBAResult) result.b()).e(), true);
        }
        VideoConsultationUtility.i();
        return null;
    }

    private static void logVideoConsultError(Throwable error) throws Exception {
        Log.debugWithThrowable(TAG, "", error);
        VideoConsultationUtility.i();
    }

    private void checkSystemUpdate() {
        if (!ActivityUtils.b(getActivity())) {
            return;
        }
        // The static flag limits this check and its dialog to once per process.
        if (!abTestChecked) {
            abTestChecked = true;
            final LauncherActivity activity = (LauncherActivity) getActivity();

            boolean isOSVerInvalid = false;
            // Each rule from ABTestController.f() names a manufacturer, a model and a minimum
            // incremental build number.
            for (ABTestController.DeviceRule abTestTarget : ABTestController.f()) {
                // Only the first rule matching both manufacturer and model is used, because of the
                // break after it.
                if (!abTestTarget.manufacturer.equalsIgnoreCase(Build.MANUFACTURER)) {
                    continue;
                }

                if (!abTestTarget.model.equalsIgnoreCase(Build.MODEL)) {
                    continue;
                }

                final String rawOSVerStr = Build.VERSION.INCREMENTAL;
                // Only the leading run of digits in the incremental build string is compared. For
                // example, "123.C00" gives 123. A string without leading digits leaves the check
                // false.
                final Matcher matcher = Pattern.compile("^(\\d+)").matcher(rawOSVerStr);
                if (matcher.find()) {
                    int currVersion = Integer.parseInt(matcher.group(1));
                    // For example, a current 120 against a rule minimum of 150 marks the version
                    // invalid, and the update dialog appears.
                    isOSVerInvalid = currVersion < abTestTarget.validOSVer;
                }
                break;
            }

            if (isOSVerInvalid) {
                new AlertDialog.AlertDialogBuilder(activity).d()
                        .a(R.string.dialog_Ok, null)
                        .c(R.string.dialog_huawei_system_update_btn,
                                (dialog, which) -> openSystemUpdate(activity, dialog, which))
                        .g(R.string.dialog_system_update_hint)
                        .h();
            }
        }
    }

    /**
     * Builds the settings intent on io, keeps the busy indicator open until the chain ends, and
     * starts the intent on the main thread.
     */
    private void openSystemUpdate(final LauncherActivity activity, DialogInterface dialog, int which) {
        final BusyIndicatorHandle busy = activity.M().f();
        activity.a(Single.fromCallable(
                (Callable<Intent>) LauncherFragment::buildSystemUpdateIntent)
                .compose(RxHangUpSingle.a(AccessChecker.a(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busy::close)
                .subscribe((Consumer<Intent>) activity::startActivity, ErrorHandler.DEFAULT));
    }

    private static Intent buildSystemUpdateIntent() throws Exception {
        Intent intent = new Intent("android.settings.SYSTEM_UPDATE_SETTINGS");
        for (ResolveInfo info : Globals.g().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // If the vendor update activity is found, it is targeted directly. Otherwise the
            // generic system update settings intent is used.
            if ("com.huawei.android.hwouc".equals(info.activityInfo.packageName)) {
                intent = new Intent().setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                break;
            }
        }
        return intent;
    }

    /**
     * Creates one PostViewEvent per id in the adapter's n collection, under the launcher source.
     */
    public void sendPostImpressionEvents() {
        if (postAdapter != null) {
            for (Long tk : postAdapter.n) {
                new PostViewEvent("launcher", tk.toString());
            }
        }
    }

    private void sendLauncherShowOnce() {
        if (!launcherShowSent) {
            launcherShowSent = true;
            new PostViewEvent("show", "launcher", null, false, 0L);
        }
    }

    /**
     * Tracks the scroll state and the last first-visible item to drive banner, tile, card and list
     * events. It also tells the more view when the live show card crosses the top.
     */
    private final class LauncherScrollListener implements AbsListView.OnScrollListener {

        private int scrollState;
        private int lastFirstVisibleItem;
        /**
         * -1 means the position has not been looked up yet.
         */
        private int headerPosition = -1;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            this.scrollState = scrollState;
            if (scrollState == SCROLL_STATE_IDLE) {
                updateBannerVisibility();
                if (!QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
                    Log.debug("LauncherTileBanner", "send show event from LauncherOnScrollListener");
                    updateTileBanners();
                }
                refreshPostsOnScrollEnd(absListView);
            }
        }

        private void refreshPostsOnScrollEnd(AbsListView absListView) {
            // Posts are refreshed only once the first visible child has scrolled more than 50 px
            // above the list top. For example, a child top of -80 gives 80 > 50 and triggers a
            // refresh. With no children the offset counts as 0, so nothing is refreshed.
            if (postAdapter != null && postAdapter.y()
                    && (absListView.getChildCount() != 0 ? -absListView.getChildAt(0).getTop() : 0) > 50) {
                postAdapter.f_();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (horoscopeFragment != null) {
                horoscopeFragment.e();
                HoroscopePostAdapter adp = horoscopeFragment.f();
                if (adp != null) {
                    adp.a(true);
                }
            }

            sendListPositionEvents();

            sendCardEvents(false, true, true, true);
            if (moreViewHelper != null) {
                moreViewHelper.c();
            }
            if (scrollState != SCROLL_STATE_IDLE) {
                YMKLauncherEvent.d(true);
                // Banner visibility is rechecked when the first item changes, or on every frame
                // while the list is still at item 0, where the banner's partial exposure keeps
                // changing.
                if (lastFirstVisibleItem != firstVisibleItem || firstVisibleItem == 0) {
                    updateBannerVisibility();
                }

                // Once the user is scrolling, pending layout listeners are dropped. Show events
                // are then sent from the idle-state handler instead.
                if (dfpLayoutListener != null) {
                    dfpTile.removeOnLayoutChangeListener(dfpLayoutListener);
                    dfpLayoutListener = null;
                }

                if (oneOnOneLayoutListener != null) {
                    oneOnOneTile.removeOnLayoutChangeListener(oneOnOneLayoutListener);
                    oneOnOneLayoutListener = null;
                }
            }

            // An empty adapter is checked on every scroll frame, not only when the list goes idle.
            if (postAdapter != null && postAdapter.getCount() == 0) {
                refreshPostsOnScrollEnd(absListView);
            }

            if (lastFirstVisibleItem != firstVisibleItem) {
                // Leaving item 0 counts as the first move, which sends the launcher show event
                // that onPageShown left pending.
                if (lastFirstVisibleItem == 0) {
                    sendLauncherShowOnce();
                }
                // The header position is looked up once and cached. If the lookup throws, it stays
                // -1, and every non-negative position then counts as past the header.
                if (headerPosition == -1) {
                    try {
                        headerPosition = listView.getPositionForView(liveShowCardView);
                    } catch (Throwable e) {
                        Log.e(TAG, "getPositionForView(liveShowCardView) " + e);
                    }
                }
                // Notify only when the live show card crosses the top of the list
                if ((lastFirstVisibleItem > headerPosition && firstVisibleItem <= headerPosition) ||
                        (lastFirstVisibleItem <= headerPosition && firstVisibleItem > headerPosition)) {
                    // For example, with headerPosition 3, moving the first item from 4 to 3
                    // crosses downward and passes true, and moving from 3 to 4 passes false.
                    if (moreViewHelper != null) {
                        moreViewHelper.a(firstVisibleItem <= headerPosition);
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        }
    }

    /**
     * The bottom bar tab is looked up once, when the listener is built in onActivityCreated. If
     * the activity has no such view, the listener does nothing.
     */
    private final class BottomBarScrollListener implements AbsListView.OnScrollListener {

        private final View bottomBarTab;

        BottomBarScrollListener() {
            final Activity activity = getActivity();
            bottomBarTab = activity != null
                    ? activity.findViewById(R.id.bottom_bar_tab_add)
                    : null;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (bottomBarTab != null) {
                boolean scrolled;
                // The tab is activated once content has moved. The first row touching the top with
                // no offset counts as not scrolled.
                if (visibleItemCount == 0) {
                    scrolled = false;
                } else if (firstVisibleItem == 0 && view.getChildAt(0).getTop() >= 0) {
                    scrolled = false;
                } else {
                    scrolled = true;
                }
                bottomBarTab.setActivated(scrolled);
            }
        }
    }

    /**
     * Resets the StatusManager image and session, opens the library picker for the editor, calls
     * the meraAD helper, then finishes the activity.
     */
    private final View.OnClickListener naturalMakeupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tileClickBusy) {
                return;
            }

            new YMKLauncherTileClicksEvent(YMKLauncherTileClicksEvent.LauncherTileName.NaturalMakeup).e();
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NATURAL, YMKLauncherEvent.Operation.CLICK).send();
            YMKSavingPageEvent.a(YMKSavingPageEvent.Source.NATURAL);
            YMKResultPageEvent.a(YMKResultPageEvent.Source.EDIT_PHOTO);

            tileClickBusy = true;
            setTilesClickable(false);
            if (QuickLaunchPreferenceHelper.ConsultationPreference.f()) {
                EventHelper.a(EventHelper.CamType.PHOTO_MAKEUP);
            }

            StatusManager.f().b(-1L);
            StatusManager.f().a(null, sessionId);

            LibraryPickerActivity.State libraryState = new LibraryPickerActivity.State("editView");
            Intent intent = CameraLauncher.a(getContext(), null, libraryState);
            startActivity(intent);

            meraAD.ADD_Chalao();

            finishActivity();
            needTileRefresh = true;
        }
    };

    /**
     * An app below minAppVersion shows the upgrade dialog. Otherwise the permission request must
     * pass before the BA chat menu opens with FLAG_ACTIVITY_CLEAR_TOP and the launcher finishes.
     */
    private final View.OnClickListener beautyAdviserClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tileClickBusy) {
                return;
            }

            tileClickBusy = true;
            setTilesClickable(false);

            if (VideoConsultationUtility.a((CharSequence) minAppVersion)) {
                VideoConsultationUtility.d(LauncherFragment.this.getActivity(),
                        (dialog, which) -> onConsultDialogDismissed(dialog, which));
            } else {
                new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.BEAUTY_ADVISER, YMKLauncherEvent.Operation.CLICK).send();

                final PermissionRequest builder = VideoConsultationUtility.c(LauncherFragment.this.getActivity()).c();
                builder.a().subscribe(
                        new PermissionRequest.PermissionCallback(builder) {
                            @Override
                            public void a() {
                                Intent intent = new Intent(getAppContext(), BAChatMenuActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finishActivity();
                            }
                        },
                        (Consumer<Throwable>) error -> onConsultError(error));
            }
        }

        private void onConsultDialogDismissed(DialogInterface dialog, int which) {
            tileClickBusy = false;
            setTilesClickable(true);
        }

        private void onConsultError(final Throwable error) throws Exception {
            tileClickBusy = false;
            setTilesClickable(true);
        }
    };

    /**
     * YMKLauncherEvent.e(true) runs before the click event only when the extras badge is set.
     */
    private final View.OnClickListener looksClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tileClickBusy) {
                return;
            }

            tileClickBusy = true;
            setTilesClickable(false);

            new YMKLauncherTileClicksEvent(YMKLauncherTileClicksEvent.LauncherTileName.Templates).e();

            NetworkTaskManager manager = NetworkTaskManager.a();
            if (manager != null && manager.c().a(NewBadgeState.BadgeItemType.ExtrasItem)) {
                YMKLauncherEvent.e(true);
            }
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.LOOKS, YMKLauncherEvent.Operation.CLICK).send();

            final Intent intent = new Intent(getAppContext(), MoreMakeupActivity.class);
            startActivity(intent);
            finishActivity();
        }
    };

    /**
     * Follows the same pattern as the looks tile, with the settings badge and SettingActivity.
     */
    private final View.OnClickListener settingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tileClickBusy) {
                return;
            }

            tileClickBusy = true;
            setTilesClickable(false);

            new YMKLauncherTileClicksEvent(YMKLauncherTileClicksEvent.LauncherTileName.Setting).e();

            NetworkTaskManager manager = NetworkTaskManager.a();
            if (manager != null && manager.c().a(NewBadgeState.BadgeItemType.LauncherSettingItem)) {
                YMKLauncherEvent.e(true);
            }
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.SETTING, YMKLauncherEvent.Operation.CLICK).send();
            Intent intent = new Intent(getAppContext(), SettingActivity.class);
            startActivity(intent);
            finishActivity();
        }
    };

    /**
     * On any account change, the cached follow states are dropped and the video consultation state
     * is reset before the new user is checked.
     */
    private final AccountManager.AccountChangeListener accountListener = new AccountManager.AccountChangeListener() {

        @Override
        public void a(final UserInfo user) {
            if (postAdapter != null && postAdapter.followStates != null) {
                postAdapter.followStates.clear();
            }
            VideoConsultationUtility.i();
            if (user != null) {
                checkVideoConsultationUser(user.id);
            }
        }
    };

    private final ObservableRelativeLayout.OnPressStateChangeListener pressStateListener = new ObservableRelativeLayout.OnPressStateChangeListener() {
        @Override
        public void a(final ObservableRelativeLayout v, final boolean pressed) {
            // Pressed tiles dim to a quarter opacity.
            v.setAlpha(pressed ? 0.25f : 1.0f);
        }
    };

    /**
     * Marks posts for refresh. The card list reloads at once if the page is selected and resumed,
     * or otherwise on the next onResume through needRefresh.
     */
    private final AccountManager.AccountChangeListener loginListener = new AccountManager.AccountChangeListener() {
        @Override
        public void a(UserInfo user) {
            Log.b();
            if (postAdapter != null) {
                postAdapter.needRefresh = true;
                postAdapter.j();
            }
            if (isPageSelected && isResumed()) {
                loadCardList();
            }
        }
    };

    private final View.OnTouchListener makeupCamTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.debug("YMK173022-0001", "ACTION_DOWN");
                    doAnimation(view, false);
                    Log.debug("YMK173022-0001", "ACTION_DOWN after doAnimation");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Log.debug("YMK173022-0001", "ACTION_CANCEL");
                    doAnimation(view, true);
                    Log.debug("YMK173022-0001", "ACTION_CANCEL after doAnimation");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.debug("YMK173022-0001", "ACTION_UP");
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    // A click fires only if the finger lifts inside the button's bounds. Lifting
                    // outside just restores the alpha.
                    if (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight()) {
                        Log.debug("YMK173022-0001", "ACTION_UP performClick start");
                        view.performClick();
                        Log.debug("YMK173022-0001", "ACTION_UP performClick end");
                        // The alpha is restored after performClick, which may already have
                        // finished the activity.
                        doAnimation(view, true);
                    } else {
                        doAnimation(view, true);
                    }
                    Log.debug("YMK173022-0001", "ACTION_UP after doAnimation");
                    break;
            }
            // Returning true consumes every event, so the click listener runs only through the
            // explicit performClick above.
            return true;
        }

        /**
         * @param bShowImg true to show the button fully, false to dim it while pressed
         */
        private void doAnimation(View v, boolean bShowImg) {
            v.setAlpha(bShowImg ? 1.0f : 0.25f);
        }
    };

    /**
     * Reached only through the touch listener's performClick. The device check comes before the
     * busy check, as in the skin care click.
     */
    private final View.OnClickListener makeupCamClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkDeviceUnsupported()) {
                return;
            }
            if (tileClickBusy) {
                return;
            }

            tileClickBusy = true;
            setTilesClickable(false);
            CameraLauncher.e(getActivity());
            finishActivity();
            needTileRefresh = true;
        }
    };

    /**
     * This covers every tile that can start a navigation, so one tap cannot trigger two actions.
     */
    final void setTilesClickable(boolean clickable) {
        naturalMakeupTile.setClickable(clickable);
        oneOnOneTile.setClickable(clickable);
        oneOnOneBaTile.setClickable(clickable);
        extraTile.setClickable(clickable);
        promoteTile1.setClickable(clickable);
        promoteTile2.setClickable(clickable);
        brandWallTile.setClickable(clickable);
    }

    /**
     * Looks the view up in the fragment view first, then in the list headers.
     */
    private <V extends View> V findView(int id) {
        // The fragment view must be present. The headers and card layout are searched next because
        // their views are not always inside it.
        View view = Checks.b(getView()).findViewById(id);
        if (view == null && mainHeaderView != null) {
            view = mainHeaderView.findViewById(id);
        }
        if (view == null && cameraHeaderView != null) {
            view = cameraHeaderView.findViewById(id);
        }
        if (view == null && cardsLayout != null) {
            view = cardsLayout.findViewById(id);
        }
        return (V) view;
    }

    private Context getAppContext() {
        final Context context = getContext();
        return context != null ? context.getApplicationContext() : null;
    }

    final void finishActivity() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Overrides the two visibility tests so card exposure is measured against listView, not
     * against a scroll view of its own.
     */
    private class VisibilityScrollView extends ScrollView {

        public VisibilityScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean a(View view) {
            if (listView == null) {
                return false;
            }
            final Rect rect = new Rect();
            listView.getHitRect(rect);
            // A view counts as visible when part of it is on screen with a non-negative local top,
            // and the list still shows a header row at its first position.
            final boolean visible = view.getLocalVisibleRect(rect)
                    && rect.top >= 0
                    && listView.getHeaderViewsCount() > listView.getFirstVisiblePosition();
            return visible;
        }

        @Override
        public boolean b(View view) {
            // A view with no height yet has no meaningful bottom, so it is treated as not exposed.
            if (view.getHeight() == 0) {
                return false;
            }
            // The view's bottom is accumulated through its ancestors' Y offsets, giving the bottom
            // edge in the list's coordinate space. That bottom must fall within the list's drawing
            // rect.
            int viewTransformedBottomY = Math.round(view.getY() + view.getHeight());
            ViewParent parent = view.getParent();
            // For example, a card at y 40 with height 200, inside a layout at y 500 in the list,
            // gives a bottom of 740, which must lie within the drawing rect.
            while (parent instanceof View) {
                if (parent == listView) {
                    break;
                }
                viewTransformedBottomY += ((View) parent).getY();
                parent = parent.getParent();
            }
            final Rect rect = new Rect();
            listView.getDrawingRect(rect);
            return rect.top <= viewTransformedBottomY && rect.bottom >= viewTransformedBottomY;
        }
    }

    /**
     * Uses the same one-shot pattern as DfpLayoutListener, for the one-on-one tile and its banner.
     */
    private class OneOnOneLayoutListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            oneOnOneTile.removeOnLayoutChangeListener(this);
            oneOnOneLayoutListener = null;
            if (tileVisibilityChecker.b(oneOnOneTile)) {
                sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, BannerUtils.BannerAdUnitType.ONE_ON_ONE.a(), oneOnOneBanner);
            }
        }
    }

    /**
     * Only a true flag schedules a refresh, which runs 200 ms later through AppContext.a.
     */
    private final LauncherBannerRequest.RefreshCallback refreshCallback = new LauncherBannerRequest.RefreshCallback() {
        @Override
        public void a(boolean refreshVisibleItem) {
            Log.debug(TAG, "needRefresh:" + refreshVisibleItem);

            if (!refreshVisibleItem) {
                return;
            }

            final LauncherActivity launcherActivity = (LauncherActivity) getActivity();
            if (null != launcherActivity) {
                AppContext.a(
                        () -> refreshLauncherBanner(launcherActivity),
                        200L);
            }
        }

        private void refreshLauncherBanner(LauncherActivity launcherActivity) {
            // The banner refreshes only if the activity is alive and the fragment is still resumed
            // by the time the 200 ms delay has passed.
            if (AccessChecker.a(launcherActivity).pass()
                    && launcherActivity.K()
                    && bannerRequest != null
                    && isResumed()) {
                Log.debug(TAG, "refresh launcher banner");
                // The current request is handed back before onAdRefresh builds a new one through
                // requestBanner.
                LauncherBannerRequest.a(bannerRequest);
                onAdRefresh(firstShow);
            }
        }
    };

    /**
     * Overlay pager that shares every touch with a delegate pager, set in onActivityCreated to the
     * banner pager.
     */
    public static final class LiveViewPager extends ViewPager {
        private View delegateView;

        public LiveViewPager(Context context, AttributeSet set) {
            super(context, set);
        }

        public void setDelegateView(View view) {
            delegateView = view;
        }

        /**
         * Forwards touches to the delegate view as well, so both pagers follow the gesture.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            View view = delegateView;
            boolean delegateHandled;
            if (view != null) {
                try {
                    // Each touch goes to the delegate pager first and then to this pager, so both
                    // follow one gesture. Exceptions from either are logged and counted as not
                    // handled, so one failing pager does not break the other.
                    delegateHandled = view.dispatchTouchEvent(event);
                } catch (Throwable e) {
                    Log.e(TAG, "dispatchTouchEvent", e);
                    delegateHandled = false;
                }
            } else {
                delegateHandled = false;
            }
            boolean selfHandled;
            try {
                selfHandled = super.dispatchTouchEvent(event);
            } catch (Throwable e) {
                Log.e(TAG, "super.dispatchTouchEvent", e);
                selfHandled = false;
            }
            // The event counts as consumed if either pager handled it.
            return selfHandled || delegateHandled;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
