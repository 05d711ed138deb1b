package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.torletro.youcammakeup.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
        assertTrue(bridge.isSupported("OPENURL"));
        assertFalse(bridge.isSupported("shareTo"));
    }
}
