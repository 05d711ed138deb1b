package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.network.store.CheckoutResponse;
import com.torletro.beautycircle.utility.LinkHandler;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.torletro.youcammakeup.BaseFragmentActivity;

import java.util.List;

import ycl.livecore.pages.live.fragment.AudienceFragment;

/**
 * The Beauty Circle live audience screen. The live-streaming host (player, chat, live shop) is not
 * rebuilt here: the page holds a plain live panel with its overlay and audience fragment, and a
 * checkout has no live shop server to ask.
 */
public abstract class LiveAudienceActivity extends BaseFragmentActivity {
    protected DraggableLivePanel livePanel;
    protected AudienceFragment audienceFragment;
    protected View overlayView;
    protected LinkHandler linkHandler;
    /** The session's flags, as the camera mode's intent gives them. */
    protected boolean isSponsored;
    protected boolean isCameraLive;
    protected boolean isBrandLive;
    /** A sponsored session was shown on this page once. */
    protected boolean hadSponsoredMode;

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        linkHandler = new LinkHandler(this);
        livePanel = new DraggableLivePanel(this);
        overlayView = new View(this);
        livePanel.addView(overlayView);
        ((ViewGroup) findViewById(android.R.id.content)).addView(livePanel,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        audienceFragment = new AudienceFragment();
    }

    /** The page's bottom fragment (comments, products): none without the live host. */
    @Nullable
    protected Fragment getBottomFragment() {
        return null;
    }

    /** The live shop's checkout of the cart's products: no live shop server here, so it fails. */
    protected ListenableFuture<CheckoutResponse> requestCheckout(List<String> productIds, @Nullable String couponId,
                                                                 String accessToken, String campaign, String source) {
        return Futures.immediateFailedFuture(new UnsupportedOperationException("no live shop server"));
    }
}
