package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The live shopping cart: its view (the cart or checkout button) and the count view with the number
 * of products in it. The live shop's server is not part of this program, so products come in only
 * through setProductId.
 */
public class ShoppingCartWidget {
    /** Where the cart is shown. */
    public enum SourceType {
        SHOPCART_CAM
    }

    private final View container;
    @Nullable
    private final TextView countView;
    private final List<String> cartItems = new ArrayList<>();

    ShoppingCartWidget(Builder builder) {
        this.container = builder.container;
        this.countView = builder.countView;
    }

    /** The products to check out (product ids). */
    public List<String> getCartItems() {
        return new ArrayList<>(cartItems);
    }

    /** Puts the product in the cart (once) and shows the new count. */
    public void setProductId(String productId) {
        if (productId != null && !cartItems.contains(productId)) {
            cartItems.add(productId);
        }
        refresh();
    }

    /** Shows the product count on the count view. */
    public void refresh() {
        if (countView != null) {
            countView.setText(String.valueOf(cartItems.size()));
        }
    }

    public void hide() {
        container.setVisibility(View.GONE);
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
    }

    public static final class Builder {
        private final View container;
        @Nullable
        private TextView countView;
        @Nullable
        private SourceType sourceType;

        public Builder(Activity activity, View container) {
            this.container = container;
        }

        public Builder setCountView(TextView countView) {
            this.countView = countView;
            return this;
        }

        public Builder setSourceType(SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public ShoppingCartWidget build() {
            ShoppingCartWidget widget = new ShoppingCartWidget(this);
            widget.refresh();
            return widget;
        }
    }
}
