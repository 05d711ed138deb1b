/*
 * A web viewer that also shows the expired state when its page is the URL saved by
 * FilterDownloadTask, and calls IdleHelper.setActive with false on resume for that page. openUrl
 * adds an http scheme when one is missing, then loads the URL and passes it to deep-link handling.
 */
package com.torletro.youcammakeup.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.torletro.youcammakeup.consultation.FilterDownloadTask;
import com.pf.common.utility.IdleHelper;

public class ExpiredWebViewActivity extends WebViewerExActivity
{

    public ExpiredWebViewActivity()
    {
    }

    private boolean isSavedUrl()
    {
        String s = FilterDownloadTask.getSavedUrl();
        // An empty saved URL never matches, so with nothing saved only the parent's rule decides.
        return !TextUtils.isEmpty(s) && pageUrl.equals(s);
    }

    protected boolean shouldShowExpired()
    {
        return isSavedUrl() || super.shouldShowExpired();
    }

    public void openUrl(String s)
    {
        if (!TextUtils.isEmpty(s))
        {
            if (Uri.parse(s).getScheme() == null)
            {
                s = (new StringBuilder()).append("http://").append(s).toString();
            }
            // Empty input or a missing web view means nothing is loaded and no deep link is
            // handled.
            if (webView != null)
            {
                final String finalUrl = s;
                webView.post(new Runnable() {

                    public void run()
                    {
                        // Checked again because the view may be gone by the time the posted task
                        // runs; the deep link is handled either way.
                        if (webView != null)
                        {
                            webView.loadUrl(finalUrl);
                        }
                        com.torletro.beautycircle.controller.activity.DeepLinkActivity.handleDeepLink(finalUrl);
                    }
                }
);
                return;
            }
        }
    }

    public void onResume()
    {
        super.onResume();
        if (isSavedUrl())
        {
            IdleHelper.setActive(this, false);
        }
    }
}
