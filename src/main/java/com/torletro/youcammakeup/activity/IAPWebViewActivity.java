/*
 * Hosts the in-app purchase and web store page in a full-screen WebView and links it to the app's
 * billing, download and analytics code. Navigation passes through shouldOverrideUrl, which hands
 * ymk-scheme links to IAPWebStoreHelper. The page calls into the app through the JsBridge object
 * registered as "ymk" and through events routed to onWebEventReceived. Item info, purchase state
 * and network changes are pushed back to the page with BcJsEvent over jsEventHandler. onCreate
 * sets up the window and WebView, onResume registers the store callback and network receiver and
 * chooses or refreshes the URL through checkAndLoadUrl, and onPause and onDestroy undo those
 * registrations.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.utility.js.BcJsEvent;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.WebViewBroadcastReceiver;
import com.torletro.youcammakeup.clflurry.CreditPurchasePage;
import com.torletro.youcammakeup.clflurry.YMKIapPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSubscriptionPageEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.pf.common.network.DownloadTask;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.PurchaseFlowHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.ralmevik.editorpalette.RemainingTheme;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.event.CreditPurchasePageEvent;
import com.renvivel.model.Model;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StopWatch;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.TraceWrapper;
import com.pf.common.utility.UriUtils;
import com.pf.ymk.model.MakeupItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import validation.Preconditions2;
import com.pf.common.rx.ErrorHandler;
import futures.FutureUtils;
import futures.TaskCallback;
import androidx.core.graphics.Insets;
import app.preferences.PromoteSubscriptionPreferences;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import threading.ThreadUtils;
import app.iap2.IapPageEventFactory;
import w.dialogs.AlertDialog;
import w.utility.EdgeToEdgeView;

import androidx.core.view.WindowCompat;

public class IAPWebViewActivity extends WebViewerExActivity
    implements IAPWebStoreHelper.IapWebStoreCallback, WebViewBroadcastReceiver.ConnectionListener, EdgeToEdgeView {

    /**
     * Read from the "is_web_store" intent extra in onCreate; it decides whether the top inset
     * becomes view padding and whether a performance tracker is created.
     */
    public boolean isWebStore = false;
    /**
     * Last top inset seen in onApplyWindowInsets, in pixels; passed to the page as a CSS variable
     * on "web_ready" and used as one candidate in getTopInset.
     */
    public int safeAreaInsetTop;

    public boolean isWebViewOptional() {
        return false;
    }

    /**
     * Volatile because it is written through setPendingItemMeta and read when states are resent;
     * requestItemInfo ignores it while it is null.
     */
    public volatile IAPWebStoreHelper.ItemMetaData pendingItemMeta;
    /**
     * Registered with Globals in onCreate and removed in onDestroy, so a global finish request can
     * close this page only while it is alive.
     */
    public Runnable finishRunnable;
    public IAPStruct.FreeTryResponse freeTryResponse;
    /**
     * Snapshot of redirectUrl taken in onCreate; when it is empty, checkAndLoadUrl asks
     * IAPWebStoreHelper for the store URL instead.
     */
    public String initialUrl;
    /**
     * Set by the page's "web_ready" event; while false, showLoadingDialog may show the progress
     * dialog.
     */
    public boolean isWebReady;
    public boolean isWebContentReady;

    /**
     * Null whenever no progress dialog is open; closeLoadingDialog resets it so a second close
     * does nothing.
     */
    @Nullable
    public PanelView loadingDialog;
    public AlertDialog offlineDialog;
    public IAPUtils iapUtils;
    public PurchaseFlowHelper resultHandler;
    public TraceWrapper perfTracker;
    public WebViewBroadcastReceiver webViewReceiver;
    /**
     * Pending token fetch started by checkAndLoadUrl; onPause cancels it if it has not finished.
     */
    @Nullable
    public com.google.common.util.concurrent.ListenableFuture<String> urlCheckTask;


    /**
     * Set first in onPause and cleared in onResume before the super call; isActive reads it, so
     * back navigation and page-view events wait while paused.
     */
    public boolean isPaused;
    /**
     * Raised on "web_content_ready" and cleared once sendPageViewEvent has sent the event, so the
     * page view is sent at most once per raise even if the page is paused in between.
     */
    public boolean pendingPageView;
    public StopWatch pageTimer;

    /**
     * Rebuilds the query so that only a "lang" key (any case) gets the new value. For example,
     * query lang=en&x=1 with lang "fr" becomes lang=fr&x=1. The fragment survives because only the
     * query is cleared. A repeated key appears once, with its first value, since names come from a
     * set. A URL without a lang key comes back with its query unchanged.
     */
    public static String replaceLangParam(String originalUrl, String lang) {
        Uri originalUri = Uri.parse(originalUrl);
        Uri.Builder builder = originalUri.buildUpon().clearQuery();
        Set<String> queryKeys = originalUri.getQueryParameterNames();
        for (String key : queryKeys) {
            if ("lang".equalsIgnoreCase(key)) {
                builder.appendQueryParameter(key, lang);
            } else {
                builder.appendQueryParameter(key, originalUri.getQueryParameter(key));
            }
        }
        return builder.build().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the layout is drawn edge to edge; insets are then
        // applied by hand in onApplyWindowInsets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        super.onCreate(savedInstanceState);

        isWebStore = this.getIntent().getBooleanExtra("is_web_store", false);

        View webviewRoot = findViewById(R.id.webview_root);
        if (webviewRoot != null) {
            registerOnApplyInsetsListener(webviewRoot);
        }

        setupSystemBars(getWindow());

        // Without a WebView the page cannot work, so it leaves at once, before the finish task,
        // bridge and receivers are set up; onDestroy copes with those being null.
        if (!isWebViewOptional() && this.webView == null) {
            exitPage();
            return;
        }

        finishRunnable = () -> finishIfAlive();
        Globals.addFinishTask(finishRunnable);

        StatusManager.getSharedInstance().setImagePath("IAPProWebViewActivity");

        final WebView webView = this.webView;
        if (webView != null) {
            // Gives the page a "ymk" JavaScript object whose @JavascriptInterface methods are in
            // JsBridge.
            webView.addJavascriptInterface(new JsBridge(), "ymk");
        }

        // The assignment always copies redirectUrl into initialUrl; the tracker is only started
        // when that URL is non-empty, and initPerfTracker also skips the web store.
        if (!TextUtils.isEmpty(initialUrl = redirectUrl)) {
            initPerfTracker();
        }

        iapUtils = new IAPUtils();
        configureWebView();

        resultHandler = new PurchaseFlowHelper();
        registerBroadcastReceiver();

        // In this class isLoadingComplete is always true, so the loading dialog is offered on
        // every create; showLoadingDialog still skips it if the page already reported ready.
        if (isLoadingComplete()) {
            showLoadingDialog();
        }

        String s = YMKSubscriptionPageEvent.entry.getType();

        // Only the "tutorial_new_reload" entry type sends a load event when the page is created.
        if ("tutorial_new_reload".equals(s)) {
            new YMKSubscriptionPageEvent(YMKSubscriptionPageEvent.Operation.load, null).send();
        }

        pageTimer = new StopWatch();

        logCrashDebug("onCreate");
    }

    /**
     * Logs lifecycle state with URLs reduced by toBaseUrl, so query strings and fragments never
     * reach the log.
     */
    private void logCrashDebug(String mode) {
        String currentUrl = null;
        final WebView webView = this.webView;

        if (webView != null) {
            currentUrl = toBaseUrl(webView.getUrl());
        }

        Log.debug("IAPWebViewActivity", "[crashDebug][IAPWebView] " + mode + ", isWebStore=" + isWebStore +
                ", redirectUrl=" + toBaseUrl(redirectUrl) +
                ", currentUrl=" + currentUrl +
                ", isWebReady=" + isWebReady +
                ", isWebContentReady=" + isWebContentReady +
                ", isPause=" + isPaused);
    }

    @Nullable
    public static String toBaseUrl(@Nullable String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        try {
            Uri uri = Uri.parse(urlString);
            String s = uri.getScheme();
            String h = uri.getHost();
            String p = uri.getPath();
            return (s == null ? "" : s) + "://" + (h == null ? "" : h) + (p == null ? "" : p);
        } catch (Throwable e) {
            return "invalid";
        }
    }

    public void initPerfTracker() {
        if (!isWebStore) {
            perfTracker = IapPageEventFactory.createEvent();
        }
    }

    public void setPendingItemMeta(IAPWebStoreHelper.ItemMetaData pendingItemMeta) {
        this.pendingItemMeta = pendingItemMeta;
    }

    /**
     * Does nothing until the page has reported "web_content_ready"; after that each call (from
     * onResume or the content-ready event) updates the stored time of the last subscription page
     * entry.
     */
    public void trackWebReady() {
        if (!isWebContentReady) {
            return;
        }

        PromoteSubscriptionPreferences.updatePreviousEnterSubscriptionPageTime();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resendStates();
    }

    public boolean isLoadingComplete() {
        return true;
    }

    /**
     * Replays the current item info, free-try items and purchase state to the page, for example
     * after onNewIntent; each sender returns early when jsEventHandler is null.
     */
    public void resendStates() {
        requestItemInfo(pendingItemMeta);
        sendFreeTryItems();
        sendIapState();
    }

    public final void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    /**
     * The dialog's observer is onLoadTimeout, which closes the dialog and runs the Back logic, so
     * a stuck load leaves the page or steps back in web history.
     */
    public void showLoadingDialog() {
        if (!isWebReady) {
            loadingDialog = (PanelView) dialogHelper.showProgressDialog(0L, 0);
            loadingDialog.setObserver(this::onLoadTimeout);
        }
    }

    public final boolean onLoadTimeout() {
        closeLoadingDialog();
        handleBackPressed();
        return false;
    }

    /**
     * Only creates the receiver and sets this activity as its listener; the receiver is registered
     * with the system in onResume and unregistered in onPause.
     */
    public final void registerBroadcastReceiver() {
        webViewReceiver = new WebViewBroadcastReceiver();
        webViewReceiver.setListener(this);
    }

    /**
     * Asks for item info for each item of the last free-try response; nothing is sent before the
     * JS handler exists or while no response is held.
     */
    public void sendFreeTryItems() {
        if ((jsEventHandler == null) || (freeTryResponse == null)) {
            return;
        }

        for (IAPWebStoreHelper.ItemMetaData itemMetaData : freeTryResponse.itemList) {
            requestItemInfo(itemMetaData);
        }
    }

    /**
     * Sends "nf.iap.state.update" with the purchased flag, the subscribed flag and a copy of the
     * subscription items, read from IAPInfo and IAPUtils at call time.
     */
    public void sendIapState() {
        if (jsEventHandler == null) {
            return;
        }

        IAPStruct.BCEventAppRequest bcEvent = new IAPStruct.BCEventAppRequest();
        bcEvent.eid = "nf.iap.state.update";

        IAPStruct.PayloadIapState payload =
            new IAPStruct.PayloadIapState(IAPInfo.getInstance().hasPurchased(),
                IAPInfo.getInstance().isSubscribed(),
                IAPUtils.copySubscriptionItems());

        bcEvent.payload = payload;
        BcJsEvent.sendBcEvent(jsEventHandler, bcEvent);
    }

    /**
     * Loads the item info off the UI thread and delivers it on the main thread through
     * sendItemUpdate; the subscription goes to addDisposable, and on error ErrorHandler.DEFAULT
     * handles it and no update is sent.
     */
    public void requestItemInfo(IAPWebStoreHelper.ItemMetaData itemMetaData) {
        if ((jsEventHandler == null) || (itemMetaData == null)) {
            return;
        }

        addDisposable(
            IAPWebStoreHelper.getItemInfo(itemMetaData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> sendItemUpdate(itemMetaData, message),
                    ErrorHandler.DEFAULT));
    }

    /**
     * Wraps the one item in a list because the "nf.ts.item.update" payload is a list of item
     * infos.
     */
    public final void sendItemUpdate(IAPWebStoreHelper.ItemMetaData itemMetaData, String message) {
        IAPStruct.BCEventItemInfoRequest bcEvent = new IAPStruct.BCEventItemInfoRequest();

        bcEvent.eid = "nf.ts.item.update";

        List<IAPStruct.PayloadItemInfo> payload = new ArrayList<>();
        payload.add(new IAPStruct.PayloadItemInfo(itemMetaData.guid, message, true));
        bcEvent.payload = payload;

        BcJsEvent.sendBcEvent(jsEventHandler, bcEvent);
    }

    @Override
    public void setupSystemBars(@Nullable Window window) {
        applySystemBarAppearance();
    }

    /**
     * Hides the toolbar and title and makes the web content full screen before the zoom settings
     * below.
     */
    public final void configureWebView() {
        setWindowFlagEnabled(true);
        setContentVisible(true);
        makeupLooksToolbar.setEnabled(false);
        setToolbarVisible(false);
        showTitle = false;
        fullScreenWeb = true;

        // Disable built in zoom controls
        final WebView webView = this.webView;

        if (webView != null) {
            // Fixes text zoom at 100 percent so the page layout is not scaled by the text size
            // setting.
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(false);
        }
    }

    /**
     * A light appearance turns on dark system bar icons and a dark one turns them off; a plain
     * TRANSPARENT value leaves the current icon setting as it is.
     */
    public final void applySystemBarAppearance() {
        Window window = getWindow();

        if (window == null) {
            return;
        }

        SystemBarAppearance statusBar = getStatusBarAppearance();
        SystemBarAppearance navigationBar = getNavigationBarAppearance();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());

        switch (statusBar) {
        case TRANSPARENT_LIGHT:
        case LIGHT:
            controller.setAppearanceLightStatusBars(true);
            break;
        case TRANSPARENT_DARK:
        case DARK:
            controller.setAppearanceLightStatusBars(false);
            break;
        case TRANSPARENT:
        default:
            break;
        }

        // Navigation bar contrast enforcement exists only from Android Q, so older versions skip
        // it; transparent bar styles turn it off so no scrim is drawn behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (navigationBar) {
            case TRANSPARENT_LIGHT:
            case TRANSPARENT_DARK:
            case TRANSPARENT:
                window.setNavigationBarContrastEnforced(false);
                break;
            case LIGHT:
            case DARK:
            default:
                window.setNavigationBarContrastEnforced(true);
                break;
            }
        }

        switch (navigationBar) {
        case TRANSPARENT_LIGHT:
        case LIGHT:
            controller.setAppearanceLightNavigationBars(true);
            break;
        case TRANSPARENT_DARK:
        case DARK:
            controller.setAppearanceLightNavigationBars(false);
            break;
        case TRANSPARENT:
        default:
            break;
        }
    }

    @Override
    public void registerOnApplyInsetsListener(final View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, this);
    }

    @Override
    @NonNull
    public WindowInsetsCompat onApplyWindowInsets(@NonNull final View v, @NonNull final Insets insetsInfo, @NonNull final WindowInsetsCompat windowInsetsCompat) {
        safeAreaInsetTop = insetsInfo.top;
        v.setPadding(insetsInfo.left, isWebStore? insetsInfo.top : 0, insetsInfo.right, insetsInfo.bottom);
        // All window insets are handled here.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Reads the framework's status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId <= 0) {
            return 0;
        }

        return getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Takes the largest of three top-inset sources, so one source reporting 0 does not matter; for
     * example 0, 63 and 72 give 72.
     */
    public int getTopInset() {
        return Math.max(Math.max(this.safeAreaInsetTop, this.getWindowInsetTop()), this.getStatusBarHeight());
    }

    /**
     * Returns 0 when there is no window, decor view or attached insets yet. From Android R it
     * measures only the status bar; older versions use the system window top inset.
     */
    public int getWindowInsetTop() {
        final Window window = this.getWindow();

        if (window == null) {
            return 0;
        }

        final View decorView = window.getDecorView();

        if (decorView == null) {
            return 0;
        }

        final WindowInsets windowInsets28 = decorView.getRootWindowInsets();

        if (windowInsets28 == null) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return windowInsets28.getInsets(WindowInsets.Type.statusBars()).top;
        }

        return windowInsets28.getSystemWindowInsetTop();
    }

    @Override
    public boolean shouldOverrideUrl(final WebView websocket, final String url) {
        showOfflineDialog();

        Uri uri;

        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            return true;
        }

        String scheme = uri.getScheme();
        final String host = uri.getHost();

        if (!TextUtils.isEmpty(scheme) && "ymk".equals(scheme)) {
            if (host != null) {
                handleDeepLink(host, uri);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ex) {
                    Log.error("IAPWebViewActivity", "Not support deeplink : " + uri.toString());
                    return false;
                }
            }
        }

        return TextUtils.isEmpty(scheme) || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme));
    }

    /**
     * Sets the subscribe result first so every branch below returns it. A new entry goes to
     * LauncherActivity and keeps the launcher-to-store flag. An entry from the photo picker goes
     * to one of two edit activities and carries all original extras. Any other case simply
     * finishes.
     */
    public void exitPage() {
        Intent intent = new Intent();
        setSubscribeResult(intent);
        boolean isNewEntry = Globals.isNewEntry(this);
        if (isNewEntry) {
            intent.setClass(getApplicationContext(), LauncherActivity.class)
                    .putExtra("IS_LAUNCHER_TO_STORE", getIntent().getBooleanExtra("IS_LAUNCHER_TO_STORE", false));
            startActivity(intent);
            finish();
        } else if (getIntent().getBooleanExtra("IS_FROM_PHOTO_PICKER", false)) {
            Class<?> clazz = getIntent().getBooleanExtra("IS_FORWARD_TO_EDIT_VIEW_FOR_INTENT", false) ? EditViewActivityForIntent.class : EditViewActivity.class;
            intent.setClass(this, clazz).putExtras(getIntent());
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    public void handleDeepLink(@NonNull String host, @NonNull Uri uri) {
        IAPWebStoreHelper.handleDeepLink(this, host, uri, iapUtils, resultHandler, perfTracker, isWebStore);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);

        final TraceWrapper wrapper = perfTracker;
        if (null != wrapper) {
            wrapper.recordTotalMetric("webview_finish_load");
        }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap facIcon) {
        super.onPageStarted(view, url, facIcon);

        final TraceWrapper wrapper = perfTracker;
        if (null != wrapper) {
            wrapper.recordTotalMetric("webview_start_load");
        }
    }

    /**
     * These static accessors let the anonymous token callback in checkAndLoadUrl read and write
     * this activity's URL fields; setRedirectUrl and assignRedirectUrl both store the URL and
     * return it.
     */
    public static String getRedirectUrl(IAPWebViewActivity activity) {
        return activity.redirectUrl;
    }

    public static void dismissLoading(IAPWebViewActivity activity) {
        activity.closeLoadingDialog();
    }

    public static String getInitialUrl(IAPWebViewActivity activity) {
        return activity.initialUrl;
    }

    public static boolean isWebStoreOf(IAPWebViewActivity activity) {
        return activity.isWebStore;
    }

    public static String setRedirectUrl(IAPWebViewActivity activity, String url) {
        activity.redirectUrl = url;
        return url;
    }

    public static String assignRedirectUrl(IAPWebViewActivity activity, String url) {
        activity.redirectUrl = url;
        return url;
    }

    public static String readRedirectUrl(IAPWebViewActivity activity) {
        return activity.redirectUrl;
    }

    // Check the specific url under lang
    public void checkAndLoadUrl(final String url) {
        //Check url is valid
        if (TextUtils.isEmpty(url) || url.equals("about:blank")) {
            // With isLoadingComplete always true here, this dialog and the dismissals in the
            // callbacks only happen in a subclass that overrides it.
            if (!isLoadingComplete()) {
                showLoadingDialog();
            }
            urlCheckTask = FutureUtils.addCallback(com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider.getNetworkTaskManager().fetchToken(), new TaskCallback<String>() {
                @Override
                public void onSuccess(@Nullable String v) {
                    if (!isLoadingComplete()) {
                        dismissLoading(IAPWebViewActivity.this);
                    }
                    // With no initial URL, the store URL from IAPWebStoreHelper is used as an
                    // encoded path; otherwise the initial URL is restored. An empty result shows
                    // the server error dialog instead of loading.
                    if (StringUtils.isEmpty(getInitialUrl(IAPWebViewActivity.this))) {
                        String mappingUrl = IAPWebStoreHelper.getStoreUrl(isWebStoreOf(IAPWebViewActivity.this));
                        if (!TextUtils.isEmpty(mappingUrl)) {
                            Uri.Builder uriBuilder = new Uri.Builder();
                            uriBuilder.encodedPath(mappingUrl);
                            setRedirectUrl(IAPWebViewActivity.this, uriBuilder.build().toString());
                        }
                    } else {
                        String assignUrl = getInitialUrl(IAPWebViewActivity.this);
                        assignRedirectUrl(IAPWebViewActivity.this, assignUrl);
                    }
                    if (TextUtils.isEmpty(readRedirectUrl(IAPWebViewActivity.this))) {
                        // The error dialog is posted to the main thread because this callback is
                        // not assumed to run on it.
                        ThreadUtils.runOnMainThread(this::showErrorDialog);
                    } else {
                        IAPWebViewActivity.this.loadCurrentUrl();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.errorWithThrowable("IAPWebViewActivity", "checkUrl fail", error);
                    if (!isLoadingComplete()) {
                        dismissLoading(IAPWebViewActivity.this);
                    }
                    // A failed token fetch is treated as offline; showOfflineDialog still shows
                    // only when there is no network or the page is blank.
                    IAPWebViewActivity.this.showOfflineDialog();
                }

                private void showErrorDialog() {
                    new AlertDialog.ThemedBuilder(IAPWebViewActivity.this)
                        .withDefaultStyle()
                        .setNegativeButton(R.string.dialog_Ok, (dialog, which) -> onExitClicked(dialog, which))
                        .setPositiveButton(R.string.more_retry, (dialog, which) -> onRetryClicked(dialog, which))
                        .setMessage(R.string.network_server_not_available)
                        .show();
                }

                private void onExitClicked(DialogInterface dialog, int which) {
                    handleBackPressed();
                }

                private void onRetryClicked(DialogInterface dialog, int which) {
                    // Retry passes null so the token fetch and URL choice run again from the
                    // start.
                    checkAndLoadUrl(null);
                }
            });
        } else {
            // For a page that is already loaded, the page is reloaded only when its lang parameter
            // is present and differs from the app's language code. For example, lang=en with code
            // "fr" reloads with lang=fr; a URL without lang is left alone.
            String lang = Uri.parse(url).getQueryParameter("lang");
            String newLang = IAPWebStoreHelper.getLanguageCode();
            if (!TextUtils.isEmpty(lang) && !newLang.equalsIgnoreCase(lang)) {
                redirectUrl = replaceLangParam(url, newLang);
                loadCurrentUrl();
            }
        }
    }

    /**
     * Loads redirectUrl, records it with UriUtils and marks urlLoaded; with no WebView nothing
     * happens.
     */
    public void loadCurrentUrl() {
        final WebView webView = this.webView;
        if (webView == null) {
            return;
        } 
        webView.loadUrl(redirectUrl);
        UriUtils.trackUrl(redirectUrl);
        urlLoaded = true;
    }

    public void showOfflineDialog() {
        // Shown when there is no network or nothing has loaded yet, and never stacked: an offline
        // dialog that is already showing blocks a second one.
        if (!NetworkUtils.isNetworkAvailable() || isBlankPage()) {
            if (offlineDialog != null && offlineDialog.isShowing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.ThemedBuilder(this)
                    .withDefaultStyle()
                    .setMessage(R.string.network_not_available)
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitPage();
                        }
                    })
                    .setNegativeButton(R.string.more_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry checks connectivity again: if connected it rechecks and loads
                            // the redirect URL, otherwise it calls showOfflineDialog again.
                            if (NetworkUtils.isNetworkConnected(IAPWebViewActivity.this.getApplicationContext())) {
                                IAPWebViewActivity.this.checkAndLoadUrl(getRedirectUrl(IAPWebViewActivity.this));
                                IAPWebViewActivity.this.loadCurrentUrl();
                            } else {
                                showOfflineDialog();
                            }
                        }
                    });

            offlineDialog = RemainingTheme.showOffline(builder);
            offlineDialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        }
    }

    /**
     * Back on the offline dialog leaves the page; every key returns true, so the dialog consumes
     * all key events.
     */
    public final boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            offlineDialog.dismiss();
        }

        return true;
    }

    // A blank page means nothing has been loaded into the web view yet
    public final boolean isBlankPage() {
        final WebView webView = this.webView;
        // With no WebView this returns false; otherwise a null URL or about:blank counts as blank.
        return webView != null && (webView.getUrl() == null || Preconditions2.equal(this.webView.getUrl(), "about:blank"));
    }

    public boolean isActive() {
        return !isPaused;
    }

    @Override
    public boolean handleBackPressed() {
        // An activity that fails the guard's check consumes Back and does nothing else.
        if (!ConditionalGuards.activityCondition(this).isValid()) {
            return true;
        }

        // While active, Back first moves through the WebView's history; only at the first page
        // does it stop the tracker and try to leave.
        if (isActive() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        final TraceWrapper wrapper = perfTracker;
        if (null != wrapper) {
            wrapper.stop("leave_page");
        }

        // A page that Back may not close (the promotion page) keeps Back to itself.
        if (!canDismissOnBack()) {
            return true;
        }
        exitPage();
        return true;
    }

    /** Whether Back at the first page closes this page; a subclass whose page must stay says no. */
    public boolean canDismissOnBack() {
        return true;
    }

    /**
     * Removes the finish task before super.onDestroy so Globals stops holding this activity, then
     * unregisters the store callback, detaches the network listener and releases billing.
     */
    @Override
    public void onDestroy() {
        logCrashDebug("onDestroy");

        closeLoadingDialog();

        if (finishRunnable != null) {
            Globals.removeFinishTask(finishRunnable);
        }

        super.onDestroy();
        IAPWebStoreHelper.unregisterCallback(this);

        final WebViewBroadcastReceiver receiver = webViewReceiver;
        if (receiver != null) {
            receiver.setListener(null);
        }

        final IAPUtils iapUtils = this.iapUtils;
        if (null != iapUtils) {
            iapUtils.disposeBilling();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with this request code also go to resultHandler's login handling; after that
        // iapUtils gets every result and super only sees those iapUtils does not handle.
        if (requestCode == 48129) {
            resultHandler.handleLoginResult(resultCode);
        }

        if (!iapUtils.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Marked paused before super.onPause so later Back handling and page-view sending see the
        // page as inactive.
        isPaused = true;
        logCrashDebug("onPause");
        super.onPause();

        Globals.getInstance().setActivity(Globals.ActivityType.EditView, null);

        // Unregistering may throw, for example when the receiver is not registered, so errors are
        // ignored here.
        try {
            if (webViewReceiver != null) {
                NetworkUtils.unregisterNetworkReceiver(this, webViewReceiver);
            }
        } catch (Exception ignored) {
        }

        if (urlCheckTask != null && !urlCheckTask.isDone()) {
            urlCheckTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        // The store callback is registered before super.onResume so web store results arriving
        // during resume reach onWebStoreResult.
        IAPWebStoreHelper.registerCallback(this);
        isPaused = false;
        super.onResume();
        logCrashDebug("onResume");

        showOfflineDialog();

        final WebView webView = this.webView;
        if (webView != null) {
            // On the first resume the WebView URL is still null, so checkAndLoadUrl fetches a
            // token and chooses the start URL; later resumes only fix the lang parameter.
            checkAndLoadUrl(webView.getUrl());
        }

        NetworkUtils.registerNetworkReceiver(this, webViewReceiver);
        // Resumes any purchase left pending by resultHandler, then sends a page view that was held
        // while paused.
        resultHandler.resumePendingPurchase();

        trackWebReady();
        sendPageViewEvent();
    }

    /**
     * Sends only when a page view is pending and the page is active. Subscribe pages report
     * pageTimer's elapsed time and then clear the entry type; credit pages report page name,
     * source and style guid; other types send nothing but still clear the pending flag.
     */
    public void sendPageViewEvent() {
        if (pendingPageView && isActive()) {
            pendingPageView = false;
            YMKIapPageEvent.PageEventSource sourceInfo = YMKIapPageEvent.source;
            switch (sourceInfo.getIapType()) {
                case Subscribe:
                    final String timeDuration = String.valueOf(pageTimer.getElapsedTime());
                    new YMKSubscriptionPageEvent(YMKSubscriptionPageEvent.Operation.pageview, timeDuration).send();
                    // Reset the entry type after sending the pageview event.
                    YMKSubscriptionPageEvent.entry.setType("");
                    break;

                case CreditSale:
                case CreditPage:
                    new CreditPurchasePage.CreditPurchaseBuilder(CreditPurchasePageEvent.Operation.pageview)
                            .setPromoteType(CreditPurchasePage.getIapPageName(sourceInfo.getIapType()))
                            .setSource(sourceInfo.getSourceName())
                            .setStyleGuid(sourceInfo.getGuid())
                            .setPurchaseId(null)
                            .send();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * On reconnect the WebView goes back to normal cache use and the page gets
     * "nf.gb.net.connect".
     */
    @Override
    public void onConnected() {
        IAPStruct.BCEventAppRequest bcEvent = new IAPStruct.BCEventAppRequest();
        bcEvent.eid = "nf.gb.net.connect";

        final WebView webView = this.webView;
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (jsEventHandler != null) {
            BcJsEvent.sendBcEvent(jsEventHandler, bcEvent);
        }
    }

    /**
     * While offline the WebView prefers cached content; the page gets "nf.gb.net.disconnect" and
     * the offline dialog may show.
     */
    @Override
    public void onDisconnected() {
        IAPStruct.BCEventAppRequest bcEvent = new IAPStruct.BCEventAppRequest();
        bcEvent.eid = "nf.gb.net.disconnect";

        final WebView webView = this.webView;
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (jsEventHandler != null) {
            BcJsEvent.sendBcEvent(jsEventHandler, bcEvent);
        }
        showOfflineDialog();
    }

    @Override
    public void setContentVisible(boolean visible) {
        final View v = headerView;
        if (v != null) {
            v.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** The store's deep-link results are this page's web events. */
    @Override
    public void onWebStoreResult(String result, String deepLinkType, Model jsonResponse) {
        onWebEventReceived(result, deepLinkType, jsonResponse);
    }

    @Override
    public void onWebEventReceived(String json, String eid, Model payloadObj) {
        // Dispatches on the event id; ids not listed here set pendingFlag and forward their
        // payload object to the page through the JS handler.
        switch (eid) {
            case "layout":
                // The event text is read as a boolean, so only "true" in any case means
                // transparent; that turns off the window flag and the content visibility.
                boolean isTransparent = Boolean.valueOf(json);
                setWindowFlagEnabled(!isTransparent);
                setContentVisible(!isTransparent);
                break;
            case "web_ready":
                isWebReady = true;
                closeLoadingDialog();
                final WebView webView = this.webView;
                if (webView != null) {
                    // Passes the stored top inset, converted with ResourceUtils.pxToDp, to the
                    // page as the --safe-area-inset-top CSS variable, then marks the JS handler
                    // ready so queued events can flow.
                    webView.evaluateJavascript("document.documentElement.style.setProperty('--safe-area-inset-top', '" + ResourceUtils.pxToDp(safeAreaInsetTop) + "px');", null);
                }

                if (jsEventHandler != null) {
                    jsEventHandler.markReady();
                }
                break;
            case "web_content_ready":
                isWebContentReady = true;
                // Marks content ready for this page and globally in IAPWebStoreHelper, and marks
                // pageTimer for the later page-view duration.
                IAPWebStoreHelper.webContentReady = true;
                pageTimer.mark();

                YMKIapPageEvent.PageEventSource sourceInfo = YMKIapPageEvent.source;
                // A page view is only sent for subscribe pages with a non-empty entry type and for
                // the two credit page types.
                if ((sourceInfo.getIapType() == YMKIapPageEvent.YMKIapType.Subscribe
                        && !TextUtils.isEmpty(YMKSubscriptionPageEvent.entry.getType()))
                        || sourceInfo.getIapType() == YMKIapPageEvent.YMKIapType.CreditPage
                        || sourceInfo.getIapType() == YMKIapPageEvent.YMKIapType.CreditSale) {
                    // The opening tutorial with auto swipe off leaves here, so no page view
                    // becomes pending for it.
                    if (this instanceof OpeningTutorialActivity && !((OpeningTutorialActivity) this).isAutoSwipeEnabled()) {
                        break;
                    }
                    pendingPageView = true;
                    trackWebReady();
                    sendPageViewEvent();
                }
                break;
            case "action_back":
                handleBackPressed();
                break;
            case "iap_error":
                // After an error, a page with a completed purchase shows the restored toast and
                // any other shows the generic error; both then leave the page.
                if (IAPInfo.getInstance().hasPurchased()) {
                    ToastUtils.showToastResIdDefaultGravity(R.string.restored_successfully);
                } else {
                    Log.debug("IAPWebViewActivity", json);
                    ToastUtils.showToastResIdDefaultGravity(R.string.more_error);
                }
                exitPage();
                break;
            default:
                pendingFlag = true;
                if (jsEventHandler != null) {
                    BcJsEvent.sendBcEvent(jsEventHandler, payloadObj);
                }
                break;
        }
    }

    public final void finishIfAlive() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Always returns RESULT_OK; whether a purchase happened is carried in the
     * "is_subscribe_success" extra.
     */
    public final void setSubscribeResult(Intent intent) {
        intent.putExtra("is_subscribe_success", IAPInfo.getInstance().hasPurchased());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * JavaScript bridge exposed to the page as "ymk"; its methods parse the JSON argument into a
     * model and do nothing when parsing returns null.
     */
    public class JsBridge extends WebViewerActivity.JsInterface {
        /**
         * Blocks repeat "Background" free-try calls until the current check and download end;
         * doFinally clears it on success and on error.
         */
        public boolean isProcessing;

        @JavascriptInterface
        public void freeTry(final String json) {
            Log.info("IAPWebViewActivity", "freeTry json:" + json);
            final IAPStruct.FreeTryResponse response = Model.parseModel(IAPStruct.FreeTryResponse.class, json);

            if (response == null) {
                return;
            }

            // Dispatches by response type to IAPWebStoreHelper; unknown types are ignored.
            switch (response.type) {
                case "EffectsPack":
                    IAPWebStoreHelper.useEffectsPack(IAPWebViewActivity.this, response.toUseItemResponse());
                    break;
                case "MakeupCollection":
                    IAPWebStoreHelper.freeTryMakeupItem(IAPWebViewActivity.this, response);
                    break;
                case "MakeupItem":
                case "PremiumMakeupItem":
                    if (MakeupItemType.LIP_ART.getType().equalsIgnoreCase(response.item.type)) {
                        IAPWebStoreHelper.freeTryMakeupItem(IAPWebViewActivity.this, response);
                    } else {
                        IAPWebStoreHelper.freeTryMakeupItem(IAPWebViewActivity.this, response);
                    }
                    break;
                case "Background":
                    if(isProcessing) {
                        return;
                    }

                    isProcessing = true;

                    final JsBridge bridge = this;

                    // Checks the background's template first, downloads through
                    // toFreeTryObservable, then applies the item on the main thread; the
                    // subscription is passed to the activity's addDisposable.
                    addDisposable(PanelDataCenter.checkTemplateUpdateAsync(response.itemGUID, true)
                            .flatMapCompletable(e -> toFreeTryObservable(response, e))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> bridge.resetProcessing())
                            .subscribe(() -> bridge.applyBackgroundItem(response), ErrorHandler.DEFAULT));

                    break;
                default:
                    break;
            }
        }

        /**
         * The flag comes from checkTemplateUpdateAsync: true downloads the template for the guid,
         * false downloads the guid as a makeup item at high priority on the default channel and
         * ignores the download result.
         */
        public Completable toFreeTryObservable(IAPStruct.FreeTryResponse response, Boolean visible) {
            if (visible) {
                return PanelDataCenter.downloadTemplates(Collections.singletonList(response.itemGUID));
            } else {
                // The item download of its guid (as BackgroundPanel.createDownloadTask downloads a background).
                return com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper.downloadMakeups(
                        Collections.singletonList(response.itemGUID), false, com.pf.common.network.NetworkTaskManager.TaskPriority.HIGH,
                        com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.getDefaultChannelId()).ignoreElement();
            }
        }

        public final void applyBackgroundItem(IAPStruct.FreeTryResponse response) {
            IAPWebStoreHelper.useBackground(IAPWebViewActivity.this, response.itemGUID, response.mode);
        }

        public final void resetProcessing() {
            isProcessing = false;
        }

        @JavascriptInterface
        public void sendMinerixEvent(String json) {
            IAPWebStoreHelper.sendMinerixEvent(json);
        }

        /**
         * The "MakeupCollection" type needs the item parsed into ItemMetaData and is skipped if
         * that fails; other types pass the raw item with the event id and type.
         */
        @JavascriptInterface
        public void downloadItem(final String json) {
            Log.info("IAPWebViewActivity", "downloadItem json:" + json);
            final IAPStruct.DownloadItemResponse response = Model.parseModel(IAPStruct.DownloadItemResponse.class, json);
            if (response != null) {
                switch (response.type) {
                    case "MakeupCollection":
                        final IAPWebStoreHelper.ItemMetaData itemData = Model.parseModel(IAPWebStoreHelper.ItemMetaData.class, response.item);
                        if (itemData != null) {
                            IAPWebStoreHelper.downloadMakeupCollection(itemData, response.eid, response.type, response.itemGUID);
                        }

                        break;
                    case "EffectsPack":
                        IAPWebStoreHelper.downloadEffectsPack(response.eid, response.item, response.type);
                        break;
                    case "Background":
                        IAPWebStoreHelper.downloadBackground(response.eid, response.item, response.type);
                        break;
                    case "MakeupItem":
                    case "PremiumMakeupItem":
                        IAPWebStoreHelper.downloadMakeupItem(response.eid, response.item, response.type);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Applies an owned item by type: backgrounds use the guid and mode, other types hand the
         * whole response to IAPWebStoreHelper, and unknown types are ignored.
         */
        @JavascriptInterface
        public void useItem(final String json) {
            Log.info("IAPWebViewActivity", "useItem json:" + json);
            final IAPStruct.UseItemResponse response = Model.parseModel(IAPStruct.UseItemResponse.class, json);
            if (response != null) {
                switch (response.type) {
                    case "EffectsPack":
                        IAPWebStoreHelper.useEffectsPack(IAPWebViewActivity.this, response);
                        break;
                    case "Background":
                        IAPWebStoreHelper.useBackground(IAPWebViewActivity.this, response.guid, response.mode);
                        break;
                    case "MakeupCollection":
                        IAPWebStoreHelper.useMakeupCollection(IAPWebViewActivity.this, response);
                        break;
                    case "MakeupItem":
                    case "PremiumMakeupItem":
                        IAPWebStoreHelper.useMakeupItem(IAPWebViewActivity.this, response);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
