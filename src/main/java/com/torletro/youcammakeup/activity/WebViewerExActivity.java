package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.pf.common.utility.Log;
import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.utility.js.JsEventHandler;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's web page screen: the web viewer with the "control" bridge, whose commands (JsCommand) pages call as
 * control.action(command, params). Answers to the page go through runJsEvent / postJsEvent / executeJsCommand.
 */
public class WebViewerExActivity extends WebViewerActivity {

    public static final String statusPageId = "WebViewerExActivity";

    public String getLogTag() {
        return getPageName();
    }

    /** The page's name (its log tag); a page may give another page's name. */
    protected String getPageName() {
        return "WebViewerExActivity";
    }

    @Override
    protected void setupWebView(@NonNull WebView webView) {
        super.setupWebView(webView);
        webView.addJavascriptInterface(createJsBridge(webView), "control");
    }

    public JsBridge createJsBridge(@NonNull final WebView webView) {
        return new BaseJsBridge(this, webView);
    }

    /** Builds the page event (off the main thread is fine) and hands it to the page once it is ready. */
    public void runJsEvent(Callable<? extends JsEventHandler.JsEvent> event) {
        final JsEventHandler handler = jsEventHandler;
        if (handler == null) {
            return;
        }
        try {
            handler.dispatch(event.call());
        } catch (Exception e) {
            Log.errorWithThrowable(getLogTag(), "js event failed", e);
        }
    }

    public void postJsEvent(Callable<? extends JsEventHandler.JsEvent> event) {
        runJsEvent(event);
    }

    public void executeJsCommand(Callable<? extends com.torletro.beautycircle.utility.js.JsCommand.Result> command) {
        runJsEvent(command);
    }

    /** A command of the "control" bridge. */
    public static class JsCommand extends com.torletro.beautycircle.utility.js.JsCommand {
        public JsCommand(String name) {
            super(name);
        }
    }

    /** The "control" bridge: the commands it knows, and action(command, params) that runs one. */
    public abstract static class JsBridge {
        public abstract List<JsCommand> getJsCommands();

        @JavascriptInterface
        public abstract void action(String command, String params);

        /** Lets a page ask whether this version of the app knows a command. */
        @JavascriptInterface
        public boolean isSupported(String command) {
            for (JsCommand jsCommand : getJsCommands()) {
                if (jsCommand.name.equalsIgnoreCase(command)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The commands every web page has: "close" leaves the page, "openUrl" loads the URL given as params. */
    public static class BaseJsBridge extends JsBridge {
        public final Activity activity;
        public final WebView webView;
        /** Reads the commands' JSON params. */
        public final Gson gson = new Gson();

        public BaseJsBridge(@NonNull final Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        @Override
        public List<JsCommand> getJsCommands() {
            return Lists.newArrayList(new JsCommand("close"), new JsCommand("openUrl"));
        }

        @Override
        @JavascriptInterface
        public void action(String command, String params) {
            if ("close".equalsIgnoreCase(command)) {
                activity.runOnUiThread(activity::finish);
            } else if ("openUrl".equalsIgnoreCase(command) && !TextUtils.isEmpty(params) && webView != null) {
                webView.post(() -> webView.loadUrl(params));
            } else {
                Log.debug("WebViewerExActivity", "unknown command " + command);
            }
        }
    }
}
