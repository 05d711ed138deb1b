/*
 * Web view screen whose openUrl gives a default scheme to addresses that lack one and loads them
 * through the web view's message queue.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.net.Uri;
import android.text.TextUtils;

public class LookHowToWebViewActivity extends WebViewerExActivity {
    @Override
    public void openUrl(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (Uri.parse(str).getScheme() == null) {
                str = "http://" + str;
            }
            if (this.webView != null) {
                String url = str;
                // The load is posted, and the field is checked again inside run because it may be
                // null by the time the runnable executes. The URL-opened notice is sent either
                // way.
                this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LookHowToWebViewActivity.this.webView != null) {
                            LookHowToWebViewActivity.this.webView.loadUrl(url);
                        }
                        com.torletro.beautycircle.controller.activity.DeepLinkActivity.onUrlOpened(url);
                    }
                });
            }
        }
    }
}
