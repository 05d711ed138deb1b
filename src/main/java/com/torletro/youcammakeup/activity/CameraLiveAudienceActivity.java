/*
 * Shows a live audience stream over a camera preview. `onCreate` builds a `CameraLifecycleHelper`,
 * and each lifecycle callback forwards to it: after super on start and resume, and before super on
 * pause, stop and destroy. `showCameraMode` and `hideCameraMode` move the screen in and out of
 * camera mode by switching the audience fragment's camera mode and controls, the bottom fragment's
 * view and the live panel. Intent extras read on entry decide whether a shopping cart,
 * picture-in-picture or a floating live panel is used. The cart widget, purchase dialog and
 * purchase panel are shared by the checkout, back and tap handlers.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.controller.activity.LiveAudienceActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PurchaseListener;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.LiveUiHelper;
import com.torletro.youcammakeup.camera.CameraLifecycleHelper;
import com.torletro.youcammakeup.camera.CameraModeListener;
import com.torletro.youcammakeup.widgetpool.dialogs.PurchaseDialog;
import com.renvivel.model.network.store.CheckoutResponse;
import com.pf.common.concurrent.Futures2;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.Log;

import ycl.livecore.pages.live.fragment.AudienceFragment;

public class CameraLiveAudienceActivity extends LiveAudienceActivity implements CameraModeListener, PurchaseListener {

    private static final String TAG = "CameraLiveAudienceActivity";
    protected final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);
    private CameraLifecycleHelper cameraHelper;
    private View purchaseContainer;
    private View checkoutButton;
    private View cameraPanel;
    private ShoppingCartWidget cartWidget;
    private TextView cartIndicator;
    private View backButton;
    /**
     * Built lazily by `showPurchaseDialog` and discarded in `hideCameraMode`, so one dialog serves
     * every purchase request within a camera session.
     */
    private PurchaseDialog purchaseDialog;
    /**
     * Runs once per expand: after notifying the audience fragment it unregisters itself, so a
     * later panel animation calls it only if `playExpandAnimation` registers it again.
     */
    private DraggableLivePanel.AnimationCompleteCallback panelCallback = new DraggableLivePanel.AnimationCompleteCallback() {
        @Override
        public void onAnimationComplete() {
            if (audienceFragment != null) {
                audienceFragment.onPanelExpanded();
                audienceFragment.refreshViews();
            }
            // Clear callback after animation done
            if (livePanel != null) {
                livePanel.setAnimationCompleteCallback(null);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera_live_audience;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed up, so the superclass starts as it would on a fresh
        // launch.
        super.onCreate(null);

        // A tap on the camera area only closes the purchase panel if one is open.
        findViewById(R.id.CameraArea).setOnClickListener(this::onCameraAreaClicked);
        purchaseContainer = findViewById(R.id.product_purchase_container);
        checkoutButton = findViewById(R.id.live_cam_checkout_btn);
        cameraPanel = findViewById(R.id.cameraPanelContainer);
        cartIndicator = findViewById(R.id.live_cam_checkout_cart_indicator);

        // Every later use of `cameraHelper` in the lifecycle and camera-mode methods relies on it
        // being created here.
        cameraHelper = new CameraLifecycleHelper(this, findViewById(R.id.camera_layout));
        cameraHelper.init();

        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void onCameraAreaClicked(View v) {
        LiveUiHelper.hidePurchasePanel(purchaseContainer);
    }

    private void onBackClicked(View v) {
        handleBackPressed();
    }

    /**
     * If either cart view is missing from the layout, this does nothing and `cartWidget` stays
     * null. The first successful call builds the widget and hands it to the camera helper. Later
     * calls only refresh it.
     */
    private void initShoppingCart() {
        if (checkoutButton == null || cartIndicator == null) {
            return;
        }
        if (cartWidget == null) {
            cartWidget = LiveUiHelper.createShoppingCart(this, checkoutButton, cartIndicator,
                    (v) -> onCheckoutClicked(v));
            cameraHelper.setShoppingCart(cartWidget);
        } else {
            cartWidget.refresh();
        }
    }

    private void onCheckoutClicked(View v) {
        // Sends the current cart items with the account token. The callback runs once the future
        // completes.
        ListenableFuture<CheckoutResponse> f = requestCheckout(cartWidget.getCartItems(), null, AccountManager.getAccountToken(), "", "");
        Futures2.addCallback(f, new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse result) {
                openCheckoutPage(result);
            }

            public void openCheckoutPage(CheckoutResponse result) {
                linkHandler.openUrl(result.targetUrl);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed checkout is only logged. Nothing is shown to the user.
                Log.d(TAG, "", t);
            }
        });
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        cameraHelper.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        cameraHelper.onResume();
        // Pairs with `onPause`, which sets the paused view name to cameraView. Resuming clears it
        // and marks cameraView as the active view.
        Globals.getInstance().setPausedViewName((String) null);
        StatusManager.getInstance().setActiveViewName("cameraView");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        cameraHelper.onPause();
        Globals.getInstance().setPausedViewName("cameraView");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        cameraHelper.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        cameraHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition. The call comes right after
        // `super.finish()`, as the platform expects.
        overridePendingTransition(0, 0);
    }

    @Override
    public void showCameraMode(Intent intent) {
        // The overlay is hidden and the fragment put into camera mode with its controls off before
        // the helper enters camera mode. `readIntentFlags` runs afterwards, so any cart it creates
        // is registered with a helper that is already in camera mode.
        overlayView.setVisibility(View.GONE);
        audienceFragment.setCameraMode(true);
        audienceFragment.setControlsEnabled(false);
        cameraHelper.enterCameraMode(intent);
        readIntentFlags(intent);
        // The bottom fragment and its view are each checked because either may be absent.
        if (getBottomFragment() != null && getBottomFragment().getView() != null) {
            getBottomFragment().getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void hideCameraMode() {
        // Undoes `showCameraMode`: the cart is hidden and the fragment gets its controls back
        // before the helper leaves camera mode.
        if (cartWidget != null) {
            cartWidget.hide();
        }
        audienceFragment.setCameraMode(false);
        audienceFragment.setControlsEnabled(true);
        cameraHelper.leaveCameraMode();
        if (getBottomFragment() != null && getBottomFragment().getView() != null) {
            getBottomFragment().getView().setVisibility(View.VISIBLE);
        }
        LiveUiHelper.setShoppingCartVisible(false, cartWidget, cartIndicator, checkoutButton);

        // Brand lives bring the panel back through the expand animation. Otherwise the panel just
        // becomes visible again, since `readIntentFlags` may have hidden it.
        if (isBrandLive) {
            playExpandAnimation();
        } else {
            livePanel.setVisibility(View.VISIBLE);
        }
        cameraPanel.setVisibility(View.VISIBLE);
        // The dialog drops its cart reference and is discarded, so the next `showPurchaseDialog`
        // builds a new one bound to the current `cartWidget`.
        if (purchaseDialog != null) {
            purchaseDialog.setShoppingCart((ShoppingCartWidget) null);
            purchaseDialog = null;
        }
    }

    /**
     * Missing extras count as false. A sponsored entry sets `hadSponsoredMode`, which this class
     * never clears, so a later non-sponsored entry still gets the floating panel instead of a
     * hidden one.
     */
    private void readIntentFlags(Intent intent) {
        isSponsored = intent.getBooleanExtra("SponsoredMode", false);
        isCameraLive = intent.getBooleanExtra("LiveCameraMode", false);
        isBrandLive = intent.getBooleanExtra("LIVE_IS_BRAD_LIVE", false);
        boolean isShowCart = intent.getBooleanExtra("extra_contain_shopping_cart", false);
        boolean isEnablePip = intent.getBooleanExtra("extra_enable_pip", false);

        if (isSponsored) {
            hadSponsoredMode = true;
            initShoppingCart();
            // Picture-in-picture follows extra_enable_pip only in sponsored sessions.
            LiveUiHelper.setPipEnabled(livePanel, isEnablePip);
        } else {
            if (isBrandLive || hadSponsoredMode) {
                audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
                // Example: with a 1080×1920 panel, scale ratios of 0.4, t12dp resolving to 36 px
                // and a 120 px back button, the scaled child is 432×768. `moveTo` then gets
                // 1080−432−36 = 612 and 1920−768−36−120 = 996.
                int parentWidth = livePanel.getWidth();
                int parentHeight = livePanel.getHeight();
                int childWidth = (int) ((float) livePanel.getWidth() * livePanel.getXScaleRatio());
                int childHeight = (int) ((float) livePanel.getHeight() * livePanel.getYScaleRatio());
                int marginX = parentWidth - childWidth - ColorResolver.getDimensionPixelSize(R.dimen.t12dp);
                int marginY = parentHeight - childHeight - ColorResolver.getDimensionPixelSize(R.dimen.t12dp) - backButton.getHeight();
                livePanel.moveTo(marginX, marginY);
            } else {
                livePanel.setVisibility(View.GONE);
            }
            cameraPanel.setVisibility(View.GONE);
        }
        // The cart shows only when both extras are true. For example, a sponsored entry without
        // extra_contain_shopping_cart keeps it hidden.
        LiveUiHelper.setShoppingCartVisible((isShowCart && isSponsored) ? true : false, cartWidget, cartIndicator, checkoutButton);
    }

    @Override
    public void showPurchaseDialog(Bundle parameters) {
        // An existing dialog is reused, so parameters from later calls are not applied until
        // `hideCameraMode` clears it.
        if (purchaseDialog == null) {
            purchaseDialog = LiveUiHelper.createPurchaseDialog(this, R.id.product_purchase_container, cartWidget, parameters);
        }
        LiveUiHelper.showPurchasePanel(this, purchaseContainer);
    }

    /**
     * Closes an open purchase panel first; otherwise hides the cart and falls back to the default handling.
     */
    @Override
    protected boolean handleBackPressed() {
        // Returning true consumes the back press while a purchase panel was open.
        if (LiveUiHelper.hidePurchasePanel(purchaseContainer)) {
            return true;
        }
        LiveUiHelper.setShoppingCartVisible(false, cartWidget, cartIndicator, checkoutButton);
        return super.handleBackPressed();
    }

    /** Play expand animation for the live panel. */
    private void playExpandAnimation() {
        // Without a panel there is nothing to expand, and the callback is not registered.
        if (livePanel == null) {
            return;
        }
        if (audienceFragment != null) {
            // Re-applies the fragment's current UI mode and prepares it before the panel starts
            // expanding.
            audienceFragment.setUIMode(audienceFragment.getUIMode());
            audienceFragment.prepareForExpand();
        }

        // The callback is registered before `expand()` so that its completion is caught.
        livePanel.setAnimationCompleteCallback(panelCallback);
        livePanel.expand();
    }
}
