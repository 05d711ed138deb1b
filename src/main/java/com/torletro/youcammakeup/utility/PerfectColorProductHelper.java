/*
 * Keeps one shared list of GUID strings that a network request fills in. fetchProducts subscribes
 * to the request on the io scheduler, and a successful response replaces productList through
 * setProductList. A failed request is only logged, so readers keep seeing the previous list.
 */
package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.pf.common.utility.Log;

import app.network.response.GuidListResponse;

import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.observers.DisposableSingleObserver;

public class PerfectColorProductHelper {
    public static class InstanceHolder {
        public static final PerfectColorProductHelper INSTANCE = new PerfectColorProductHelper();

        public static PerfectColorProductHelper getInstance() {
            return INSTANCE;
        }
    }

    public static PerfectColorProductHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * volatile so that a list written from the io thread is seen by readers on other threads. It
     * starts as an empty list, so readers get no null before the first successful fetch.
     */
    public volatile List<String> productList = Collections.emptyList();

    public PerfectColorProductHelper() {
    }

    /**
     * Each call starts a fresh subscription, and calls may overlap; the last response to succeed
     * sets the list.
     */
    public void fetchProducts() {
        DisposableSingleObserver<GuidListResponse> o = new DisposableSingleObserver<GuidListResponse>() {
            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull GuidListResponse response) {
                setProductList(response.getGuids());
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                // productList is left as it was.
                Log.error("GetProductForPerfectColorHelper", "GetProductForPerfectColorHelper " + e);
            }
        };
        // The request runs on the io scheduler, and onSuccess replaces the list from that thread
        // through a volatile field.
        new Factory.CategoryListTask()
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(o);
    }

    /**
     * Stores the caller's list reference as it is, with no copy, so later changes to that list
     * show through productList.
     */
    public final void setProductList(List<String> productList) {
        this.productList = productList;
    }
}
