/*
 * Holds one shared vendor list that callers fill with setItems, and derives brand-name lists from
 * it. fetchCatalog only returns the request, run on the io scheduler; it stores nothing, so the
 * caller passes the vendors on to setItems.
 */
package com.torletro.youcammakeup.utility;

import app.network.response.VendorListResponse;

import com.torletro.youcammakeup.utility.networkcache.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ProductFilterHelper {
    /**
     * Starts empty, so both getters return empty lists until setItems is called.
     */
    public List<VendorListResponse.Vendor> items = Collections.emptyList();

    public static class InstanceHolder {
        public static final ProductFilterHelper INSTANCE = new ProductFilterHelper();

        public static ProductFilterHelper getInstance() {
            return INSTANCE;
        }
    }

    public static ProductFilterHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public ProductFilterHelper() {
    }

    public static Single<VendorListResponse> fetchCatalog() {
        return new Factory.OwnerTask().build().subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Keeps list order and any duplicates: two luxury vendors with brand A give [A, A].
     */
    public List<String> getAvailableIds() {
        List<String> brands = new ArrayList<>();
        for (VendorListResponse.Vendor item : items) {
            if (item.isLuxury())
                brands.add(item.getBrand());

        }
        return brands;
    }

    /**
     * Keeps the first appearance of each brand, checking with contains: brands A, B, A give [A,
     * B].
     */
    public List<String> getUniqueIds() {
        List<String> brands = new ArrayList<>();
        for (VendorListResponse.Vendor item : items) {
            if (!brands.contains(item.getBrand())) {
                brands.add(item.getBrand());
            }
        }
        return brands;
    }

    public void setItems(List<VendorListResponse.Vendor> items) {
        this.items = items;
    }
}
