package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

import java.util.Collections;
import java.util.List;

/**
 * The skin-care brand list (skincare/unit/SkinCareBrandCenter): each entry is a brand with the
 * products it offers. The field names follow the getters that the brand center calls, since no
 * file gives the server's.
 */
@Gsonlizable
public final class BrandList extends GsonBaseResponse {

    private List<Entry> catalogs = Collections.emptyList();

    /** The brands in the server's order; never null. */
    public List<Entry> getCatalogs() {
        return catalogs != null ? catalogs : Collections.<Entry>emptyList();
    }

    /** One brand: its id, whether it is listed first, and the products to fetch for it. */
    @Gsonlizable
    public static final class Entry {
        private String id = "";
        private boolean visible;
        private List<ProductInfo> productInfos = Collections.emptyList();

        public String getId() {
            return id;
        }

        public boolean isVisible() {
            return visible;
        }

        /** Never null. */
        public List<ProductInfo> getProductInfos() {
            return productInfos != null ? productInfos : Collections.<ProductInfo>emptyList();
        }
    }

    /** A product of a brand, by id; its details come with a product page request. */
    @Gsonlizable
    public static final class ProductInfo {
        private String id = "";

        public String getId() {
            return id;
        }
    }
}
