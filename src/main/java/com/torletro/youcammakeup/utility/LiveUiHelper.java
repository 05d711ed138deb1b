package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.torletro.youcammakeup.widgetpool.dialogs.PurchaseDialog;

/**
 * The shared steps of the live and post screens' camera mode: the purchase panel, the shopping cart
 * and the live panel's picture-in-picture.
 */
public final class LiveUiHelper {

    private LiveUiHelper() {
    }

    /** Hides the purchase panel; true when it was showing. */
    public static boolean hidePurchasePanel(@Nullable View purchaseContainer) {
        if (purchaseContainer != null && purchaseContainer.getVisibility() == View.VISIBLE) {
            purchaseContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public static void showPurchasePanel(Activity activity, @Nullable View purchaseContainer) {
        if (purchaseContainer != null) {
            purchaseContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Shows or hides the cart's count and checkout button; a shown cart shows its current count. */
    public static void setShoppingCartVisible(boolean visible, @Nullable ShoppingCartWidget cart,
                                              @Nullable TextView countView, @Nullable View checkoutButton) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (countView != null) {
            countView.setVisibility(visibility);
        }
        if (checkoutButton != null) {
            checkoutButton.setVisibility(visibility);
        }
        if (visible && cart != null) {
            cart.refresh();
        }
    }

    public static void setPipEnabled(DraggableLivePanel livePanel, boolean enabled) {
        livePanel.setPipEnabled(enabled);
    }

    /** The session's cart on the checkout button, which starts the checkout when clicked. */
    public static ShoppingCartWidget createShoppingCart(Activity activity, View checkoutButton, TextView countView,
                                                        View.OnClickListener onCheckout) {
        checkoutButton.setOnClickListener(onCheckout);
        return new ShoppingCartWidget.Builder(activity, checkoutButton).setCountView(countView).build();
    }

    public static PurchaseDialog createPurchaseDialog(Activity activity, @IdRes int containerId,
                                                      @Nullable ShoppingCartWidget cart, @Nullable Bundle parameters) {
        return new PurchaseDialog(activity, containerId, cart, parameters);
    }
}
