package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;
import com.torletro.youcammakeup.skincare.unit.Product;

import app.network.response.GsonBaseResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One page of skin-care product details (skincare/unit/SkinCareBrandCenter asks for at most 30
 * products a page). The field names follow the members that the brand center and {@link Product}
 * read, since no file gives the server's.
 */
@Gsonlizable
public final class ProductDetails extends GsonBaseResponse {

    private List<ProductItem> detail = Collections.emptyList();

    /** Never null. */
    public List<ProductItem> getDetail() {
        return detail != null ? detail : Collections.<ProductItem>emptyList();
    }

    /**
     * A product: the ages it suits, the score range it covers for each skin concern, and its items.
     */
    @Gsonlizable
    public static final class ProductItem {
        private int minAge;
        private int maxAge;
        private Map<Product.Type, Product.Score> scores = Collections.emptyMap();
        private List<Object> items = Collections.emptyList();

        public int getMinAge() {
            return minAge;
        }

        public int getMaxAge() {
            return maxAge;
        }

        /** Never null. */
        public Map<Product.Type, Product.Score> getScores() {
            return scores != null ? scores : Collections.<Product.Type, Product.Score>emptyMap();
        }

        /** Never null. */
        public List<Object> getItems() {
            return items != null ? items : Collections.emptyList();
        }
    }
}
