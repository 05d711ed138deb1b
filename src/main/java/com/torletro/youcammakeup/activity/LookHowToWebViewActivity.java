package com.torletro.youcammakeup.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.pf.common.utility.UriUtils;

/**
 * Web view activity for the "look how to" pages.
 */
public class LookHowToWebViewActivity extends WebViewerExActivity {

    @Override
    public void openUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            final String finalURL =
                    (Uri.parse(url).getScheme() == null) ? "http://" + url : url;

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The web view is checked again because the field can be cleared between
                        // posting and running.
                        if (webView == null) {
                            return;
                        }
                        webView.loadUrl(finalURL);
                        UriUtils.onUrlLoaded(finalURL);
                    }
                });
            }
        }
    }
}
