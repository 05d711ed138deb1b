package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.widgetpool.panel.pip.CameraPanelListener;
import com.pf.common.utility.Log;

/**
 * The Beauty Circle web shop's base screen (BrandWallActivity): a web page with the camera panel
 * above it. The screen sets up its camera panel and views, then handles its intent; a page load
 * keeps the screen's busy unit busy until the page has finished. Links of other schemes that the
 * page opens go to the screen's {@link CameraPanelListener#handleDeepLink} when it is one.
 */
public abstract class BaseWebShopActivity extends BaseActivity {

    private static final String TAG = "BaseWebShopActivity";

    /** The page's state beside the camera: whether the camera shows in its floating (pip) window. */
    public static final class PageController {
        private boolean inPip;

        public void onEnterPip() {
            inPip = true;
        }

        public void onLeavePip() {
            inPip = false;
        }

        public boolean isInPip() {
            return inPip;
        }
    }

    private final PageController pageController = new PageController();
    protected WebView webView;
    private View networkErrorView;

    /** The screen's lifecycle helper; its unit shows the busy view while a page loads. */
    public abstract BaseFragmentActivity.Support getSupport();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_web_shop);
        initCameraPanel();
        initViews();
        handleIntent(getIntent());
    }

    /** Sets up the camera panel; the screen builds its own on top. */
    protected void initCameraPanel() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        webView = findViewById(R.id.web_view);
        networkErrorView = findViewById(R.id.web_shop_network_error);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getSupport().getUnit().setBusy(false);
            }
        });
    }

    /** Web links stay in the page; any other link goes to the screen's deep-link handling. */
    private boolean overrideUrl(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        return this instanceof CameraPanelListener && ((CameraPanelListener) this).handleDeepLink(uri);
    }

    /** The intent the screen was started or restarted with; the base reads nothing from it. */
    protected void handleIntent(Intent intent) {
    }

    /** Loads the page the intent redirects to; the source names where the redirect came from. */
    protected void loadRedirectUrl(String url, String sourceType) {
        Log.debug(TAG, "loadRedirectUrl " + url + " (" + sourceType + ")");
        showNetworkError(false);
        webView.loadUrl(url);
    }

    /** Shows or hides the no-network notice over the page. */
    protected void showNetworkError(boolean show) {
        networkErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Loads the shown page again. */
    protected void refreshPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /** A Beauty Circle post: its page's address is unset, so nothing opens. */
    protected void openPost(String postId, String sourceType) {
        Log.debug(TAG, "openPost " + postId + " (" + sourceType + ")");
    }

    public PageController getPageController() {
        return pageController;
    }

    /** The camera left its floating window. */
    protected void onLeavePip() {
        pageController.onLeavePip();
    }

    /** A dialog of the screen (its tag) was dismissed; the base keeps nothing for it. */
    public void onDismiss(String tag) {
    }

    /** Back walks the page's history first, else the screen closes; true when handled. */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }
}
