package com.torletro.youcammakeup.skincare.unit;

import com.google.common.base.Optional;
import com.pf.common.gson.Gsonlizable;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ProductDetails.ProductItem;

import java.util.List;
import java.util.Objects;

/**
 * A skin-care product of a brand (SkinCareBrandCenter): the ages it suits, the score range it
 * covers for each skin concern, and its items. A product picked for one concern carries that
 * concern as its type.
 */
public final class Product {

    /** The skin concerns a product is scored for. */
    public enum Type {
        SPOT,
        WRINKLE,
        TEXTURE,
        DARK_CIRCLE,
    }

    /** The range of a concern's score (0~100, both ends included) that a product covers. */
    @Gsonlizable
    public static final class Score {
        private int min;
        private int max;

        public boolean covers(int score) {
            return min <= score && score <= max;
        }
    }

    private final ProductItem item;
    /** The concern this product was picked for; null for a product as the server lists it. */
    private final Type type;

    private Product(ProductItem item, Type type) {
        this.item = Objects.requireNonNull(item);
        this.type = type;
    }

    /** The same product, picked for the given concern. */
    public Product(Product product, Type type) {
        this(product.item, Objects.requireNonNull(type));
    }

    public static Product fromItem(ProductItem item) {
        return new Product(item, null);
    }

    /** The range this product covers for the concern, absent when it is not scored for it. */
    public Optional<Score> getScore(Type type) {
        return Optional.fromNullable(item.getScores().get(Objects.requireNonNull(type)));
    }

    /** Whether the age lies in the product's age range, both ends included. */
    public boolean matchesAge(int age) {
        return item.getMinAge() <= age && age <= item.getMaxAge();
    }

    public List<Object> getItems() {
        return item.getItems();
    }
}
