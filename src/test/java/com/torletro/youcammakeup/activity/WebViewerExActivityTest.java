/*
 * Opens the web viewer with a RedirectUrl extra and checks the URL its WebView loaded, its title,
 * its entry in Globals, which commands its JsBridge accepts, and which links its WebViewClient
 * keeps out of the WebView. The open helper builds the viewer with only an https URL and no title,
 * for the tests that drive the bridge and the client.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.torletro.youcammakeup.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewerExActivityTest {

    @Test
    public void opensTheIntentsUrlAndAnswersWhichCommandsItKnows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewerExActivity.class)
                .putExtra("RedirectUrl", "example.org/page")
                .putExtra("Title", "Help");
        WebViewerExActivity activity = Robolectric.buildActivity(WebViewerExActivity.class, intent).setup().get();

        assertEquals("http://example.org/page", Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Help", activity.titleView.getText().toString());
        assertSame(activity, Globals.getInstance().getActivity(Globals.ActivityType.WebViewer));

        WebViewerExActivity.JsBridge bridge = activity.createJsBridge(activity.webView);
        // OPENURL in upper case is accepted, while the bridge is later driven with openUrl, so the
        // check ignores case for at least this command; shareTo is refused.
        assertTrue(bridge.isSupported("OPENURL"));
        assertFalse(bridge.isSupported("shareTo"));
    }

    private static WebViewerExActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewerExActivity.class)
                .putExtra("RedirectUrl", "https://example.org/page");
        return Robolectric.buildActivity(WebViewerExActivity.class, intent).setup().get();
    }

    @Test
    public void thePagesControlCommandsLoadAnotherPageAndClose() {
        WebViewerExActivity activity = open();
        WebViewerExActivity.JsBridge bridge = activity.createJsBridge(activity.webView);

        bridge.action("openUrl", "https://example.org/next");
        // Bridge actions run on the main thread, so the looper is idled before each check.
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/next", Shadows.shadowOf(activity.webView).getLastLoadedUrl());

        bridge.action("close", null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppLinkInThePageGoesToTheApp() {
        WebViewerExActivity activity = open();

        // For the ymk scheme the client returns true, keeping the link out of the WebView, and
        // starts an ACTION_VIEW intent with that URI. For an https link it returns false and lets
        // the WebView load it.
        assertTrue(Shadows.shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "ymk://action/notice_page"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("ymk://action/notice_page"), next.getData());
        assertFalse(Shadows.shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "https://example.org/other"));
    }
}
