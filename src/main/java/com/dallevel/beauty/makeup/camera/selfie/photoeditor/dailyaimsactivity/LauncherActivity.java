/*
 * Hosts the main screen, which is either a bottom-tab pager of up to six pages or, in a business
 * build outside consultation mode, a launcher where an activation code is typed in. Tabs are built
 * once into a TabHolder list that MainViewFlipper holds by reference. The flipper maps a requested
 * tab index to a list position, adds the page fragment when it is first needed, and notifies
 * pageChangeListener. That listener updates the bottom bar, the page show/hide callbacks and the
 * tab analytics in reportTabEvent and recordTabLeave. Consultation activation runs as a chain of
 * deferred Completables and restarts this activity when it finishes.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.JobIntentService;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.renvivel.signup.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.clflurry.BcClickSource;
import com.torletro.beautycircle.controller.clflurry.BcDiscoverPageEvent;
import com.torletro.beautycircle.controller.clflurry.BcEntrySource;
import com.torletro.beautycircle.controller.clflurry.BcTabClickEvent;
import com.torletro.beautycircle.controller.clflurry.BcTabEvent;
import com.torletro.beautycircle.controller.fragment.ArcMenuPage;
import com.torletro.beautycircle.controller.fragment.BackPressAwareFragment;
import com.torletro.beautycircle.controller.fragment.BottomBarFragment;
import com.torletro.beautycircle.controller.fragment.DiscoverPageFragment;
import com.torletro.beautycircle.controller.fragment.PageFragment;
import com.torletro.beautycircle.model.BCTileImage;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.service.notification.LocalNotificationServices;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ConsentHelper;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.ActivityObservableProvider;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.DisposableHolder;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.SupportProvider;
import com.torletro.youcammakeup.clflurry.BaseEvent;
import com.torletro.youcammakeup.clflurry.YMKAdPopupEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;
import com.torletro.youcammakeup.clflurry.YMKTabLauncherEvent;
import com.torletro.youcammakeup.debug.DebugTrace;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.IdSystemDataHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandCheckResponse;
import app.network.response.ProductListResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.sku.SkuSource;
import com.torletro.youcammakeup.skincare.unit.SkinCareDaily;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.LauncherUnit;
import com.torletro.youcammakeup.unit.SettingsApplier;
import com.torletro.youcammakeup.unit.dau.DauPromoteUnit;
import com.torletro.youcammakeup.unit.sku.SkuInitializer;
import com.torletro.youcammakeup.utility.AppVersionHelper;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.MarketNavigator;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.torletro.youcammakeup.consultation.ConsultationDialog;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.consultation.ConsultationShareImageUnit;
import com.torletro.youcammakeup.consultation.HeadsetMonitor;
import com.torletro.youcammakeup.widgetpool.app.VersionInfo;
import com.torletro.youcammakeup.widgetpool.dialogs.DownloadProgressDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.RateUsDialog;
import com.renvivel.billing.BillingHelper;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.rulenotification.NotificationScheduler;
import analytics.FirebaseUtils;
import com.pf.common.AppContext;
import com.pf.common.android.NetworkState;
import com.pf.common.android.PackageUtils;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.restart.RestartService;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.ClickWrapper;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.UrlBuilder;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;
import app.dialog.LeaveAdPresentDialog;
import io.reactivex.internal.functions.Functions;
import com.torletro.youcammakeup.activity.CountryPickerActivity;
import com.torletro.youcammakeup.activity.LauncherFragment;

/**
 * Account, disposable, activity-observable and click-wrapper hooks are all delegated to support.
 * viewFlipper is only assigned by setupPages, so it stays null when setupBusinessLauncher builds
 * the screen, which is why the lifecycle code checks it for null.
 */
public final class LauncherActivity
        extends BaseArcMenuActivity
        implements AccountManager.AccountChangeListener, DisposableHolder, ActivityObservableProvider,
        ClickWrapper.ClickWrapperHost {
    /**
     * Null in business-launcher mode; every use outside setupPages checks for that first.
     */
    private MainViewFlipper viewFlipper;
    private BottomBarFragment bottomBarFragment;
    private ViewStub tutorialStub;
    /**
     * Start of the current visit to the page at lastTabIndex, used for the discover-page duration;
     * recordTabLeave resets it after each measurement.
     */
    private long pageStartTime;
    /**
     * Start time of currentTab for the BcTabEvent leave report; reset after each leave report and
     * again in setupStatusBar on every resume path.
     */
    private long tabStartTime;
    /**
     * Fragment whose leave event is reported next. It is null until the first tab change, so until
     * then reportTabEvent skips both "leave" and "click".
     */
    private PageFragment currentTab;
    /**
     * Cleared only when request 48144 comes back with result code 48256 while it is set.
     */
    private boolean resultPending;
    /**
     * Taken from the launch intent in setupLaunchMode and consumed in setupPages, where it forces
     * the DISCOVERY index as the first tab.
     */
    private boolean shareIntentPending;
    /**
     * Receives this activity's lifecycle calls and owns the disposables, busy indicator, activity
     * observable and click wrapper that the interface methods below hand out.
     */
    private final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);
    /**
     * Routes busy-indicator requests to support. The billing listener and callback in onResume and
     * the pause hook in onPause also go through this delegate.
     */
    private final BaseFragmentActivity.SupportDelegate baseSupportCallback = new BaseFragmentActivity.SupportDelegate(this) {
        @Override
        public BusyIndicatorHandle getBusyIndicator() {
            return support.getBusyIndicator();
        }

        @Override
        public BusyIndicatorHandle showBusyIndicator(long delayInMs, int layoutId) {
            return support.showBusyIndicator(delayInMs, layoutId);
        }
    };
    /**
     * Either preloaded by preloadLeaveAdTask, built on demand in showLeaveAdDialog, or swapped for
     * a fresh instance on dismiss. It is released in onDestroy and in dismissLeaveDialog.
     */
    LeaveAdPresentDialog leaveAdDialog;
    /**
     * Holds the tabs in the order Home, Search, Shop, Add, Notifications, Me when all are present.
     * MainViewFlipper keeps this same list object, so clearing or filling it here changes what the
     * flipper sees.
     */
    private final List<TabHolder> tabs = new ArrayList<>();
    /**
     * Runs the delayed hide of the long-press tutorial on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callers set this before calling setDisplayedChild, because onPageSelected compares it with
     * lastTabIndex to decide whether the tab really changed.
     */
    private int currentTabIndex;
    /**
     * Fallback landing index when neither saved state nor the intent names a tab. addTabs rewrites
     * it, and MainViewFlipper copies its value in setActivity.
     */
    private int discoveryTabIndex = MainActivity.TabPage.DISCOVERY.getIndex();
    /**
     * Takes discoveryTabIndex's value at construction, before addTabs rewrites it. In the YMK app
     * initViews replaces it with INVALID.
     */
    private int lastTabIndex = this.discoveryTabIndex;
    /**
     * Read from the DISPLAY_RATE_US extra in onCreate and cleared by the first onResume, so the
     * rate-us dialog is shown once per activity instance.
     */
    private boolean displayRateUs;
    private static final int addTabIndex = MainActivity.TabPage.ADD.getIndex();
    /**
     * Static, so it keeps its value across the restart in onConsultationReady. Its negation is
     * passed to the consultation download.
     */
    private static boolean splashFlagSet;
    /**
     * Static name of the tab most recently left, sent as the "from" tab of click events; it starts
     * as "home" and addLauncherTab sets it to "ymk_launcher".
     */
    private static String lastTabName = "home";
    @NonNull
    private final TabCallback noOpTabCallback = new TabCallback() {
        @Override
        public void onTabReady() {
        }
    };
    /**
     * Invoked by MainViewFlipper on a real index change and directly by setupPages and
     * onNewIntent. A repeated call for the same index only refreshes the bottom bar and
     * visibility, because lastTabIndex already matches currentTabIndex.
     */
    private final MainViewFlipper.PageChangeListener pageChangeListener = new MainViewFlipper.PageChangeListener() {
        // Inflated at most once and then reused, since a ViewStub can only be inflated a single
        // time.
        private View tutorialView;
        @NonNull
        private final View.OnClickListener closeListener = new View.OnClickListener() {
            // Clears the tutorial flag so it is not shown again, then shows a selected and pressed
            // state for 800 ms before hideRunnable removes the view.
            @Override
            public void onClick(View view) {
                BcLib.setShowLongPressTutorial(false);
                tutorialView.setSelected(true);
                tutorialView.setPressed(true);
                mainHandler.postDelayed(hideRunnable, 800L);
            }
        };
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                tutorialView.setVisibility(View.GONE);
            }
        };

        @Override
        public void onPageSelected(int i) {
            boolean showTutorial = false;
            // The tutorial is shown only on the DISCOVERY index, and only while BcLib still asks
            // for it.
            if (BcLib.shouldShowLongPressTutorial() && i == MainActivity.TabPage.DISCOVERY.getIndex()) {
                showTutorial = true;
            }
            // tutorialStub can be null when the layout has no such panel, and then the tutorial is
            // skipped.
            if (showTutorial && tutorialStub != null) {
                if (tutorialView == null) {
                    tutorialView = tutorialStub.inflate();
                }
                tutorialView.setVisibility(View.VISIBLE);
                tutorialView.findViewById(R.id.bc_long_press_tutorial_close)
                        .setOnClickListener(closeListener);
            }
            // This relies on the caller having already updated currentTabIndex. For example, going
            // from 3 to 0 gives lastTabIndex 3 and currentTabIndex 0, so it counts as a change.
            boolean isTabChange = lastTabIndex != currentTabIndex;
            if (isTabChange) {
                // Lets the discover page close its own session before the leave is recorded.
                if (lastTabIndex == MainActivity.TabPage.DISCOVERY.getIndex()) {
                    PageFragment fragment = tabs.get(lastTabIndex).getFragment();
                    if (BcLib.getDiscoverPageClass().isInstance(fragment)) {
                        ((DiscoverPageFragment) fragment).onLeaveDiscoverPage();
                    }
                }
                // Must run before lastTabIndex is overwritten, because recordTabLeave reads the
                // page being left from lastTabIndex.
                recordTabLeave();
                lastTabIndex = currentTabIndex;
            }
            // The arc menu is hidden on the Add page and shown on every other page.
            setArcMenuVisible(i != MainActivity.TabPage.ADD.getIndex());
            onCurrentTabChanged(i);
            // Guards against a position outside the list, such as a fallback index on a short
            // list.
            if (i >= 0 && i < tabs.size()) {
                for (int j = 0; j < tabs.size(); j++) {
                    TabHolder tabHolder = tabs.get(j);
                    if (tabHolder != null) {
                        if (i == j) {
                            // The selected tab is marked in the bottom bar without creating any
                            // fragment; the fragment may still be null if its creation failed.
                            BottomBarFragment bottomBar = getBottomBar();
                            if (bottomBar != null) {
                                bottomBar.setSelectedTab(tabHolder.tab, true);
                                bottomBar.refresh();
                            }
                            if (tabHolder.callback != null) {
                                tabHolder.callback.onTabReady();
                            }
                            PageFragment fragment2 = tabHolder.getFragment();
                            if (fragment2 instanceof ArcMenuPage) {
                                // arcMenuPage follows the shown page only when that page supports
                                // the arc menu; otherwise it keeps the earlier value.
                                arcMenuPage = (ArcMenuPage) fragment2;
                            }
                            if (fragment2 != null) {
                                fragment2.onPageShown(i);
                            }
                            // "show" is reported on every call, while "click" and "leave" are
                            // reported only on a real tab change.
                            reportTabEvent(fragment2, "show");
                            // Order matters. "click" reads lastTabName before "leave" overwrites
                            // it, and "leave" closes the timing of the old currentTab before the
                            // new fragment replaces it.
                            if (isTabChange) {
                                PageFragment fragment3 = fragment2;
                                reportTabEvent(fragment3, "click");
                                reportTabEvent(LauncherActivity.this.currentTab, "leave");
                                LauncherActivity.this.currentTab = fragment3;
                            }
                            markDiscoverTab();
                        } else if (tabHolder.isFragmentCreated() && tabHolder.getFragment() != null) {
                            tabHolder.getFragment().onPageHidden();
                        }
                    }
                }
            }
        }
    };
    /**
     * Registered with the billing support in onResume; it overrides no callbacks.
     */
    @NonNull
    private BillingHelper.PurchaseListener billingListener = new BillingHelper.PurchaseListener() {
    };
    @NonNull
    private final BottomBarFragment.OnTabClickListener bottomBarListener = new BottomBarFragment.OnTabClickListener() {
        @Override
        public boolean onTabClick(BottomBarFragment.Tab tab) {
            // Returning false leaves the tap unhandled while the flipper is disabled.
            if (!viewFlipper.isEnabled()) {
                return false;
            }
            for (int tabIndex = 0; tabIndex < tabs.size(); tabIndex++) {
                if (tabs.get(tabIndex).tab == tab) {
                    // currentTabIndex is set first so the listener fired from setDisplayedChild
                    // sees the change. A tab missing from the list changes nothing, but the tap is
                    // still reported as handled.
                    currentTabIndex = tabIndex;
                    viewFlipper.setDisplayedChild(tabIndex);
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Used for the leave button of the required-version dialog; it adds nothing to the dialog's
     * own button handling.
     */
    private static void ignoreRequiredVersion(DialogInterface dialogInterface, int i) {
    }

    /**
     * Hook a tab runs each time its page is selected.
     */
    private interface TabCallback {
        void onTabReady();
    }

    /**
     * Pairs a bottom-bar tab with its page class and the page fragment, which is created lazily.
     */
    private class TabHolder {
        @Nullable
        final TabCallback callback;
        final Class<?> pageClass;
        @Nullable
        PageFragment fragment;
        final BottomBarFragment.Tab tab;

        /**
         * The fragment is restored from saved state when possible; otherwise it stays null until
         * createFragment.
         */
        TabHolder(BottomBarFragment.Tab tab2, @NonNull Class<?> cls, @Nullable TabCallback tabCallback, Bundle savedInstanceState) {
            // Only PageFragment subclasses are accepted; any other class throws before a field is
            // set.
            if (PageFragment.class.isAssignableFrom(cls)) {
                this.tab = tab2;
                this.pageClass = cls;
                this.callback = tabCallback;
                // Looks the fragment up under the class name key that onSaveInstanceState writes
                // with putFragment.
                if (savedInstanceState != null) {
                    try {
                        this.fragment = (PageFragment) getSupportFragmentManager().getFragment(savedInstanceState, cls.getName());
                    } catch (IllegalStateException e) {
                        this.fragment = null;
                    }
                }
            } else {
                throw new RuntimeException();
            }
        }

        @Nullable
        PageFragment getFragment() {
            return this.fragment;
        }

        /**
         * Returns the existing fragment if there is one. Otherwise it builds one by reflection,
         * which needs an accessible no-argument constructor; a failure is logged and returns null.
         */
        @Nullable
        PageFragment createFragment() {
            if (this.fragment != null) {
                return this.fragment;
            }
            try {
                this.fragment = (PageFragment) this.pageClass.newInstance();
                return this.fragment;
            } catch (Throwable th) {
                Log.e("LauncherActivity", "createFragmentInstance", th);
                return null;
            }
        }

        boolean isFragmentCreated() {
            return this.fragment != null;
        }
    }

    /**
     * A ViewAnimator whose children are the page containers. It turns tab indexes into list
     * positions, adds page fragments on demand, and tracks which fragment is the visible primary
     * page.
     */
    public static final class MainViewFlipper
            extends ViewAnimator {
        private LauncherActivity activity;
        private List<TabHolder> tabs;
        /**
         * Position used when a requested tab is not in the list; copied once from the activity's
         * discoveryTabIndex.
         */
        private int defaultIndex;
        @Nullable
        private Fragment primaryPage;
        /**
         * Suppresses the listener for the very first selection, which is why setupPages calls
         * onPageSelected itself.
         */
        private boolean firstSelection = true;
        private FragmentManager fragmentManager;
        private PageChangeListener pageListener;

        public MainViewFlipper(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        /**
         * Must run after addTabs, because defaultIndex copies discoveryTabIndex's value at this
         * moment rather than tracking later changes.
         */
        public void setActivity(@NonNull LauncherActivity launcherActivity) {
            this.activity = Preconditions.checkNotNull(launcherActivity, "activity can't be null");
            this.fragmentManager = Preconditions.checkNotNull(launcherActivity.getSupportFragmentManager(), "FragmentManager can't be null");
            this.tabs = launcherActivity.tabs;
            this.defaultIndex = launcherActivity.discoveryTabIndex;
        }

        public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
            this.pageListener = pageChangeListener;
        }

        /**
         * Maps the index to a tab, then to that tab's list position. With only the Add tab
         * present, index 3 becomes Add and then position 0, while index 0 becomes Home, is not
         * found, and falls back to defaultIndex 0.
         */
        @Override
        public void setDisplayedChild(int index) {
            // Does nothing when AccessChecker rejects the activity, so no child or fragment
            // changes happen.
            if (!AccessChecker.of(this.activity).pass()) {
                return;
            }
            int prevIndex = getDisplayedChild();
            int nextIndex = indexOfTab(tabForIndex(index));
            super.setDisplayedChild(nextIndex);
            // The fragment for the new position is created and attached here if it did not exist
            // yet, and then becomes the primary page.
            setPrimaryPage(fragmentForIndex(nextIndex));
            // The listener is notified only when the position actually changes and this is not the
            // first selection.
            if (nextIndex != prevIndex && this.pageListener != null && !this.firstSelection) {
                this.pageListener.onPageSelected(nextIndex);
            }
            this.firstSelection = false;
        }

        @Nullable
        private static BottomBarFragment.Tab tabForIndex(int index) {
            switch (index) {
                case 0:
                    return BottomBarFragment.Tab.Home;
                case 1:
                    return BottomBarFragment.Tab.Search;
                case 2:
                    return BottomBarFragment.Tab.Shop;
                case 3:
                    return BottomBarFragment.Tab.Add;
                case 4:
                    return BottomBarFragment.Tab.Notifications;
                case 5:
                    return BottomBarFragment.Tab.Me;
                default:
                    return null;
            }
        }

        /**
         * Returns the list position of the first holder with this tab, or defaultIndex when none
         * matches, which includes a null tab.
         */
        private int indexOfTab(@Nullable BottomBarFragment.Tab tab) {
            int index = 0;
            for (TabHolder tabHolder : this.tabs) {
                if (tabHolder.tab == tab) {
                    return index;
                }
                index++;
            }
            return this.defaultIndex;
        }

        @Nullable
        private Fragment fragmentForIndex(int index) {
            TabHolder tabHolder = this.tabs.get(index);
            if (tabHolder.isFragmentCreated()) {
                return tabHolder.getFragment();
            }
            // The container is chosen by position in the list, not by the tab held at that
            // position.
            int containerId;
            switch (index) {
                case 0:
                    containerId = R.id.discoveryPageContainer;
                    break;
                case 1:
                    containerId = R.id.searchPageContainer;
                    break;
                case 2:
                    containerId = R.id.shopPageContainer;
                    break;
                case 3:
                    containerId = R.id.addPageContainer;
                    break;
                case 4:
                    containerId = R.id.notificationsPageContainer;
                    break;
                case 5:
                    containerId = R.id.mePageContainer;
                    break;
                default:
                    return null;
            }
            try {
                PageFragment createFragment = tabHolder.createFragment();
                // The commit runs immediately so the fragment is attached before setPrimaryPage
                // and onPageShown use it, and state loss is allowed so the commit can still go
                // through after state has been saved. The tag looks like
                // "MainViewFlipper:<containerId>:3".
                this.fragmentManager.beginTransaction().add(containerId, createFragment, fragmentTag(containerId, index)).commitNowAllowingStateLoss();
                return createFragment;
            } catch (Throwable th) {
                Log.w("LauncherActivity", "commitCorrespondingPage exception, containerId: " + containerId + ", index: " + index + " + pageData: " + tabHolder.tab
                        + ", class: " + tabHolder.pageClass, th);
                return null;
            }
        }

        /**
         * Builds the tag from the container id and position.
         */
        private static String fragmentTag(int i, long j) {
            return "MainViewFlipper:" + i + ":" + j;
        }

        /**
         * Moves menu visibility and the user-visible hint from the previous primary page to the
         * new one. Nothing happens when the fragment is the same object.
         */
        private void setPrimaryPage(Fragment fragment) {
            if (fragment != this.primaryPage) {
                if (this.primaryPage != null) {
                    this.primaryPage.setMenuVisibility(false);
                    this.primaryPage.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                this.primaryPage = fragment;
            }
        }

        public interface PageChangeListener {
            void onPageSelected(int i);
        }
    }

    /**
     * On the Add tab the back press is logged first. A leave ad that is eligible then takes the
     * press; otherwise the base class handles it.
     */
    @Override
    protected boolean handleBackPressed() {
        if (this.viewFlipper != null && this.viewFlipper.getDisplayedChild() == addTabIndex) {
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.BACK, YMKLauncherEvent.Operation.CLICK).send();
        }
        if (shouldShowLeaveAd()) {
            showLeaveAdDialog();
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * True only when the displayed page's fragment exists and is a LauncherFragment.
     */
    public boolean isLauncherPageShown() {
        return getCurrentPageFragment() instanceof LauncherFragment;
    }

    public static void markSplashPending() {
        splashPending = true;
    }

    /**
     * The full mode adds six tabs and lands on the Add tab. The low-memory mode keeps only the Add
     * tab at position 0.
     */
    private void addTabs(Bundle savedInstanceState) {
        if (!LowMemoryRestriction.isBeautyCircleDisabled()) {
            this.tabs.add(new TabHolder(BottomBarFragment.Tab.Home, BcLib.getDiscoverPageClass(), this.noOpTabCallback, savedInstanceState));
            this.tabs.add(new TabHolder(BottomBarFragment.Tab.Search, BcLib.getSearchPageClass(), this.noOpTabCallback, savedInstanceState));
            this.tabs.add(new TabHolder(BottomBarFragment.Tab.Shop, BcLib.getShopPageClass(), this.noOpTabCallback, savedInstanceState));
            addLauncherTab(savedInstanceState);
            this.tabs.add(new TabHolder(BottomBarFragment.Tab.Notifications, BcLib.getNotificationsPageClass(), this.noOpTabCallback, savedInstanceState));
            this.tabs.add(new TabHolder(BottomBarFragment.Tab.Me, BcLib.getMePageClass(), this.noOpTabCallback, savedInstanceState));
            // discoveryTabIndex becomes the Add tab's index, so the launcher is the default
            // landing page.
            this.discoveryTabIndex = addTabIndex;
            return;
        }
        // The clear drops anything added earlier, leaving the launcher tab as the only entry.
        this.tabs.clear();
        addLauncherTab(savedInstanceState);
        this.discoveryTabIndex = 0;
    }

    /**
     * Adds the launcher tab and, when the bottom bar was found, gives it the camera and launcher
     * actions. findBottomBar must therefore run before this.
     */
    private void addLauncherTab(Bundle savedInstanceState) {
        this.tabs.add(new TabHolder(BottomBarFragment.Tab.Add, LauncherFragment.class, this.noOpTabCallback, savedInstanceState));
        if (this.bottomBarFragment != null) {
            this.bottomBarFragment.setLauncherActions(true, new CameraTabRunnable(), new LauncherTabRunnable());
            lastTabName = "ymk_launcher";
            // In consultation mode or low-memory mode the bottom bar is hidden, leaving the
            // launcher page on its own.
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() || LowMemoryRestriction.isBeautyCircleDisabled()) {
                hideBottomBar();
            }
        }
    }

    /**
     * Returns the Add tab's fragment only if it was already created; it never creates one.
     */
    @Nullable
    private PageFragment getAddTabFragment() {
        if (addTabIndex > this.tabs.size()) {
            return null;
        }
        return this.tabs.get(addTabIndex).getFragment();
    }

    /**
     * Re-applies the stored country whenever account info changes.
     */
    @Override
    public void onAccountInfoChanged(@NonNull UserInfo userInfo) {
        CountryPickerActivity.applyStoredCountry(this, this.support);
    }

    /**
     * Disposables are held by support together with the activity's other subscriptions.
     */
    @Override
    public void addDisposable(@NonNull Disposable disposable) {
        this.support.addDisposable(disposable);
    }

    @Override
    public void removeDisposable(@NonNull Disposable disposable) {
        this.support.removeDisposable(disposable);
    }

    /**
     * Bottom-bar camera action. It logs and opens the camera only when the Add tab fragment exists
     * and is a LauncherFragment.
     */
    private class CameraTabRunnable implements Runnable {
        @Override
        public void run() {
            PageFragment fragment = LauncherActivity.this.getAddTabFragment();
            if (fragment instanceof LauncherFragment) {
                new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_CAMERA).send();
                ((LauncherFragment) fragment).openCamera(false);
            }
        }
    }

    /**
     * Bottom-bar launcher action. It marks the page as entered from the tab, resets the banner and
     * refreshes the tiles before logging and opening the launcher.
     */
    private class LauncherTabRunnable implements Runnable {
        @Override
        public void run() {
            PageFragment fragment = LauncherActivity.this.getAddTabFragment();
            if (fragment instanceof LauncherFragment) {
                LauncherFragment launcherFragment = (LauncherFragment) fragment;
                launcherFragment.setEnteredFromTab(true);
                launcherFragment.resetBanner();
                launcherFragment.refreshTiles();
                new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_LAUNCHER).send();
                launcherFragment.openLauncher(false);
            }
        }
    }

    /**
     * Each setup step is wrapped in a DebugTrace section. The order is: close other activities,
     * base creation, theme, content view, views, then global registrations and consultation
     * cleanup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugTrace.TraceSection traceOnCreate = DebugTrace.begin("LauncherActivity", "onCreate");
        // Business builds add a window flag before any content is set.
        if (PackageUtils.isBusinessApp()) {
            getWindow().addFlags(1024);
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.displayRateUs = intent.getBooleanExtra("DISPLAY_RATE_US", false);
        }
        DebugTrace.TraceSection traceFinishAllActivity = DebugTrace.begin("LauncherActivity", "Globals.finishAllActivity");
        // Other activities are closed first so this launcher becomes the only one running;
        // finishingAllActivities is then reset before this activity's own setup continues.
        Globals.finishAllActivity();
        BaseActivity.finishAllActivities();
        traceFinishAllActivity.close();
        finishingAllActivities = false;
        DebugTrace.TraceSection traceOnCreate1 = DebugTrace.begin("LauncherActivity", "super.onCreate");
        super.onCreate(savedInstanceState);
        traceOnCreate1.close();
        DebugTrace.TraceSection traceBaseOnCreate = DebugTrace.begin("LauncherActivity", "mBaseSupport.onCreate");
        this.support.onCreate(savedInstanceState);
        traceBaseOnCreate.close();
        DebugTrace.TraceSection traceSetTheme = DebugTrace.begin("LauncherActivity", "setTheme");
        // The theme is set before setContentView because a theme only affects views inflated after
        // it is applied.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            setTheme(R.style.AppTheme);
        }
        traceSetTheme.close();
        DebugTrace.TraceSection traceSetContentView = DebugTrace.begin("LauncherActivity", "setContentView");
        setContentView(R.layout.activity_ymkbc_main_cl);
        traceSetContentView.close();
        // Needs the content view already in place, since it looks up views and chooses pages or
        // the business launcher.
        initViews(savedInstanceState);
        // Built only for what its constructor does; the instance is not kept.
        new LauncherUnit(this);
        DebugTrace.TraceSection traceCheckOops = DebugTrace.begin("LauncherActivity", "checkOops");
        showRestartDialog();
        traceCheckOops.close();
        DebugTrace.TraceSection traceSetInstance = DebugTrace.begin("LauncherActivity", "Globals.getInstance().setLauncherActivity");
        // Registers this activity globally; onDestroy sets it back to null.
        Globals.getInstance().setLauncherActivity(this);
        traceSetInstance.close();
        DebugTrace.TraceSection tracePromptIfNeeded = DebugTrace.begin("LauncherActivity", "UpgradePromotion.promptIfNeeded");
        SettingsApplier.promptIfNeeded(this);
        tracePromptIfNeeded.close();
        DebugTrace.TraceSection traceAddAccountInfo = DebugTrace.begin("LauncherActivity", "AccountManager.addAccountInfoChangeListener");
        // Paired with removeAccountInfoChangeListener in onDestroy.
        AccountManager.addAccountInfoChangeListener(this);
        traceAddAccountInfo.close();
        DebugTrace.TraceSection traceSetupEventId = DebugTrace.begin("LauncherActivity", "BaseEvent.setupEventSessionId");
        BaseEvent.setupEventSessionId(getIntent());
        traceSetupEventId.close();
        DebugTrace.TraceSection traceSkinCareAccountInfo = DebugTrace.begin("LauncherActivity", "SkinCareDaily.addAccountInfoChangeListener");
        SkinCareDaily.addAccountInfoChangeListener();
        traceSkinCareAccountInfo.close();
        DebugTrace.TraceSection traceStopBrand = DebugTrace.begin("LauncherActivity", "stopBrandModeSession");
        // Ends any brand-mode session when consultation is active; onNewIntent runs the same step.
        setupConsultation();
        traceStopBrand.close();
        traceOnCreate.close();
    }

    private void initViews(Bundle savedInstanceState) {
        setHasBottomBar(true);
        if (PackageUtils.isYmkApp()) {
            // With lastTabIndex INVALID, the first onPageSelected sees a tab change as soon as a
            // real tab index is chosen.
            this.lastTabIndex = MainActivity.TabPage.INVALID.getIndex();
        }
        setupLaunchMode(savedInstanceState);
        this.pageStartTime = System.currentTimeMillis();
        // Both inherited notice fields point at the same TextView that refreshServerNotice
        // updates.
        demoServerNotice = (TextView) findViewById(R.id.demo_server_notice);
        serverNoticeView = demoServerNotice;
        this.tutorialStub = (ViewStub) findViewById(R.id.bc_long_press_tutorial_panel);
        if (PackageUtils.isYmkApp()) {
            showDemoServerNotice = false;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateContentLayoutParams(int width, int height) {
        return new ConstraintLayout.LayoutParams(width, height);
    }

    /**
     * Chooses between the tab pages and the business launcher, then refreshes the server notice in
     * either case.
     */
    private void setupLaunchMode(Bundle savedInstanceState) {
        this.shareIntentPending = ShareUtils.isShareIntent(getIntent());
        // The pages are used outside business builds, or in a business build once consultation is
        // active. Only a business build without consultation gets the code-entry launcher.
        if (!PackageUtils.isBusinessApp() || QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            setupPages(savedInstanceState);
        } else {
            setupBusinessLauncher();
        }
        refreshServerNotice();
    }

    /**
     * Shows the business launcher panel and wires its hidden settings tap area, the code field,
     * the contact and download links, and the secret menu. Each part is skipped when its view is
     * missing.
     */
    private void setupBusinessLauncher() {
        ViewGroup business_launcher = (ViewGroup) findViewById(R.id.business_launcher);
        if (business_launcher != null) {
            business_launcher.setVisibility(View.VISIBLE);
            View title_setting_entry = business_launcher.findViewById(R.id.btn_hidden_setting);
            if (title_setting_entry != null) {
                // Repeated taps within a short window open the hidden settings page.
                title_setting_entry.setOnTouchListener(new View.OnTouchListener() {
                    // One tap is enough in debuggable builds; otherwise five taps are needed.
                    private final int requiredTaps = (AppContext.isDebuggable() ? 1 : 5);
                    private boolean armed;
                    private int tapCount;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The first ACTION_DOWN arms a 600 ms window and later downs are counted.
                        // Five downs within 600 ms of the first open settings. The window is not
                        // extended by later taps, and the count starts again after the reset.
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            if (!this.armed) {
                                this.armed = true;
                                this.tapCount = 0;
                                final View view2 = view;
                                view2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reset();
                                    }
                                }, 600L);
                            }
                            this.tapCount++;
                        }
                        // The check runs on every touch event, and reaching the count starts
                        // SettingActivity and finishes this launcher.
                        if (this.tapCount >= this.requiredTaps) {
                            Intent intent = new Intent(LauncherActivity.this.getApplicationContext(), SettingActivity.class);
                            LauncherActivity.this.startActivity(intent);
                            LauncherActivity.this.finish();
                        }
                        // Every touch is consumed, so the area never passes touches on to other
                        // handlers.
                        return true;
                    }

                    private void reset() {
                        this.armed = false;
                        this.tapCount = 0;
                    }
                });
            }
            EditText edit_text = (EditText) business_launcher.findViewById(R.id.input_edit_text);
            if (edit_text != null) {
                edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Only the Done action is handled; any other action returns false so the
                        // default behaviour runs.
                        if (actionId != EditorInfo.IME_ACTION_DONE) {
                            return false;
                        }
                        // All whitespace is removed, so " AB 12 3 " becomes "AB123"; an empty
                        // result starts nothing.
                        String sku = textView.getText().toString().replaceAll("\\s+", "");
                        if (!TextUtils.isEmpty(sku)) {
                            LauncherActivity.this.startConsultation(sku);
                        }
                        // Done is consumed even when the code is empty.
                        return true;
                    }
                });
            }
            TextView title_contact = (TextView) business_launcher.findViewById(R.id.title_contact);
            if (title_contact != null) {
                // The contact text is parsed from HTML, and its first link is swapped for a click
                // handler with the same range and flags. The string resource must contain at least
                // one link, because urls[0] is read without a check.
                CharSequence sp = Html.fromHtml(AppContext.getContext().getString(R.string.business_launcher_contact, ""));
                final SpannableStringBuilder builder = new SpannableStringBuilder(sp);
                URLSpan[] urls = builder.getSpans(0, sp.length(), URLSpan.class);
                int start = builder.getSpanStart(urls[0]);
                int end = builder.getSpanEnd(urls[0]);
                int flags = builder.getSpanFlags(urls[0]);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Queries the init domain on the io scheduler, bound to this activity's
                        // lifecycle, and handles the result on the main thread. The subscription
                        // is kept with the activity's disposables.
                        LauncherActivity.this.addDisposable(Single.fromFuture(YMKNetworkAPI.queryInitDomain()).subscribeOn(Schedulers.io())
                                .compose(RxHangUpSingle.bindTo(ActivityUtils.lifecycleOf(LauncherActivity.this)))
                                .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) new Consumer<String>() {
                            @Override
                            public void accept(String str) throws Exception {
                                // The URL comes from the init response cached by
                                // YMKInitDomainHandler, not from the emitted string. A missing
                                // response, contact info or URL shows the network error dialog.
                                ProductListResponse init = YMKInitDomainHandler.getInitResponse();
                                if (init == null || init.getContactInfo() == null || TextUtils.isEmpty(init.getContactInfo().url)) {
                                    showDialog();
                                } else {
                                    CameraLauncher.launchUrl(LauncherActivity.this, init.getContactInfo().url, true);
                                }
                            }

                            private void showDialog() {
                                new AlertDialog.AlertDialogBuilder(LauncherActivity.this).noTitle().setMessage((CharSequence) ConsultationModeUnit.getNetworkErrorMessage()).setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                            }
                        }, (Consumer<Throwable>) new Consumer<Throwable>() {
                            // A failed query shows the same network error dialog as a missing URL.
                            @Override
                            public void accept(Throwable th) throws Exception {
                                showDialog();
                            }

                            private void showDialog() {
                                new AlertDialog.AlertDialogBuilder(LauncherActivity.this).noTitle().setMessage((CharSequence) ConsultationModeUnit.getNetworkErrorMessage()).setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                            }
                        }));
                    }
                }, start, end, flags);
                // The color span keeps a visible style on the text once the original link span is
                // removed.
                builder.setSpan(new ForegroundColorSpan(-16777216), start, end, flags);
                // The original URLSpan is dropped so a tap runs the click handler instead of
                // opening the link itself.
                builder.removeSpan(urls[0]);
                title_contact.setText(builder);
                // LinkMovementMethod is what delivers taps to the ClickableSpan.
                title_contact.setMovementMethod(LinkMovementMethod.getInstance());
            }
            TextView title_download_ymk = (TextView) business_launcher.findViewById(R.id.title_download_ymk);
            if (title_download_ymk != null) {
                // Builds the store URL with this app's package as the id query parameter and
                // formats it into the download text as a tappable link.
                UrlBuilder urlBuilder = new UrlBuilder(MarketNavigator.STORE_URL);
                urlBuilder.appendQueryParameter("id", "com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik");
                title_download_ymk.setText(Html.fromHtml(AppContext.getContext().getString(R.string.business_launcher_download, Uri.parse(urlBuilder.build()))));
                title_download_ymk.setMovementMethod(LinkMovementMethod.getInstance());
            }
            final TextView menu = (TextView) findViewById(R.id.y4b_secret_menu);
            if (menu != null) {
                // Shows an "S" button that opens the secret-menu URL when one is returned. An
                // empty result or an error hides it.
                addDisposable(ConsultationModeUnit.getSecretMenuUrl().observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) new Consumer<String>() {
                    @Override
                    public void accept(final String str) throws Exception {
                        if (!StringUtils.isNullOrEmpty(str)) {
                            menu.setVisibility(View.VISIBLE);
                            menu.setText("S");
                            menu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(@NonNull View view) {
                                    LauncherActivity.this.openNoticeLink(str, view);
                                }
                            });
                            return;
                        }
                        menu.setVisibility(View.GONE);
                    }
                }, (Consumer<Throwable>) new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable th) throws Exception {
                        menu.setVisibility(View.GONE);
                    }
                }));
            }
        }
    }

    /**
     * Opens the URL in the in-app web page; the view argument is not used.
     */
    private void openNoticeLink(@NonNull String str, View view) {
        CameraLauncher.launchWebPage(this, str, "", "", false, "", null, true, 0L);
    }

    /**
     * Returns an already completed Completable when consultation is inactive or already
     * initialized. Otherwise it chains locale, SKU initialization, ID-system download, the main
     * download, brand resources and customer logos, each step starting after the one before
     * completes.
     */
    @NonNull
    private Completable createConsultationFlow(@NonNull DownloadProgressDialog progress) {
        ConsultationModeUnit.log("Test_Log", "initConsultation begin create consultation completable");
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() || ConsultationModeUnit.isInitialized()) {
            ConsultationModeUnit.log("Test_Log", "consultation not enable, just complete init consultation flow");
            return Completable.complete();
        }
        // Any exception thrown while building the chain, such as from getBrandSetting, becomes an
        // error Completable, so it reaches the subscriber's error path instead of propagating.
        try {
            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    // The locale is applied as the first step, so everything downloaded afterwards
                    // uses the consultation locale.
                    applyLocale();
                }
            }).andThen(SkuInitializer.initialize())
                    .andThen(IdSystemDataHelper.getDownloadIdSystemSingle(ConsultationModeUnit.getBrandSetting().getIdSystemIds(), NetworkTaskManager.TaskPriority.NORMAL).toCompletable())
                    .andThen(createConsultationDownload(progress)).andThen(ConsultationModeUnit.downloadBrandResources()).andThen(ConsultationModeUnit.downloadCustomerLogos());
        } catch (Throwable th) {
            ConsultationModeUnit.log("Test_Log", "create init consultation completable failed", th);
            return Completable.error(th);
        }
    }

    private void applyLocale() {
        ConsultationModeUnit.log("Test_Log", "finish enter consultation mode, set locale before download");
        LocaleUtils.setLocale(this, ConsultationModeUnit.getLocale(), false);
        ConsultationModeUnit.log("Test_Log", "finish enter consultation mode, finish set locale before download");
    }

    /**
     * When location is needed, the location fetch runs strictly after the download completes,
     * because concat subscribes in order.
     */
    @NonNull
    private CompletableSource createConsultationDownload(@NonNull DownloadProgressDialog progress) {
        if (ConsultationModeUnit.needsLocation()) {
            return Completable.concat(
                    ImmutableList.of(ConsultationModeUnit.createDownloadCompletable(this, progress, !splashFlagSet), ConsultationModeUnit.fetchLocation()));
        }
        return ConsultationModeUnit.createDownloadCompletable(this, progress, !splashFlagSet);
    }

    /**
     * Shows a progress dialog and subscribes to the activation chain. On completion it restarts
     * the activity; on failure it shows an exit dialog.
     */
    private void startConsultation(@NonNull String str) {
        ConsultationModeUnit.log("Test_Log", "startInitConsultation");
        DebugTrace.TraceSection traceDownload = DebugTrace.begin("LauncherActivity", "ConsultationModeUnit.downloadSkuAndCustomerLogos");
        Log.d("Test_Log", "before show progress");
        final DownloadProgressDialog progress = new DownloadProgressDialog(this, true, R.layout.business_download_progress_dialog);
        // When data was downloaded before, the dialog reads as an update instead of a first
        // download.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isDataDownloaded()) {
            progress.setMessage(R.string.splash_updating);
        }
        // The dialog is shown only if AccessChecker passes; it is still dismissed later either
        // way.
        if (AccessChecker.of(this).pass()) {
            progress.show();
        }
        Log.d("Test_Log", "before call initConsultation");
        // Read before activation and written back in initSkuAndConsultation, so the values from
        // before activation are the ones left stored afterwards.
        final String skuId = QuickLaunchPreferenceHelper.getSkuId();
        final String customerId = QuickLaunchPreferenceHelper.getCustomerId();
        // Each later step is deferred, so its Completable is built only after the previous step
        // finishes. For example, createConsultationFlow checks isActivated after activate has run,
        // not at subscription time.
        addDisposable(ConsultationModeUnit.activate(this, str).subscribeOn(Schedulers.io()).andThen(Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return initSkuAndConsultation(skuId, customerId);
            }
        })).andThen(Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return getConsultationCompletable();
            }
        })).andThen(Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return initConsultation(progress);
            }
        })).observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(new Action() {
            @Override
            public void run() throws Exception {
                dismissProgress(progress);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                onConsultationReady();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
                onConsultationFailed(progress, th);
            }
        }));
        Log.d("Test_Log", "after call initConsultation");
        // Registered right after subscribing, whatever the chain's outcome turns out to be.
        ConsultationShareImageUnit.registerConnectivityReceiver();
        Log.d("Test_Log", "after call startMonitorNetworkCondition");
        traceDownload.close();
    }

    /**
     * Restores the captured IDs and sets the SKU source before the SKU database is initialized,
     * since that initialization follows the source type.
     */
    @NonNull
    private CompletableSource initSkuAndConsultation(String skuId, String customerId) throws Exception {
        QuickLaunchPreferenceHelper.setSkuId(skuId);
        QuickLaunchPreferenceHelper.setCustomerId(customerId);
        PanelKernel.getInstance().setSkuSource(new SkuSource(ConsultationModeUnit.getSkuSourceType()));
        return ConsultationModeUnit.initSkuDatabase(this);
    }

    @NonNull
    private static CompletableSource getConsultationCompletable() throws Exception {
        return ConsultationModeUnit.createSetupCompletable();
    }

    @NonNull
    private CompletableSource initConsultation(@NonNull DownloadProgressDialog progress) throws Exception {
        return createConsultationFlow(progress);
    }

    /**
     * Dismisses the progress dialog; the trace section is opened and closed at once, serving only
     * as a marker.
     */
    private static void dismissProgress(@NonNull DownloadProgressDialog progress) throws Exception {
        progress.dismiss();
        DebugTrace.begin("LauncherActivity", "setupInputSkuIdAfterDbInitialized").close();
    }

    /**
     * Registers the headset monitor when accessibility is on (a failure is only logged), sets
     * splashFlagSet, and starts a fresh LauncherActivity in place of this one. Consultation is
     * active then, so that instance builds the tab pages.
     */
    private void onConsultationReady() throws Exception {
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            try {
                HeadsetMonitor.INSTANCE.register(AppContext.getContext());
            } catch (Throwable th) {
                Log.e("Test_Log", "register head set monitor for accessibility failed", th);
            }
        }
        ConsultationModeUnit.log("Test_Log", "enter consultation and download finished, start set splash flag");
        // Later downloads in this process receive false as their splash argument.
        splashFlagSet = true;
        ConsultationModeUnit.log("Test_Log", "enter consultation and download finished, complete set splash flag");
        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        intent.setFlags(268468224);
        startActivity(intent);
        finish();
    }

    /**
     * Logs the failure and, unless every activity is being finished, shows a dialog whose exit
     * button ends the process and whose dismiss button closes the progress dialog.
     */
    private void onConsultationFailed(@NonNull final DownloadProgressDialog progress, Throwable th) throws Exception {
        ConsultationModeUnit.log("Test_Log", "enter consultation and download failed", th);
        Log.e("LauncherActivity", "ConsultationModeUnit.downloadSkuAndCustomerLogos", th);
        if (!BaseFragmentActivity.Support.isFinishingAll()) {
            new ConsultationDialog(this, ConsultationModeUnit.getActivationErrorMessage(th)).setExitListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onRetryExit(dialogInterface, i);
                }
            }).setDismissListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismissDialog(progress, dialogInterface, i);
                }
            }).show();
        }
    }

    /**
     * Finishes every activity and this one, then kills the process.
     */
    private void onRetryExit(DialogInterface dialogInterface, int i) {
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void dismissDialog(@NonNull DownloadProgressDialog progress, DialogInterface dialogInterface, int i) {
        progress.dismiss();
    }

    /**
     * Order matters here. The bottom bar is found before addTabs uses it, and tabs are built
     * before setupViewFlipper copies discoveryTabIndex. The tab chosen is then displayed and
     * announced.
     */
    private void setupPages(Bundle savedInstanceState) {
        findBottomBar();
        this.tabs.clear();
        addTabs(savedInstanceState);
        setupViewFlipper();
        // A pending share intent forces DISCOVERY. Otherwise the saved "CurTabIdx" is used, then
        // the intent's TabPage, then discoveryTabIndex.
        if (this.shareIntentPending) {
            this.currentTabIndex = MainActivity.TabPage.DISCOVERY.getIndex();
            this.shareIntentPending = false;
        } else {
            this.currentTabIndex = savedInstanceState != null ? savedInstanceState.getInt("CurTabIdx", MainActivity.TabPage.INVALID.getIndex()) : MainActivity.TabPage.INVALID.getIndex();
        }
        if (this.currentTabIndex == MainActivity.TabPage.INVALID.getIndex()) {
            MainActivity.TabPage tabPage = (MainActivity.TabPage) getIntent().getSerializableExtra("TabPage");
            if (tabPage != null) {
                this.currentTabIndex = tabPage.getIndex();
            } else {
                this.currentTabIndex = this.discoveryTabIndex;
            }
        }
        // When DISCOVERY is chosen and its fragment was restored, the arc menu is pointed at it
        // before the first display.
        if (this.currentTabIndex == MainActivity.TabPage.DISCOVERY.getIndex()) {
            PageFragment fragment = this.tabs.get(this.currentTabIndex).getFragment();
            if (fragment instanceof ArcMenuPage) {
                arcMenuPage = (ArcMenuPage) fragment;
            }
        }
        // The flipper skips its listener on its first selection, so the listener is called here by
        // hand to set the bottom bar, callbacks and events.
        this.viewFlipper.setDisplayedChild(this.currentTabIndex);
        this.pageChangeListener.onPageSelected(this.currentTabIndex);
        loadAccountName();
        // The extra layout is inflated once, when the activity observable first emits; errors are
        // ignored.
        addDisposable(getActivityObservable().take(1L).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Activity>() {
            @Override
            public void accept(Activity activity) throws Exception {
                inflateExtraLayout(activity);
            }

            // Inflates the extra stub and initializes its contents without saved state.
            private void inflateExtraLayout(Activity activity) throws Exception {
                ((ViewStub) findViewById(R.id.ymkbcExtraLayout)).inflate();
                initExtraLayout((Bundle) null);
            }
        }, Functions.emptyConsumer()));
    }

    /**
     * Measures the visit to the page at lastTabIndex and builds a discover-page event from it.
     * Nothing happens, and pageStartTime is kept, when that index lies outside tabs.
     */
    private void recordTabLeave() {
        if (this.lastTabIndex >= 0 && this.lastTabIndex < this.tabs.size()) {
            // For example, a pageStartTime of 10,000 ms and a current time of 25,000 ms give a
            // duration of 15,000 ms.
            long duration = System.currentTimeMillis() - this.pageStartTime;
            PageFragment curPageFragment = this.tabs.get(this.lastTabIndex).getFragment();
            String tabName = null;
            boolean has_discoverIcon = false;
            long passiveViewCount = 0;
            long passiveTitleCount = 0;
            long passivePhotoCount = 0;
            long impressionDuration = 0;
            // Counters are read only when the page being left is the discover page. For any other
            // page tabName stays null and no event is built.
            if (this.lastTabIndex == MainActivity.TabPage.DISCOVERY.getIndex() && BcLib.getDiscoverPageClass().isInstance(curPageFragment)) {
                DiscoverPageFragment discoverPage = (DiscoverPageFragment) curPageFragment;
                tabName = "DiscoverPage";
                passiveViewCount = discoverPage.getPassiveViewCount();
                passiveTitleCount = discoverPage.passiveTitleCount;
                passivePhotoCount = discoverPage.passivePhotoCount;
                impressionDuration = discoverPage.getImpressionDuration();
                // Title and photo counters are reset after reading so the next visit starts from
                // zero; the view count is not reset here.
                discoverPage.passiveTitleCount = 0L;
                discoverPage.passivePhotoCount = 0L;
            }
            if (this.bottomBarFragment != null) {
                // The bottom bar's flag is read and cleared on every leave, even when no event is
                // built.
                has_discoverIcon = this.bottomBarFragment.hasDiscoverIcon;
                this.bottomBarFragment.hasDiscoverIcon = false;
            }
            if (tabName != null) {
                new BcDiscoverPageEvent(tabName, duration, passiveViewCount, passiveTitleCount, passivePhotoCount, has_discoverIcon, impressionDuration);
            }
            this.pageStartTime = System.currentTimeMillis();
        }
    }

    private void markDiscoverTab() {
        if (this.currentTabIndex == MainActivity.TabPage.DISCOVERY.getIndex()) {
            BcClickSource.source = "bc_discover";
        }
    }

    /**
     * Dispatches on operation: "show" names tabFragment, "leave" names and times currentTab, and
     * "click" names tabFragment with lastTabName as its source tab. Unknown fragments are named
     * "ymk_launcher".
     */
    private void reportTabEvent(PageFragment tabFragment, String operation) {
        String tabName = null;
        if ("show".equals(operation)) {
            // A null fragment has nothing to report for "show".
            if (tabFragment == null) {
                return;
            }
            if (BcLib.getDiscoverPageClass().isInstance(tabFragment)) {
                tabName = "home";
            } else if (BcLib.getSearchPageClass().isInstance(tabFragment)) {
                tabName = "search";
            } else if (BcLib.getShopPageClass().isInstance(tabFragment)) {
                tabName = "shop";
            } else if (BcLib.getNotificationsPageClass().isInstance(tabFragment)) {
                tabName = "notifications";
            } else if (BcLib.getMePageClass().isInstance(tabFragment)) {
                tabName = "me";
            } else {
                tabName = "ymk_launcher";
            }
            new BcTabEvent(tabName);
        } else if ("leave".equals(operation)) {
            // "leave" reports the span from tabStartTime to now, stores the name as lastTabName,
            // and starts a new span.
            if (this.currentTab == null) {
                return;
            }
            Long endTime = Long.valueOf(System.currentTimeMillis());
            if (BcLib.getDiscoverPageClass().isInstance(this.currentTab)) {
                tabName = "home";
            } else if (BcLib.getSearchPageClass().isInstance(this.currentTab)) {
                tabName = "search";
            } else if (BcLib.getShopPageClass().isInstance(this.currentTab)) {
                tabName = "shop";
            } else if (BcLib.getNotificationsPageClass().isInstance(this.currentTab)) {
                tabName = "notifications";
            } else if (BcLib.getMePageClass().isInstance(this.currentTab)) {
                tabName = "me";
            } else {
                tabName = "ymk_launcher";
            }
            new BcTabEvent(tabName, Long.valueOf(this.tabStartTime), endTime);
            lastTabName = tabName;
            this.tabStartTime = System.currentTimeMillis();
        } else if ("click".equals(operation)) {
            // "click" is skipped while currentTab is null, so the first tab selection produces no
            // click event.
            if (this.currentTab == null) {
                return;
            }
            if (BcLib.getDiscoverPageClass().isInstance(tabFragment)) {
                new BcTabClickEvent("home", lastTabName);
                // Entering home or search from a tab click marks the entry source as in-app.
                BcEntrySource.source = "in_app";
            } else if (BcLib.getSearchPageClass().isInstance(tabFragment)) {
                new BcTabClickEvent("search", lastTabName);
                BcEntrySource.source = "in_app";
            } else if (BcLib.getNotificationsPageClass().isInstance(tabFragment)) {
                new BcTabClickEvent("notifications", lastTabName);
            } else if (BcLib.getMePageClass().isInstance(tabFragment)) {
                new BcTabClickEvent("me", lastTabName);
            } else {
                new BcTabClickEvent("ymk_launcher", lastTabName);
            }
        }
    }

    /**
     * Binds the flipper to this activity's tab list and listener; it must run after addTabs.
     */
    private void setupViewFlipper() {
        this.viewFlipper = (MainViewFlipper) findViewById(R.id.mainViewFlipper);
        this.viewFlipper.setActivity(this);
        this.viewFlipper.setOnPageChangeListener(this.pageChangeListener);
    }

    /**
     * Only runs with a network connection. It refreshes the server notice and calls
     * AccountManager.getAccountName on a background pool thread.
     */
    private void loadAccountName() {
        if (NetworkState.isAvailable()) {
            refreshServerNotice();
            class AccountNameTask extends AsyncTask<Void, Void, String> {
                private AccountNameTask() {
                }

                @Override
                protected String doInBackground(Void... voidArr) {
                    return AccountManager.getAccountName();
                }

            }
            new AccountNameTask().executeOnExecutor(PromisedTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Updates the intent and then applies any list mode and tab request it carries before ending
     * the brand session.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent must return the new intent so that handleBrandIntent and the share handling in
        // later resumes read its extras.
        setIntent(intent);
        MeTabItem.MeListMode meListMode = (MeTabItem.MeListMode) intent.getSerializableExtra("ListMode");
        if (meListMode != null) {
            Bundle meBundle = new Bundle();
            meBundle.putSerializable("ListMode", meListMode);
            onMeListModeChanged(meBundle);
        }
        MainActivity.TabPage tab = (MainActivity.TabPage) intent.getSerializableExtra("TabPage");
        // The switch happens only when a tab is given, it differs from the current one and the
        // flipper exists. The flipper may already notify on the change; the direct call after it
        // then sees no tab change.
        if (!(tab == null || tab.getIndex() == this.currentTabIndex || this.viewFlipper == null)) {
            this.currentTabIndex = tab.getIndex();
            this.viewFlipper.setDisplayedChild(this.currentTabIndex);
            this.pageChangeListener.onPageSelected(this.currentTabIndex);
        }
        BaseEvent.setupEventSessionId(getIntent());
        setupConsultation();
    }

    /**
     * Releases the leave ad, unregisters listeners, clears the global launcher reference and
     * bottom bar, then records the final tab visit before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (this.leaveAdDialog != null) {
            this.leaveAdDialog.release();
        }
        AccountManager.removeAccountInfoChangeListener(this);
        this.support.onDestroy();
        Globals.getInstance().setLauncherActivity((LauncherActivity) null);
        detachBottomBar();
        clearArcMenu();
        BcEntrySource.source = "in_app";
        recordTabLeave();
        super.onDestroy();
    }

    /**
     * Reports "leave" for the current tab so its visible time ends when the activity pauses.
     */
    @Override
    protected void onPause() {
        this.support.onPause();
        this.baseSupportCallback.onPause();
        reportTabEvent(this.currentTab, "leave");
        super.onPause();
    }

    /**
     * Support resumes before the base class. The posted overlay setup, brand intent check, remote
     * config fetch and billing hooks all run on each resume.
     */
    @Override
    protected void onResume() {
        DebugTrace.TraceSection traceOnResume = DebugTrace.begin("LauncherActivity", "onResume");
        Log.d("onBackSlow", "Enter launcher onResume, timestamp: " + System.currentTimeMillis());
        DebugTrace.TraceSection traceBaseOnResume = DebugTrace.begin("LauncherActivity", "mBaseSupport.onResume");
        this.support.onResume();
        traceBaseOnResume.close();
        DebugTrace.TraceSection traceSuperOnResume = DebugTrace.begin("LauncherActivity", "super.onResume");
        super.onResume();
        traceSuperOnResume.close();
        // Queues the status-bar and share setup to run after this resume.
        attachTouchOverlay();
        DebugTrace.TraceSection traceOnTabLauncherShow = DebugTrace.begin("LauncherActivity", "new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_LAUNCHER_SHOW).send()");
        new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_LAUNCHER_SHOW).send();
        traceOnTabLauncherShow.close();
        DebugTrace.TraceSection traceEnterConsult = DebugTrace.begin("LauncherActivity", "enterConsultationMode");
        handleBrandIntent();
        traceEnterConsult.close();
        DebugTrace.TraceSection traceFetchConfig = DebugTrace.begin("LauncherActivity", "FirebaseUtils.fetchConfig");
        FirebaseUtils.fetchConfig(AppContext.isDebuggable(), R.xml.remote_config_defaults);
        traceFetchConfig.close();
        this.baseSupportCallback.addBillingListener(this.billingListener);
        this.baseSupportCallback.addBillingCallback(new Runnable() {
            @Override
            public void run() {
                requestPermissionsAfterResume();
            }
        });
        // The flag is cleared first, so the dialog shows on this resume only.
        if (this.displayRateUs) {
            this.displayRateUs = false;
            showRateUsDialog();
        }
        traceOnResume.close();
    }

    /**
     * Runs after billing setup. It posts dismissLeaveDialog instead of calling it directly.
     */
    private void requestPermissionsAfterResume() {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                dismissLeaveDialog();
            }
        });
    }

    /**
     * Shows the dialog and records it as shown, resets the launch count and updates the timestamp.
     */
    private void showRateUsDialog() {
        new RateUsDialog(this, true).show();
        PreferenceHelper.setRateUsDialogShown();
        PreferenceHelper.setRateUsLaunchCount(0);
        PreferenceHelper.updateRateUsTimestamp();
    }

    /**
     * Without a purchase, it refreshes the launcher's ad state and drops the current leave-ad
     * dialog, detaching its dismiss listener first so no replacement is built. A later back press
     * or preload then creates a new one.
     */
    private void dismissLeaveDialog() {
        if (!IAPInfo.getInstance().hasPurchased()) {
            PageFragment fragment = getAddTabFragment();
            if (fragment instanceof LauncherFragment) {
                ((LauncherFragment) fragment).refreshAdState();
            }
            if (this.leaveAdDialog != null) {
                this.leaveAdDialog.setOnDismissListener(null);
                this.leaveAdDialog.release();
                this.leaveAdDialog = null;
            }
        }
    }

    /**
     * Ends the brand-mode session only when consultation mode is active.
     */
    private static void setupConsultation() {
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            ConsultationModeUnit.stopBrandModeSession();
        }
    }

    /**
     * Uses the flipper as the posting view in the YMK app and the business launcher panel
     * otherwise. Nothing is posted when that view is missing, as with no flipper in business mode.
     */
    private void attachTouchOverlay() {
        View sensor = null;
        if (PackageUtils.isYmkApp()) {
            sensor = this.viewFlipper;
        } else {
            sensor = findViewById(R.id.business_launcher);
        }
        if (sensor != null) {
            // Posting defers the setup until the view's queue runs it; the runnable is wrapped
            // with AccessChecker for this activity.
            sensor.post(AccessChecker.wrap(AccessChecker.of(this), (Runnable) new Runnable() {
                @Override
                public void run() {
                    setupStatusBar();
                }
            }));
        }
    }

    /**
     * Runs the consent check, whose two outcomes both handle the share intent, then resets
     * tabStartTime and the discover source for the new foreground period.
     */
    private void setupStatusBar() {
        ConsentHelper.checkConsent(this, new Runnable() {
            @Override
            public void run() {
                shareFromIntent();
            }
        }, new Runnable() {
            @Override
            public void run() {
                shareFromIntentAlt();
            }
        });
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            // In consultation mode the status-bar padding view is removed from the layout.
            findViewById(R.id.bc_status_bar_padding).setVisibility(View.GONE);
        }
        markDiscoverTab();
        this.tabStartTime = System.currentTimeMillis();
        refreshServerNotice();
    }

    /**
     * Handles any share request carried by the current intent.
     */
    private void shareFromIntent() {
        ShareUtils.handleShareIntent(this, getIntent());
    }

    /**
     * Same handling as shareFromIntent, used as the consent check's other outcome.
     */
    private void shareFromIntentAlt() {
        ShareUtils.handleShareIntent(this, getIntent());
    }

    @Override
    protected void onPostResume() {
        DebugTrace.TraceSection traceOnPostResume = DebugTrace.begin("LauncherActivity", "onPostResume");
        super.onPostResume();
        traceOnPostResume.close();
    }

    /**
     * Dumps the collected trace sections on every focus change after forwarding to the base class.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugTrace.TraceSection traceOnWindowFocusChanged = DebugTrace.begin("LauncherActivity", "onWindowFocusChanged=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        traceOnWindowFocusChanged.close();
        DebugTrace.dump();
        this.support.onWindowFocusChanged(hasFocus);
    }

    @NonNull
    @Override
    public Observable<Activity> getActivityObservable() {
        return this.support.getActivityObservable();
    }

    /**
     * Saves each attached tab fragment under its class name for the TabHolder constructor to
     * restore, and saves the flipper position as "CurTabIdx" for setupPages.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (TabHolder tabHolder : this.tabs) {
            // Only fragments still added are saved, since putFragment needs a fragment attached to
            // the manager.
            if (tabHolder.isFragmentCreated() && NonNullChecks.checkNotNull(tabHolder.getFragment()).isAdded()) {
                getSupportFragmentManager().putFragment(outState, tabHolder.pageClass.getName(), tabHolder.getFragment());
            }
        }
        if (this.viewFlipper != null) {
            // currentTabIndex is synced from the flipper so the saved value matches the page
            // actually on screen.
            this.currentTabIndex = this.viewFlipper.getDisplayedChild();
            outState.putInt("CurTabIdx", this.currentTabIndex);
        }
        this.support.onSaveInstanceState(outState);
    }

    /**
     * Schedules local notifications and notifies consultation mode on every start.
     */
    @Override
    protected void onStart() {
        DebugTrace.TraceSection traceOnStart = DebugTrace.begin("LauncherActivity", "onStart");
        DebugTrace.TraceSection traceSuperOnStart = DebugTrace.begin("LauncherActivity", "super.onStart");
        super.onStart();
        traceSuperOnStart.close();
        DebugTrace.TraceSection traceUpdateNotification = DebugTrace.begin("LauncherActivity", "updateLocalNotifications");
        scheduleNotifications();
        traceUpdateNotification.close();
        ConsultationModeUnit.onActivityStart(this);
        traceOnStart.close();
    }

    /**
     * The pending DAU task is cancelled before a new one is scheduled, and the stop time is stored
     * as the last active time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DauPromoteUnit.cancel();
        DauPromoteUnit.schedule("LauncherActivity");
        NotificationScheduler.setLastActiveTime(System.currentTimeMillis());
    }

    /**
     * Handles the share and post results for three request codes, then forwards every result to
     * the displayed tab's fragment if it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 48144 with result 48256 clears resultPending. Request 48157 with 48256 stores
        // the shared post, and 48165 with -1 parses the post for logging; both call
        // handleShareResult.
        if (requestCode != 48144) {
            if (requestCode != 48157) {
                if (requestCode == 48165 && resultCode == -1) {
                    handleShareResult(this, data);
                    if (data != null) {
                        Log.d("SearchPost result: ", (Post) Model.parse(Post.class, data.getStringExtra("Post")));
                    }
                }
            } else if (resultCode == 48256) {
                handleShareResult(this, data);
                if (data != null) {
                    BCTileImage.setSharedPost(Model.parse(Post.class, data.getStringExtra("ShareInPost")));
                }
            }
        } else if (this.resultPending && 48256 == resultCode) {
            this.resultPending = false;
        }
        // Forwarding happens for every request code, but only to the page currently displayed, and
        // only when its fragment exists.
        if (this.viewFlipper != null) {
            int index = this.viewFlipper.getDisplayedChild();
            if (index >= 0 && index < this.tabs.size()) {
                TabHolder tabHolder = this.tabs.get(index);
                if (tabHolder.isFragmentCreated()) {
                    NonNullChecks.checkNotNull(tabHolder.getFragment()).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private BottomBarFragment getBottomBar() {
        return this.bottomBarFragment;
    }

    /**
     * Looks up the bottom-bar fragment and sets its tab listener. The shadow view is shown only
     * when the bar is present.
     */
    private void findBottomBar() {
        this.bottomBarFragment = (BottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bottombar_panel);
        if (this.bottomBarFragment != null) {
            this.bottomBarFragment.setOnTabClickListener(this.bottomBarListener);
        }
        View shadow = findViewById(R.id.fragment_bottombar_shadow);
        if (shadow != null) {
            shadow.setVisibility(this.bottomBarFragment != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the listener so the bar no longer calls into this activity after destroy.
     */
    private void detachBottomBar() {
        if (this.bottomBarFragment != null) {
            this.bottomBarFragment.setOnTabClickListener(null);
            this.bottomBarFragment = null;
        }
    }

    /**
     * Null when there is no flipper, the position is out of range, or that tab's fragment was
     * never created.
     */
    @Nullable
    @Override
    public PageFragment getCurrentPageFragment() {
        if (this.viewFlipper == null) {
            return null;
        }
        int index = this.viewFlipper.getDisplayedChild();
        if (index < 0 || index >= this.tabs.size()) {
            return null;
        }
        return this.tabs.get(index).getFragment();
    }

    @Override
    public boolean isTaskRoot() {
        return this.support.isTaskRoot();
    }

    @NonNull
    @Override
    public ClickWrapper getClickWrapper() {
        return this.support.getClickWrapper();
    }

    /**
     * Queues the local-notification work with job id 1001. Any failure is logged and does not stop
     * onStart.
     */
    private void scheduleNotifications() {
        try {
            JobIntentService.enqueueWork(getApplicationContext(), LocalNotificationServices.class, 1001,
                    new Intent("com.torletro.beautycircle.service.notification.REQUEST").setClass(getApplicationContext(), LocalNotificationServices.class));
        } catch (Throwable th) {
            Log.e("LauncherActivity", th);
        }
    }

    /**
     * Shows the restart message only when the intent carries one.
     */
    private void showRestartDialog() {
        CharSequence message = RestartService.getRestartMessage(getIntent());
        if (message != null) {
            new android.app.AlertDialog.Builder(this).setTitle(R.string.app_restarted).setMessage(message).setPositiveButton(R.string.dialog_Ok, (DialogInterface.OnClickListener) null).show();
        }
    }

    /**
     * Every condition must hold: the leave-ad unit enabled, this is the task root, low-memory
     * restriction off, no consent dialog showing, and the current page not handling back itself.
     */
    private boolean shouldShowLeaveAd() {
        return AdController.isEnabled(AdConfig.getInstance().leaveAdUnitId) && isTaskRoot() && !LowMemoryRestriction.isLeaveAdDisabled() && !ConsentHelper.isDialogShowing() && !isBackPressHandledByPage();
    }

    /**
     * False unless the current page is back-press aware and reports that it handled the press.
     */
    private boolean isBackPressHandledByPage() {
        if (getCurrentPageFragment() instanceof BackPressAwareFragment) {
            return ((BackPressAwareFragment) getCurrentPageFragment()).isBackPressHandled();
        }
        return false;
    }

    /**
     * Uses the preloaded dialog when one exists. After it is dismissed the field gets a fresh
     * dialog, so the next back press has one ready.
     */
    private void showLeaveAdDialog() {
        if (this.leaveAdDialog == null) {
            this.leaveAdDialog = new LeaveAdPresentDialog(this);
        }
        this.leaveAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (leaveAdDialog != null) {
                    leaveAdDialog.setOnDismissListener(null);
                }
                leaveAdDialog = new LeaveAdPresentDialog(LauncherActivity.this);
            }
        });
        YMKAdPopupEvent.send(YMKAdPopupEvent.Page.LAUNCHER);
        this.leaveAdDialog.show();
    }

    /**
     * Once the ad preload finishes, preloadLeaveAdTask builds the dialog on the UI thread.
     */
    public void preloadLeaveAd() {
        AdController.preloadLeaveAd(new Runnable() {
            @Override
            public void run() {
                preloadLeaveAdTask();
            }
        });
    }

    private void preloadLeaveAdTask() {
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugTrace.TraceSection traceOnPreloadLeaveAd = DebugTrace.begin("LauncherActivity", " - onPreloadLeaveAd - Runnable.run");
                // A dialog is built only if a leave ad would be shown now and none exists yet.
                if (shouldShowLeaveAd() && leaveAdDialog == null) {
                    DebugTrace.TraceSection tracePreloadConstructLeaveAdPresentDialog = DebugTrace.begin("LauncherActivity", " - onPreloadLeaveAd - construct LeaveAdPresentDialog");
                    leaveAdDialog = new LeaveAdPresentDialog(LauncherActivity.this);
                    tracePreloadConstructLeaveAdPresentDialog.close();
                }
                traceOnPreloadLeaveAd.close();
            }
        });
    }

    /**
     * Acts only on intents with BrandId. The YMK app shows a migration prompt. Other builds may
     * demand a newer version; otherwise consultation mode is entered for the brand, after a brand
     * check when a code is already active.
     */
    private void handleBrandIntent() {
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("BrandId")) {
            AlertDialog dialog = null;
            // In the YMK app the dialog offers to leave, which ends the process, or to open the
            // market download page.
            if (PackageUtils.isYmkApp()) {
                dialog = new AlertDialog.AlertDialogBuilder(this).noTitle().setNegativeButton(R.string.confirm_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        exitAppOnConfirm(dialogInterface, i);
                    }
                }).setPositiveButton(R.string.common_download_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openDownloadPage(dialogInterface, i);
                    }
                }).setMessage(R.string.migration_dialog_message_after_launcher).setCancelable(false).show();
            } else if (intent.hasExtra("requiredAppVer")) {
                // Both versions are parsed, and the dialog appears only when both are valid and
                // the installed one is lower; for example, an installed 1.2.0 with 1.3.0 required
                // compares below zero.
                AppVersionHelper.AppVersion requiredAppVer = AppVersionHelper.parse(intent.getStringExtra("requiredAppVer"));
                AppVersionHelper.AppVersion appVersion = AppVersionHelper.parse(VersionInfo.getVersionName());
                if (appVersion != AppVersionHelper.AppVersion.INVALID && requiredAppVer != AppVersionHelper.AppVersion.INVALID
                        && AppVersionHelper.COMPARATOR.compare(appVersion, requiredAppVer) < 0) {
                    dialog = new AlertDialog.AlertDialogBuilder(this).noTitle().setNegativeButton(R.string.confirm_leave, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ignoreRequiredVersion(dialogInterface, i);
                        }
                    }).setPositiveButton(R.string.dialog_update_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openUpdatePage(dialogInterface, i);
                        }
                    }).setMessage(R.string.Message_Dialog_required_app_ver).setCancelable(false).show();
                }
            }
            // When a dialog was shown, consultation is not entered and the brand extras stay on
            // the intent.
            if (dialog != null) {
                return;
            }
            // Runs only while the activity is alive. It reads the brand extras and then removes
            // them, so later resumes do not enter consultation mode again.
            final Runnable enterConsultationMode = new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityAlive(LauncherActivity.this)) {
                        String brandId = intent.getStringExtra("BrandId");
                        String server = intent.getStringExtra("Server");
                        // Analytics stays off unless an Activate extra set to true is present.
                        boolean isValueEnableAnalytics = intent.hasExtra("Activate") ? intent.getBooleanExtra("Activate", false) : false;
                        intent.removeExtra("BrandId");
                        intent.removeExtra("Server");
                        intent.removeExtra("Activate");
                        // The server name decides whether sync is enabled and whether the test
                        // server is used.
                        ConsultationModeUnit.Server serverConfig = ConsultationModeUnit.Server.fromName(server);
                        ConsultationModeUnit.ServerConfig serverConfig2 = new ConsultationModeUnit.ServerConfig.Builder().enableAnalytics(isValueEnableAnalytics).setEnabled(true)
                                .enableSync(serverConfig.isTestBed()).setTestServer(serverConfig.isTestNetwork()).build();
                        ConsultationModeUnit.enterConsultationMode(LauncherActivity.this, LauncherActivity.this.support, brandId, serverConfig2);
                    }
                }
            };
            // When consultation is already active with a stored code, the server checks the new
            // brand first. A valid response enters consultation mode; an invalid response or an
            // error shows the mismatch dialog.
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && !TextUtils.isEmpty(ConsultationModeUnit.getActivationCode())) {
                new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityAlive(LauncherActivity.this)) {
                            new AlertDialog.AlertDialogBuilder(LauncherActivity.this).noTitle().setMessage(R.string.business_error_already_enabled).setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onConfirm(dialogInterface, i);
                                }

                                private void onConfirm(@NonNull DialogInterface dialogInterface, int i) {
                                    LauncherActivity.this.startConsultation(ConsultationModeUnit.getActivationCode());
                                }
                            }).show();
                        }
                    }
                };
                new NetworkCacheFactory.BrandCheckRequest(ConsultationModeUnit.getActivationCode(), intent.getStringExtra("BrandId")).request().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BrandCheckResponse>() {
                    @Override
                    public void accept(BrandCheckResponse response) throws Exception {
                        onBrandCheck(response);
                    }

                    private void onBrandCheck(@NonNull BrandCheckResponse response) throws Exception {
                        if (response.isValid()) {
                            enterConsultationMode.run();
                        } else {
                            // Confirming the mismatch dialog restarts consultation with the code
                            // already stored, not the new brand.
                            ConsultationModeUnit.showBrandMismatchDialog(LauncherActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onConfirm(dialogInterface, i);
                                }

                                private void onConfirm(@NonNull DialogInterface dialogInterface, int i) {
                                    LauncherActivity.this.startConsultation(ConsultationModeUnit.getActivationCode());
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable th) throws Exception {
                        onError(th);
                    }

                    private void onError(Throwable th) throws Exception {
                        ConsultationModeUnit.showBrandMismatchDialog(LauncherActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onConfirm(dialogInterface, i);
                            }

                            private void onConfirm(@NonNull DialogInterface dialogInterface, int i) {
                                LauncherActivity.this.startConsultation(ConsultationModeUnit.getActivationCode());
                            }
                        });
                    }
                });
            } else {
                // Without an active code, consultation mode is entered directly.
                enterConsultationMode.run();
            }
        }
    }

    /**
     * Finishes every activity and this one, then kills the process.
     */
    private void exitAppOnConfirm(DialogInterface dialogInterface, int i) {
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens the market listing from the migration dialog.
     */
    private void openDownloadPage(DialogInterface dialogInterface, int i) {
        PackageUtils.openMarket(this, "xxxxxxxxxxxxxx", "", "");
    }

    /**
     * Opens the market listing from the required-version dialog.
     */
    private void openUpdatePage(DialogInterface dialogInterface, int i) {
        PackageUtils.openMarket(this, "xxxxxxxxxxxxxx", "", "");
    }

    /**
     * Commits allowing state loss, so the bottom bar can be hidden even after state has been
     * saved.
     */
    private void hideBottomBar() {
        if (this.bottomBarFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(this.bottomBarFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Exposes the same support object that receives this activity's lifecycle calls.
     */
    public SupportProvider getBaseSupport() {
        return this.support;
    }
}
