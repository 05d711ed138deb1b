/*
 * Asks for the catalog of chosen brands: the constructor keeps only each brand-list entry's id,
 * and build submits one skin-care task to the product-list address with those ids, emitting the
 * catalog it returns.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.google.common.collect.FluentIterable;
import com.google.gson.reflect.TypeToken;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Catalog;

import java.util.Collection;
import java.util.List;

import io.reactivex.Single;

/** Fetches the catalog of the given brands, asked by their ids. */
public final class ProductListRequest {

    private final List<String> brandIds;

    public ProductListRequest(Collection<BrandList.Entry> entries) {
        // Guava copies the ids into an immutable list here, so later changes to the given
        // collection don't reach the request, and a null id fails at construction.
        this.brandIds = FluentIterable.from(entries).transform(BrandList.Entry::getId).toList();
    }

    public Single<Catalog> build() {
        return SkinCareRequests.submit(SkinCareRequests.newTask(
                SkinCareRequests.PRODUCT_LIST_URL, brandIds, new TypeToken<Catalog>() {}));
    }
}
