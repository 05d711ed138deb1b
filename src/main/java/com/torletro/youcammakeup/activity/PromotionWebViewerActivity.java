package com.torletro.youcammakeup.activity;

/**
 * The web viewer for promotion pages (IntentLauncher.startPromotionWebViewer: "PromotionPageID", "SkuGuid" ...
 * travel with the intent for the page's own use).
 */
public class PromotionWebViewerActivity extends WebViewerExActivity {

    @Override
    public String getActivityName() {
        return "promotionWebViewerActivity";
    }
}
