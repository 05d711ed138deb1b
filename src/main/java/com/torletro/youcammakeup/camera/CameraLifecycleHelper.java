package com.torletro.youcammakeup.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.ShoppingCartWidget;

/**
 * The camera area of the live and post screens: shown in the camera mode, hidden otherwise, with the
 * session's shopping cart. The live camera itself (the device and its preview) is not rebuilt here,
 * so the screen's lifecycle steps have nothing to start or stop.
 */
public class CameraLifecycleHelper {
    @Nullable
    private final View cameraLayout;
    @Nullable
    private ShoppingCartWidget shoppingCart;

    public CameraLifecycleHelper(Activity activity, @Nullable View cameraLayout) {
        this.cameraLayout = cameraLayout;
    }

    /** The camera area starts hidden, until the camera mode. */
    public void init() {
        setCameraVisible(false);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        shoppingCart = null;
    }

    public void enterCameraMode(Intent intent) {
        setCameraVisible(true);
    }

    public void leaveCameraMode() {
        setCameraVisible(false);
    }

    public void setShoppingCart(@Nullable ShoppingCartWidget shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    private void setCameraVisible(boolean visible) {
        if (cameraLayout != null) {
            cameraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
