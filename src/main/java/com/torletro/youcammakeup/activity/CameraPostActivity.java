/*
 * Plays a post in a live panel over a camera preview, with the same camera helper, cart and
 * purchase flow as `CameraLiveAudienceActivity`. `onCreate` builds the `CameraLifecycleHelper`
 * first. Each lifecycle callback forwards to it after super when starting or resuming, and before
 * super when pausing, stopping or destroying. `showCameraMode` and `closeCameraMode` switch camera
 * mode on and off. A gesture detector attached to the live panel routes single taps to closing the
 * purchase panel, leaving camera mode or showing controls.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.controller.activity.PostActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PurchaseListener;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.LiveUiHelper;
import com.torletro.youcammakeup.camera.CameraLifecycleHelper;
import com.torletro.youcammakeup.camera.CameraModeListener;
import com.torletro.youcammakeup.widgetpool.dialogs.PurchaseDialog;
import com.renvivel.model.network.store.CheckoutResponse;
import com.pf.common.AppContext;
import com.pf.common.concurrent.Futures2;
import com.pf.common.utility.ColorResolver;

import ycl.livecore.pages.live.fragment.AudienceFragment;

public class CameraPostActivity extends PostActivity implements CameraModeListener, PurchaseListener {
    private CameraLifecycleHelper cameraHelper;
    private View purchaseContainer;
    private View checkoutButton;
    private View cameraPanel;
    private TextView cartIndicator;
    private ShoppingCartWidget cartWidget;
    private View backButton;
    private PurchaseDialog purchaseDialog;
    /**
     * Created at field initialization from the application context, so it exists before
     * `setupLivePanel` attaches it.
     */
    private final GestureDetector gestureDetector = new GestureDetector(AppContext.getContext(), new GestureDetector.SimpleOnGestureListener() {
        // Returns true so `GestureDetector.onTouchEvent` reports each down event as handled.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap while the purchase panel is open only closes the panel
            if (LiveUiHelper.hidePurchasePanel(purchaseContainer)) {
                return true;
            }
            // When the fragment is expanded, a tap plays the panel's expand animation, re-applies
            // the UI mode and leaves camera mode. Otherwise it only shows the controls.
            if (audienceFragment.isExpanded()) {
                playExpandAnimation();
                audienceFragment.setUIMode(audienceFragment.getUIMode());
                closeCameraMode();
            } else {
                showControls(true);
            }
            return true;
        }
    });

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera_post;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed up, so the superclass starts as it would on a fresh
        // launch.
        super.onCreate(null);

        // The helper is created before the views are looked up, and every lifecycle callback below
        // relies on it.
        initCameraHelper();

        // A tap on the camera area only closes the purchase panel if one is open.
        findViewById(R.id.CameraArea).setOnClickListener(this::onCameraAreaClicked);
        purchaseContainer = findViewById(R.id.product_purchase_container);
        cartIndicator = findViewById(R.id.live_cam_checkout_cart_indicator);
        checkoutButton = findViewById(R.id.live_cam_checkout_btn);
        cameraPanel = findViewById(R.id.cameraPanelContainer);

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

    private void initCameraHelper() {
        cameraHelper = new CameraLifecycleHelper(this, findViewById(R.id.camera_layout));
        cameraHelper.init();
    }

    @Override
    protected void setupLivePanel() {
        super.setupLivePanel();
        // Runs after `super.setupLivePanel()`, which this line expects to have set `livePanel`.
        livePanel.setGestureDetector(gestureDetector);
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraHelper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraHelper.onResume();
        // Pairs with `onPause`, which sets the paused view name to cameraView. Resuming clears it
        // and marks cameraView as the active view.
        Globals.getInstance().setPausedViewName((String) null);
        StatusManager.getInstance().setActiveViewName("cameraView");
    }

    @Override
    public void onPause() {
        cameraHelper.onPause();
        Globals.getInstance().setPausedViewName("cameraView");
        super.onPause();
    }

    @Override
    public void onStop() {
        cameraHelper.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        cameraHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected boolean handleBackPressed() {
        // An open purchase panel absorbs the back press. Otherwise the cart views are hidden
        // before the default handling runs.
        if (LiveUiHelper.hidePurchasePanel(purchaseContainer)) {
            return true;
        }
        LiveUiHelper.setShoppingCartVisible(false, cartWidget, cartIndicator, checkoutButton);
        return super.handleBackPressed();
    }

    @Override
    public void showCameraMode(Intent intent) {
        // The fragment is switched first, then the helper enters camera mode. `readIntentFlags`
        // runs afterwards, so a cart it creates is registered with a helper already in camera
        // mode.
        audienceFragment.setControlsEnabled(false);
        audienceFragment.setCameraMode(true);

        cameraHelper.enterCameraMode(intent);
        readIntentFlags(intent);
        // The bottom fragment and its view are each checked because either may be absent.
        if(getBottomFragment() != null && getBottomFragment().getView() != null) {
            getBottomFragment().getView().setVisibility(View.GONE);
        }
    }

    /**
     * Missing extras count as false. Unlike the live audience screen, earlier sponsored sessions
     * are not remembered, so only `isBrandLive` decides between a floating and a hidden panel.
     */
    private void readIntentFlags(Intent intent) {
        isSponsored = intent.getBooleanExtra("SponsoredMode", false);
        isCameraLive = intent.getBooleanExtra("LiveCameraMode", false);
        isBrandLive = intent.getBooleanExtra("LIVE_IS_BRAD_LIVE", false);
        boolean isShowCart = intent.getBooleanExtra("extra_contain_shopping_cart", false);
        boolean isEnablePip = intent.getBooleanExtra("extra_enable_pip", false);

        if (isSponsored) {
            initShoppingCart();
            LiveUiHelper.setPipEnabled(livePanel, isEnablePip);
        } else {
            if (isBrandLive) {
                audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);

                // Example: a 1080×1920 panel with scale ratios of 0.4, t12dp at 36 px and a 120 px
                // back button gives `moveTo` 612 and 996.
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
        // The cart shows only when both the sponsored and shopping-cart extras are true.
        LiveUiHelper.setShoppingCartVisible((isShowCart && isSponsored) ? true : false, cartWidget, cartIndicator, checkoutButton);
    }

    /**
     * If either cart view is missing, this does nothing and `cartWidget` stays null. The first
     * successful call builds the widget and hands it to the camera helper. Later calls only
     * refresh it.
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
        // Sends the current cart items with the account token. A successful response opens its
        // `targetUrl` through `linkHandler`.
        ListenableFuture<CheckoutResponse> f = requestCheckout(cartWidget.getCartItems(), null, AccountManager.getAccountToken(), "", "");
        Futures2.addCallback(f, new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse result) {
                openCheckoutPage(result);
            }

            public void openCheckoutPage(CheckoutResponse result) {
                linkHandler.openUrl(result.targetUrl);
            }

            // A failed checkout request leaves the screen unchanged.
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    @Override
    public void closeCameraMode() {
        // Reverses `showCameraMode`: the fragment gets its controls back and the cart is hidden
        // before the helper leaves camera mode.
        audienceFragment.setControlsEnabled(true);
        audienceFragment.setCameraMode(false);
        if (cartWidget != null) {
            cartWidget.hide();
        }
        cameraHelper.leaveCameraMode();
        if(getBottomFragment() != null && getBottomFragment().getView() != null) {
            getBottomFragment().getView().setVisibility(View.VISIBLE);
        }
        LiveUiHelper.setShoppingCartVisible(false, cartWidget, cartIndicator, checkoutButton);
        // Brand lives bring the panel back through the expand animation. Others just make it
        // visible again, and the camera panel is restored either way.
        if(isBrandLive) {
            playExpandAnimation();
        } else {
            livePanel.setVisibility(View.VISIBLE);
        }
        cameraPanel.setVisibility(View.VISIBLE);
        // The dialog drops its cart reference and is discarded, so the next `showPurchaseDialog`
        // builds one bound to the current `cartWidget`.
        if (purchaseDialog != null) {
            purchaseDialog.setShoppingCart((ShoppingCartWidget) null);
            purchaseDialog = null;
        }
    }

    @Override
    public void showPurchaseDialog(Bundle parameters) {
        // An existing dialog is reused, so later parameters are not applied until
        // `closeCameraMode` clears it.
        if (purchaseDialog == null) {
            purchaseDialog = LiveUiHelper.createPurchaseDialog(this, R.id.product_purchase_container, cartWidget, parameters);
        }
        LiveUiHelper.showPurchasePanel(this, purchaseContainer);
    }
}
