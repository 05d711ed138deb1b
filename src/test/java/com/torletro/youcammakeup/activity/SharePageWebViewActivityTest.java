/*
 * Opens the share web page the way the advisor's editor does, with the top bar hidden. It checks
 * that the page loads the given URL and keeps link clicks inside itself. It then calls the page's
 * JavaScript bridge with backToLauncher and checks that the page starts the launcher on a cleared
 * task and finishes.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharePageWebViewActivityTest {

    @Test
    public void theAdvisorsSharePageLoadsItsPageAndItsLauncherCommandLeavesToTheHome() {
        // As the AI beauty advisor's editor opens it once the image is saved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePageWebViewActivity.class)
                .putExtra("HideTopBar", true)
                .putExtra("RedirectUrl", "https://example.org/share")
                .putExtra("EVENT_PREFIX", "cosmetic");
        ActivityController<SharePageWebViewActivity> controller =
                Robolectric.buildActivity(SharePageWebViewActivity.class, intent).setup();
        SharePageWebViewActivity page = controller.get();
        // The shadow WebView records the last URL loaded, which must be the RedirectUrl extra.
        assertEquals("https://example.org/share", shadowOf(page.webView).getLastLoadedUrl());
        // With its top bar hidden the page keeps every link to itself.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://example.org/other"));

        // The bridge is built directly on the page's WebView, so no JavaScript runs and each call
        // goes straight to its Java method.
        WebViewerExActivity.JsBridge bridge = page.createJsBridge(page.webView);
        assertTrue(bridge.isSupported("setLookDetail"));
        bridge.action("backToLauncher", null);
        // Idles the main looper so that work the bridge action posted runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only the CLEAR_TASK bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }
}
