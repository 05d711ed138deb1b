package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.torletro.beautycircle.utility.js.JsEventHandler;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;

import java.io.File;

import app.multilayer.ActivityHost;

/**
 * Shows one web page full screen: the start URL comes from the intent's "RedirectUrl" (title "Title", top bar hidden
 * by "HideTopBar"). App links the page opens go to shouldIntercept; events for the page go through jsEventHandler
 * once the page reports "web_ready" (onWebEventReceived).
 */
public class WebViewerActivity extends BaseFragmentActivity {

    public WebView webView;
    /** The start URL as the intent gave it. */
    public String pageUrl;
    /** The URL the page loads next; starts as pageUrl. */
    public String redirectUrl;
    public View headerView;
    public TextView titleView;
    public View makeupLooksToolbar;
    public boolean showTitle = true;
    public boolean fullScreenWeb;
    public boolean urlLoaded;
    /** Set when the page sent an event that no handler took. */
    public boolean pendingFlag;
    public JsEventHandler jsEventHandler;
    public final ActivityHost dialogHelper = support;
    public final ActivityHost activityHelper = support;

    /** The folder the WebView keeps its cache in. */
    public static File getWebViewCacheDir(Context context) {
        return new File(context.getCacheDir(), "org.chromium.android_webview");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_web_viewer);
        headerView = findViewById(R.id.webviewer_top_bar);
        titleView = (TextView) headerView;
        makeupLooksToolbar = findViewById(R.id.webviewer_bottom_bar);

        final Intent intent = getIntent();
        pageUrl = intent.getStringExtra("RedirectUrl");
        redirectUrl = pageUrl;
        final String title = intent.getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            showTitle = false;
        }
        setToolbarVisible(!intent.getBooleanExtra("HideTopBar", false));

        Globals.getInstance().setActivity(getActivityType(), this);

        if (shouldShowExpired()) {
            titleView.setText(R.string.consultation_error_expired);
            findViewById(R.id.web_view).setVisibility(View.GONE);
            return;
        }
        webView = findViewById(R.id.web_view);
        if (webView != null) {
            setupWebView(webView);
            openUrl(redirectUrl);
        }
    }

    public Globals.ActivityType getActivityType() {
        return Globals.ActivityType.WebViewer;
    }

    public String getActivityName() {
        return "webViewerActivity";
    }

    /** The page's name in logs and events. */
    public String getPageTag() {
        return getActivityName();
    }

    /** True when the page's link is no longer valid: the page is then not loaded. */
    protected boolean shouldShowExpired() {
        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void setupWebView(@NonNull WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewerActivity.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewerActivity.this.onPageFinished(view, url);
            }
        });
        jsEventHandler = new JsEventHandler(webView);
    }

    /** Loads the URL; one without a scheme is taken as http. */
    public void openUrl(String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        if (Uri.parse(url).getScheme() == null) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
        urlLoaded = true;
    }

    /** True when the app handles the URL itself instead of the WebView. */
    public boolean shouldOverrideUrl(WebView view, String url) {
        return shouldOverrideUrl(Uri.parse(url));
    }

    public boolean shouldOverrideUrl(Uri url) {
        return shouldIntercept(url);
    }

    /** A link that is not http(s) is an app link: it is handed to the app's activities. */
    public boolean shouldIntercept(Uri uri) {
        final String scheme = uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.error("WebViewerActivity", "no activity for " + uri);
        }
        return true;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
        if (showTitle && titleView != null && view.getTitle() != null) {
            titleView.setText(view.getTitle());
        }
    }

    /** An event of the page (eid) with its payload as text and as a model. */
    public void onWebEventReceived(String json, String eid, Model eventModel) {
        if ("web_ready".equals(eid)) {
            if (jsEventHandler != null) {
                jsEventHandler.markReady();
            }
        } else if ("action_back".equals(eid)) {
            handleBackPress();
        } else {
            pendingFlag = true;
        }
    }

    public void setToolbarVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setContentVisible(boolean visible) {
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Whether the window draws the system bars' backgrounds (off while the page is transparent). */
    public void setWindowFlagEnabled(boolean enabled) {
        final Window window = getWindow();
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /** Back walks the page's history first; true when it was handled. */
    protected boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleBackPressed() {
        return handleBack();
    }

    @Override
    public void handleBackPress() {
        if (!handleBackPressed()) {
            super.handleBackPress();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (jsEventHandler != null) {
            jsEventHandler.close();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (Globals.getInstance().getActivity(getActivityType()) == this) {
            Globals.getInstance().setActivity(getActivityType(), null);
        }
        super.onDestroy();
    }

    /** Base of a page's "ymk" bridge: subclasses put the page's @JavascriptInterface calls on it. */
    public class JsInterface {
    }
}
