package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.ShoppingCartWidget;

/**
 * The purchase panel of a live shopping session, in its container on the live or post screen. The
 * product pages it shows come from the live host, which is not rebuilt here; it keeps the session's cart.
 */
public class PurchaseDialog {
    @Nullable
    private ShoppingCartWidget shoppingCart;

    public PurchaseDialog(Activity activity, @IdRes int containerId, @Nullable ShoppingCartWidget shoppingCart, @Nullable Bundle parameters) {
        this.shoppingCart = shoppingCart;
    }

    /** The cart the panel's products go into; null once the camera session ends. */
    public void setShoppingCart(@Nullable ShoppingCartWidget shoppingCart) {
        this.shoppingCart = shoppingCart;
    }
}
