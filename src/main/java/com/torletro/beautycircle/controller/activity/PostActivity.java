package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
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

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.BaseFragmentActivity;

import java.util.List;

import ycl.livecore.pages.live.fragment.AudienceFragment;

/**
 * The page of one Beauty Circle post: the intent names the post by "PostId" (a long) and its link as data; the top
 * panel with the back button shows when "ShowTopPanel" is set. The post's content is served by the Beauty Circle
 * server, which is not part of this program.
 */
public class PostActivity extends BaseFragmentActivity {

    /** The post this page shows; -1 when the intent names none. */
    protected long postId = -1;

    /**
     * The post's live panel (a post of a live session): the live-streaming host is not rebuilt here, so
     * it is a plain panel with the audience fragment's states, and a checkout has no live shop to ask.
     */
    protected DraggableLivePanel livePanel;
    protected AudienceFragment audienceFragment;
    protected LinkHandler linkHandler;
    /** The session's flags, as the camera mode's intent gives them. */
    protected boolean isSponsored;
    protected boolean isCameraLive;
    protected boolean isBrandLive;

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.bc_activity_post;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        Intent intent = getIntent();
        postId = intent.getLongExtra("PostId", -1);
        linkHandler = new LinkHandler(this);
        setupLivePanel();
        View backButton = findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setVisibility(intent.getBooleanExtra("ShowTopPanel", false) ? View.VISIBLE : View.GONE);
            backButton.setOnClickListener(v -> handleBackPressed());
        }
    }

    /** Puts the live panel on the page, with its audience fragment. */
    protected void setupLivePanel() {
        livePanel = new DraggableLivePanel(this);
        ((ViewGroup) findViewById(android.R.id.content)).addView(livePanel,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        audienceFragment = new AudienceFragment();
    }

    /** Turns the live page's controls on or off. */
    protected void showControls(boolean show) {
        audienceFragment.setControlsEnabled(show);
    }

    /** The live panel fills the page again. */
    protected void playExpandAnimation() {
        audienceFragment.prepareForExpand();
        livePanel.expand();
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

    /** Closes the page; subclasses first close what they show above it. */
    protected boolean handleBackPressed() {
        finish();
        return true;
    }

    @Override
    public void handleBackPress() {
        if (!tryLockBack()) {
            handleBackPressed();
        }
    }
}
