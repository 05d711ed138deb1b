/*
 * Runs the app's launcher screen. onCreate finishes other activities through Globals, inflates the
 * layout, sets up status-bar padding, the launcher fragment, the bottom bar and the server notice,
 * and registers this instance with Globals; onDestroy clears that registration. onStart signs out
 * an expired credential and registers a network callback whose onAvailable reruns
 * loadCreditAccount, and onStop unregisters it again. A back press goes to a leave-ad dialog, an
 * exit dialog, the launcher fragment or finish(). Purchase results from billingListener refresh
 * premium state. The leaveAdDialog and launcherDialog fields are shared by back handling, the
 * dismiss listeners and teardown.
 */
package com.torletro.youcammakeup.activity;

import camera.PremiumUpgradeHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Unit;

import app.resources2.InventoryListener;

import com.android.vending.billing.util.Inventory;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.BaseEvent;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.YMKAdPopupEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKRatingCardEvent;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequester;
import com.torletro.youcammakeup.unit.ServerEnvNoticeBanner;
import com.torletro.youcammakeup.unit.NoticeTextHelper;
import com.torletro.youcammakeup.unit.adpush.DauPromoteUnit;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.AccountTypeHolder;
import com.torletro.youcammakeup.utility.GdprActionCallback;
import com.torletro.youcammakeup.utility.HistoryPageHelper;
import com.torletro.youcammakeup.utility.LauncherUtility;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.YmkCreditUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.interstitial.Usage;
import com.torletro.youcammakeup.widgetpool.dialogs.AiNotificationDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.RateUsDialog;
import com.lanvaria.magicads.FirstInstallAdGate;
import com.renvivel.credit.BaseSettingsViewModel;
import com.renvivel.event.SignInPageEvent;
import com.renvivel.signup.BottomSheetSignUpFragment;
import com.renvivel.utils.YceAlertDialogType;
import com.renvivel.utils.YceDialogHelper;
import com.renvivel.viewmodel.SignUpBcViewModel;
import com.renvivel.yce.UserAccType;
import com.renvivel.yce.model.AccountInfo;
import com.renvivel.yce.model.AccountType;
import com.renvivel.yce.model.ApiFailure;
import com.renvivel.yce.model.YceUserAuth;
import com.renvivel.yce.model.YceUserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ViewThrottler2;

import app.context.PfCommon;

import app.dialog.LeaveActivityDialog;
import app.dialog.LeaveAdPresentDialog;

import com.pf.common.rx.ErrorHandler;

import analytics.FirebaseUtils;
import android.Manifest;

import app.activity.DebugFlags;

import com.torletro.beautycircle.Intents;

import androidx.core.graphics.Insets;

import interstitial.InterstitialHelper;

import app.ui.AdLogger;

import io.reactivex.Single;

import app.multilayer.ActivityHost;
import app.multilayer.ActivityHostOwner;
import app.multilayer.DisposableHost;
import app.multilayer.IntentLauncher;

import org.jetbrains.annotations.Nullable;

import com.torletro.youcammakeup.utility.PermissionHelper;

import request.signing.YcePreferences;

import server.ServerModeText;

import w.utility.GDPRUtils;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Besides the activity lifecycle, this class receives bottom-bar tab callbacks and sign-up
 * results. It also gives its base-class `support` host out as the throttler and the launcher
 * router.
 */
public final class LauncherActivity extends BaseFragmentActivity implements ViewThrottler2.ThrottlerHolder, ActivityHostOwner, DisposableHost, BottomBarFragment.BottomBarFragmentListener, BottomSheetSignUpFragment.SignUpListener {
    /**
     * initViews points both notice fields at the same TextView. updateServerNotice does nothing
     * until both are non-null.
     */
    public TextView demoServerNoticeText;
    public View demoServerNoticeContainer;
    /**
     * Set the first time applyStatusBarMargin shifts the logo and notice. Both
     * adjustStatusBarPadding and showTermsIfNeeded call that method, and without this flag each
     * call would add the status-bar height to the margins again.
     */
    public boolean marginsApplied;
    /**
     * Assigned only when the fragment found or created is a LauncherFragment2. It stays null
     * otherwise, so back handling, tab callbacks and result forwarding skip the fragment.
     */
    public Fragment launcherFragment;
    public BottomBarFragment bottomBarFragment;
    /**
     * Created lazily by showLeaveAdDialog or onPreloadLeaveAd. The dismiss listener replaces it
     * with a fresh instance, and dismissDialogs drops it once the user is no longer on the free
     * tier.
     */
    public LeaveAdPresentDialog leaveAdDialog;
    /**
     * Exit dialog, shown only when this activity is the task root. It is replaced after each
     * dismissal, and onDestroy dismisses and clears it.
     */
    public LeaveActivityDialog launcherDialog;
    /**
     * Both are built in onCreate and must exist before onStart registers the callback. onStop
     * unregisters it again.
     */
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    public BaseSettingsViewModel settingsViewModel;
    public SignUpBcViewModel signUpViewModel;
    /**
     * Read from the DISPLAY_RATE_US extra in onCreate. onResume clears it before showing the
     * rating card, so one creation shows the card at most once.
     */
    public boolean displayRateUs = false;
    /**
     * Passed to purchaseHelper.checkPurchase on every onResume. onInventory moves the refresh to
     * the main thread. onFailure ignores the result code.
     */
    public final InventoryListener billingListener = new InventoryListener() {
        @Override
        public void onInventory(Inventory inventory) {
            PfCommon.runOnMainThread(this::refreshAfterPurchase);
        }

        @Override
        public void onFailure(int res) {
        }

        // dismissDialogs acts only for users who are no longer free tier. The web-store refresh
        // and the success screen follow only when a subscription purchase is recorded.
        private void refreshAfterPurchase() {
            LauncherActivity.callDismissDialogs(LauncherActivity.this);
            if (IAPPrefHelper.hasPurchaseSubscribed()) {
                IAPWebStoreHelper.refreshStatus();
                BaseFragmentActivity.PurchaseHelper.showPaymentSuccess(LauncherActivity.this, false);
            }
        }
    };

    public LauncherActivity() {
    }

    /**
     * Used memory is total heap minus free heap, converted from bytes to MB by integer division by
     * 1048576 (1024 × 1024). For example, a 150,000,000-byte total with 45,000,000 bytes free
     * leaves 105,000,000 bytes, which logs as 100.
     */
    private void logCrashDebug(String stage) {
        Intent intent = this.getIntent();
        boolean hasIntent = intent != null;
        Runtime runtime = Runtime.getRuntime();
        long usedMemoryMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        Log.debug("LauncherActivity", "[crashDebug][Launcher] " + stage + ", hasIntent=" + hasIntent + ", displayRateUs=" + this.displayRateUs + ", activeThreads=" + Thread.activeCount() + ", usedMemoryMb=" + usedMemoryMb);
    }

    /**
     * Free-tier users get no change. For others, the launcher fragment is told about the purchase.
     * The held leave-ad dialog loses its dismiss listener before showAd, so a later dismiss does
     * not run the listener that builds a replacement, and then the reference is dropped.
     */
    private void dismissDialogs() {
        if (!IAPInfo.getInstance().isFreeTier()) {
            Fragment fragment = this.getCurrentFragment();
            if (fragment instanceof LauncherFragment2) {
                ((LauncherFragment2) fragment).onPremiumPurchased();
            }

            if (this.leaveAdDialog != null) {
                this.leaveAdDialog.setOnDismissListener(null);
                this.leaveAdDialog.showAd();
                this.leaveAdDialog = null;
            }

        }
    }

    /**
     * Called from initViews during onCreate, after setContentView, so the layout's views already
     * exist.
     */
    private void setupLauncher() {
        this.initLauncherContent();
        this.updateServerNotice();
    }

    /**
     * The branches are tried in order. Because shouldShowLeaveAd itself requires isTaskRoot, the
     * exit dialog handles task-root cases where the leave ad is not allowed. A non-root activity
     * first offers the back press to the launcher fragment and finishes only if the fragment
     * returns false.
     */
    @Override
    public void handleBackPress() {
        new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.BACK).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.TILE).send();
        if (this.shouldShowLeaveAd()) {
            this.showLeaveAdDialog();
        } else {
            if (this.isTaskRoot()) {
                this.showLauncherDialog();
                return;
            }

            Fragment fragment = this.getCurrentFragment();
            if (fragment instanceof LauncherFragment2 && ((LauncherFragment2) fragment).handleBackPressed()) {
                return;
            }

            this.finish();
        }

    }

    /**
     * Forwards every result to the launcher fragment, so it sees results of activities started
     * through this activity. Nothing is forwarded before initLauncherFragment assigns it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fragment = this.getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tracer.begin("LauncherActivity", "onCreate");
        // When PackageUtils.isYmk4b() is true, the window goes fullscreen before any content is
        // set.
        if (PackageUtils.isYmk4b()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // Read before super.onCreate and consumed later in onResume.
            this.displayRateUs = intent.getBooleanExtra("DISPLAY_RATE_US", false);
        }

        // Each Tracer.begin/close pair times one startup step. The scope variable is reused for
        // each step.
        Tracer.TraceScope traceScope5;
        traceScope5 = Tracer.begin("LauncherActivity", "Globals.finishAllActivity");
        // Globals.finishAllActivity runs before super.onCreate and before setLauncherActivity
        // registers this instance further down.
        Globals.finishAllActivity();
        traceScope5.close();
        traceScope5 = Tracer.begin("LauncherActivity", "super.onCreate");
        super.onCreate(savedInstanceState);
        traceScope5.close();
        traceScope5 = Tracer.begin("LauncherActivity", "setContentView");
        this.setContentView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.activity_ymkbc_main_cl);
        traceScope5.close();
        // Must follow setContentView, because initViews and the methods it calls look up views
        // from this layout.
        this.initViews();
        this.enableLightStatusBar();
        this.logCrashDebug("onCreate");
        new ServerEnvNoticeBanner(this);
        new NoticeTextHelper(this);
        traceScope5 = Tracer.begin("LauncherActivity", "checkOops");
        // Shows a restart notice if the launch intent carries one from RestartService.
        this.checkOops();
        traceScope5.close();
        traceScope5 = Tracer.begin("LauncherActivity", "Globals.getInstance().setLauncherActivity");
        Globals.getInstance().setLauncherActivity(this);
        traceScope5.close();
        traceScope5 = Tracer.begin("LauncherActivity", "BaseEvent.setupEventSessionId");
        BaseEvent.setupEventSessionId(this.getIntent());
        traceScope5.close();
        // The shared config is read on the io scheduler and handed to EditFeedbackActivity. The
        // empty error consumer drops failures, and adding the subscription to the disposables ties
        // it to this activity.
        this.addDisposable(Single.fromCallable(Globals::getSharedConfig).subscribeOn(Schedulers.io()).subscribe(EditFeedbackActivity::setSharedConfig, Functions.emptyConsumer()));
        InterstitialHelper.prepare(Usage.PRELOAD_INTERSTITIAL_LAUNCHER);
        InterstitialHelper.syncBannerAdUnitType(BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION);
        // The premium upgrade info is requested at most once per day, keyed on the last saved
        // update time.
        if (StoreAppUtils.isNotToday(IAPPrefHelper.getLastUpdateUpgradePremiumInfo())) {
            PremiumUpgradeHelper.INSTANCE.requestUpgradeInfo();
        }

        AbTestManager.scheduleRefresh();
        // Resets the SKU-requested flag to false on every launcher creation.
        SkuRequester.setSkuRequested(Boolean.FALSE);
        // Both ViewModels are scoped to this activity through ViewModelProvider, so they survive
        // configuration changes.
        this.settingsViewModel = new ViewModelProvider(this).get(BaseSettingsViewModel.class);
        this.signUpViewModel = new ViewModelProvider(this).get(SignUpBcViewModel.class);
        this.connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager delivers onAvailable on its own thread. The callback therefore hops
        // to the UI thread through AccountTypeHolder before runAccountCheck calls
        // loadCreditAccount.
        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                AccountTypeHolder.instance.runOnUiThreadSafe(LauncherActivity.this, this::onNetworkReady);
            }

            public final void onNetworkReady() {
                LauncherActivity.runAccountCheck(LauncherActivity.this);
            }
        };
        // The settings extra is honoured on creation as well as in onNewIntent.
        if (intent != null) {
            this.handleSettingsIntent(intent);
        }

        // The stored test setting must exactly match a YceAlertDialogType constant name, or
        // valueOf throws IllegalArgumentException. After the dialog is shown, the setting is
        // overwritten with the name of None and saved.
        if (!TestConfigHelper.getInstance().getSettingErrorDialog().isEmpty()) {
            YceDialogHelper.INSTANCE.showAlertDialog(this, YceAlertDialogType.valueOf(TestConfigHelper.getInstance().getSettingErrorDialog()), LauncherActivity::onAlertConfirmed, LauncherActivity::onAlertDismissed);
            TestConfigHelper.getInstance().setSettingErrorDialog(YceAlertDialogType.None.name());
            TestConfigHelper.getInstance().save();
        }

        // FirstInstallAdGate is also consulted later: showTermsIfNeeded asks shouldDeferTerms, and
        // onRequestPermissionsResult forwards request code 0 to it.
        FirstInstallAdGate.start(this);
        // A fresh launch offers the last unsaved edit and the first ready AI result.
        if (savedInstanceState == null) {
            SessionRestoreUtil.showRestoreDialogIfNeeded(this);
            AiNotificationDialog.showNextIfReady(this);
        }
    }

    /**
     * showAd is called on any held leave-ad dialog before the references are cleared.
     */
    @Override
    public void onDestroy() {
        this.logCrashDebug("onDestroy");
        if (this.leaveAdDialog != null) {
            this.leaveAdDialog.showAd();
        }

        if (this.launcherDialog != null) {
            this.launcherDialog.dismiss();
            this.launcherDialog = null;
        }

        // Clears the Globals registration made in onCreate and drops the bottom-bar reference.
        Globals.getInstance().setLauncherActivity(null);
        this.clearBottomBar();
        super.onDestroy();
        // Runs after super.onDestroy and pairs with InterstitialHelper.prepare for the same usage
        // in onCreate.
        InterstitialHelper.onUsageFinished(Usage.PRELOAD_INTERSTITIAL_LAUNCHER);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as those in logCrashDebug and the session-id
        // setup, see the new intent instead of the launch intent.
        this.setIntent(intent);
        BaseEvent.setupEventSessionId(this.getIntent());
        Fragment fragment = this.getCurrentFragment();
        if (fragment instanceof LauncherFragment2) {
            ((LauncherFragment2) fragment).handleNewIntent(intent);
        }

        this.handleSettingsIntent(intent);
    }

    @Override
    public void onPostResume() {
        Tracer.TraceScope traceScope = Tracer.begin("LauncherActivity", "onPostResume");
        super.onPostResume();
        traceScope.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one requestPostNotificationsPermissionForTest uses. Only that
        // request's result reaches FirstInstallAdGate.
        if (requestCode == 0) {
            FirstInstallAdGate.onNotificationResult(this);
        }
    }

    @Override
    public void onResume() {
        Tracer.TraceScope traceScope = Tracer.begin("LauncherActivity", "onResume");
        Log.debug("onBackSlow", "Enter launcher onResume, timestamp: " + Long.valueOf(System.currentTimeMillis()));
        Tracer.TraceScope traceScope2 = Tracer.begin("LauncherActivity", "super.onResume");
        super.onResume();
        traceScope2.close();
        this.logCrashDebug("onResume");
        // Runs on every resume. The posted check is skipped if the activity is no longer alive by
        // the time it runs.
        this.postFirstInstallCheck();
        traceScope2 = Tracer.begin("LauncherActivity", "FirebaseUtils.fetchConfig");
        FirebaseUtils.fetchRemoteConfig(PfCommon.isDebuggable(), com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.xml.remote_config_defaults);
        traceScope2.close();
        // Every resume rechecks purchases. It also re-registers the after-purchase hook, which
        // moves dismissDialogs onto the main thread.
        this.purchaseHelper.checkPurchase(this.billingListener);
        this.purchaseHelper.setAfterPurchase(() -> this.dismissDialogsAsync());
        if (this.displayRateUs) {
            this.displayRateUs = false;
            this.showRatingCard();
        }

        traceScope.close();
        // A sign-up sheet found by tag, for example one restored after recreation, gets this
        // activity as its listener again. This matches what showSignUpSheet does when it creates a
        // sheet.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("BottomSheetSignUpFragment");
        if (fragment instanceof BottomSheetSignUpFragment) {
            ((BottomSheetSignUpFragment) fragment).setListener(this);
        }

    }

    @Override
    public void onStart() {
        Tracer.TraceScope traceScope = Tracer.begin("LauncherActivity", "onStart");
        Tracer.TraceScope traceScope2 = Tracer.begin("LauncherActivity", "super.onStart");
        super.onStart();
        traceScope2.close();
        if (PackageUtils.isYmk4b()) {
            CLFlurryAgentHelper.startSession(PfCommon.getContext());
        }

        // The sign-out path runs only when the credential is expired and the user is still marked
        // signed in. The callback, checkSignedOutOnUi, shows the signed-out dialog.
        if (YcePreferences.isCredentialExpired() && YcePreferences.isSignIn()) {
            YceUserAuth auth = YcePreferences.getUserAuth();
            if (auth != null) {
                YceUserInfo userInfo = YcePreferences.getUserInfo();
                boolean isGoogle = false;
                // Only the first linked account decides the Google flag. A missing or empty
                // account list leaves it false.
                if (userInfo != null && userInfo.getAccounts() != null && !userInfo.getAccounts().isEmpty()) {
                    AccountInfo accountInfo = userInfo.getAccounts().get(0);
                    if (accountInfo != null && accountInfo.getAccType() == UserAccType.fGoogle) {
                        isGoogle = true;
                    }
                }

                // Null tokens become empty strings before being passed to cancelSharingAndSignOut.
                String refreshToken = auth.getRefreshToken() != null ? auth.getRefreshToken() : "";
                String bcAccessToken = auth.getBcAccessToken() != null ? auth.getBcAccessToken() : "";
                this.settingsViewModel.cancelSharingAndSignOut(isGoogle, refreshToken, bcAccessToken, this::checkSignedOutOnUi);
            }
        }

        if (NetworkUtils.isNetworkAvailable()) {
            this.onLauncherReady();
        }

        // A builder with no added criteria gives the platform's default request. This callback
        // must stay paired with the unregister in onStop, because ConnectivityManager rejects
        // registering the same callback twice.
        NetworkRequest request = (new NetworkRequest.Builder()).build();
        this.connectivityManager.registerNetworkCallback(request, this.networkCallback);
        traceScope.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (PackageUtils.isYmk4b()) {
            CLFlurryAgentHelper.endSession(PfCommon.getContext());
        }

        // Each stop starts a DauPromoteUnit refresh. Errors go to ErrorHandler.DEFAULT, and the
        // subscription is tracked as a disposable.
        this.addDisposable(DauPromoteUnit.createRefreshTask("LauncherActivity").subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));

        try {
            // Unregistering a callback that is not registered throws IllegalArgumentException. The
            // exception is caught and logged so onStop still completes.
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        } catch (Exception e) {
            Log.errorCallSite(e);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Tracer.TraceScope traceScope = Tracer.begin("LauncherActivity", "onWindowFocusChanged=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        traceScope.close();
        // Tracer.init runs on every focus change, after the traced super call has closed.
        Tracer.init();
    }

    /**
     * Empty hook, called from onStart only when NetworkUtils reports a network.
     */
    public void onLauncherReady() {
    }

    public Fragment getCurrentFragment() {
        return this.launcherFragment;
    }

    /**
     * Returns the base class's `support` host, the same object that supplies getThrottler.
     */
    public ActivityHost getLauncherRouter() {
        return this.support;
    }

    /**
     * Lookup goes by the launcher_fragment tag, then by the mainViewFlipper container. Only if
     * both fail is a new instance made, through the no-arg constructor of the class AbTestManager
     * returns. commitNowAllowingStateLoss attaches it synchronously, so selectPage(0) works on an
     * added fragment. If the class is not a LauncherFragment2, it is still placed in the
     * container, but launcherFragment stays null. A creation failure is logged and leaves no
     * fragment.
     */
    public final void initLauncherFragment() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("launcher_fragment");
        if (fragment == null) {
            fragment = this.getSupportFragmentManager().findFragmentById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.mainViewFlipper);
        }

        if (fragment == null) {
            try {
                fragment = (Fragment) AbTestManager.getLauncherFragmentClass().newInstance();
                this.getSupportFragmentManager().beginTransaction().replace(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.mainViewFlipper, fragment, "launcher_fragment").commitNowAllowingStateLoss();
            } catch (Throwable e) {
                Log.errorWithThrowable("LauncherActivity", "initLauncherFragment", e);
            }
        }

        if (fragment instanceof LauncherFragment2) {
            this.launcherFragment = fragment;
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            ((LauncherFragment2) this.launcherFragment).selectPage(0);
        }

    }

    /**
     * Binds the bottom bar, the launcher fragment, the notch padding and the debug account lookup,
     * in that order. take(1) matters for the stub: after the first inflate the stub leaves the
     * hierarchy, so a second findViewById for it would return null.
     */
    public final void initLauncherContent() {
        this.bindBottomBar();
        this.initLauncherFragment();
        this.adjustStatusBarPadding();
        this.fetchAccountName();
        // Inflate the extra layout once the first activity event arrives on the main thread
        this.addDisposable(this.activityObservable().take(1L).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Activity>() {
            @Override
            public void accept(Activity unused) {
                ((ViewStub) LauncherActivity.this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ymkbcExtraLayout)).inflate();
            }
        }, Functions.emptyConsumer()));
    }

    /**
     * All four must hold. The ad placement must be allowed, this must be the task root, the device
     * must not be low-memory, and no GDPR dialog may be pending. For example, a low-memory device
     * returns false, and a back press at the task root then shows the exit dialog instead.
     */
    public final boolean shouldShowLeaveAd() {
        return AdController.isPlacementAllowed(AdConfig.leaveAppParams().pfAdUnitId) && this.isTaskRoot() && !LowMemoryRestriction.isLowMemoryDevice() && !GDPRUtils.needsDialog();
    }

    public boolean isLauncherFragmentShown() {
        return this.getCurrentFragment() instanceof LauncherFragment2;
    }

    @Override
    public void onAiToolsTabSelected() {
        // Only this tab checks that the activity is still alive before logging and starting
        // LauncherAIPanelActivity.
        if (ConditionalGuards.isActivityAlive(this)) {
            new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.AI_TOOLS).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.NAVIGATION_BAR).send();
            this.startActivity(new Intent(this, LauncherAIPanelActivity.class));
        }
    }

    @Override
    public void onAiAgentTabSelected() {
        new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.AI_AGENT).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.NAVIGATION_BAR).send();

        // Any Throwable from starting the beauty agent is caught and logged, so the tap cannot
        // crash the launcher.
        try {
            IntentLauncher.startBeautyAgentWithoutParams(this, AIHelper.EntrySource.launcher_tile, null, null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
        } catch (Throwable e) {
            Log.errorWithThrowable("LauncherActivity", "open beauty agent fail", e);
        }

    }

    @Override
    public void onHomeTabSelected() {
        Fragment fragment = this.getCurrentFragment();
        // Both the click event and the scroll happen only when a LauncherFragment2 is current.
        if (fragment instanceof LauncherFragment2) {
            new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.LAUNCHER).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.NAVIGATION_BAR).send();
            ((LauncherFragment2) fragment).scrollToTop(true);
        }
    }

    @Override
    public void onHistoryTabSelected() {
        new YMKLauncherEvent.LauncherEventBuilder().withTileType(YMKLauncherEvent.TileType.HISTORY).withOperation(YMKLauncherEvent.Operation.CLICK).withSection(YMKLauncherEvent.Section.NAVIGATION_BAR).send();
        IntentLauncher.startHistoryPage(this, null, null, HistoryPageHelper.HistoryEntrySource.LAUNCHER);
    }

    /**
     * Reuses a sheet already registered under the tag. It calls show only when that sheet is not
     * added, because showing an added fragment again fails in the fragment manager. A new sheet
     * opens as the SETTINGS type from the notice_dialog source.
     */
    public final void showSignUpSheet() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("BottomSheetSignUpFragment");
        BottomSheetSignUpFragment signUpFragment = fragment instanceof BottomSheetSignUpFragment ? (BottomSheetSignUpFragment) fragment : null;
        if (signUpFragment == null) {
            signUpFragment = BottomSheetSignUpFragment.createInstance(BottomSheetSignUpFragment.Type.SETTINGS, null, SignInPageEvent.Source.notice_dialog);
            signUpFragment.setListener(this);
            signUpFragment.show(this.getSupportFragmentManager(), "BottomSheetSignUpFragment");
        } else {
            if (!signUpFragment.isAdded()) {
                signUpFragment.setListener(this);
                signUpFragment.show(this.getSupportFragmentManager(), "BottomSheetSignUpFragment");
            }

        }
    }

    @Override
    public ViewThrottler2 getThrottler() {
        return this.support.getThrottler();
    }

    @Override
    public boolean isTaskRoot() {
        return super.isTaskRoot();
    }

    /**
     * Posting on mainViewFlipper runs the terms check after the current main-thread work. The
     * guard skips it if the activity is gone by then. It is skipped entirely while MemoryDumper is
     * enabled or if the view is missing.
     */
    public final void postFirstInstallCheck() {
        View mainViewFlipper = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.mainViewFlipper);
        if (mainViewFlipper != null && !MemoryDumper.INSTANCE.isEnabled()) {
            mainViewFlipper.post(ConditionalGuards.guardRunnable(ConditionalGuards.activityCondition(this), this::showTermsIfNeeded));
        }

    }

    public final void showTermsIfNeeded() {
        // The GDPR dialog is skipped when FirstInstallAdGate defers terms or the test config hides
        // it. The notch adjustment below runs either way.
        if (!FirstInstallAdGate.shouldDeferTerms(this) && !TestConfigHelper.getInstance().isHideGdprDialog()) {
            GDPRUtils.show(this, GdprActionCallback.createWithCallbacks(this, this::onTermsAccepted, this::onTermsDeclined), LauncherActivity::doNothing);
        }

        View statusBarPaddingView = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.bc_status_bar_padding);
        // Repeats the adjustStatusBarPadding notch handling. marginsApplied keeps the margins from
        // being added twice.
        if (LauncherUtility.hasNotch(this.getWindow().getDecorView())) {
            statusBarPaddingView.setVisibility(View.GONE);
            this.applyStatusBarMargin(true, statusBarPaddingView.getLayoutParams().height);
        }

        this.updateServerNotice();
    }

    /**
     * Same GDPR dialog as showTermsIfNeeded, but without the shouldDeferTerms check. The
     * test-config hide flag still applies.
     */
    public final void showFirstInstallTermsAfterAd() {
        if (!TestConfigHelper.getInstance().isHideGdprDialog()) {
            GDPRUtils.show(this, GdprActionCallback.createWithCallbacks(this, this::onTermsAccepted, this::onTermsDeclined), LauncherActivity::doNothing);
        }
    }

    public final void requestPostNotificationsPermissionForTest() {
        // The permission exists only from API 33 (TIRAMISU). Request code 0 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionHelper.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
            this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    public final void onTermsAccepted() {
        if (PackageUtils.isYmk4b()) {
            Globals.getInstance().onTermsAccepted();
        }

        // The account reload is routed through AccountTypeHolder onto the UI thread.
        AccountTypeHolder.instance.runOnUiThreadSafe(this, this::reloadAccountIfLoggedIn);
    }

    public final void onTermsDeclined() {
        // Shows the disagree hint, then still reloads the account when a network is available.
        ToastUtils.showToastResIdDefaultGravity(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.bc_gdpr_disagree_hint);
        AccountTypeHolder.instance.runOnUiThreadSafe(this, this::reloadAccountAfterDecline);
    }

    public final void showLauncherDialog() {
        if (this.launcherDialog == null) {
            this.launcherDialog = new LeaveActivityDialog(this);
        }

        // The listener is set on every show. The same dialog can therefore be reused or replaced
        // by onLauncherDialogDismissed without losing it.
        this.launcherDialog.setOnDismissListener(dialog -> this.onLauncherDialogDismissed(dialog));
        this.launcherDialog.show();
    }

    public final void reloadAccountIfLoggedIn() {
        if (NetworkUtils.isNetworkAvailable()) {
            this.loadCreditAccount();
        }

    }

    public final void reloadAccountAfterDecline() {
        if (NetworkUtils.isNetworkAvailable()) {
            this.loadCreditAccount();
        }

    }

    /**
     * Reached from the network callback and from both terms outcomes. A VerifiedBcAccount is first
     * upgraded to a YCE account, and only then does requestCreditInfo check Play Store orders with
     * onBcCreditResult. Every other account type checks orders directly with onCreditResult. Both
     * paths run in this activity's lifecycle scope.
     */
    public final void loadCreditAccount() {
        AccountType currentAccountType = AccountTypeHolder.instance.getAccountType();
        Log.debug("LauncherActivity", "currentAccountType: " + currentAccountType);
        if (currentAccountType == AccountType.VerifiedBcAccount) {
            this.signUpViewModel.bcAccountUpgradeToYceAccount(() -> this.requestCreditInfo());
        } else {
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
            YmkCreditUtils.INSTANCE.checkPlayStoreOrders(this, lifecycleScope, (success, failure) -> onCreditResult(success, failure), null, null);
        }
    }

    public final Unit requestCreditInfo() {
        LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
        // Called as the upgrade's completion. It starts the same Play Store order check as the
        // non-BC branch, but reports failures through onBcCreditResult.
        YmkCreditUtils.INSTANCE.checkPlayStoreOrders(this, lifecycleScope, (success, failure) -> onBcCreditResult(success, failure), null, null);
        return null;
    }

    /**
     * On notched devices the padding view is hidden and its height moves into the logo and notice
     * margins instead. GONE does not change the view's layout params, so their height is still the
     * value setupStatusBar assigned.
     */
    public final void adjustStatusBarPadding() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        if (LauncherUtility.hasNotch(decorView)) {
            View statusBarPaddingView = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.bc_status_bar_padding);
            statusBarPaddingView.setVisibility(View.GONE);
            this.applyStatusBarMargin(true, statusBarPaddingView.getLayoutParams().height);
        }

    }

    public final void setupStatusBar() {
        // Draw under a transparent status bar and pad the layout by its height
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int statusBarHeight = 0;
        // The platform's status_bar_height dimen is found by name. getIdentifier returns 0 when it
        // is absent, which leaves the height at 0 and hides the padding view. For example, a 24dp
        // dimen at density 3 gives a 72 px tall padding view that matches the parent's width.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }

        View statusBarPaddingView = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.bc_status_bar_padding);
        if (statusBarPaddingView != null) {
            if (statusBarHeight > 0) {
                ViewGroup.LayoutParams params = this.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusBarPaddingView.setLayoutParams(params);
            } else {
                statusBarPaddingView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Not final, so subclasses can supply other params. setupStatusBar assigns the result to the
     * padding view.
     */
    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new ConstraintLayout.LayoutParams(width, height);
    }

    public final void enableLightStatusBar() {
        Window window = this.getWindow();
        // OR-ing keeps the flags already set. onCreate calls initViews, and with it
        // setupStatusBar, before this, so SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN survives alongside the
        // light status-bar flag.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Applies once per activity, only with a positive height, a true hasSettings and a notch. For
     * example, a logo topMargin of 16 px with a height of 72 becomes 88. The logo is skipped if
     * its params are not margin params. notice_text's params are cast to
     * ConstraintLayout.LayoutParams without a check, so its parent must supply that type.
     */
    public final void applyStatusBarMargin(boolean hasSettings, int statusBarHeight) {
        if (statusBarHeight > 0 && hasSettings && LauncherUtility.hasNotch(this.getWindow().getDecorView()) && !this.marginsApplied) {
            this.marginsApplied = true;
            View launcherLogo = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.launcherLogo);
            if (launcherLogo != null) {
                ViewGroup.MarginLayoutParams layoutParams = null;
                if (launcherLogo.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    layoutParams = (ViewGroup.MarginLayoutParams) launcherLogo.getLayoutParams();
                }

                if (layoutParams != null) {
                    layoutParams.topMargin += statusBarHeight;
                    launcherLogo.setLayoutParams(layoutParams);
                }
            }

            View noticeText = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.notice_text);
            if (noticeText != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) noticeText.getLayoutParams();
                layoutParams.topMargin += statusBarHeight;
                noticeText.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Called from onDestroy. Afterwards setBottomBarEnabled does nothing.
     */
    public final void clearBottomBar() {
        this.bottomBarFragment = null;
    }

    public void setBottomBarEnabled(boolean enabled) {
        if (this.bottomBarFragment != null) {
            // The flag passed in controls only the history red dot on the bottom bar.
            this.bottomBarFragment.setHistoryRedDotVisible(enabled);
        }

    }

    public final void bindBottomBar() {
        // The bottom bar is a fragment declared in the layout, found by container id. Its shadow
        // is shown only if that fragment exists.
        this.bottomBarFragment = (BottomBarFragment) this.getSupportFragmentManager().findFragmentById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.fragment_bottombar_panel_new);
        View bottombarShadow = this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.fragment_bottombar_shadow);
        if (bottombarShadow != null) {
            bottombarShadow.setVisibility(this.bottomBarFragment != null ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Settings opens whether sign-in succeeded or failed; userInfo and failure are not read.
     */
    @Override
    public void onSignInResult(@Nullable YceUserInfo userInfo, @Nullable ApiFailure failure, boolean hasMigratedUnknownAccounts) {
        this.openSettings();
    }

    @Override
    public void onSignedIn(@Nullable YceUserInfo userInfo, boolean hasMigratedUnknownAccounts) {
        this.openSettings();
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingsFlutterActivity.class);
        this.startActivity(intent);
    }

    public final void handleSettingsIntent(Intent intent) {
        if (intent.getBooleanExtra("EXTRA_OPEN_SETTING_FRAGMENT", false)) {
            this.openSettings();
        }

    }

    /**
     * RestartService supplies the message from the launch intent. With no message, nothing is
     * shown. The Ok button has no listener and only closes the dialog.
     */
    public final void checkOops() {
        CharSequence s = RestartService.getRestartMessage(this.getIntent());
        if (s != null) {
            (new AlertDialog.Builder(this)).setTitle(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.app_restarted).setMessage(s).setPositiveButton(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.dialog_Ok, null).show();
        }

    }

    public final void initViews() {
        this.setupStatusBar();
        // setupStatusBar runs before setupLauncher, so the padding view already has its measured
        // status-bar height when adjustStatusBarPadding reads it.
        this.setupLauncher();
        this.demoServerNoticeText = (TextView) this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.demo_server_notice);
        // The notice text view doubles as its own container, so both fields refer to one view.
        this.demoServerNoticeContainer = this.demoServerNoticeText;
    }

    public final void fetchAccountName() {
        // Only when DebugFlags is enabled. The account name is then read off the main thread on
        // PromisedTask's pool.
        if (DebugFlags.isEnabled()) {
            this.updateServerNotice();
            class AccountNameTask extends AsyncTask<Void, Void, String> {
                AccountNameTask() {
                }

                @Override
                protected String doInBackground(Void... Void) {
                    return AccountManager.getAccountName();
                }
            }

            (new AccountNameTask()).executeOnExecutor(PromisedTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void updateServerNotice() {
        if (this.demoServerNoticeContainer != null && this.demoServerNoticeText != null) {
            // The label comes from ServerModeText for the current mode. Only the exact string
            // PRODUCTION takes the first branch; a null mode falls to the else branch, because
            // equals is called on the literal.
            this.demoServerNoticeText.setText(ServerModeText.Companion.label(BcLib.getServerMode()));
            int visibility;
            if ("PRODUCTION".equals(BcLib.getServerMode())) {
                this.demoServerNoticeText.setBackgroundResource(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.bc_general_radius_production_background);
                // In production the notice shows only with debug flags. Any other mode always
                // shows it, with the demo background, even in release builds.
                visibility = DebugFlags.isEnabled() ? View.VISIBLE : View.GONE;
                this.demoServerNoticeContainer.setVisibility(visibility);
            } else {
                this.demoServerNoticeText.setBackgroundResource(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.bc_general_radius_demoex_background);
                visibility = View.VISIBLE;
                this.demoServerNoticeContainer.setVisibility(visibility);
            }

            // The click handler, which calls Intents.launch, is attached only when debug flags are
            // on.
            if (DebugFlags.isEnabled()) {
                this.demoServerNoticeContainer.setOnClickListener(this::onServerNoticeClick);
            }

        }
    }

    public final void onServerNoticeClick(View v) {
        Intents.launch(this);
    }

    /**
     * Always uses the LIVECAM source and sends a SHOW event with value 0. The preference updates
     * raise the rate-us coefficient and display count and reset the save count to 0.
     */
    public final void showRatingCard() {
        YMKRatingCardEvent.Source source = YMKRatingCardEvent.Source.LIVECAM;
        (new RateUsDialog(this, true, source)).show();
        (new YMKRatingCardEvent(YMKRatingCardEvent.Operation.SHOW, 0, source)).send();
        PreferenceHelper.incrementCameraRateUsCoefficient();
        PreferenceHelper.setCameraRateUsCurrentSaveCount(0);
        PreferenceHelper.incrementCameraRateUsDisplayCount();
    }

    public final void dismissDialogsAsync() {
        // Posted to the main thread because dismissDialogs reaches into the current fragment and
        // the leave-ad dialog.
        PfCommon.runOnMainThread(this::dismissDialogs);
    }

    /**
     * The old dialog's listener is detached and a fresh dialog is stored. The next back press at
     * the task root shows the new instance, and showLauncherDialog attaches the listener again.
     */
    public final void onLauncherDialogDismissed(DialogInterface dialog) {
        if (this.launcherDialog != null) {
            this.launcherDialog.setOnDismissListener(null);
        }

        this.launcherDialog = new LeaveActivityDialog(this);
    }

    public final void onPreloadLeaveAd() {
        // Runs on the UI thread. A dialog is built only when the leave ad is allowed and none is
        // held, so repeated preloads never replace an existing dialog.
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tracer.TraceScope traceScope = Tracer.begin("LauncherActivity", " - onPreloadLeaveAd - Runnable.run");
                if (LauncherActivity.canShowLeaveAd(LauncherActivity.this) && LauncherActivity.this.leaveAdDialog == null) {
                    Tracer.TraceScope traceScope2 = Tracer.begin("LauncherActivity", " - onPreloadLeaveAd - construct LeaveAdPresentDialog");
                    LauncherActivity.this.leaveAdDialog = new LeaveAdPresentDialog(LauncherActivity.this);
                    traceScope2.close();
                }

                traceScope.close();
            }
        });
    }

    public void onAdDismissed() {
        // Runs through AdController's background runner. callPreloadLeaveAd then hops back to the
        // UI thread before any dialog is built.
        AdController.runInBackground(new Runnable() {
            @Override
            public void run() {
                LauncherActivity.callPreloadLeaveAd(LauncherActivity.this);
            }
        });
    }

    public final void showLeaveAdDialog() {
        if (this.leaveAdDialog == null) {
            this.leaveAdDialog = new LeaveAdPresentDialog(this);
        }

        // Each dismissal swaps in a freshly built dialog, so the next back press never reuses the
        // dismissed one.
        this.leaveAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (LauncherActivity.this.leaveAdDialog != null) {
                    LauncherActivity.this.leaveAdDialog.setOnDismissListener(null);
                }

                LauncherActivity.this.leaveAdDialog = new LeaveAdPresentDialog(LauncherActivity.this);
            }
        });
        // The ad popup page is set before show, so events from this dialog are attributed to the
        // launcher page.
        YMKAdPopupEvent.setPage(YMKAdPopupEvent.Page.LAUNCHER);
        this.leaveAdDialog.show();
    }

    public final void checkSignedOut() {
        // Nothing is shown if the activity is no longer alive. Confirming opens the sign-up sheet,
        // and cancelling does nothing.
        if (ConditionalGuards.isActivityAlive(this)) {
            YceDialogHelper.INSTANCE.showAlertDialog(this, YceAlertDialogType.HaveBeenSignedOut, this::showSignUpAfterSignOut, LauncherActivity::onSignOutCancelled);
        }

    }

    public final Unit checkSignedOutOnUi() {
        // The sign-out completion is moved to the UI thread before the alive check and the dialog
        // are run.
        this.runOnUiThread(() -> {
            this.checkSignedOut();
        });
        return Unit.INSTANCE;
    }

    public final Unit showSignUpAfterSignOut() {
        this.showSignUpSheet();
        return Unit.INSTANCE;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets insets, @NonNull WindowInsetsCompat inset) {
        // Only the bottom inset becomes bottom padding. Returning CONSUMED keeps the insets from
        // being passed on to child views.
        v.setPadding(0, 0, 0, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * This and the other static Unit-returning no-ops act as callbacks for the dialog and GDPR
     * helpers.
     */
    public static Unit onSignOutCancelled() {
        return Unit.INSTANCE;
    }

    public static void reportBcFailure(ApiFailure failure) {
        // String.valueOf turns a null failure into the text null, so the log call never receives a
        // null argument.
        AdLogger.log(String.valueOf(failure));
    }

    public static Unit onAlertConfirmed() {
        return Unit.INSTANCE;
    }

    public static Unit onAlertDismissed() {
        return Unit.INSTANCE;
    }

    public static void reportCreditFailure(ApiFailure failure) {
        AdLogger.log(String.valueOf(failure));
    }

    public static void doNothing() {
    }

    /**
     * Logs the error text, or Unknown error when no failure is given. The failure is then reported
     * on the main thread. Success does nothing, and Unit is returned either way.
     */
    public static Unit onCreditResult(Boolean success, ApiFailure failure) {
        if (!success) {
            Log.error("LauncherActivity", failure != null ? failure.getError() : "Unknown error");
            PfCommon.runOnMainThread(() -> {
                reportCreditFailure(failure);
            });
        }

        return Unit.INSTANCE;
    }

    /**
     * Identical in flow to onCreditResult, but reports through reportBcFailure. It is used after
     * the BC-to-YCE upgrade.
     */
    public static Unit onBcCreditResult(Boolean success, ApiFailure failure) {
        if (!success) {
            Log.error("LauncherActivity", failure != null ? failure.getError() : "Unknown error");
            PfCommon.runOnMainThread(() -> {
                reportBcFailure(failure);
            });
        }

        return Unit.INSTANCE;
    }

    /**
     * This and the three static bridges below let inner classes and lambdas call instance methods
     * on the activity they receive.
     */
    public static void runAccountCheck(LauncherActivity launcherActivity) {
        launcherActivity.loadCreditAccount();
    }

    public static void callDismissDialogs(LauncherActivity activity) {
        activity.dismissDialogs();
    }

    public static boolean canShowLeaveAd(LauncherActivity activity) {
        return activity.shouldShowLeaveAd();
    }

    public static void callPreloadLeaveAd(LauncherActivity activity) {
        activity.onPreloadLeaveAd();
    }
}
