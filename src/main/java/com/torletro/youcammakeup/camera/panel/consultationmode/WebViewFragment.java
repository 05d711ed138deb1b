/*
 * Hosts a WebView inside a fragment, configured from the arguments bundle and from the layout's
 * web_view and pull_to_refresh_layout views. onCreate reads the initial URL, a JSON Setting, a UTM
 * source and a browser-mode flag. onActivityCreated then builds the WebView from those values and
 * loads the URL, sets up pull to refresh and creates the JavaScript event dispatcher;
 * onDestroyView destroys the WebView. loadUrl adds query parameters and either navigates or, once
 * a page has loaded, can pass the URL to the page as a JavaScript event. Subclasses can replace
 * the JavaScript bridge and the WebViewClient through protected hooks.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torletro.beautycircle.utility.js.JsEventHandler;
import com.torletro.beautycircle.utility.js.YouCamEvent;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.torletro.uma.UMAUniqueID;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.utility.ConnectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.Toaster;
import com.pf.common.utility.UrlBuilder;

import app.info.ProductInfo;
import app.session.PushMessageTracker;

import java.io.File;
import java.util.concurrent.Callable;

public class WebViewFragment extends Fragment {

    protected WebView webView;

    /**
     * Static, so the resolved cache directory is shared by every instance and reused across calls
     * to getCacheDirectory.
     */
    private static File appCacheDir;

    private Setting setting;
    private static final String TAG = "WebViewFragment";
    private WebSettings webViewSettings;
    // Initial url of web view.
    protected String url = "";

    /**
     * Becomes true after the first loadUrl that reaches a WebView. From then on, loadUrl with
     * appendEvent sends an openUrl event instead of navigating.
     */
    private boolean loaded = false;
    protected BiDirectionSwipeRefreshLayout refreshLayout;
    /**
     * True between onResume and onPause.
     */
    protected boolean resumed;
    private String utmSource;
    private boolean browserMode;
    /**
     * A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
     * another app.
     */
    private final WebViewClient webViewClient = new WebViewClient();


    /**
     * Created in onActivityCreated around the current webView, and null before that.
     */
    protected JsEventHandler jsDispatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_fragment_layout, container, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are set first, so a missing bundle or empty setting JSON still leaves a usable
        // Setting.
        setting = new Setting();
        if (getArguments() != null) {
            // Missing keys give null strings and a false browser mode.
            url = getArguments().getString("WebViewFragment_PARAM_WEB_URL");
            String settingJson = getArguments().getString("WebViewFragment_WEB_SETTING");
            utmSource = getArguments().getString("WebViewFragment_WEB_URL_SOURCE");
            browserMode = getArguments().getBoolean("WebViewFragment_WEB_BROWSER_MODE");
            if (!TextUtils.isEmpty(settingJson)) {
                setting = Model.parse(Setting.class, settingJson);
            }
        }
    }

    @Override
    public void onResume() {
        // The WebView is null before onActivityCreated and after onDestroyView, hence the checks.
        if (webView != null) {
            webView.onResume();
        }
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        resumed = false;
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WebView must exist before the dispatcher wraps it, and setUpWebView already starts
        // the first load.
        setUpWebView();
        setUpRefreshLayout();
        jsDispatcher = new JsEventHandler(webView);
    }

    /**
     * Parsed from the setting JSON in onCreate. The defaults turn on JavaScript and the wide view
     * port, leave zoom and pull to refresh off, and use the default cache mode.
     */
    public static class Setting extends Model {
        // Field names are looked up by name when a setting is parsed.
        boolean a = true; // JavaScript enabled
        boolean b = true; // wide view port
        boolean c;        // built-in zoom controls
        boolean d;        // pull to refresh enabled
        int e = WebSettings.LOAD_DEFAULT; // cache mode
    }

    /**
     * getName gives the global name under which page script sees the bridge.
     */
    public interface JsBridge {
        String getName();

        @JavascriptInterface
        void action(String actionName, String actionData);
    }

    /**
     * Default bridge, exposed as "control", which ignores every call.
     */
    public static class NoOpJsBridge implements JsBridge {
        @Override
        public String getName() {
            return "control";
        }

        @Override
        @JavascriptInterface
        public void action(String actionName, String actionData) {
            // no-op
        }
    }

    /**
     * Sets WebView's settings and load URL.
     */
    private void setUpWebView() {
        // A WebView from an earlier setup is destroyed before the layout's view is fetched.
        if (webView != null)
            webView.destroy();

        if (getView() == null) {
            return;
        }

        webView = getView().findViewById(R.id.web_view);
        if (webView != null) {
            webViewSettings = webView.getSettings();
            // Remote debugging of page content is turned on only for debuggable builds on KitKat
            // or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppContext.isDebuggable()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            attachWebViewClient(webView);
            // The bridge is registered only when JavaScript is on, since page script is its only
            // caller.
            if (setting.a) {
                webViewSettings.setJavaScriptEnabled(true);
                registerJsBridge(webView);
            }
            if (setting.b) {
                webViewSettings.setUseWideViewPort(true);
            }
            webViewSettings.setLoadWithOverviewMode(true);
            if (setting.c) {
                webViewSettings.setBuiltInZoomControls(true);
                webViewSettings.setSupportZoom(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webViewSettings.setMixedContentMode(2);   // WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            webViewSettings.setAllowUniversalAccessFromFileURLs(false);
            webViewSettings.setAllowFileAccessFromFileURLs(false);

            String userAgent = webViewSettings.getUserAgentString();
            // The result reads "<original agent> (<package> <version name> <UMAUniqueID id>)", so
            // each request carries the app's package, version and that ID.
            userAgent += " (" + AppContext.getContext().getPackageName()
                    + " " + ProductInfo.getVersionName()
                    + " " + UMAUniqueID.getId(AppContext.getContext()) + ")";
            webViewSettings.setUserAgentString(userAgent);
            webViewSettings.setDefaultTextEncodingName("utf-8");

            // WebView HTML5 Support
            webViewSettings.setAppCacheEnabled(true);
            webViewSettings.setAllowFileAccess(true);
            webViewSettings.setAllowContentAccess(true);
            webViewSettings.setDomStorageEnabled(true);
            webViewSettings.setDatabaseEnabled(true);
            final String databasePath = AppContext.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webViewSettings.setDatabasePath(databasePath);
            // This also refreshes the shared static directory; if the directory cannot be created,
            // the app cache path is left unset.
            appCacheDir = getCacheDirectory(AppContext.getContext());
            if (appCacheDir != null) {
                webViewSettings.setAppCachePath(appCacheDir.getPath());
            }

            updateCacheMode(setting.e);

            // CookieSyncManager.getInstance throws unless createInstance has run, so creation must
            // come before startSync.
            CookieSyncManager.createInstance(getActivity());
            // Cookie setup failures are only logged, so the page still loads.
            try {
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().acceptCookie();
            }
            catch (Exception e) {
                Log.w(TAG, e.toString());
            }
            CookieSyncManager.getInstance().startSync();

            // The stored initial URL goes through the same rewriting as any later call.
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    public void loadUrl(String url, boolean appendEvent) {
        if (!TextUtils.isEmpty(url)) {
            // The unmodified URL is kept so that, when no WebView exists yet, it can be stored and
            // rewritten once when setUpWebView loads it, instead of getting its parameters twice.
            final String requestedUrl = url;
            url = appendUtmSource(url);
            if (Uri.parse(url).getScheme() == null) {
                url = "http://" + url;
            }
            if (browserMode) {
                UrlBuilder urlBuilder = new UrlBuilder(url);
                urlBuilder.appendQueryParameter("initial_source", PushMessageTracker.getInitialSource());
                urlBuilder.appendQueryParameter("initial_id", PushMessageTracker.getInitialId());
                url = urlBuilder.build();
            }
            if (webView != null) {
                Log.d("WebView Load Url:" + url);
                // Any load in progress is stopped before either branch runs.
                webView.stopLoading();
                // After the first load, appendEvent asks the loaded page to open the URL through a
                // JavaScript openUrl event instead of replacing the page; without a dispatcher
                // nothing is opened.
                if (loaded && appendEvent) {
                    if (jsDispatcher != null) {
                        YouCamEvent.openUrl(jsDispatcher, url);
                    }
                }
                else {
                    webView.loadUrl(url);
                }
                // Set even when the event path was taken.
                loaded = true;
            } else {
                this.url = requestedUrl;
            }
        } else {
            Toaster.show("[DiscoverFragment] Url is empty");
        }
    }

    private String appendUtmSource(String url) {
        UrlBuilder urlBuilder = new UrlBuilder(url);
        urlBuilder.appendQueryParameter("utm_source", utmSource);
        return urlBuilder.build();
    }

    /**
     * Returns null when the context is null or the directory cannot be made. A failed mkdirs
     * clears the cached value, so the next call tries again. The directory is
     * "org.chromium.android_webview" under the context's cache directory.
     */
    public static File getCacheDirectory(Context context) {
        if (context == null)
            return null;
        if (appCacheDir == null) {
            appCacheDir = new File(context.getCacheDir(), "org.chromium.android_webview");
        }

        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                appCacheDir = null;
            }
        }
        return appCacheDir;
    }


    @Override
    public void onDestroyView() {
        // The WebView is released before the view hierarchy goes away. Clearing the field makes
        // later loadUrl calls store the URL instead of touching a destroyed view.
        releaseWebView();
        super.onDestroyView();
    }

    private void releaseWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    private void updateCacheMode(int cacheMode) {
        // Does nothing before setUpWebView has read the settings.
        if (webViewSettings != null) {
            // Cache-first mode is kept only while offline. Example: with setting e equal to
            // LOAD_CACHE_ELSE_NETWORK on a connected device, the mode applied is LOAD_DEFAULT.
            if (cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && ConnectionUtils.isConnected()) {
                cacheMode = WebSettings.LOAD_DEFAULT;
            }
            Log.d("WebView updateCacheMode:" + cacheMode);
            webViewSettings.setCacheMode(cacheMode);
        }
    }

    /**
     * The bridge comes from createJsBridge, which subclasses override, and is added under the name
     * the bridge itself reports.
     */
    protected void registerJsBridge(@NonNull WebView view) {
        final JsBridge jsBridge = createJsBridge(view);
        view.addJavascriptInterface(jsBridge, jsBridge.getName());
    }

    protected JsBridge createJsBridge(@NonNull final WebView webView) {
        return new NoOpJsBridge();
    }

    /**
     * Hook for subclasses to install their own client; by default the shared plain client field is
     * used.
     */
    protected void attachWebViewClient(@NonNull WebView webView) {
        webView.setWebViewClient(webViewClient);
    }

    /**
     * The callable builds the event only at call time. Any exception from building or dispatching
     * it, including one raised while jsDispatcher is still null, is logged and not rethrown.
     */
    protected void executeJsEvent(final Callable<JsEventHandler.JsEvent> callable) {
        try {
            jsDispatcher.dispatch(callable.call());
        }
        catch (Exception e) {
            Log.e(TAG, "executeJSEvent exception", e);
        }
    }

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };

    private void setUpRefreshLayout() {
        if (getView() == null)
            return;

        refreshLayout = getView().findViewById(R.id.pull_to_refresh_layout);

        if (refreshLayout != null) {
            // Pull to refresh gets its color scheme and listener only when setting d is on;
            // otherwise the layout is disabled, so the gesture does nothing.
            if (setting.d) {
                refreshLayout.setColorSchemeResources(R.color.bc_color_main_style, R.color.bc_color_main_style,
                        R.color.bc_color_main_style, R.color.bc_color_main_style);
                refreshLayout.setOnRefreshListener(refreshListener);
            }
            else {
                refreshLayout.setEnabled(false);
            }
        }
    }
}
