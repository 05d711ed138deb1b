/*
 * Follows two kinds of link from where the app receives them to the web page they open: a campaign
 * link carried in an intent extra, and a promotion action URL. Each test takes the Intent the app
 * started, builds that page from it with Robolectric, and checks what the page loaded or showed
 * and how it registers with Globals.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.multilayer.IntentLauncher;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.utility.ActionUrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewerPagesTest {

    @Test
    public void aCampaignLinkOpensInTheSingleTopViewer() {
        // The live camera hands on a campaign link its intent carries (CameraCtrl).
        Activity camera = Robolectric.buildActivity(Activity.class, new Intent()
                .putExtra("campaign_link", "https%3A%2F%2Fexample.org%2Fcampaign%3Fid%3D3")).setup().get();
        // The campaign extra is URL-encoded. handleCampaignLink returns true, starts the viewer,
        // and removes the extra from the caller's intent. The page then loads the decoded URL.
        assertTrue(IntentLauncher.handleCampaignLink(camera));
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertFalse(camera.getIntent().hasExtra("campaign_link"));

        ActivityController<SingleTopWebViewerExActivity> controller =
                Robolectric.buildActivity(SingleTopWebViewerExActivity.class, next).setup();
        SingleTopWebViewerExActivity page = controller.get();
        assertEquals("https://example.org/campaign?id=3", shadowOf(page.webView).getLastLoadedUrl());
        // The single-top viewer registers under its own activity type and leaves the WebViewer
        // slot empty; destroying it clears its slot.
        assertSame(page, Globals.getInstance().getActivity(Globals.ActivityType.SINGLE_TOP_WEB_VIEWER));
        assertNull(Globals.getInstance().getActivity(Globals.ActivityType.WebViewer));
        controller.pause().stop().destroy();
        assertNull(Globals.getInstance().getActivity(Globals.ActivityType.SINGLE_TOP_WEB_VIEWER));
    }

    @Test
    public void aPromotionLinkOpensThePromotionPageOfItsBrand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path segment after promotion_page becomes PromotionPageID, SkuId becomes SkuGuid,
        // and SkuItemGuid keeps its name; SourceId is not checked.
        ActionUrlHelper.startActivityByActionUrl("ymk://promotion_page/BrandX?SourceId=s1&SkuId=k1&SkuItemGuid=i1",
                activity, new Intent(), false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionWebViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BrandX", next.getStringExtra("PromotionPageID"));
        assertEquals("k1", next.getStringExtra("SkuGuid"));
        assertEquals("i1", next.getStringExtra("SkuItemGuid"));

        // The page's content comes from the promotion server by that id; the page opens with its top bar hidden.
        ActivityController<PromotionWebViewerActivity> controller =
                Robolectric.buildActivity(PromotionWebViewerActivity.class, next).setup();
        PromotionWebViewerActivity page = controller.get();
        // The page is not finishing right after setup, and its header starts hidden.
        assertFalse(page.isFinishing());
        assertEquals(View.GONE, page.headerView.getVisibility());
        controller.pause().stop().destroy();
    }
}
